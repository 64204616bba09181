package com.jalvomex.vidmakeditor.trump.controllers;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.AudioRecordController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.SoundAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipTransitionView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.sound.SoundBGMData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.deco.sound.SoundEffectData;
import com.syletia.vimomodule.deco.sound.SoundRecordData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimoutil.time.CMTime;
import java.util.UUID;

/**
 * Editor screen controller. It hosts the player, clip timeline and deco timeline, and shows the
 * clip, transition and deco-add menus in two child routers. Which editing mode is active is
 * tracked with EDIT_STATE.
 */
public class GreatVideoEditorController extends TimedControllerBase implements  ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate, ClipTimelineController.Delegate, DecoTimelineController.Delegate, ClipMenuController.Delegate, TransitionMenuController.Delegate, DecoMenuController.Delegate {
    /**
     * The clip and transition modes can only be entered from EDIT_STATE_NONE, and each exit method
     * only acts in its own state, so calling enter or exit twice does nothing the second time.
     */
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

    // Undoable action that adds a deco described by its dictionary representation.
    public class Action_DecoAdd extends Action_DecoBase {
        private NSDictionary mDecoInfo;

        public Action_DecoAdd(UUID decoID, CMTime time, NSDictionary decoInfo) {
            super(decoID, time);
            mDecoInfo = decoInfo;
        }

        @Override
        public void doAction() {
            // The base action runs first, then the deco is re-added from the stored dictionary.
            super.doAction();
            // The stored ID is reused, so undo deletes exactly the deco this action added.
            GreatVideoEditorController.this.action_deco_add(mDecoID, mDecoInfo);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            GreatVideoEditorController.this.action_deco_delete(mDecoID);
        }

        @Override
        public String getDisplayName() {
            return GreatVideoEditorController.this.getResources().getString(R.string.action_name_deco_add);
        }
    }

    @BindView(R.id.scrollview_timeline) protected VLHScrollView mScrollViewTimeline;
    @BindView(R.id.container_clip_timeline) protected ViewGroup mContainerClipTimeline;
    @BindView(R.id.container_time_panel) protected ViewGroup mContainerTimePanel;
    @BindView(R.id.container_deco_timeline) protected ViewGroup mContainerDecoTimeline;
    @BindView(R.id.container_deco_add) protected ViewGroup mContainerDecoAdd;
    @BindView(R.id.container_deco_add_buttons) protected LinearLayout mContainerDecoButtons;
    @BindView(R.id.btn_clip_add) protected View mBtnClipAdd;
    @BindView(R.id.btn_undo) protected ImageButton mBtnUndo;
    @BindView(R.id.btn_redo) protected ImageButton mBtnRedo;
    @BindView(R.id.container_clip_menu) protected ViewGroup mContainerClipMenu;

    private Router mClipMenuRouter = null;
    private Router mDecoAddRouter = null;

    private Project mProject;

    private ComplexPlayerController mPlayerController = null;
    private ClipTimelineController mClipTimelineController = null;
    private DecoTimelineController mDecoTimelineController = null;

    private ClipMenuController mClipMenuController = null;
    private TransitionMenuController mTransitionMenuController = null;

    private SoundAddController mSoundAddController = null;

    private AudioRecordController mAudioRecordingController = null;

    private Handler mUIHandler = null;

    /**
     * Keeps the playhead where it is if it already lies inside the clip; otherwise it snaps to the
     * nearer clip edge plus that edge's margin. A null clip returns before seeking, so the
     * callback is not invoked.
     */
    private void moveToClip(VisualClip clip, boolean autoPlay, Runnable callback) {
        if (clip == null) return;

        CMTime seekTime = mPlayerController.getCurrentTime();

        if (CMTime.Compare(seekTime, clip.getClipStartTime()) < 0) {
            seekTime = clip.getClipStartTimeWithMargin();
        }
        else if (CMTime.Compare(seekTime, clip.getClipEndTime()) > 0) {
            seekTime = clip.getClipEndTimeWithMargin();
        }

        // The seek happens even when seekTime did not change, so the callback always runs for a
        // non-null clip.
        seekToTimeAndUpdate(seekTime, autoPlay, callback);
    }

