package com.jalvomex.vidmakeditor.trump.controllers;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipResizeController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.AudioRecordController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipTransitionView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGRange2;
import com.syletia.vimoutil.util.DpConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Editor screen controller. It answers callbacks from the player, the clip and deco timelines and
 * the clip, transition and deco menus, and records each edit as an undoable action.
 */
public class GreatVideoEditorController extends TimedControllerBase
    implements ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate, ClipTimelineController.Delegate,
    DecoTimelineController.Delegate, ClipMenuController.Delegate, TransitionMenuController.Delegate, DecoMenuController.Delegate {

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
        EDIT_STATE_TRANSITION,
    }

    @BindView(R.id.btn_undo)
    protected ImageButton mBtnUndo;

    @BindView(R.id.scrollview_timeline)
    protected VLHScrollView mScrollViewTimeline;

    private CMTimeRange mClipEdit_beforeClipSrcRange;
    private Project.DecoState mClipEdit_beforeDecoState;
    private CMTime mClipEdit_beforeTimePos;

    private ComplexPlayerController mPlayerController = null;

    private ClipTimelineController mClipTimelineController = null;
    private DecoTimelineController mDecoTimelineController = null;

    private ClipMenuController mClipMenuController = null;
    private TransitionMenuController mTransitionMenuController = null;

    private AudioRecordController mAudioRecordingController = null;

    private Handler mUIHandler = null;

    private Project mProject;

    private Toast mToast;

    private boolean mUndoUIStateBackup;

    private void showWarningDialog(String title, String message) {
        String[] btnTitles = {getResources().getString(R.string.common_ok)};
        DialogController dialogController = new DialogController(title, message, btnTitles, new DialogController.Delegate() {
            @Override
            public void onBtnClick(DialogController dialogController, int index) {
                // Both the button and cancel only close the dialog.
                getRouter().popCurrentController();
            }

            @Override
            public void onCancel(DialogController dialogController) {
                getRouter().popCurrentController();
            }
        });

        getRouter().pushController(RouterTransaction.with(dialogController)
            .pushChangeHandler(new FadeChangeHandler(false))
            .popChangeHandler(new FadeChangeHandler()));
    }

    private void showPaidFeatureDialog() {
        // A shown toast is cancelled first, so repeated taps replace it instead of queueing.
        if (mToast != null) {
            mToast.cancel();
        }

        String title = getResources().getString(R.string.editor_paid_feature_title);
        String msg = getResources().getString(R.string.editor_paid_feature_desc);
        mToast = Toast.makeText(getActivity(), title + " - " + msg, Toast.LENGTH_SHORT);
        // The toast is placed at the top centre, 40 dp down.
        mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DpConverter.dpToPx(40));

        // The background is tinted only when the toast view has one.
        if (mToast.getView().getBackground() != null) {
            mToast.getView().getBackground().setColorFilter(0xFFF94753, PorterDuff.Mode.SRC_IN);
        }

        mToast.show();
    }

    //region Player Delegate
    @Override
    public void ComplexPlayer_onReady(ComplexPlayerController complexPlayerController) {
        // Player callbacks are posted to mUIHandler, and the view may be destroyed before the
        // runnable runs, so every posted block checks isViewDestroyed first.
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }

            hideWaitScreen();
            seekToTimeAndUpdate(complexPlayerController.getCurrentTime(), false, null);
        });
    }

    @Override
    public void ComplexPlayer_onUpdateTime(ComplexPlayerController complexPlayerController, CMTime cmTime) {
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }

            int x = (int) TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime());
            // The no-callback scroll setter moves the timeline with playback without reporting the
            // move back as a user scroll.
            mScrollViewTimeline.setScrollX_NoCallbacks(x);
            updateToCurrentTime();
        });
    }

    @Override
    public void ComplexPlayer_didStop() {
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }
            cmdStop();
        });
    }

    @Override
    public void ComplexPlayer_onEOS(ComplexPlayerController complexPlayerController) {
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }

            cmdStop();
            // At end of stream the timeline is scrolled to its full width, which is the last
            // frame.
            mScrollViewTimeline.setScrollX_NoCallbacks(mClipTimelineController.getTotalWidth());
            updateToCurrentTime();

            // A recording still running when playback reaches the end is finished here.
            if (mAudioRecordingController != null) {
                mAudioRecordingController.finishRecordingEx();
            }
        });
    }

    @Override
    public void ComplexPlayer_willFinish(ComplexPlayerController complexPlayerController) {
        // This runs directly, not through mUIHandler, so deactivation happens before the player
        // finishes.
        deactivate();
    }
    //endregion

    //region Clip Timeline Delegate
    @Override
    public void ClipTimeline_willChangeClipTimeRange(VisualClip clip) {
        cmdStop();

        if (mClipMenuController != null) {
            mClipMenuController.lockInteraction();
        }

        // These snapshots pair with ClipTimeline_didChangeClipTimeRange, which builds the undo
        // action from them. They must be taken before the drag changes the clip.
        mClipEdit_beforeDecoState = mProject.decoState_backup();
        mClipEdit_beforeClipSrcRange = clip.getSourceTimeRange();
        mClipEdit_beforeTimePos = mPlayerController.getCurrentTime();

        // The undo bar's visibility is saved so it can be restored after the drag, which hides it
        // meanwhile.
        mUndoUIStateBackup = (mBtnUndo.getVisibility() == View.VISIBLE);
        showUndoRedoUI(false);
    }

    @Override
    public void ClipTimeline_isChangingClipTimeRange(VisualClip clip) {
        updateTimeInfo();
    }

    @Override
    public void ClipTimeline_didChangeClipTimeRange(VisualClip clip) {
        // The playhead after the trim becomes the action's after-time, and mClipEdit_beforeTimePos
        // is its before-time.
        CMTime reverseClipMediaTime = mPlayerController.getCurrentTime();

        Action_ClipSetTimeRange actionClipSetTimeRange = new Action_ClipSetTimeRange(
            clip.mIdentifier, mClipEdit_beforeTimePos, reverseClipMediaTime, mClipEdit_beforeDecoState,
            mClipEdit_beforeClipSrcRange, clip.getSourceTimeRange());
        pushAction(actionClipSetTimeRange, false);

        // Only decos are reloaded. The deco timeline and clip menu are then refreshed against the
        // trimmed clip.
        mPlayerController.reloadDecosOnly();
        action_support_updateDecoTimeline(null);
        action_support_updateClipMenu();

        int x = (int) TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime());
        setScrollX_noCallback(x, true, null);
        showUndoRedoUI(mUndoUIStateBackup);

        // Unlocks the menu locked in ClipTimeline_willChangeClipTimeRange.
        if (mClipMenuController != null) {
            mClipMenuController.unlockInteraction();
        }
    }

    @Override
    public void ClipTimeline_selectClipView(ClipView selectedClipView) {
        if (!isInteractionEnabled()) {
            return;
        }

        // The first tap opens clip edit mode. With the menu already open, tapping another clip
        // moves to it, and tapping the selected one does nothing.
        if (mClipMenuController == null) {
            enterClipEditMode(selectedClipView);
        } else {
            if (mClipTimelineController.getSelectClipView() == selectedClipView) {
                return;
            }

            moveToClip(selectedClipView.getVisualClip(), true, null);
        }
    }

    @Override
    public void ClipTimeline_selectTransitionView(ClipTransitionView selectedTransitionView) {
        if (selectedTransitionView == null) {
            return;
        }

        if (!isInteractionEnabled()) {
            return;
        }

        if (mTransitionMenuController == null) {
            enterTransitionEditMode(selectedTransitionView.getClipView().getVisualClip(), selectedTransitionView);
        } else {
            if (selectedTransitionView == mClipTimelineController.getSelectedTransitionView()) {
                return;
            }
            // A transition sits at the end of its clip, so selecting one seeks to that clip's end
            // time.
            CMTime clipEndTime = selectedTransitionView.getClipView().getVisualClip().getClipEndTime();
            seekToTimeAndUpdate(clipEndTime, true, null);
        }
    }

    @Override
    public void ClipTimeline_zoom(ClipTimelineController clipTimelineController) {
        // Scrolling stays off during a zoom gesture and is turned back on in
        // ClipTimeline_finishedTouchEvent.
        mScrollViewTimeline.setScrollEnable(false);
        mScrollViewTimeline.setIgnoreScrollingEvent(true);

        int x = (int) TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime());
        setScrollX_noCallback(x, false, null);

        mDecoTimelineController.update();

        // Zoom changes the pixel scale, so while a deco is edited its pixel range is reread and
        // the scroll range is reset to a copy of it.
        if (isUIState(EDIT_STATE.EDIT_STATE_DECO)) {
            CGRange2 range = mDecoTimelineController.getEditDecoDuration().getPixelRange();
            mScrollViewTimeline.setScrollRange(range.copy());
        }
    }

    @Override
    public void ClipTimeline_finishedTouchEvent(ClipTimelineController clipTimelineController) {
        mScrollViewTimeline.setScrollEnable(true);
        mScrollViewTimeline.setIgnoreScrollingEvent(false);
    }

    //
    // 현재 클립의 정보가 변하면 해당 클립에 대응되는 메뉴로 바꾸어야 한다.
    //
    @Override
    public void ClipTimeline_onFocusClipChanged(VisualClip newFocusClip) {
        if (newFocusClip == null) {
            return;
        }

        if (mClipMenuController != null) {
            mClipMenuController.switchVisualClip(newFocusClip);
        }
    }

    @Override
    public void ClipTimeline_onFocusTransitionChanged(VisualClip newFocusClip) {
        if (newFocusClip == null) {
            return;
        }

        if (mTransitionMenuController != null) {
            // The transition lies between the focused clip and the one at the next index.
            VisualClip nextClip = mProject.getVisualClipAtIndex(newFocusClip.mClipIndex + 1);
            mTransitionMenuController.switchTransition(newFocusClip, nextClip);
        }
    }
    //endregion

    //region Transition Delegate

    @Override
    public void ClipTransition_finish() {
        exitTransitionEditMode();
    }

    @Override
    public void ClipTransition_didChangeTransition(VisualClip clip, VisualClipTransition backup, VisualClipTransition updated, boolean needPlay) {
        cmdStop();

        pushAction(new Action_TransitionSetValue(clip.mIdentifier, clip.mClipTimeRange.getEnd(), backup, updated), true);

        // The range starts at the clip end, moved back by the part drawn over the earlier clip.
        // With end 10 s, duration 2 s and 1 s in the earlier clip, the preview covers 9 s to 11 s.
        CMTimeRange transitionRange = CMTimeRange.Make(clip.mClipTimeRange.getEnd(), clip.getEndTransition().mDuration);
        transitionRange.start = CMTime.Sub(transitionRange.start, clip.getEndTransition().uiDurationInBeforeClip());

        if (needPlay) {
            // A "none" transition has nothing to preview, so it seeks without playing.
            if (clip.getEndTransition().isNone()) {
                seekToTimeAndUpdate(transitionRange.start, false, null);
            } else {
                seekToTimeAndPlay(transitionRange.start, transitionRange);
            }
        }
    }

    @Override
    public void ClipTransition_showStore(TransitionMenuController transitionMenuController, String msg) {
        showPaidFeatureDialog();
    }

    @Override
    public void ClipTransition_applyAll(TransitionMenuController transitionMenuController, VisualClip clip, VisualClipTransition updated) {
        if (clip == null || updated == null) {
            return;
        }

        cmdStop();

        Action_TransitionApplyAll action = new Action_TransitionApplyAll(clip.mIdentifier, clip.mClipTimeRange.getEnd(), updated.mType, updated.mDuration);
        pushAction(action, true);

        seekToTimeAndUpdate(action.getAfterTime(), true, null);
    }

    @Override
    public void ClipTransition_prev(TransitionMenuController transitionMenuController, VisualClip clip) {
        // The first clip, at index 0, has no earlier transition.
        if (clip == null || clip.mClipIndex <= 0) {
            return;
        }

        VisualClip prevClip = mProject.getVisualClipAtIndex(clip.mClipIndex - 1);

        mClipTimelineController.selectTransitionByClip(prevClip);
        CMTime worldTime = prevClip.mClipTimeRange.getEnd();
        seekToTimeAndUpdate(worldTime, true, null);
    }

    @Override
    public void ClipTransition_next(TransitionMenuController transitionMenuController, VisualClip clip) {
        if (clip == null) {
            return;
        }

        VisualClip nextClip = mProject.getVisualClipAtIndex(clip.mClipIndex + 1);

        mClipTimelineController.selectTransitionByClip(nextClip);
        CMTime worldTime = nextClip.mClipTimeRange.getEnd();
        seekToTimeAndUpdate(worldTime, true, null);
    }
    //endregion

    //region Main Menu
    @Override
    public void ClipCmd_showInfo(ClipMenuController clipMenuController, VisualClip clip) {
        if (clip == null) {
            return;
        }

        cmdStop();

        String[] btnTitles = {getResources().getString(R.string.common_ok)};
        DialogController dialogController = new DialogController(getResources().getString(R.string.common_info),
            clip.info(),
            btnTitles,
            new DialogController.Delegate() {
                @Override
                public void onBtnClick(DialogController dialogController, int index) {
                    GreatVideoEditorController.this.getRouter().popCurrentController();
                }

                @Override
                public void onCancel(DialogController dialogController) {
                    GreatVideoEditorController.this.getRouter().popCurrentController();
                }
            });

        getRouter().pushController(RouterTransaction.with(dialogController)
            .pushChangeHandler(new FadeChangeHandler(false))
            .popChangeHandler(new FadeChangeHandler()));
    }

    @Override
    public void ClipCmd_moveClip(ClipMenuController clipMenuController, int direction) {
        VisualClip clip = clipMenuController.getVisualClip();

        int from = clip.mClipIndex;
        int to = clip.mClipIndex;
        boolean needDo = false;
        // 2: move toward the start, 1: move toward the end
        if (direction == 2) {
            if (clip.mClipIndex == 0) {
                // Not moved
            } else {
                to = clip.mClipIndex - 1;
                needDo = true;
            }
        } else if (direction == 1) {
            // The last clip cannot move further toward the end.
            if (clip.mClipIndex + 1 == mProject.getVisualClipList().size()) {
                // Not moved
            } else {
                to = clip.mClipIndex + 1;
                needDo = true;
            }
        }

        // On the no-move path interaction is re-enabled here before returning, since no seek
        // follows.
        if (!needDo) {
            EditorNotiHelper.enableInteraction();
            return;
        }

        cmdStop();

        Action_ClipMove actionClipMove = new Action_ClipMove(clip.mIdentifier, mPlayerController.getCurrentTime(), from, to);
        pushAction(actionClipMove, true);

        seekToTimeAndUpdate(actionClipMove.getAfterTime(), false, null);
    }

    @Override
    public void ClipCmd_deleteClip(ClipMenuController clipMenuController) {
        // The playhead is read before the delete. It is kept as the landing time when no clip
        // follows the deleted one.
        CMTime insertTime = mPlayerController.getCurrentTime();

        VisualClip clip = clipMenuController.getVisualClip();

        int from = clip.mClipIndex;

        cmdStop();

        List<VisualClip> clipList = new ArrayList<>(1);
        clipList.add(clip);
        Action_ClipDelete actionClipDel = new Action_ClipDelete(insertTime, clipList, from);
        pushAction(actionClipDel, true);

        // This is read after pushAction, so index `from` now holds the clip that followed the
        // deleted one. Its start, with margin, becomes the landing time.
        VisualClip clipTo = mProject.getVisualClipAtIndex(from);
        if (clipTo != null) {
            insertTime = clipTo.getClipStartTimeWithMargin();
        }
        // The after-time is set only once the action has run, because it depends on the list after
        // the delete.
        actionClipDel.setAfterTime(insertTime);

        // The menu stays locked until the seek completes. The completion block checks the view
        // again because it may run after destruction.
        if (mClipMenuController != null) {
            mClipMenuController.lockInteraction();
        }

        seekToTimeAndUpdate(insertTime, true, () -> {
            if (!isViewDestroyed()) {
                if (mClipMenuController != null) {
                    mClipMenuController.unlockInteraction();
                }
            }
        });
    }

    @Override
    public void ClipCmd_splitClip(ClipMenuController clipMenuController) {
        // The split happens at the current playhead.
        CMTime splitTime = mPlayerController.getCurrentTime();
        VisualClip targetClip = clipMenuController.getVisualClip();

        Action_ClipSplit actionClipSplit = new Action_ClipSplit(targetClip.mIdentifier, splitTime);
        pushAction(actionClipSplit, true);

        seekToTimeAndUpdate(actionClipSplit.getAfterTime(), false, null);
    }

    @Override
    public void ClipCmd_duplicateClip(ClipMenuController clipMenuController) {
        VisualClip targetClip = clipMenuController.getVisualClip();

        // The clone is inserted right after the original, at mClipIndex + 1.
        VisualClip targetClipClone = targetClip.copy();
        int insertIndex = targetClip.mClipIndex + 1;

        cmdStop();

        List<VisualClip> clipList = new ArrayList<>(1);
        clipList.add(targetClipClone);
        Action_ClipAdd actionClipAdd = new Action_ClipAdd(mPlayerController.getCurrentTime(), clipList, insertIndex);
        pushAction(actionClipAdd, true);

        // 복제 후 이동될 시간을 설정한다.
        CMTime worldTime = targetClipClone.getClipStartTimeWithMargin();
        actionClipAdd.setAfterTime(worldTime);

        seekToTimeAndUpdate(actionClipAdd.getAfterTime(), true, null);
    }

    @Override
    public void ClipCmd_resizeClip(ClipMenuController clipMenuController) {
        cmdStop();
        // The resize screen works on a copy of the clip inside a separate project. The live
        // project changes only in onComplete, through an undoable action.
        deactivate();

        VisualClip selectedClip = mClipTimelineController.getSelectVisualClip();
        VisualClip duplicatedClip = selectedClip.copy();

        Project project_TryResizeVideo = Project.createNewWithType("great_video");
        project_TryResizeVideo.addClip(duplicatedClip);
        // The separate project takes the properties and aspect ratio of the live one, so the copy
        // is framed the same way.
        project_TryResizeVideo.setProperties(new ProjectProperty(mProject.getProperties()));
        project_TryResizeVideo.setAspectRatio(mProject.getAspectRatio());

        CMTime relativeTime = selectedClip.mDisplayTimeRange.getRelativePosition(mPlayerController.getCurrentTime());
        // The transform is captured before editing, to serve as the undo state.
        VisualClip.Transform oldTransform = selectedClip.getTransform();
        ClipResizeController resizeController = new ClipResizeController(project_TryResizeVideo, relativeTime, new ClipResizeController.Delegate() {
            @Override
            public void onComplete(ClipResizeController clipResizeController) {
                GreatVideoEditorController.this.getRouter().popCurrentController();

                // The undo action holds the old transform and the one the copy ended with. The
                // copy itself is never added to mProject.
                Action_ClipSetTransform actionSetTransform = new Action_ClipSetTransform(selectedClip.mIdentifier, mPlayerController.getCurrentTime(), oldTransform, duplicatedClip.getTransform());
                pushAction(actionSetTransform, true);

                // The resize result is saved right away.
                saveProject(mProject, false);

                seekToTimeAndUpdate(mPlayerController.getCurrentTime(), false, null);
            }

            @Override
            public void onCancel(ClipResizeController clipResizeController) {
                GreatVideoEditorController.this.getRouter().popCurrentController();

                // On cancel nothing is recorded. The player is only resynced at the current time.
                seekToTimeAndUpdate(mPlayerController.getCurrentTime(), false, null);
            }
        });

        getRouter().pushController(RouterTransaction.with(resizeController)
            .pushChangeHandler(new VerticalChangeHandler(false))
            .popChangeHandler(new VerticalChangeHandler()));
    }
    //endregion

    //region Actions
    public class Action_ClipSetTransform extends Action_ClipBase {
        /**
         * Both transforms are copied in the constructor, so later changes to the clip's transform
         * leave the stored states unchanged.
         */
        private VisualClip.Transform mBeforeTransform;
        private VisualClip.Transform mAfterTransform;

        public Action_ClipSetTransform(UUID clipID, CMTime timeInProject, VisualClip.Transform beforeTransform, VisualClip.Transform afterTransform) {
            super(clipID, timeInProject);
            mBeforeTransform = beforeTransform.copy();
            mAfterTransform = afterTransform.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            action_clip_setTransform(mClipID, mAfterTransform);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setTransform(mClipID, mBeforeTransform);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_transform);
        }
    }

    public class Action_ClipAdd extends Action_ClipBase {
        private List<VisualClip> mClipList;
        private int mIndex;

        public Action_ClipAdd(CMTime clipTimeInProject, List<VisualClip> clipList, int index) {
            // The action covers a list of clips rather than one, so it gets a fresh random UUID as
            // its ID.
            super(UUID.randomUUID(), clipTimeInProject);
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
            // Undo deletes the same clip objects that doAction added.
            action_clip_delete(mClipList, null);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_add);
        }
    }
    //endregion
}
