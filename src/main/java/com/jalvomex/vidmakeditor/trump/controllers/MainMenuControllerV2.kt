/*
 * Runs the main menu screen of a video editor built on Conductor controllers: two looping sample
 * clips, a horizontal strip of saved projects, and buttons that start new projects or open
 * settings and the project list. onViewBound sets up the view, but sizing of the sample clips
 * waits for the first global layout pass because it needs measured view sizes. Each attach
 * refreshes the project strip, starts the sample clips and may show a review request dialog, and
 * each detach stops the clips. New projects move through a chain of pushed controllers linked by
 * delegate callbacks, and the chain ends by popping back to CONTROLLER_TAG and pushing an editor.
 * The test automation hooks at the end load a scripted scenario and let script commands open
 * screens or wait for one to appear.
 */
package com.jalvomex.vidmakeditor.trump.controllers

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.jalvomex.vidmakeditor.trump.AppConfig
import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.album.AlbumController
import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem
import com.jalvomex.vidmakeditor.trump.controller_change_handlers.SlideFromLeftChangeHandler
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController
import com.jalvomex.vidmakeditor.trump.controllers.utils.ProjectHelper
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit
import com.syletia.vimomodule.project.ProjectManager
import com.syletia.vimomodule.project.ProjectProperty
import com.syletia.vimoutil.time.TimeConvert

import java.io.File
import java.io.IOException

import kotlin.math.roundToInt

class MainMenuControllerV2: TAControllerBase() {
    companion object {
        /**
         * The sample clip sizes serve only as aspect ratios in adjustSampleVideoSize.
         * prepareSampleVideo appends the paths to an android.resource URI built from the package
         * name.
         */
        const val VID_GREAT_VIDEO_WIDTH = 1280
        const val VID_GREAT_VIDEO_HEIGHT = 720
        const val VID_GREAT_VIDEO_PATH = "/raw/great_video_v2"
        const val VID_MOTION_PHOTO_WIDTH = 1080
        const val VID_MOTION_PHOTO_HEIGHT = 718
        const val VID_MOTION_PHOTO_PATH = "/raw/motion_photo_v2"
        const val SHOW_UPDATE_NEWS = false
        /**
         * The project creation flows pop the main router back to this tag before they push an
         * editor.
         */
        const val CONTROLLER_TAG = "MainMenuController"
    }

