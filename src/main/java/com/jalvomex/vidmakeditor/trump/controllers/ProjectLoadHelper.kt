/*
 * Checks a saved project by name and then opens it in an editor, or shows a dialog saying why it
 * can't. load runs three checks in a fixed order: the project exists, project.isValid(), and it
 * has at least one visual clip. The first check that fails pushes an error or warning dialog on
 * the main router and stops. On success, loadProject pushes a ProjectLoadingController, and its
 * completion callback swaps in the editor that matches project.type. The missing-files warning can
 * save a copy of the project, recover its resources and load the copy, calling onDataSetChange so
 * the caller can refresh.
 */
package com.jalvomex.vidmakeditor.trump.controllers

import android.content.Context
import android.util.Log
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController
import com.syletia.vimomodule.project.Project
import com.syletia.vimomodule.project.ProjectManager

object ProjectLoadHelper {
    /**
     * The order of checks sets which message wins: a project that is invalid and also has zero
     * clips gets the missing-files warning, not the empty-project error. onDataSetChange is only
     * run on the warning's copy-and-open path.
     */
    fun load(projectName: String, context: Context, onDataSetChange: Runnable) {
        val project = ProjectManager.shared().projectByName(projectName)
        if (project == null) {
            Log.d("choi", "Project is null")
            val desc = context.resources.getString(R.string.project_error_cannot_load)
            showProjectErrorPopup(desc, context)
            return
        }

        if (project.isValid().not()) {
            Log.d("chow", "Cannot find some media files.")
            showProjectWarningPopup(project, context, onDataSetChange)
            return
        }

        if (project.visualClipListCount() == 0) {
            Log.d("choi", "Empty project.")
            val desc = context.resources.getString(R.string.project_error_empty)
            showProjectErrorPopup(desc, context)
            return
        }

        loadProject(project)
    }

    private fun loadProject(project: Project) {
        // The loading screen is pushed with a horizontal slide. On completion, the editor goes in
        // through replaceTopControllerOnMainRouter with an instant swap rather than a second push,
        // while the editor's own pop slides horizontally.
        val txController = RouterTransaction.with(ProjectLoadingController(project, false, object : ProjectLoadingController.Delegate {
            override fun onComplete(controller: ProjectLoadingController) {
                var editorController: Controller
                var tag: String

                // Only the exact string "great_video" picks the GreatVideo editor, and any other
                // type value falls through to the MotionPhoto editor. The tag records which editor
                // class was pushed.
                if (project.type == "great_video") {
                    editorController = GreatVideoEditorController(project)
                    tag = "GreatVideoEditorController"
                } else {
                    editorController = MotionPhotoEditorController(project)
                    tag = "MotionPhotoEditorController"
                }

                ControllerBase.replaceTopControllerOnMainRouter(RouterTransaction.with(editorController)
                        .pushChangeHandler(SimpleSwapChangeHandler())
                        .popChangeHandler(HorizontalChangeHandler())
                        .tag(tag))
            }

            // Cancelling the loading screen is left to ProjectLoadingController; this delegate
            // adds nothing.
            override fun onCancel(controller: ProjectLoadingController) {
            }
        }))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler())

        ControllerBase.pushControllerOnMainRouter(txController)
    }

    private fun showProjectErrorPopup(desc: String, context: Context) {
        val title = context.resources.getString(R.string.common_error)
        val btnLabels = arrayOf(
                context.resources.getString(R.string.common_ok)
        )

        // Both pressing the single OK button and cancelling do the same thing: they pop the
        // dialog.
        val errDlg = DialogController(title, desc, btnLabels, object : DialogController.Delegate {
            override fun onBtnClick(controller: DialogController, buttonIndex: Int) {
                ControllerBase.popCurrentControllerFromMainRouter()
            }

            override fun onCancel(controller: DialogController) {
                ControllerBase.popCurrentControllerFromMainRouter()
            }
        })

        val txController = RouterTransaction.with(errDlg)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        ControllerBase.pushControllerOnMainRouter(txController)
    }

    private fun showProjectWarningPopup(project: Project, context: Context, onDataSetChange: Runnable) {
        val title = context.resources.getString(R.string.common_warning)
        val desc = context.resources.getString(R.string.project_warning_missing_files)
        val btnLabels = arrayOf(
                context.resources.getString(R.string.project_button_copy_and_open),
                context.resources.getString(R.string.common_cancel)
        )

        val warnDlg = DialogController(title, desc, btnLabels, object : DialogController.Delegate {
            override fun onBtnClick(controller: DialogController, buttonIndex: Int) {
                // The dialog is popped first on every button. Index 0 is the copy-and-open label,
                // by the order of btnLabels. Index 1, cancel, only dismisses.
                ControllerBase.popCurrentControllerFromMainRouter()

                if (buttonIndex == 0) {
                    // The original project is kept and a renamed copy is saved. onDataSetChange
                    // runs right after the save, before recovery, so a listing can show the new
                    // entry. The copy then goes straight to loadProject without passing load's
                    // checks again.
                    val copiedProject = ProjectManager.shared().saveAsNewName(project)
                    onDataSetChange.run()
                    copiedProject.recoverMissingResources()
                    loadProject(copiedProject)
                }
            }

            override fun onCancel(controller: DialogController) {
                ControllerBase.popCurrentControllerFromMainRouter()
            }
        })

        val txController = RouterTransaction.with(warnDlg)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        ControllerBase.pushControllerOnMainRouter(txController)
    }
}
