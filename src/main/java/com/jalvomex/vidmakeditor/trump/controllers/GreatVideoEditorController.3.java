package com.jalvomex.vidmakeditor.trump.controllers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import butterknife.BindView;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dd.plist.NSDictionary;
import com.siebeprojects.samples.keyboardheight.KeyboardHeightProvider;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.album.AlbumController;
import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.ProjectHelper;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPGIFData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPImageData;
import com.syletia.vimomodule.deco.filter.FxAdjustData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.deco.sound.SoundRecordData;
import com.syletia.vimomodule.generator.OverlayDecoRenderer;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import java.util.List;
import java.util.UUID;

/**
 * Main editor screen. Playback range, seeking and deco placement all depend on mUIState and on the
 * player's current time, so these must be kept in step.
 */
public class GreatVideoEditorController extends TimedControllerBase
    implements
    ViewTreeObserver.OnGlobalLayoutListener,
    OverlayDecoPlayer.Listener,
    ComplexPlayerController.Delegate,
    ClipTimelineController.Delegate,
    DecoTimelineController.Delegate,
    ClipMenuController.Delegate,
    TransitionMenuController.Delegate,
    DecoMenuController.Delegate {

   // =============================================================================================
   // ===== private variables =====================================================================
   @BindView(R.id.container_btn_forward)
   protected PerformClickFrameLayout mBtnFwd;
   @BindView(R.id.container_btn_rewind)
   protected PerformClickFrameLayout mBtnRew;
   @BindView(R.id.btn_play)
   protected ImageButton mBtnPlay;

   @BindView(R.id.scrollview_timeline)
   protected VLHScrollView mScrollViewTimeline;

   @BindView(R.id.container_empty_add)
   protected ViewGroup mContainerEmptyAdd;

   @BindView(R.id.container_video)
   protected ViewGroup mContainerVideo;

   private KeyboardHeightProvider mKeyboardHeightProvider;

   /**
    * Starts as EDIT_STATE_NONE. Only EDIT_STATE_DECO changes behaviour in this file: getEditRange
    * then narrows play and frame stepping to the edited deco.
    */
   private EDIT_STATE mUIState = EDIT_STATE.EDIT_STATE_NONE;
   enum EDIT_STATE {
        EDIT_STATE_NONE,
        EDIT_STATE_CHANGING,
        EDIT_STATE_ADD_STICKER,
        EDIT_STATE_ADD_LABEL,
        EDIT_STATE_ADD_BGM,
        EDIT_STATE_ADD_SOUND_FX,
        EDIT_STATE_ADD_SOUND_RECORD,
        EDIT_STATE_ADD_CAPTION,
        EDIT_STATE_ADD_PIP_IMAGE,
        EDIT_STATE_ADD_PIP_GIF,
        EDIT_STATE_ADD_TEXT,
        EDIT_STATE_DECO,
        EDIT_STATE_CLIP,
        EDIT_STATE_TRANSITION
    }


 
    private ComplexPlayerController mPlayerController = null;
    private DecoTimelineController mDecoTimelineController = null;

    private Handler mUIHandler = null;
    private Project mProject;


    /**
     * While one of these flags is true, its 50 ms loop in startAdvanceSequence or
     * startRewindSequence keeps rescheduling itself. Clearing the flag ends the loop at its next
     * tick.
     */
    private boolean mIsForwarding;
    private boolean mIsRewinding;
// =================================================================================================
// ===== private functions =========================================================================

    private void removeEvent() {
        // The scroll view is null-checked but the two buttons are not, so removeEvent expects the
        // buttons to be bound.
        if (mScrollViewTimeline != null) mScrollViewTimeline.setDelegate(null);

        mBtnFwd.setOnTouchListener(null);
        mBtnRew.setOnTouchListener(null);
    }

    private void releaseVideoResource() {
        if (mPlayerController != null) mPlayerController.releaseResource();
    }

    /**
     * Listeners are removed before the player is released. The keyboard provider is nulled after
     * closing, so a second call to clean skips it.
     */
    private void clean() {

        removeEvent();

        releaseVideoResource();

        if(mKeyboardHeightProvider != null)
        {
            mKeyboardHeightProvider.close();
            mKeyboardHeightProvider = null;
        }
    }

    /**
     * With no clips left, every edit mode is exited before the empty-state view is shown, so no
     * mode keeps pointing at a clip or deco that no longer exists.
     */
    private void checkAndUpdateEmptyAddUI() {
        if (mProject.visualClipListCount() == 0) {
            exitDecoEditMode();
            exitClipEditMode(false);
            exitTransitionEditMode();

            mContainerEmptyAdd.setVisibility(View.VISIBLE);
            mContainerVideo.setVisibility(View.INVISIBLE);
        }
        else {
            mContainerEmptyAdd.setVisibility(View.GONE);
            mContainerVideo.setVisibility(View.VISIBLE);
        }
    }

    // =========================================================================
    // ===== project manager ===================================================
    public void addClip(int addIndex) {

        // Playback is stopped first, so beforeTime is a fixed position that undo can return to.
        cmdStop();

        final CMTime beforeTime = mPlayerController.getCurrentTime();

        AlbumController albumController = new AlbumController(AlbumController.MENU_SPEC_ALL, true, true, new AlbumController.Delegate() {
            @Override
            public void onComplete(AlbumController albumController, List<AlbumMediaItem> mediaItemList) {
                // The new clips are loaded into a temporary project that copies this project's
                // properties, so they are built with matching settings.
                final Project tmpProject = ProjectHelper.createProject(mediaItemList, "great_video", new ProjectProperty(mProject.getProperties()));

                ProjectLoadingController loadingController = new ProjectLoadingController(tmpProject, true,  new ProjectLoadingController.Delegate() {
                    @Override
                    public void onComplete(ProjectLoadingController loadingController) {
                        // If loading yields no clips, nothing is added or saved.
                        if (tmpProject.visualClipListCount() == 0) return;
                        Action_ClipAdd action = new Action_ClipAdd(beforeTime, tmpProject.getVisualClipList(), addIndex);
                        pushAction(action, true);

                        // The start time is read from mProject after the action is pushed, then
                        // stored on the action as its after time.
                        CMTime afterTime = mProject.getVisualClipAtIndex(addIndex).getClipStartTimeWithMargin();
                        action.setAfterTime(afterTime);

                        seekToTimeAndUpdate(afterTime, true, null);

                        saveProject(mProject, false);
                        // Pops back to the editor, which removes both the loading screen and the
                        // album screen in one step.
                        getRouter().popToTag("GreatVideoEditorController", new SimpleSwapChangeHandler());
                    }


                    @Override
                    public void onCancel(ProjectLoadingController loadingController) { }
                });
                getRouter().pushController(RouterTransaction.with(loadingController)
                        .pushChangeHandler(new HorizontalChangeHandler(false))
                        .popChangeHandler(new HorizontalChangeHandler()));
            }

            @Override
            public void onCancel(AlbumController albumController) {
                // Cancelling the album pops only the album and returns to the editor.
                getRouter().popCurrentController();
            }
        });

        getRouter().pushController(RouterTransaction.with(albumController)
                .pushChangeHandler(new VerticalChangeHandler(false))
                .popChangeHandler(new VerticalChangeHandler()));
    }

    // =============================================================================================
    // ===== deco add / remove ===================================================================
    @SuppressWarnings("UnusedReturnValue")
    private SoundData addNewSoundDeco(SoundData data, NSDictionary assetInfo, DecoLayer2 layer) {
        data.loadFromAssetInfo(assetInfo);
        data.setLayerID(layer.getIdentifier());

        CMTime start = mPlayerController.getCurrentTime();
        CMTime maxDuration = CMTime.Sub(mProject.getDuration(), start);
        // Length is the shorter of the sound's own duration and the time left in the project, at a
        // timescale of 1e9. Example: a 30 s project, start at 25 s and a 12 s sound give 5 s.
        maxDuration = CMTime.NewWithSeconds(Math.min(data.getOrgDuration().getSeconds(), maxDuration.getSeconds()), 1000000000L);
        data.setTimeRange(CMTimeRange.Make(start, maxDuration));

        addDecoToProject(data, layer);

        return data;
    }

    private SoundRecordData addNewSoundRecord() {
        SoundRecordData data = new SoundRecordData();
        data.setDisplayName(getResources().getString(R.string.editor_layer_menu_sound_voice));
        // A new recording starts with zero length at the current time. The null layer makes
        // addDecoToProject look the layer up by deco type.
        data.setOrgDuration(CMTime.kCMTimeZero());
        CMTime start = mPlayerController.getCurrentTime();
        data.setTimeRange(CMTimeRange.Make(start, CMTime.kCMTimeZero()));

        addDecoToProject(data, null);

        return data;
    }

    private ActorData addNewTemplateDeco(NSDictionary assetInfo, DecoLayer2 layer) {
        ActorData data = (ActorData)DecoHelper.INSTANCE.createDecoDataFromAsset(assetInfo);
        data.setLayerID(layer.getIdentifier());

        CMTime start = mPlayerController.getCurrentTime();
        // Template decos run from the current time to the end of the project.
        CMTime duration = CMTime.Sub(mProject.getDuration(), start);
        data.setTimeRange(new CMTimeRange(start, duration));

        addDecoToProject(data, layer);

        Answers.getInstance().logCustom(new CustomEvent("deco")
                .putCustomAttribute("name", DecoManagerFacade.getAssetName(assetInfo))
                .putCustomAttribute("type", data.type()));
        return data;
    }

    private void addNewPIPImageDeco(PIPImageData data, DecoLayer2 layer) {
        CMTime time = CMTime.Sub(mProject.getDuration(), mPlayerController.getCurrentTime());
        // PIP length is the default duration, cut to the time left in the project. Example: with 2
        // s left, the PIP lasts 2 s.
        time = CMTime.Min(VimoModuleConfig.PIP_DEFAULT_DURATION, time);
        data.setLayerID(layer.getIdentifier());
        data.setTimeRange(CMTimeRange.Make(mPlayerController.getCurrentTime(), time));
        data.setupInitialActionFrameWithAspectRatio(mProject.getAspectRatio());
        addDecoToProject(data, layer);
    }

    private void addNewPIPGIFDeco(PIPGIFData data, DecoLayer2 layer) {
        CMTime time = CMTime.Sub(mProject.getDuration(), mPlayerController.getCurrentTime());
        time = CMTime.Min(VimoModuleConfig.PIP_DEFAULT_DURATION, time);
        data.setLayerID(layer.getIdentifier());
        data.setTimeRange(CMTimeRange.Make(mPlayerController.getCurrentTime(), time));
        data.setupInitialActionFrameWithAspectRatio(mProject.getAspectRatio());
        addDecoToProject(data, layer);
    }

    private FxFilterData addNewFilterFXDeco(DecoLayer2 layer) {
        final FxFilterData data = new FxFilterData();

        data.setFilterName("");
        data.setDisplayName(getResources().getString(R.string.common_none));
        // Filter decos span from the current time to the end of the project.
        data.setTimeRange(CMTimeRange.MakeFromTo(mPlayerController.getCurrentTime(), mProject.getDuration()));
        data.setSupportType("Free");
        addDecoToProject(data, layer);
        return data;
    }

    private FxAdjustData addNewAdjustDeco(DecoLayer2 layer) {
        final FxAdjustData data = new FxAdjustData();

        data.setDisplayName(getResources().getString(R.string.common_filter_adjust));
        data.setTimeRange(CMTimeRange.MakeFromTo(mPlayerController.getCurrentTime(), mProject.getDuration()));
        data.setSupportType("Paid");
        addDecoToProject(data, layer);
        return data;
    }

    private FxMosaicData addNewMosaicDeco(DecoLayer2 layer) {
        FxMosaicData data = new FxMosaicData();

        data.setDisplayName(getResources().getString(R.string.common_mosaic));
        data.setTimeRange(CMTimeRange.MakeFromTo(mPlayerController.getCurrentTime(), mProject.getDuration()));
        data.setSupportType("Paid");
        addDecoToProject(data, layer);
        return data;
    }

    /**
     * The deco is always added to the project. It reaches a timeline layer and the player only if
     * a layer is passed or one is found for its type.
     */
    private void addDecoToProject(DecoData decoData, DecoLayer2 layer) {
        mProject.addDeco(decoData);
        if (layer == null) layer = mDecoTimelineController.getDecoLayerByType(decoData.type());
        if (layer != null) {
            layer.addDeco(decoData);
            mPlayerController.addDecoIfNeeded(decoData);
        }
    }

    // =================================================================================================
    // ===== deco add, remove called by transition and clip interaction ================================
    private void deleteDecoData(DecoData deco) {
        // A null deco is a no-op.
        if (deco == null) return;

        mProject.removeDeco(deco, false);
        if (mPlayerController != null) mPlayerController.removeDeco(deco);

        DecoLayer2 layer = mDecoTimelineController.getDecoLayerByType(deco.type());
        if (layer != null) layer.removeDeco(deco);

        // Released only after the project, player and layer no longer hold it.
        deco.release();
    }

    // =============================================================================================
    // ===== player manage =========================================================================

    private void setScrollX_noCallback(int x, boolean animation, Runnable completion) {
        // Both paths end by calling updateToCurrentTime. On the animated path, end and cancel both
        // run completion, so a cancelled animation still releases the caller.
        if (animation) {
            final ValueAnimator animator = ValueAnimator.ofInt(mScrollViewTimeline.getScrollX(), x);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(100);

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateToCurrentTime();

                    if (completion != null) completion.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateToCurrentTime();

                    if (completion != null) completion.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animation can outlive the view, so each frame checks before touching the
                    // scroll view.
                    if (GreatVideoEditorController.this.isViewDestroyed()) return;

                    int animX = (Integer)animation.getAnimatedValue();
                    mScrollViewTimeline.setScrollX_NoCallbacks(animX);
                }
            });

            animator.start();
        } else {
            // The scroll is deferred to the UI handler and skipped if the view was destroyed in
            // the meantime.
            mUIHandler.post(() -> {
                if (isViewDestroyed()) return;
                mScrollViewTimeline.setScrollX_NoCallbacks(x);
                GreatVideoEditorController.this.updateToCurrentTime();
            });
        }
    }

    /**
     * Seek to time and update ui
     * @param seekTime
     */
    private void seekToTimeAndUpdate(CMTime seekTime, boolean scrollUpdate, Runnable completion) {
        seekToTimeAndUpdate(seekTime, scrollUpdate, false, completion);
    }

    private void seekToTimeAndUpdate(CMTime seekTime, boolean scrollUpdate, boolean isPlaying, Runnable completion) {

        // Interaction stays disabled until the matching enableInteraction call in the seek
        // callback. If the view is destroyed first, that call never runs.
        EditorNotiHelper.disableInteraction(".seekToTimeAndUpdate");

        cmdStop();

        // When scrollUpdate is false, the timeline jumps to the requested time right away. When
        // true, it animates after the seek to the time the player actually reached.
        if (!scrollUpdate) {
            int pixel = (int)TimePixelConverter.shared().timeToPixel(seekTime);
            setScrollX_noCallback(pixel, false, null);
        }

        mPlayerController.seekToTime(seekTime, () -> {
            if (isViewDestroyed()) return;
            mUIHandler.post(() -> {
                if (isViewDestroyed()) return;
                if (scrollUpdate) {
                    setScrollX_noCallback((int)TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime()), true, () -> {
                        if (completion != null) completion.run();
                        EditorNotiHelper.enableInteraction(".seekToTimeAndUpdate");
                    });
                } else {
                    if (completion != null) completion.run();
                    EditorNotiHelper.enableInteraction(".seekToTimeAndUpdate");

                }
                updateToCurrentTime();
            });
        });

    }

    private void seekToTimeAndPlay(CMTime seekTime, CMTimeRange range) {
        EditorNotiHelper.disableInteraction("GreatVideoMain.seekToTimeAndPlay");
        cmdStop();

        // A null range means the whole project.
        if (range == null) {
            range = CMTimeRange.Make(CMTime.kCMTimeZero(), mProject.getDuration());
        }


        // If seekTime is outside the range, or within two pixels' worth of time of its end,
        // playback restarts from the range start. Pressing play at the end therefore replays the
        // range.
        if (!range.containsTimeWithEndMargin(seekTime, TimePixelConverter.shared().twoPixelTime())) {
            seekTime = range.start;
        }

        // The timeline is synced to the player's position before the seek, without triggering
        // scroll callbacks.
        mScrollViewTimeline.setScrollX_NoCallbacks((int)TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime()));

        CMTimeRange finalRange = range;
        mPlayerController.seekToTime(seekTime, true, () -> {
            if (isViewDestroyed()) return;
            mUIHandler.post(() -> {
                if (isViewDestroyed()) return;

                updateToCurrentTime();

                mPlayerController.play(finalRange);
                EditorNotiHelper.enableInteraction("GreatVideoMain.seekToTimeAndPlay");
            });
        });
    }

    private void cmdPlay() {
        if (isViewDestroyed()) return;
        if (mPlayerController == null) return;

        // Play does nothing if already playing. It plays only getEditRange, so in deco mode only
        // the edited deco's span plays.
        if (mPlayerController.mIsPlaying == false) {
            seekToTimeAndPlay(mPlayerController.getCurrentTime(), getEditRange());
        }
    }

    private void cmdStop() {
        if (isViewDestroyed()) return;
        if (mPlayerController == null) return;
        mPlayerController.stop();

        // The play icon is restored on the UI handler, and only while the view exists.
        mUIHandler.post(() -> {
            if (isViewDestroyed()) return;
            mBtnPlay.setImageResource(R.drawable.common_btn_play);
        });
    }

    private void startAdvanceSequence() {
        // Steps one frame every 50 ms while mIsForwarding stays true.
        mUIHandler.postDelayed(() -> {
            if (isViewDestroyed()) return;
            if (mIsForwarding){
                advanceFrame();
                startAdvanceSequence();
            }
        }, 50);
    }

    private void startRewindSequence() {
        // Steps back one frame every 50 ms while mIsRewinding stays true.
        mUIHandler.postDelayed(() -> {
            if (isViewDestroyed()) return;
            if (mIsRewinding){
                rewindFrame();
                startRewindSequence();
            }
        }, 50);
    }

    private void advanceFrame() {
        CMTime seekTime = mPlayerController.getCurrentTime();
        seekTime = CMTime.Add(seekTime, VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME);
        // Stops short of the range end: a step landing exactly on the end is skipped.
        if (CMTime.Compare(seekTime, getEditRange().getEnd()) < 0) {
            seekToTimeAndUpdate(seekTime, false, null);
        }
    }

    private void rewindFrame() {
        CMTime seekTime = mPlayerController.getCurrentTime();
        seekTime = CMTime.Sub(seekTime, VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME);
        // A step landing exactly on the range start is allowed.
        if (CMTime.Compare(seekTime, getEditRange().start) >= 0) {
            seekToTimeAndUpdate(seekTime, false, null);
        }
    }


    private void saveProject(Project project, boolean generatePreview)
    {
        Bitmap bitmap = null;

        // A preview is made only on request. The screenshot then gets the overlay decos drawn in
        // at the current time. Otherwise a null bitmap is passed.
        if (generatePreview) {

            if (mPlayerController != null) bitmap = mPlayerController.getScreenShot();
            else Log.d("editor", "timing mismatch");

            if (bitmap != null) {
                final Canvas canvas = new Canvas(bitmap);
                OverlayDecoRenderer.renderOverlayDecoInProject(project, canvas, mPlayerController.getCurrentTime());
                OverlayDecoRenderer.cleanRenderTempData();
            }
        }

        ProjectManager.shared().updateProject(project, bitmap);
    }


    // =============================================================================================
    // ===== support ui ============================================================================




    private boolean isUIState(EDIT_STATE uistate) {
        return mUIState == uistate;
    }

    private void setUIState(EDIT_STATE uistate) {
        mUIState = uistate;
    }

    // =============================================================================================
    // ===== support =========================================================================
    private CMTimeRange getEditRange() {
        // Deco mode expects an edit layer with an editing deco. This branch does not check either
        // for null.
        if (isUIState(EDIT_STATE.EDIT_STATE_DECO)) {
            DecoLayer2 layer = mDecoTimelineController.getEditDecoLayer();
            return layer.getEditingDecoData().getTimeRange();
        }
        else {
            return CMTimeRange.Make(CMTime.kCMTimeZero(), mProject.getDuration());
        }

    }
    // =============================================================================================
    // ===== base action code ======================================================================
    public class Action_ClipAdd extends Action_ClipBase {
        private List<VisualClip> mClipList;
        private int mIndex;

        public Action_ClipAdd(CMTime timeBefore, List<VisualClip> clipList, int index) {
            // Each action gets a random UUID.
            super(UUID.randomUUID(), timeBefore);
            mClipList = clipList;
            mIndex = index;
        }

        @Override
        public void doAction() {
            super.doAction();
            action_clip_add(mClipList, mIndex, null, null);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            action_clip_delete(mClipList, null);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_add);
        }
    }

}