    /**
     * Row holder for the project strip. ButterKnife binds its fields from the inflated row in
     * init, so they can't be used before construction finishes.
     */
    inner class MyProjectHolder(view: FrameLayout): RecyclerView.ViewHolder(view) {
        @BindView(R.id.iv_project_thumbnail) lateinit var ivThumbnail:ImageView
        @BindView(R.id.tv_project_info) lateinit var tvInfo:TextView
        @BindView(R.id.v_new_project) lateinit var vNew:View
        init {
            ButterKnife.bind(this, view)
        }

        /**
         * Fills the row from the summary at the bound position in ProjectManager's list.
         */
        fun configure(projectSummary:ProjectManager.ProjectSummary) {
            // decodeFile returns null when the thumbnail file is missing or can't be decoded. The
            // image view is then left empty and nothing is thrown.
            val bitmap = BitmapFactory.decodeFile(projectSummary.mThumbnailPath)
            ivThumbnail.setImageBitmap(bitmap)
            // The oval background together with clipToOutline clips the thumbnail to a circle.
            ivThumbnail.background = ShapeDrawable(OvalShape())
            ivThumbnail.clipToOutline = true
            if (projectSummary.isGreatVideoProject()) {
                val duration = projectSummary.mDuration
                // The stored duration is multiplied by 1000 and converted to a Long before
                // formatting, so a duration of 12 is passed as 12000.
                tvInfo.text = TimeConvert.timeToStringMMSS((duration*1000).toLong())
            } else {
                tvInfo.text = applicationContext!!.resources.getString(R.string.main_menu_title_motion_photo)
            }

            // The new badge shows for summaries edited at most once: a count of 0 or 1 shows it,
            // and 2 or more hides it. INVISIBLE keeps the badge's space in the row layout.
            if (projectSummary.mEditCount <= 1) {
                vNew.visibility = View.VISIBLE
            } else {
                vNew.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Created anew for each bound view. It is kept in a field so onDestroyView can remove it if no
     * layout pass ever ran.
     */
    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Becomes true once the listener has been removed, either when it fired or in onDestroyView,
     * so removal happens at most once per view.
     */
    private var isListenerCalled = false

    @BindView(R.id.my_projects_area)  lateinit var llMyProjectArea:LinearLayout
    @BindView(R.id.btn_update_news)   lateinit var btnUpdateNews:Button
    @BindView(R.id.fl_great_video_container) lateinit var containerGreatVideo: FrameLayout
    @BindView(R.id.videoview_great_video)    lateinit var videoViewGreatVideo: VideoView
    @BindView(R.id.fl_motion_photo_container) lateinit var containerMotionPhoto: FrameLayout
    @BindView(R.id.videoview_motion_photo)    lateinit var videoViewMotionPhoto: VideoView
    @BindView(R.id.rv_project_list) lateinit var rvProjectList:RecyclerView
    /**
     * Anonymous adapter built in initRecyclerView. It holds no list of its own and reads
     * ProjectManager on every call.
     */
    private lateinit var recyclerViewAdapter: RecyclerView.Adapter<MyProjectHolder>

    override fun layoutResID(): Int {
        return R.layout.controller_mainmenu_v2
    }

    /**
     * The steps run in this order because onAttach's update needs the adapter to exist, and the
     * clips started on attach need their URIs set here first.
     */
    override fun onViewBound(v: View) {
        super.onViewBound(v)
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so configureUI runs once per view. configureUI
                // sets new layout params, which triggers another layout pass that would otherwise
                // call it again.
                v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                isListenerCalled = true
                configureUI()
            }
        }

        val vto = v.viewTreeObserver
        vto.addOnGlobalLayoutListener(globalLayoutListener)
        // Reset for each newly bound view.
        isListenerCalled = false

        initRecyclerView()
        prepareSampleVideo()
        addEvents()
    }

    @OnClick(R.id.btn_update_news) fun onBtnUpdateNews() {
    }

    /**
     * Runs every time the screen is shown, including on return from an editor or the project list,
     * so the strip picks up new or changed projects.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        update()
        playSampleVideos()
        checkAndShowUpdateNews()
        checkAndShowReviewRequest()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        stopSampleVideos()
    }

    override fun onDestroyView(view: View) {
        // If the view is destroyed before its first layout, the listener is still registered and
        // is removed here.
        if (!isListenerCalled) {
            val vto = view.viewTreeObserver
            vto.removeOnGlobalLayoutListener(globalLayoutListener)
            isListenerCalled = true
        }
        // Completion listeners are cleared before the base class tears the view down.
        videoViewGreatVideo.setOnCompletionListener(null)
        videoViewMotionPhoto.setOnCompletionListener(null)
        super.onDestroyView(view)
    }

    @OnClick(R.id.btn_settings) fun onBtnSettings() {
        val tx = RouterTransaction.with(SettingsController())
            .pushChangeHandler(SlideFromLeftChangeHandler())
            .popChangeHandler(SlideFromLeftChangeHandler())
        pushControllerOnMainRouter(tx)
    }

    /**
     * Starts a great_video project. The flow runs the album picker over all media, then the
     * project settings screen, then the loading screen, then the editor.
     */
    @OnClick(R.id.btn_great_video) fun onBtnGreatVideo() {
        val listener = object:AlbumController.Delegate {
            override fun onComplete(controller:AlbumController, itemList:List<AlbumMediaItem>) {
                if (!ProjectHelper.checkItems(itemList)) {
                    showProjectCreateErrorPopup()
                    return
                }

                val projectProperty = ProjectProperty()

                // Only the first picked item sets the size passed to the settings screen.
                val visualClip = ProjectHelper.createVisualClip(itemList[0])
                var width = 10
                var height = 10

                // When the clip is null or not available, the 10 by 10 defaults are passed instead
                // of a real size.
                if (visualClip?.available() ?: false) {
                    width = visualClip!!.orgSize.width.toInt()
                    height = visualClip!!.orgSize.height.toInt()
                }

                val listener = object:ProjectSettingsController.Delegate {
                    override fun onComplete(controller: ProjectSettingsController, property: ProjectProperty) {
                        // The project is built from the property the settings screen hands back.
                        val project = ProjectHelper.createProject(itemList, "great_video", property)

                        val listener = object: ProjectLoadingController.Delegate {
                            override fun onComplete(controller: ProjectLoadingController) {
                                // Pops every controller above the one tagged CONTROLLER_TAG, which
                                // includes the album, settings and loading screens, so the editor
                                // is pushed directly above the menu.
                                popControllersToTagFromMainRouter(CONTROLLER_TAG, SimpleSwapChangeHandler())

                                ProjectManager.shared().updateProject(project, null)
                                val tx = RouterTransaction.with(GreatVideoEditorController(project))
                                        .pushChangeHandler(SimpleSwapChangeHandler())
                                        .popChangeHandler(HorizontalChangeHandler())
                                        .tag(GreatVideoEditorController.CONTROLLER_TAG)
                                pushControllerOnMainRouter(tx)
                            }
                            override fun onCancel(controller: ProjectLoadingController) {
                            }
                        }

                        // The loading screen goes on top of the settings screen. Both delegates'
                        // onCancel bodies are empty, so this code pops nothing on cancel.
                        val tx = RouterTransaction.with(ProjectLoadingController(project, true, listener))
                                .pushChangeHandler(HorizontalChangeHandler(false))
                                .popChangeHandler(HorizontalChangeHandler())
                        pushControllerOnMainRouter(tx)
                    }
                    override fun onCancel(controller:ProjectSettingsController) {
                    }
                }

                val tx = RouterTransaction.with(ProjectSettingsController(
                        projectProperty, 0, 65535,
                        width, height, true, 0, listener))
                        .pushChangeHandler(HorizontalChangeHandler(false))
                        .popChangeHandler(HorizontalChangeHandler())

                pushControllerOnMainRouter(tx)
            }
            override fun onCancel(controller:AlbumController) {
                // Cancelling the picker pops it and returns to this menu.
                popCurrentControllerFromMainRouter()
            }
        }
        val tx = RouterTransaction.with(AlbumController(AlbumController.MENU_SPEC_ALL, true, true, listener))
            .pushChangeHandler(HorizontalChangeHandler())
            .popChangeHandler(HorizontalChangeHandler())
        pushControllerOnMainRouter(tx)
    }

    /**
     * Starts a motion_photo project. The album picker is limited to photos and leads straight to
     * the loading screen and then the editor, with no settings screen.
     */
    @OnClick(R.id.btn_motion_photo) fun onBtnMotionPhoto() {
        val listener = object:AlbumController.Delegate {
            override fun onComplete(controller:AlbumController, itemList:List<AlbumMediaItem>) {
                if (!ProjectHelper.checkItems(itemList)) {
                    showProjectCreateErrorPopup()
                    return
                }

                val property = ProjectProperty()
                // This flow skips the settings screen, so the aspect ratio type is set directly on
                // the property.
                property.mAspectRatioType = 3

                val project = ProjectHelper.createProject(itemList, "motion_photo", property)
                val listener = object:ProjectLoadingController.Delegate {
                    override fun onComplete(controller: ProjectLoadingController) {
                        // This flow saves the project and builds the editor transaction before
                        // popping back to the menu, while the great video flow pops first. Either
                        // way, only the editor ends up above this screen.
                        ProjectManager.shared().updateProject(project, null)
                        val tx = RouterTransaction.with(MotionPhotoEditorController(project))
                                .pushChangeHandler(SimpleSwapChangeHandler())
                                .popChangeHandler(HorizontalChangeHandler())
                                .tag(MotionPhotoEditorController.CONTROLLER_TAG)
                        popControllersToTagFromMainRouter(CONTROLLER_TAG, SimpleSwapChangeHandler())
                        pushControllerOnMainRouter(tx)
                    }
                    override fun onCancel(controller: ProjectLoadingController) {
                    }
                }

                val tx = RouterTransaction.with(ProjectLoadingController(project, true, listener))
                        .pushChangeHandler(HorizontalChangeHandler())
                        .popChangeHandler(HorizontalChangeHandler())
                pushControllerOnMainRouter(tx)
            }
            override fun onCancel(controller:AlbumController) {
                popCurrentControllerFromMainRouter()
            }
        }

        val tx = RouterTransaction.with(AlbumController(AlbumController.MENU_SPEC_PHOTO, false, false, listener))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler())

        pushControllerOnMainRouter(tx)
    }