    private void enterTransitionEditMode(VisualClip clip, ClipTransitionView transitionView)
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_NONE)) return;

        setUIState(EDIT_STATE.EDIT_STATE_TRANSITION);
        // Input is blocked for 100 ms while the transition menu is pushed in.
        lockInteractionForDuration(100);

        cmdStop();

        showHelpTooltips(false);
        showTopMenu(false);

        mBtnClipAdd.setVisibility(View.GONE);

        // The transition belongs to the boundary between this clip and the one at the next index,
        // so the menu is given both clips.
        VisualClip nextClip = mProject.getVisualClipAtIndex(clip.mClipIndex + 1);

        mClipTimelineController.setEditingTransition(true);
        mClipTimelineController.setSelectedClipTransitionView(transitionView);

        mTransitionMenuController = new TransitionMenuController(
                clip, nextClip, mProject.visualClipListCount(),
                this);
        mTransitionMenuController.setCurrentTime(mPlayerController.getCurrentTime());
        mTransitionMenuController.lockInteractionForDuration(100);

        mClipMenuRouter.setRoot(
                RouterTransaction.with(mTransitionMenuController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerClipMenu.setVisibility(View.VISIBLE);

        // Seeks to the end of the selected clip, which is the boundary the transition applies to.
        seekToTimeAndUpdate(clip.getClipEndTime(), true, null);
    }

    private void exitTransitionEditMode()
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_TRANSITION))
            return;

        // The lock is released in the delayed runnable below, not in this method.
        lockInteraction();

        cmdStop();

        // The project is saved before the menu controller is dropped.
        saveProject(mProject, false);

        mClipTimelineController.setEditingTransition(false);
        mClipTimelineController.setSelectedClipTransitionView(null);

        showHelpTooltips(true);
        showTopMenu(true);

        mBtnClipAdd.setVisibility(View.VISIBLE);

        mTransitionMenuController = null;

        mClipMenuRouter.popCurrentController();

        // 200 ms matches the VerticalChangeHandler pop duration, so the menu container is hidden
        // only after the slide-out ends. The unlock comes before the destroyed-view check, so
        // interaction is released even if the view is gone.
        mUIHandler.postDelayed(() -> {
            unlockInteraction();

            if (isViewDestroyed()) return;

            mContainerClipMenu.setVisibility(View.GONE);
        }, 200);

        // The state returns to NONE right away, while the container is hidden 200 ms later.
        setUIState(EDIT_STATE.EDIT_STATE_NONE);
    }

    private void enterClipEditMode(ClipView clipView)
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_NONE)) return;

        setUIState(EDIT_STATE.EDIT_STATE_CLIP);

        lockInteraction();

        cmdStop();

        showTopMenu(false);
        showHelpTooltips(false);
        mContainerDecoTimeline.setVisibility(View.INVISIBLE);
        mContainerDecoButtons.setVisibility(View.INVISIBLE);

        // The player controller field may be null, so deco editing is toggled only when it exists.
        if (mPlayerController != null) {
            mPlayerController.enableDecoEdit(false);
        }

        mClipTimelineController.setEditingClip(true);
        mClipTimelineController.showTransitionViews(false);
        mClipTimelineController.setSelectedClipView(clipView);

        // This is read after setSelectedClipView, so it returns the clip of clipView.
        VisualClip clip = mClipTimelineController.getSelectVisualClip();

        mClipMenuController = new ClipMenuController(mProject, clip, mPlayerController, this);
        mClipMenuController.setCurrentTime(mPlayerController.getCurrentTime());

        mClipMenuRouter.setRoot(
                RouterTransaction.with(mClipMenuController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerClipMenu.setVisibility(View.VISIBLE);

        // Interaction is unlocked exactly once on either branch. When a seek is needed, the unlock
        // waits for the seek's callback.
        if (!clipView.getTimeRange().containsTime(mPlayerController.getCurrentTime()))
        {
            moveToClip(clip, true, () -> unlockInteraction());
        }
        else {
            unlockInteraction();
        }
    }

    private void exitClipEditMode(boolean keepCurrentTime)
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_CLIP)) return;

        lockInteraction();

        cmdStop();

        if (mPlayerController != null) {
            mPlayerController.enableDecoEdit(true);
        }

        mClipTimelineController.setEditingClip(false);
        mClipTimelineController.showTransitionViews(true);
        mClipTimelineController.setSelectedClipView(null);

        showHelpTooltips(true);
        showTopMenu(true);

        mContainerDecoTimeline.setVisibility(View.VISIBLE);
        mContainerDecoButtons.setVisibility(View.VISIBLE);

        saveProject(mProject, false);

        mClipMenuController = null;

        // As in exitTransitionEditMode, the pop is animated and the container is hidden by the
        // delayed runnable.
        mClipMenuRouter.popCurrentController();

        mUIHandler.postDelayed(() -> {
            unlockInteraction();

            if (isViewDestroyed()) return;

            mContainerClipMenu.setVisibility(View.GONE);
        }, 200);

        setUIState(EDIT_STATE.EDIT_STATE_NONE);
    }

    private void enterBGMAddMode(DecoLayer2 decoLayer) {
        setUIState(EDIT_STATE.EDIT_STATE_ADD_BGM);

        cmdStop();

        showTopMenu(false);
        hidePlayControlUI();

        mBtnClipAdd.setVisibility(View.GONE);

        mSoundAddController = new SoundAddController(0, new SoundAddController.Delegate() {
            @Override
            public void onShowStore(SoundAddController controller, String audioCode) {
                showStore(audioCode);
            }

            @Override
            public void onComplete(SoundAddController controller, String audioCode) {
                mSoundAddController = null;

                exitActorAddMode();

                // A null audioCode means nothing was picked, so the only effect is leaving the add
                // mode.
                if (audioCode != null) {
                    NSDictionary storeInfo = DecoSoundManager2.shared().getSoundInfoFromName(audioCode);

                    SoundData decoData = addNewSoundDeco(new SoundBGMData(), storeInfo, decoLayer);

                    // The deco is saved before the undo action is recorded. The action captures
                    // the deco's current representation, so a redo rebuilds the same deco under
                    // the same identifier.
                    saveProject(mProject, false);

                    Action_DecoAdd actionAdd = new Action_DecoAdd(
                            decoData.identifier(), mPlayerController.getCurrentTime(), decoData.representation());
                    pushAction(actionAdd, false);

                    // Edit mode for the new deco is entered before the paid-feature dialog is
                    // shown, so the dialog appears over the editor.
                    enterDecoEditMode(decoLayer, decoData);

                    if (!decoData.isAvailable()) {
                        showPaidFeatureDialog();
                    }

                    Answers.getInstance().logCustom((new CustomEvent("deco"))
                            .putCustomAttribute("name", audioCode)
                            .putCustomAttribute("type", decoData.type()));
                }
            }

            @Override
            public void onCancel(SoundAddController controller) {
                exitActorAddMode();
            }
        });

        mDecoAddRouter.setRoot(
                RouterTransaction.with(mSoundAddController)
                        .pushChangeHandler(new VerticalChangeHandler(200))
                        .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    private void enterSoundFXAddMode(DecoLayer2 decoLayer) {
        setUIState(EDIT_STATE.EDIT_STATE_ADD_SOUND_FX);

        cmdStop();

        showTopMenu(false);
        hidePlayControlUI();

        mBtnClipAdd.setVisibility(View.GONE);

        mSoundAddController = new SoundAddController(1, new SoundAddController.Delegate() {
            @Override
            public void onShowStore(SoundAddController controller, String audioCode) {
                showStore(audioCode);
            }

            @Override
            public void onComplete(SoundAddController controller, String audioCode) {
                mSoundAddController = null;

                exitActorAddMode();

                // Same flow as the BGM add, but it creates a SoundEffectData deco.
                if (audioCode != null) {
                    NSDictionary storeInfo = DecoSoundManager2.shared().getSoundInfoFromName(audioCode);

                    SoundData decoData = addNewSoundDeco(new SoundEffectData(), storeInfo, decoLayer);

                    saveProject(mProject, false);

                    Action_DecoAdd actionAdd = new Action_DecoAdd(
                                    decoData.identifier(), mPlayerController.getCurrentTime(), decoData.representation());
                    pushAction(actionAdd, false);

                    enterDecoEditMode(decoLayer, decoData);

                    if (!decoData.isAvailable()) {
                        showPaidFeatureDialog();
                    }

                    Answers.getInstance().logCustom((new CustomEvent("deco"))
                            .putCustomAttribute("name", audioCode)
                            .putCustomAttribute("type", decoData.type()));
                }
            }

            @Override
            public void onCancel(SoundAddController controller) {
                exitActorAddMode();
            }
        });

        mDecoAddRouter.setRoot(
                RouterTransaction.with(mSoundAddController)
                        .pushChangeHandler(new VerticalChangeHandler(200))
                        .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    /**
     * The request code 257 identifies this request when the permission result is delivered.
     * Recording mode is entered directly only if RECORD_AUDIO is already granted.
     */
    private void checkAndEnterSoundRecordMode(DecoLayer2 decoLayer) {
        boolean hasPermission = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);

        if (hasPermission) {
            enterSoundRecordMode(decoLayer);
        }
        else {
            String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
            requestPermissions(permissions, 257);
        }
    }

    private void enterSoundRecordMode(DecoLayer2 decoLayer) {
        setUIState(EDIT_STATE.EDIT_STATE_ADD_SOUND_RECORD);

        cmdStop();

        showTopMenu(false);

        mBtnClipAdd.setVisibility(View.GONE);
        mBtnUndo.setVisibility(View.GONE);
        mBtnRedo.setVisibility(View.GONE);

        mClipTimelineController.showTransitionViews(false);

        // An empty record deco is created before the recorder UI opens. onCancel deletes it and
        // onComplete keeps it.
        SoundRecordData decoData = addNewSoundRecord();

        mContainerDecoButtons.setVisibility(View.INVISIBLE);

        mDecoTimelineController.enterDecoEditMode(decoLayer, decoData);
        // Adjust handles are removed from the layer while the recording deco is being edited.
        decoLayer.removeAdjustHandles();

        // The height passed to the recorder is the sum of three view heights. For example, a 120
        // px deco layer, a 200 px clip timeline and a 40 px time panel give 360.
        int height = decoLayer.getHeight() + mContainerClipTimeline.getHeight() + mContainerTimePanel.getHeight();

        mAudioRecordingController = new AudioRecordController(height, decoData,
                mProject.getDuration(), new AudioRecordController.Delegate() {
            @Override
            public CMTime onPrepareRecording(AudioRecordController controller, SoundRecordData data) {
                cmdStop();
                hidePlayControlUI();

                mClipTimelineController.lockInteraction();

                mScrollViewTimeline.setScrollEnable(false);

                return mPlayerController.getCurrentTime();
            }

            @Override
            public void onStartRecording(AudioRecordController controller, SoundRecordData data) {

                seekToTimeAndPlay(mPlayerController.getCurrentTime(), null);
            }

            // Undoes what onPrepareRecording locked: the play controls, clip timeline interaction
            // and scrolling. Then it seeks back to the start of the recorded range.
            @Override
            public void onStopRecording(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                showPlayControlUI();
                mClipTimelineController.unlockInteraction();

                mScrollViewTimeline.setScrollEnable(true);

                seekToTimeAndUpdate(data.getTimeRange().start, true, null);
            }

            @Override
            public void onResetRecording(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                seekToTimeAndUpdate(data.getTimeRange().start, true, null);
            }

            @Override
            public void onDecoUpdate(AudioRecordController controller, SoundRecordData data) {
                // Only the layout is refreshed while recording. The full reload happens in
                // onComplete.
                decoLayer.decoDuration(data).updateLayout();
            }

            @Override
            public void onComplete(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                // The deco view is reloaded before the undo action is created from data's
                // representation.
                decoLayer.decoDuration(data).reload();

                mAudioRecordingController = null;

                exitActorAddMode();

                // The undo action is pushed only after recording finishes, so a cancelled
                // recording leaves no undo entry.
                Action_DecoAdd actionAdd = new Action_DecoAdd(data.identifier(), mPlayerController.getCurrentTime(), data.representation());
                pushAction(actionAdd, false);

                enterDecoEditMode(decoLayer, data);
            }

            @Override
            public void onCancel(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                // Removes the placeholder deco added at entry, then restores the deco buttons and
                // transition views that were hidden.
                deleteDecoData(data);

                mDecoTimelineController.exitEditMode();
                mContainerDecoButtons.setVisibility(View.VISIBLE);
                mClipTimelineController.showTransitionViews(true);
                mAudioRecordingController = null;

                exitActorAddMode();
            }
        });

        // The recorder gets the playhead time before it is pushed onto the router.
        mAudioRecordingController.setCurrentTime(mPlayerController.getCurrentTime());

        mDecoAddRouter.setRoot(
                RouterTransaction.with(mAudioRecordingController)
                        .pushChangeHandler(new VerticalChangeHandler(200))
                        .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }
}
