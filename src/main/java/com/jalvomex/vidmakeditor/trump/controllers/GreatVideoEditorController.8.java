package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import butterknife.BindView;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelinePageController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import java.util.List;
import java.util.UUID;

/**
 * Editor screen controller that serves as the delegate for the player, clip timeline, deco
 * timeline and the clip, transition and deco menus. Each edit stops playback, is wrapped in an
 * Action_* object with its before and after values, and goes through pushAction so it can be
 * undone and redone.
 */
public class GreatVideoEditorController
        extends TimedControllerBase
        implements ViewTreeObserver.OnGlobalLayoutListener,
                    OverlayDecoPlayer.Listener,
                    ComplexPlayerController.Delegate, ClipTimelineController.Delegate,
                    DecoTimelineController.Delegate, ClipMenuController.Delegate, TransitionMenuController.Delegate,
                    DecoMenuController.Delegate
{

    //------------------------------------------------------------------------------------------------------------------------------------
    //region [ User Interface]

    @BindView(R.id.scrollview_timeline)
    protected VLHScrollView mScrollViewTimeline;
    @BindView(R.id.btn_undo)
    protected ImageButton mBtnUndo;

    private ComplexPlayerController mPlayerController = null;

    private DecoMenuController mDecoMenuController = null;

    private Project mProject;
    /**
     * These three fields are filled when a deco drag starts and read when it ends. They hold the
     * deco's state and player time before the drag, and whether the undo button was visible then.
     */
    private NSDictionary mDecoEdit_beforeDecoState;
    private CMTime mDecoEdit_beforeTimePos;
    private boolean mUndoUIStateBackup;

    //endregion

    public class Action_DecoUpdateContent
            extends Action_DecoBase
    {
        private NSDictionary mBeforeInfo;
        private NSDictionary mAfterInfo;

        /**
         * The NSDictionary snapshots are stored as passed in. undoAction applies the before
         * snapshot and doAction applies the after snapshot to the deco with this ID.
         */
        public Action_DecoUpdateContent(UUID decoID, CMTime time, NSDictionary beforeInfo, NSDictionary afterInfo) {
            super(decoID, time);

            mBeforeInfo = beforeInfo;
            mAfterInfo = afterInfo;
        }

        @Override
        public void doAction() {
            super.doAction();

            action_deco_updateContent(mDecoID, mAfterInfo);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_deco_updateContent(mDecoID, mBeforeInfo);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_content_update);
        }
    }

    public class Action_ClipChangeAdjustmentSettings
            extends Action_ClipBase
    {
        private FrameAdjust mBeforeValue;
        private FrameAdjust mAfterValue;

        public Action_ClipChangeAdjustmentSettings(UUID clipID, CMTime time, FrameAdjust beforeVal, FrameAdjust afterVal) {
            super(clipID, time);

            // Both values are copied so that later changes to the caller's objects, such as the
            // clip's live mAdjust, do not change the recorded before or after state.
            mBeforeValue = (FrameAdjust) beforeVal.copy();
            mAfterValue = (FrameAdjust) afterVal.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            action_clip_setAdjustmentSettings(mClipID, mAfterValue);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setAdjustmentSettings(mClipID, mBeforeValue);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_adjustment_change);
        }
    }

    public class Action_ClipChangeBgOption
            extends Action_ClipBase
    {
        private BGInfo mBeforeBg;
        private BGInfo mAfterBg;

        public Action_ClipChangeBgOption(UUID clipID, CMTime time, BGInfo beforeBg, BGInfo afterBg) {
            super(clipID, time);

            // Copies are taken because callers may pass the clip's own mBgInfo. Without the copy,
            // later edits to the clip would also rewrite the undo state.
            mBeforeBg = beforeBg.copy();
            mAfterBg = afterBg.copy();
        }

        @Override
        public void doAction()
        {
            super.doAction();

            action_clip_setBackgroundOption(mClipID, mAfterBg);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setBackgroundOption(mClipID, mBeforeBg);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_background_change);
        }
    }

    public class Action_ClipChangeAudioSettings
            extends Action_ClipBase
    {
        private VisualClip.AudioSettings mBeforeSettings;
        private VisualClip.AudioSettings mAfterSettings;

        public Action_ClipChangeAudioSettings(UUID clipID, CMTime time, VisualClip.AudioSettings beforeSettings, VisualClip.AudioSettings afterSettings) {
            super(clipID, time);

            // The settings are copied for the same reason as the other clip actions: the stored
            // before and after values must not change when the clip's live settings do.
            mBeforeSettings = beforeSettings.copy();
            mAfterSettings = afterSettings.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            action_clip_setAudioSettings(mClipID, mAfterSettings);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setAudioSettings(mClipID, mBeforeSettings);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_audio_change);
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    //region [UI States]

    enum EDIT_STATE {
        /**
         * The UI modes of the editor. Deco selection from the timeline is honoured only in
         * EDIT_STATE_NONE.
         */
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
        EDIT_STATE_CLIP,        // 클립 편집 모드
        EDIT_STATE_TRANSITION,  // 트랜지션 편집 모드
    };


    //endregion

    //-------------------------------------------------------------------------------------------------------------------------------------
    //region [Actions]

    // Clip Actions

    @Override
    public void ClipCmd_changeTimeRange(ClipMenuController sender, int timeRangeType) {
        // 재생 정지 및 데코 백업
        cmdStop();
        // The deco state is backed up before the clip range changes so the action can restore the
        // decos on undo.
        Project.DecoState backupState = mProject.decoState_backup();

        VisualClip visualClip = sender.getVisualClip();
        CMTime playerCurTime = mPlayerController.getCurrentTime();
        CMTimeRange oldTimeRange = visualClip.getSourceTimeRange();
        CMTime playerCurTime_inSrc = visualClip.toSrcTime(playerCurTime);
        CMTimeRange newTimeRange;

        switch (timeRangeType) {
            case 1: // start from the beginning of the source
                // Case 1 keeps the old end and moves the start to source zero.
                newTimeRange = CMTimeRange.MakeFromTo(CMTime.kCMTimeZero(), oldTimeRange.getEnd());
                break;
            case 2: // start at the current time
                // Case 2 starts the clip half a start-transition overlap before the current source
                // time, so the current frame sits where the transition ends. For example, 5s minus
                // a 0.5s half overlap gives a 4.5s start. The result is clamped at zero.
                CMTime startTime = CMTime.Sub(playerCurTime_inSrc, visualClip.getStartTransition().overlapHalfDuration());

                newTimeRange = CMTimeRange.MakeFromTo(CMTime.Max(CMTime.kCMTimeZero(), startTime), oldTimeRange.getEnd());
                break;
            case 3: // end at the current time
                // Case 3 ends half an end-transition overlap after the current source time,
                // clamped to the old source end.
                CMTime endTime = CMTime.Add(playerCurTime_inSrc, visualClip.getEndTransition().overlapHalfDuration());

                newTimeRange = CMTimeRange.MakeFromTo(oldTimeRange.start, CMTime.Min(endTime, visualClip.getSourceTimeRange().getEnd()));
                break;
            case 4: // end at the end of the source
                // Case 4 extends the end to the clip's full source duration.
                newTimeRange = CMTimeRange.MakeFromTo(oldTimeRange.start, visualClip.fullDuration());
                break;
            default:
                oldTimeRange.copy();
                return;
        }


        // 클리 타임 레인지 변경
        mProject.beginUpdate();
        {
            // The new range is applied directly inside the update block. For this reason the
            // action below is pushed with false, since the change is already in place.
            visualClip.setSourceTimeRange(newTimeRange);
        }
        mProject.commitUpdate();


        CMTime timePos;
        switch (timeRangeType) {
            case 1:
                // In case 1 the clip starts earlier in its source, so the same source frame maps
                // to a new global time. The player stays on the frame it showed.
                timePos = visualClip.toGlobalTime(playerCurTime_inSrc);
                break;
            case 2:
                // In case 2 the frames before the playhead were cut, so the player jumps to the
                // clip's new start.
                timePos = visualClip.mClipTimeRange.start;
                break;
            default:
                timePos = playerCurTime.copy();
        }


        // 리로딩
        action_support_updateClipTimeline(visualClip);          // 클립 타임라인 업데이트 (위치만 변경)
        // The timelines, player and menu are reloaded before seeking, so the seek lands on the
        // updated layout.
        action_support_updateDecoTimeline(null);                // 데코 타임라인 업데이트
        action_support_reloadPlayer();                          // 플레이어 리로딩
        action_support_updateClipMenu();                        // 클립 메뉴 업데이트

        // 타임 세팅 및 정지
        seekToTimeAndUpdate(timePos, false, null);

        // 액션 푸시
        Action_ClipSetTimeRange action = new Action_ClipSetTimeRange(visualClip.mIdentifier,
                playerCurTime,
                timePos,
                backupState,
                oldTimeRange,
                newTimeRange);
        pushAction(action, false);
    }

    @Override
    public void ClipCmd_changeAudioSettings(ClipMenuController sender, VisualClip.AudioSettings audioSettings) {
        VisualClip visualClip = sender.getVisualClip();
        // The old settings are copied before pushAction, because pushing with true applies the new
        // settings to the clip. The comparisons below need the old values.
        VisualClip.AudioSettings beforeAudioSettings = visualClip.mAudioSettings.copy();

        // 액션 푸시.
        Action_ClipChangeAudioSettings action = new Action_ClipChangeAudioSettings(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                beforeAudioSettings,
                audioSettings);
        pushAction(action, true);


        // 플레이
        CMTime seekTime = null;
        // A fade-in change seeks to the clip's display start so playback shows the fade.
        if (beforeAudioSettings.mAudioFadeIn != audioSettings.mAudioFadeIn) {
            CMTime fadeDuration = CMTime.Min(VimoModuleConfig.SOUND_ANI_DURATION_CMTIME, visualClip.mDisplayTimeRange.halfDuration());
            seekTime = visualClip.mDisplayTimeRange.start;
        } else if (beforeAudioSettings.mAudioFadeOut != audioSettings.mAudioFadeOut) {
            // The fade length is capped at half the clip's display length. A fade-out change seeks
            // that far before the clip's end. For example, a 4s clip with a 1s fade seeks to 3s; a
            // 1s clip seeks 0.5s before its end.
            CMTime fadeDuration = CMTime.Min(VimoModuleConfig.SOUND_ANI_DURATION_CMTIME, visualClip.mDisplayTimeRange.halfDuration());
            CMTime endTime = CMTime.Add(visualClip.mDisplayTimeRange.start, visualClip.mDisplayTimeRange.duration);
            seekTime = CMTime.Sub(endTime, fadeDuration);
        } else {
            // For any other change, playback resumes from the current time.
            seekTime = mPlayerController.getCurrentTime();
        }

        seekToTimeAndPlay(seekTime, null);
    }

    @Override
    public void ClipCmd_changeClipSpeed(ClipMenuController sender, float newSpeed) {
        cmdStop();

        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipChangeSpeed action = new Action_ClipChangeSpeed(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                visualClip.mSpeed,
                newSpeed);
        pushAction(action, true);

        // 타임 재설정 및 재생
        seekToTimeAndPlay(action.getAfterTime(), null);
    }

    @Override
    public void ClipCmd_changeBgOption(ClipMenuController sender, BGInfo bgInfo) {
        VisualClip visualClip = sender.getVisualClip();

        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_ClipChangeBgOption action = new Action_ClipChangeBgOption(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                visualClip.mBgInfo,
                bgInfo);

        // Touch input is re-enabled only after the action has been pushed.
        pushAction(action, true);

        // 터치 재활성화
        EditorNotiHelper.enableInteraction();
    }

    @Override
    public void ClipCmd_bgOptionApplyAll(ClipMenuController sender, BGInfo bgInfo) {
        // 재생 정지
        cmdStop();

        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipApplyAllBgOption action = new Action_ClipApplyAllBgOption(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                bgInfo.copy());
        pushAction(action, true);

        // 터치 재활성화
        EditorNotiHelper.enableInteraction();
    }

    @Override
    public void ClipCmd_changeFilter(ClipMenuController sender, float filterIdx, String filterName) {
        cmdStop();

        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipChangeFilterSettings action = new Action_ClipChangeFilterSettings(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                filterIdx,
                filterName,
                visualClip.mFilterStrength,
                visualClip.mFilterName);
        pushAction(action, true);
    }

    @Override
    public void ClipCmd_changeAdjustment(ClipMenuController sender, FrameAdjust value) {
        cmdStop();

        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipChangeAdjustmentSettings action = new Action_ClipChangeAdjustmentSettings(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                value,
                (FrameAdjust) visualClip.mAdjust.copy());
        pushAction(action, true);
    }

    @Override
    public void ClipCmd_requestIAP(ClipMenuController sender, String productID) {
        showPaidFeatureDialog();
    }

    @Override
    public void ClipCmd_finish(ClipMenuController sender) {
        exitClipEditMode(true);
    }

    // Deco Timeline

    @Override
    public void DecoTimeline_onChangeDecoGroup(int groupType) {
        updateBtmMenuUI();
    }

    @Override
    public void DecoTimeline_onSelectDeco(DecoTimelineController sender,
                                          DecoTimelinePageController pageController,
                                          DecoLayer2 decoLayer,
                                          DecoDurationBase decoContainer)
    {
        // Selecting a deco is ignored while any other edit mode is active.
        if (!isUIState(EDIT_STATE.EDIT_STATE_NONE)) {
            return;
        }

        enterDecoEditMode(decoLayer, decoContainer.getDecoData());
    }

    @Override
    public void DecoTimeline_onSelectActionFrame(DecoTimelineController sender,
                                                 DecoTimelinePageController pageController,
                                                 CMTime selectedTime)
    {
        // 스크롤 잠금
        mScrollViewTimeline.setScrollEnable(false);
        // Scrolling is locked while seeking so the timeline's own scroll to the new time is not
        // handled as a user scroll.
        mScrollViewTimeline.setIgnoreScrollingEvent(true);

        // 재생 정지
        cmdStop();

        // 플레이어 타이머 조정
        seekToTimeAndUpdate(selectedTime, true, () -> {
            // 스크롤 잠금 해제
            if (isViewDestroyed()) return;
            // The callback can run after the view is gone, hence the destroyed-view check before
            // touching the scroll view.
            mScrollViewTimeline.setIgnoreScrollingEvent(false);
            mScrollViewTimeline.setScrollEnable(true);
        });
    }

    @Override
    public void DecoTimeline_willChangeDecoDuration(DecoTimelineController sender,
                                                    DecoTimelinePageController pageController,
                                                    DecoLayer2 decoLayer,
                                                    DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 막기.
        DecoTimeline_support_willChangeDecoTimerange(decoData);
    }

    @Override
    public void DecoTimeline_isChangingDecoStartTime(DecoTimelineController sender,
                                                     DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 편집 가능 시간 업데이트
        action_support_updateDecoTimeline(decoData);
        // While the start edge is dragged, the player follows that edge so the preview shows the
        // deco's first frame.
        action_support_updateEditRangeIfNeeded(decoData);

        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().start, null);
    }

    @Override
    public void DecoTimeline_isChangingDecoEndTime(DecoTimelineController sender,
                                                   DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 편집 가능 시간 업데이트
        action_support_updateDecoTimeline(decoData);
        // While the end edge is dragged, the player follows the deco's end.
        action_support_updateEditRangeIfNeeded(decoData);

        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().getEnd(), null);
    }

    @Override
    public void DecoTimeline_didChangeDecoDuration(DecoTimelineController sender,
                                                   DecoTimelinePageController pageController,
                                                   DecoLayer2 decoLayer,
                                                   DecoDurationBase durationBase,
                                                   boolean doReloadPlayer)
    {
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 풀기
        DecoTimeline_support_didChangeDecoTimerange(decoData);

        // The deco timeline is refreshed after the drag is committed. The player time is kept and
        // the frame is redrawn.
        action_support_updateDecoTimeline(decoData);

        // 시간 업데이트
        seekToTimeAndUpdate(mPlayerController.getCurrentTime(), true, null);
    }

    @Override
    public void DecoTimeline_willMoveDecoDuration(DecoTimelineController sender,
                                                  DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 막기.
        DecoTimeline_support_willChangeDecoTimerange(decoData);


        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().start, null);
    }

    @Override
    public void DecoTimeline_isMovingDecoDuration(DecoTimelineController sender,
                                                  DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 편집 가능 시간 업데이트
        action_support_updateEditRangeIfNeeded(decoData);
        action_support_updateDecoTimeline(decoData);

        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().start, null);
    }

    @Override
    public void DecoTimeline_didMoveDecoDuration(DecoTimelineController sender,
                                                 DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 풀기.
        DecoTimeline_support_didChangeDecoTimerange(decoData);

        // 시간 업데이트
        seekToTimeAndUpdate(decoData.getTimeRange().start, true, null);
    }

    private void DecoTimeline_support_willChangeDecoTimerange(DecoData decoData)
    {
        // 재생 정지
        cmdStop();

        // 스크롤뷰 정지
        mScrollViewTimeline.setScrollEnable(false);

        // 데코 메뉴, 언두 버튼 비활성화
        if (mDecoMenuController != null) mDecoMenuController.lockInteraction();

        // The undo button's visibility is remembered here so the same state can be restored after
        // the drag. The button is hidden while dragging.
        mUndoUIStateBackup = mBtnUndo.getVisibility() == View.VISIBLE;
        showUndoRedoUI(false);

        // 데코 정보 백업
        mDecoEdit_beforeDecoState = decoData.representation();
        mDecoEdit_beforeTimePos = mPlayerController.getCurrentTime().copy();
    }

    private void DecoTimeline_support_didChangeDecoTimerange(DecoData decoData)
    {
        // The current time is read before pushing, so it reflects where the drag left the player.
        CMTime currentTime = mPlayerController.getCurrentTime();

        // 액션 푸시
        Action_DecoUpdateContent action = new Action_DecoUpdateContent(decoData.identifier(),
                mDecoEdit_beforeTimePos,
                mDecoEdit_beforeDecoState,
                decoData.representation());
        // The drag has already changed the deco, so the action is pushed with false. Its before
        // time is the time saved when the drag started.
        pushAction(action, false);

        // 시간 복구
        action.setAfterTime(currentTime);

        // 언두 버튼 비춰주기, 데코 메뉴 컨트롤 허용
        if (mDecoMenuController != null) mDecoMenuController.unlockInteraction();

        mScrollViewTimeline.setScrollEnable(true);
        showUndoRedoUI(mUndoUIStateBackup);
    }

    // Deco Menu

    @Override
    public void DecoCmd_finish(DecoMenuController menu) {
        exitDecoEditMode();
    }

    @Override
    public void DecoCmd_deleteDeco(DecoMenuController menu, DecoData decoData) {
        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_DecoDelete action = new Action_DecoDelete(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                decoData.representation());
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_split(DecoMenuController menu, DecoData preSplitDeco) {
        // 재생 정지
        cmdStop();

        // 분할 시킬 아이디
        UUID newDecoID = UUID.randomUUID();

        // 액션 푸시
        Action_DecoSplit action = new Action_DecoSplit(
                preSplitDeco.identifier(),
                newDecoID,
                mPlayerController.getCurrentTime());
        pushAction(action, true);

        // 데코 편집 상태 탈출
        exitDecoEditMode();
    }

    @Override
    public void DecoCmd_duplicate(DecoMenuController menu, DecoData preDuplicateDeco) {
        // 재생 정지
        cmdStop();

        // 만들 데코 아이디
        UUID newDecoID = UUID.randomUUID();

        // 액션 푸시
        Action_DecoDuplicate action = new Action_DecoDuplicate(
                preDuplicateDeco.identifier(),
                newDecoID,
                mPlayerController.getCurrentTime());
        pushAction(action, true);

        // 데코 편집 상태 탈출
        exitDecoEditMode();
    }

    @Override
    public void DecoCmd_changeActionFrameSwitch(DecoMenuController menu,
                                                DecoData decoData,
                                                boolean actionFrameEnabledBeforeChange,
                                                boolean actionFrameEnabledAfterChange) {
        cmdStop();

        // 액션 푸시
        Action_DecoEnableActionFrames action = new Action_DecoEnableActionFrames(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                actionFrameEnabledBeforeChange,
                actionFrameEnabledAfterChange);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setActionFrame(DecoMenuController menu,
                                       DecoData decoData,
                                       CMTime actionFrameTime,
                                       ActionFrame beforeActionFrame,
                                       ActionFrame afterActionFrame) {
        cmdStop();

        // 액션 푸시
        Action_DecoSetActionFrame action = new Action_DecoSetActionFrame(
                decoData.identifier(),
                actionFrameTime,
                beforeActionFrame,
                afterActionFrame);

        pushAction(action, true);
    }

    @Override
    public void DecoCmd_changingActionFrame(DecoMenuController menu, DecoData decoData, CMTime actionFrameTime, ActionFrame actionFrame) {
        // This is a live preview while an action frame is edited. No action is pushed;
        // DecoCmd_setActionFrame records the final change.
        action_support_updateDecoTimeline(decoData);
        action_support_updatePlayer();
    }

    @Override
    public void DecoCmd_setTimeRange(DecoMenuController menu,
                                     DecoData decoData,
                                     CMTime startTime,
                                     CMTimeRange timeRange) {
        // Both the before and after time of the action are the given startTime.
        cmdStop();

        // 액션 푸시
        Action_DecoSetTimeRange action = new Action_DecoSetTimeRange(
                decoData.identifier(),
                startTime,
                startTime,
                decoData.representation(),
                timeRange,
                null);

        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setAnimationSettings(DecoMenuController menu,
                                             DecoData decoData,
                                             boolean animationTargetIn,
                                             int animationType,
                                             boolean isAnimationTypeTransformation,
                                             boolean animationEnabled) {
        cmdStop();

        // Slot 0 of the animation state holds the in-animation bits and slot 1 the out-animation
        // bits.
        int animationState_typeIndex = animationTargetIn ? 0 : 1;
        int[] animationState = decoData.getAnimationState();
        int[] newAnimationState = animationState.clone();
        // Enabling ORs the type bits into the slot. Disabling XORs them, which clears bits that
        // are set. For example, state 0b0101 with type 0b0100 becomes 0b0101 on enable and 0b0001
        // on disable.
        newAnimationState[animationState_typeIndex] = animationEnabled
                ? animationType | animationState[animationState_typeIndex]
                : animationType ^ animationState[animationState_typeIndex];


        // 액션 푸시
        Action_DecoSetAnimationSettings action = new Action_DecoSetAnimationSettings(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                animationState,
                newAnimationState);

        pushAction(action, true);

        // 애니메이션 적용된 결과를 보기 위한 시간 세팅 및 TimeContraint 설정
        CMTimeRange newTimeRangeForAnimation;
        // The preview range covers the animation. For "in" it runs from the deco's start for the
        // default animation length. For "out" it ends at the deco's end: a deco from 2s to 10s
        // with a 1s default gives 9s to 10s.
        if (animationTargetIn) {
            newTimeRangeForAnimation = CMTimeRange.Make(decoData.getTimeRange().start,
                    decoData.defaultAnimationDuration());
        } else {
            CMTime animationStart = CMTime.Sub(decoData.getTimeRange().getEnd(), decoData.defaultAnimationDuration());
            newTimeRangeForAnimation = CMTimeRange.Make(animationStart, decoData.defaultAnimationDuration());
        }

        // Both action times point at the animation start, so undo and redo also show the animated
        // part.
        action.setBeforeTime(newTimeRangeForAnimation.start);
        action.setAfterTime(newTimeRangeForAnimation.start);
        // Passing the range limits playback to the animated part.
        seekToTimeAndPlay(newTimeRangeForAnimation.start, newTimeRangeForAnimation);
    }

    @Override
    public void DecoCmd_setZOrder(DecoMenuController menu, DecoData decoData, int zOrderCmd) {
        // 재생 정지
        cmdStop();

        List<DecoData> decoList = mProject.decoDataListByType(decoData.type());
        // decoIdx is the deco's position within the list of decos of the same type. indexOf gives
        // -1 if the deco is not in that list.
        int decoIdx = decoList.indexOf(decoData);
        int newDecoIdx;

        switch (zOrderCmd) {
            // Case 0 moves the deco to the last index and case 1 to index 0. Cases 2 and 3 move it
            // one step and are clamped to the list bounds; for example, the last of 5 stays at
            // index 4. Unknown commands keep the index.
            case 0:
                newDecoIdx = decoList.size() - 1;
                break;
            case 1:
                newDecoIdx = 0;
                break;
            case 2:
                newDecoIdx = Math.min(decoIdx + 1, decoList.size() - 1);
                break;
            case 3:
                newDecoIdx = Math.max(decoIdx - 1, 0);
                break;
            default:
                newDecoIdx = decoIdx;
        }

        // 엑션 푸시
        Action_DecoSetZOrder action = new Action_DecoSetZOrder(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                decoIdx,
                newDecoIdx);

        pushAction(action, true);
    }

    @Override
    public void DecoCmd_yflip(DecoMenuController menu, DecoData data, boolean yInvertStart, boolean yInvertEnd) {
        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_DecoYFlip action = new Action_DecoYFlip(
                data.identifier(),
                mPlayerController.getCurrentTime(),
                yInvertStart,
                yInvertEnd);

        pushAction(action, true);
    }

    @Override
    public void DecoCmd_changingTintColor(DecoMenuController menu, DecoData data, ColorInfo newColor) {
        // 데코 업데이트
        action_deco_setTintColor(data.identifier(), newColor);
    }

    @Override
    public void DecoCmd_changedTintColor(DecoMenuController menu, DecoData data, ColorInfo beforeColor, ColorInfo afterColor) {
        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_DecoSetTintColor action = new Action_DecoSetTintColor(
                data.identifier(),
                mPlayerController.getCurrentTime(),
                beforeColor,
                afterColor);

        pushAction(action, true);
    }

//endregion
}