    @OnClick(R.id.btn_project_list) fun onBtnProject() {
        val tx = RouterTransaction.with(ProjectListController())
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler())
        pushControllerOnMainRouter(tx)
    }

    private fun addEvents() {
        // One shared listener serves both views. When a sample clip finishes, it rewinds the clip
        // to the start and plays it again.
        val prepareNextSampleClip = MediaPlayer.OnCompletionListener {
            it?.seekTo(0)
            it?.start()
        }

        videoViewGreatVideo.setOnCompletionListener(prepareNextSampleClip)
        videoViewMotionPhoto.setOnCompletionListener(prepareNextSampleClip)
    }

    /**
     * Called from the global layout listener, once the video views have measured sizes.
     */
    private fun configureUI() {
        adjustSampleVideoSize(videoViewGreatVideo, VID_GREAT_VIDEO_WIDTH, VID_GREAT_VIDEO_HEIGHT)
        adjustSampleVideoSize(videoViewMotionPhoto, VID_MOTION_PHOTO_WIDTH, VID_MOTION_PHOTO_HEIGHT)
        containerGreatVideo.background = applicationContext!!.getDrawable(R.drawable.shape_round)
        containerGreatVideo.clipToOutline = true
        containerMotionPhoto.background = applicationContext!!.getDrawable(R.drawable.shape_round)
        containerMotionPhoto.clipToOutline = true
        // Hides the update news button every time layout configuration runs.
        btnUpdateNews.visibility = View.GONE
    }

    /**
     * Called from onAttach. The adapter is notified first, so the strip redraws with
     * ProjectManager's current count.
     */
    override fun update() {
        recyclerViewAdapter.notifyDataSetChanged()

        val pm = ProjectManager.shared()
        // The whole projects area is hidden when there are no projects, so an empty strip never
        // shows.
        if (pm.getProjectCount() > 0) {
            llMyProjectArea.visibility = View.VISIBLE
        } else {
            llMyProjectArea.visibility = View.GONE
        }
    }

    private fun prepareSampleVideo() {
        val pkgName = applicationContext!!.packageName
        val greatPath = Uri.parse("android.resource://$pkgName" +VID_GREAT_VIDEO_PATH)
        videoViewGreatVideo.setVideoURI(greatPath)

        val photoPath = Uri.parse("android.resource://$pkgName" + VID_MOTION_PHOTO_PATH)
        videoViewMotionPhoto.setVideoURI(photoPath)
    }

    private fun playSampleVideos() {
        videoViewGreatVideo.start()
        videoViewMotionPhoto.start()
    }

    private fun stopSampleVideos() {
        videoViewGreatVideo.stopPlayback()
        videoViewMotionPhoto.stopPlayback()
    }

    /**
     * Shown when ProjectHelper.checkItems rejects the picked items. Both the single OK button and
     * cancel just pop the dialog.
     */
    private fun showProjectCreateErrorPopup() {
        val title = resources!!.getString(R.string.common_error)
        val message = resources!!.getString(R.string.main_menu_project_create_error)

        val listener = object: DialogController.Delegate {
            override fun onBtnClick(controller: DialogController, buttonIndex: Int) {
                popCurrentControllerFromMainRouter()
            }
            override fun onCancel(controller: DialogController) {
                popCurrentControllerFromMainRouter()
            }
        }

        val buttonList = arrayOf<String?>(resources!!.getString(R.string.common_ok))
        val tx = RouterTransaction.with(DialogController(title, message, buttonList, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        pushControllerOnMainRouter(tx)
    }

    private fun checkAndShowUpdateNews() {
    }

    private fun checkAndShowReviewRequest() {
        // The prompt shows only when the flag is still true and the stored share count is at least
        // 2. For example, 2 shares with the flag never set shows it, while 1 share does not.
        val shareCount:Int = AppConfig.getIntConfigValue(activity!!, "kAppConfigShareCount", 0)
        val isEnable:Boolean = AppConfig.getBooleanConfigValue(activity!!, "kAppConfigShowRate", true)
        if (isEnable && shareCount >= 2) {
            val title = ""
            val message = resources!!.getString(R.string.review_request_msg)
            val review = resources!!.getString(R.string.review_review)
            val later = resources!!.getString(R.string.review_later)
            val never = resources!!.getString(R.string.review_never)
            val buttonList = arrayOf(review, later, never)

            val listener = object : DialogController.Delegate {
                override fun onBtnClick(controller: DialogController, buttonIndex: Int) {
                    // The dialog is popped first for every button, before the chosen action runs.
                    popCurrentControllerFromMainRouter()

                    when(buttonIndex) {
                        // Index 0 opens the store page and then clears the flag, so the prompt is
                        // not shown again.
                        0 -> {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.data = Uri.parse("market://details?id=com.jalvomex.vidmakeditor.trump")
                            startActivity(intent)

                            AppConfig.setBooleanConfigValue(activity!!, "kAppConfigShowRate", false)
                        }
                        // Index 1 leaves the flag set, so the prompt comes back on the next attach
                        // as long as the share count stays at 2 or more.
                        1 -> {
                            //Do nothing.
                        }
                        2 -> {
                            AppConfig.setBooleanConfigValue(activity!!, "kAppConfigShowRate", false)
                        }
                    }
                }

                // Cancelling leaves the flag untouched, the same as index 1.
                override fun onCancel(controller: DialogController) {
                    popCurrentControllerFromMainRouter()
                }
            }

            // The request text is shown as the dialog title, with an empty message.
            val tx = RouterTransaction.with(DialogController(message, title, buttonList, listener))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler())
            pushControllerOnMainRouter(tx)
        }
    }

    /**
     * Scales the clip size by the larger of the two fit ratios, so it covers the whole view and
     * overflows in one direction, and the rounded container clips the excess. For a 640 by 400
     * view and a 1280 by 720 clip, the ratios are 0.5 and about 0.556, so the view becomes 711 by
     * 400.
     */
    private fun adjustSampleVideoSize(videoView:VideoView, inWidth:Int, inHeight:Int) {
        // These are zero before layout and would give a 0 by 0 size, which is why this runs from
        // the layout listener.
        val maxWidth = videoView.width
        val maxHeight = videoView.height
        val widthRatio = maxWidth/inWidth.toFloat()
        val heightRatio = maxHeight/inHeight.toFloat()
        val ratio = Math.max(widthRatio, heightRatio)
        val lp = videoView.layoutParams
        lp.width = (inWidth * ratio).roundToInt()
        lp.height = (inHeight * ratio).roundToInt()
        videoView.layoutParams = lp
    }

    private fun initRecyclerView() {
        // With a fixed size, changes to the adapter's contents don't make the RecyclerView
        // re-measure itself.
        rvProjectList.setHasFixedSize(true)
        rvProjectList.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        recyclerViewAdapter = object:RecyclerView.Adapter<MyProjectHolder>() {
            override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): MyProjectHolder {
                val ll = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_main_my_project, parent, false)
                return MyProjectHolder(ll as FrameLayout)
            }
            override fun onBindViewHolder(holder:MyProjectHolder, position:Int) {
                val pm = ProjectManager.shared()
                // Guards against a bind at a position past the current project count. The holder
                // then keeps whatever it showed before.
                if (position >= pm.getProjectCount()) {
                    return
                }

                val summary = ProjectManager.shared().getProjectList()[position]
                holder.configure(summary)
                // Each bind sets a new click listener, replacing the one from the holder's
                // previous position. The new listener captures this position's summary.
                holder.ivThumbnail.setOnClickListener(object :View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The callback refreshes the strip once ProjectLoadHelper is done with the
                        // named project.
                        ProjectLoadHelper.load(summary.mName, applicationContext!!, Runnable {
                            recyclerViewAdapter.notifyDataSetChanged()
                        })
                    }
                })
            }

            override fun getItemCount(): Int {
                return ProjectManager.shared().getProjectCount()
            }
        }

        rvProjectList.adapter = recyclerViewAdapter
    }

    /**
     * Handles the waitForScreen script command, where argument 1 names the expected editor and
     * argument 2 is the delay. If that editor is on top, the script advances and test automation
     * is handed to it; otherwise the unit is rescheduled with the delay.
     */
    private fun waitForScreen(cmd: TACommand, taUnit: VLTAUnit): Boolean {
        val top = topController

        val target = cmd.argString(1)
        val timeout = cmd.argInt(2)

        when (target) {
            "greatVideo" -> {
                if (top is GreatVideoEditorController) {
                    TAScriptEngine.next()
                    top.taConfigure(defaultTAListener(taUnit))
                    top.taStart()
                } else {
                    // Only the success branch calls TAScriptEngine.next(), so here the script is
                    // left on this command when the unit runs again.
                    taUnit.flow_scheduleNext(timeout)
                }
                return true
            }

            "motionPhoto" -> {
                if (top is MotionPhotoEditorController) {
                    TAScriptEngine.next()
                    top.taConfigure(defaultTAListener(taUnit))
                    top.taStart()
                } else {
                    taUnit.flow_scheduleNext(timeout)
                }
                return true
            }

            else -> {
                taPrintCmd(cmd, "ERROR: unknown target")
            }
        }

        // Reached only for an unknown or null target. The script skips the bad command, the unit
        // is rescheduled with a delay of 1000, and false is returned.
        TAScriptEngine.next()
        taUnit.flow_scheduleNext(1000)
        return false
    }

    // Opens the screen named by the command's first argument and hands test automation over to it.
    private fun taCmdEnter(cmd:TACommand, taUnit:VLTAUnit):Boolean {
        // Each known target calls the same handler as its button, which pushes the new screen. It
        // then configures and starts test automation on whatever topController is after that push.
        val target = cmd.argString(1)

        when(target) {
            null -> {
                taPrintCmd(cmd, "ERROR: no enter target")
                return false
            }

            "greatVideo" -> {
                onBtnGreatVideo()
                topController.taConfigure(defaultTAListener(taUnit))
                topController.taStart()
                return true;
            }

            "motionPhoto" -> {
                onBtnMotionPhoto()
                topController.taConfigure(defaultTAListener(taUnit))
                topController.taStart()
                return true;
            }

            "settings" -> {
                onBtnSettings()
                topController.taConfigure(defaultTAListener(taUnit))
                topController.taStart()
                return true;
            }

            "projectList" -> {
                onBtnProject()
                topController.taConfigure(defaultTAListener(taUnit))
                topController.taStart()
                return true
            }

            else -> {
                taPrintCmd(cmd, "ERROR: unknown target screen")
                return false
            }
        }
    }

    /**
     * Declared as throwing IOException because the script is read from the app assets.
     */
    @Throws(IOException::class)
    override fun taWillStart(taUnit: VLTAUnit) {
        super.taWillStart(taUnit)
        val scenarioName = "basic_visit_all"
        val scriptPath = "testScripts" + File.separator + "$scenarioName.json"
        // Clearing first drops any script loaded earlier, and the new one is then run from its
        // main scenario.
        TAScriptEngine.clear()
        TAScriptEngine.loadScriptFromAsset(activity!!, scriptPath)
        TAScriptEngine.execScenario("main")
    }

    override fun taHandleCommands(cmd: TACommand, taUnit: VLTAUnit): Boolean {
        // The base class gets the first chance at each command, so only commands it doesn't handle
        // reach the names below.
        if (super.taHandleCommands(cmd, taUnit)) {
            return true
        }

        when (cmd.name()) {
            "waitForScreen" -> {
                return waitForScreen(cmd, taUnit)
            }

            "enter" -> {
                // The script advances before the enter runs, so even a failed enter moves on to
                // the next command. waitForScreen instead advances only on success or on an
                // unknown target.
                TAScriptEngine.next()
                return taCmdEnter(cmd, taUnit)
            }
        }

        // Command names not handled above return false.
        return false
    }


    /**
     * TestAutomation section
     */

    override fun taEnabled() : Boolean {
        return true
    }

    override fun taTestName() : String {
        return "MainMenuTA"
    }

}
