/*
 * Runs the start-up screen: when the view is bound it checks the external storage read and write
 * permissions, asking for them if either is missing. Once both are granted, directly or through
 * onRequestPermissionsResult, a loader thread sets up purchases, resource managers, projects and
 * folders while a second thread loads deco resources. The shared semaphore makes the loader wait
 * for the deco thread before it posts to the UI thread to replace this controller with the main
 * menu. If permission is refused, an exit dialog is pushed and either choice finishes the
 * activity.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.export_ui.ExportInfo;
import com.jalvomex.vidmakeditor.trump.inapp.IAPHelper;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.project.ProjectCompat;
import com.syletia.vimomodule.project.ProjectKey;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.resourceManager.ImageAssetManager;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.FileUtil;

import java.io.File;
import java.util.concurrent.Semaphore;

public class SplashController extends TAControllerBase {

    /**
     * Matched in onRequestPermissionsResult so that results for other requests are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x00000101;

    /**
     * Starts with zero permits, so the loader thread's acquire blocks until the deco thread
     * releases one; each load run starts exactly one deco thread, so permits pair one to one.
     */
    private Semaphore mDecoLoadSema = new Semaphore(0);

    public SplashController() {
        super();
    }

    public SplashController(Bundle args) {
        super(args);
    }

    // Android lifecycle ---------------------------------------------------------------------------
    protected int layoutResID() {
        return R.layout.controller_splash;
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);

        checkAndRequestPermissions();
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        super.onDestroyView(view);
    }

    // Permission check ----------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is read; it matches READ_EXTERNAL_STORAGE because of the array
            // order in checkAndRequestPermissions. An empty result array counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAppResourcesInBackground();
            } else {
                showExitDialog();
            }
        }
    }

    private void checkAndRequestPermissions() {
        Context activity = getApplicationContext();
        int permissionCheckRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheckWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean readWritePermissionGranted = permissionCheckRead == PackageManager.PERMISSION_GRANTED;
        // Both checks must pass, e.g. read granted and write denied gives false and triggers a
        // request for both.
        readWritePermissionGranted &= permissionCheckWrite == PackageManager.PERMISSION_GRANTED;

        if (readWritePermissionGranted) {
            // Already granted, so no request is made and no callback will come.
            loadAppResourcesInBackground();
            return;
        }

        String[] permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int requestCode = PERMISSION_REQUEST_CODE;

        requestPermissions(permissions, requestCode);
    }

    private void loadAppResourcesInBackground() {
        final Context context = getApplicationContext();
        // Set on the calling thread before the loader starts, so it is in place before
        // ProjectCompat and ProjectManager are set up.
        ProjectKey.INSTANCE.setPROJECT_DEFAULT_DISPLAY_NAME(context.getResources().getString(R.string.project_display_name_untitled));

        Thread loadAppResource = new Thread(() -> {
            IAPProduct.shared().setup(context);
            IAPHelper.sharedManager().requestIAPPrice();

            // Started first so deco loading runs in parallel with the rest of this thread's setup;
            // the semaphore wait below joins the two.
            loadDecoResourcesInBGThread();
            FontManager.shared().setup(context);

            TransitionManager.INSTANCE.setup(context);
            ImageAssetManager.shared().setup();
            DecoSoundManager2.shared().setup(context);
            ColorManager2.INSTANCE.setup(context);

            ProjectCompat.shared().setup(context);
            ProjectManager.shared();

            File localWorkingDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VIMAK");
            // mkdirs also creates missing parent folders; its result is not checked.
            if (!localWorkingDir.exists()) localWorkingDir.mkdirs();
            File tempOutputDir = new File(context.getFilesDir() + File.separator + "output");
            // mkdir creates only the last folder level.
            if (!tempOutputDir.exists()) tempOutputDir.mkdir();
            FileUtil.clearTempFolder(context);
            ExportInfo.setup(context);

            // wait until deco loaded
            mDecoLoadSema.acquireUninterruptibly();

            // going to next screen
            showNextScreen();
        }, "loadAppResourceThread");

        loadAppResource.start();
    }

    private void loadDecoResourcesInBGThread() {
        Thread loadDecoResource = new Thread(() -> {
            DecoManagerFacade.setup();
            mDecoLoadSema.release();
        }, "ThreadLoadDecoResource");
        loadDecoResource.start();
    }

    private void showNextScreen() {
        // Checked on the loader thread so nothing is posted once the controller, view or activity
        // is gone; this also keeps getActivity() from returning null below.
        if (isViewDestroyed()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            // Checked again because the view can be destroyed between posting and running.
            if (isViewDestroyed()) {
                return;
            }

            showMainMenuScreen();
        });
    }

    private void showMainMenuScreen() {
        // Replacing, not pushing, removes the splash from the back stack; the tag lets
        // popControllersToTagFromMainRouter return to the main menu.
        replaceTopControllerOnMainRouter(RouterTransaction.with(new MainMenuControllerV2())
                .pushChangeHandler(new FadeChangeHandler())
                .popChangeHandler(new FadeChangeHandler())
                .tag("MainMenuController"));
    }

    private void showExitDialog() {
        String title = getResources().getString(R.string.no_permission_title);
        String desc = getResources().getString(R.string.no_permission_desc);
        String[] dialogBtn = { getResources().getString(R.string.common_exit) };

        // The dialog has one button, so the button index is not needed; pressing it or cancelling
        // both finish the activity.
        DialogController dialog = new DialogController(title, desc, dialogBtn, new DialogController.Delegate() {
            @Override
            public void onBtnClick(DialogController source, int btnIdx) {
                getActivity().finish();
            }

            @Override
            public void onCancel(DialogController source) {
                getActivity().finish();
            }
        });

        // Pushed over the splash; FadeChangeHandler(false) leaves the splash view in place under
        // the dialog.
        pushControllerOnMainRouter(RouterTransaction.with(dialog)
                .pushChangeHandler(new FadeChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
    }
}
