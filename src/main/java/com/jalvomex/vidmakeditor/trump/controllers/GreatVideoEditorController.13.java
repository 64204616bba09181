package com.jalvomex.vidmakeditor.trump.controllers;
import android.view.ViewTreeObserver;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionBase;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GreatVideoEditorController extends TimedControllerBase
        implements ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener,
        ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate, DecoTimelineController.Delegate, ClipMenuController.Delegate,
        TransitionMenuController.Delegate,
        DecoMenuController.Delegate {
    /**************************************************************************************************/
    // region - member variable
    /**************************************************************************************************/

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

    // project
    private Project mProject;

    // controller
    private ComplexPlayerController mPlayerController = null;
    private ClipTimelineController mClipTimelineController = null;
    private DecoTimelineController mDecoTimelineController = null;

    // endregion
    /**************************************************************************************************/

    /**************************************************************************************************/
    // region - class for clip
    public class Action_ClipBase extends ActionBase {
        protected UUID mClipID;

        public Action_ClipBase(UUID clipID, CMTime beforeTime) {
            super(beforeTime);
            mClipID = clipID;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_CLIP;
        }
    }

    public class Action_ClipAdd extends Action_ClipBase {
        private List<VisualClip> mClipList;
        private int mIndex;

        public Action_ClipAdd(CMTime beforeTime, List<VisualClip> clipList, int index) {
            // Add and delete get a random id because they work on the stored clip list, not a
            // single clip.
            super(UUID.randomUUID(), beforeTime);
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

    public class Action_ClipDelete extends Action_ClipBase {
        private int mIndex;
        private List<VisualClip> mClipList;
        private VisualClipTransition mBeforePrevTrans;
        private Project.DecoState mBeforeDecoState;

        public Action_ClipDelete(CMTime beforeTime, List<VisualClip> clipList, int index) {
            super(UUID.randomUUID(), beforeTime);
            mIndex = index;
            mClipList = clipList;
            mBeforePrevTrans = null;
            mBeforeDecoState = null;
        }

        @Override
        public void doAction() {
            super.doAction();
            // The previous clip's end transition and the deco state are saved only on the first
            // run, so a redo never overwrites the pre-delete snapshot. Index 0 has no previous
            // clip, so nothing is saved for it.
            if (mBeforePrevTrans == null && mIndex > 0) {
                mBeforePrevTrans = mProject.getVisualClipAtIndex(mIndex - 1).getEndTransition().copy();
            }
            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }
            action_clip_delete(mClipList, null);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            // Re-adds the clips at their old index and restores the saved deco state and previous
            // transition.
            action_clip_add(mClipList, mIndex, mBeforeDecoState, mBeforePrevTrans);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_delete);
        }
    }

    public class Action_ClipSplit extends Action_ClipBase {
        private VisualClip mBeforeClip = null;
        private VisualClip mAddClip = null;

        public Action_ClipSplit(UUID clipID, CMTime beforeTime) {
            super(clipID, beforeTime);
        }

        @Override
        public void doAction() {
            super.doAction();

            int index;
            // A missing clip makes the split and its undo do nothing. The cut point is the
            // action's before time.
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;
            // The second half is inserted directly after the original clip.
            index = clip.mClipIndex + 1;

            // Copies are made only on the first run, so a redo reinserts the same mAddClip
            // instance that undo removes.
            if (mBeforeClip == null) {
                mBeforeClip = clip.copy();
            }
            if (mAddClip == null) {
                mAddClip = clip.copy();
            }

            // Movie clips are cut in source time: the playhead (mBeforeTime) is mapped into the
            // source, the first half keeps the source up to that point, and the new clip takes the
            // rest up to the old source end.
            if (clip.isMovieClip()) {
                CMTimeRange sourceTimeRange = clip.getSourceTimeRange();
                CMTime splitTime2 = clip.toSrcTime(mBeforeTime);
                clip.setSourceTimeRange(CMTimeRange.MakeFromTo(sourceTimeRange.start, splitTime2));
                mAddClip.setSourceTimeRange(CMTimeRange.MakeFromTo(splitTime2, sourceTimeRange.getEnd()));
            } else {
                CMTime splitTime1 = CMTime.Sub(mBeforeTime, clip.mDisplayTimeRange.start);
                CMTime splitTime2 = CMTime.Sub(clip.mDisplayTimeRange.duration, splitTime1);
                clip.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), splitTime1));
                mAddClip.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), splitTime2));
            }

            // mAddClip was copied before this change, so it keeps the original end transition
            // while the first half ends with none.
            clip.setEndTransition(VisualClipTransition.createTransitionNone());

            mProject.beginUpdateWithoutRelationBackup();
            {
                mProject.addClipRaw(mAddClip, index);
            }
            mProject.commitUpdate();

            mClipTimelineController.addClipViewFromVisualClip(mAddClip, index, false);
            // The first half now ends at the split point, which becomes the time to show after the
            // action.
            mAfterTime = clip.getClipEndTime().copy();
            action_support_updateClipTimeline(null);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            mProject.beginUpdateWithoutRelationBackup();
            {
                // Undo removes the inserted half and restores the source range and end transition
                // saved before the first split.
                if (mAddClip != null) {
                    mProject.removeClipRaw(mAddClip);
                }
                clip.setSourceTimeRange(mBeforeClip.getSourceTimeRange());
                clip.setEndTransition(mBeforeClip.getEndTransition().copy());
            }
            mProject.commitUpdate();

            mClipTimelineController.removeClipViewFromVisualClip(mAddClip, false);
            action_support_updateClipTimeline(null);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_split);
        }
    }

    public class Action_ClipMove extends Action_ClipBase {
        private int mBeforeIndex;
        private int mAfterIndex;
        private Project.DecoState mBeforeDecoState;
        private Map<UUID, VisualClipTransition> mBeforeTransState;

        public Action_ClipMove(UUID clipID, CMTime beforeTime, int beforeIndex, int afterIndex) {
            super(clipID, beforeTime);
            mBeforeIndex = beforeIndex;
            mAfterIndex = afterIndex;
            mBeforeDecoState = null;
            mBeforeTransState = null;
        }

        @Override
        public void doAction() {
            super.doAction();

            // Both snapshots are taken once, before the first move. A redo passes null states, and
            // only undo restores them.
            if (mBeforeTransState == null) {
                mBeforeTransState = mProject.transitionState_snapshot();
            }
            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }

            VisualClip clip = changePosition(mAfterIndex, null, null);
            if (clip != null){
                // After a move the view jumps to the moved clip's start, including its margin.
                mAfterTime = clip.getClipStartTimeWithMargin().copy();
            }
        }

        @Override
        public void undoAction() {
            super.undoAction();

            changePosition(mBeforeIndex, mBeforeTransState, mBeforeDecoState);
        }

        /**
         * Moves the clip to index and optionally restores transitions and decos. Returns null if
         * the clip is gone.
         */
        private VisualClip changePosition(int index, Map<UUID, VisualClipTransition> transState, Project.DecoState decoState) {
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return null;

            mProject.moveClip(clip, index);
            // Restoring happens after moveClip, so the saved transitions and decos replace
            // whatever the move changed.
            if (transState != null) {
                mProject.transitionState_restore(transState);
            }
            if (decoState != null) {
                action_support_restoreDecoStat(decoState);
            }
            mClipTimelineController.changeClipPosition(clip, index);
            action_support_reloadPlayer();

            action_support_updateDecoTimeline(null);
            action_support_updateClipMenu();
            return clip;
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_move);
        }
    }

    public class Action_ClipSetTimeRange extends Action_ClipBase {
        private Project.DecoState mBeforeDecoState;
        private CMTimeRange mBeforeSrcRange;
        private CMTimeRange mAfterSrcRange;

        /**
         * decoState is the state from before the change. Only undo applies it, while doAction
         * passes null.
         */
        public Action_ClipSetTimeRange(UUID clipID, CMTime beforeTime, CMTime afterTime, Project.DecoState decoState, CMTimeRange beforeSrcRange, CMTimeRange afterSrcRange) {
            super(clipID, beforeTime);
            mBeforeDecoState = decoState;
            // Ranges are copied so later changes by the caller cannot alter the stored before and
            // after values.
            mBeforeSrcRange = beforeSrcRange.copy();
            mAfterSrcRange = afterSrcRange.copy();
            mAfterTime = afterTime.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            setTimeRange(mAfterSrcRange, null);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            setTimeRange(mBeforeSrcRange, mBeforeDecoState);
        }

        private void setTimeRange(CMTimeRange range, Project.DecoState decoState) {
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            mProject.beginUpdate();
            // A copy is stored so the action's saved range is never shared with the clip.
            clip.setSourceTimeRange(range.copy());
            mProject.commitUpdate();

            if (decoState != null) {
                action_support_restoreDecoStat(decoState);
            }

            action_support_updateClipTimeline(clip);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_time_range_change);
        }
    }

    public class Action_ClipSetTransform extends Action_ClipBase {
        private VisualClip.Transform mBeforeTransform;
        private VisualClip.Transform mAfterTransform;

        public Action_ClipSetTransform(UUID clipID, CMTime beforeTime, VisualClip.Transform beforeTransform, VisualClip.Transform afterTransform) {
            super(clipID, beforeTime);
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

    public class Action_ClipChangeSpeed extends Action_ClipBase {
        private float mBeforeSpeed;
        private float mAfterSpeed;
        private Project.DecoState mBeforeDecoState;

        public Action_ClipChangeSpeed(UUID clipID, CMTime beforeTime, float beforeSpeed, float afterSpeed) {
            super(clipID, beforeTime);
            mBeforeSpeed = beforeSpeed;
            mAfterSpeed = afterSpeed;
            mBeforeDecoState = null;
        }

        @Override
        public void doAction() {
            super.doAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            // The deco state is saved once, before the first speed change, and undo restores it.
            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }

            mProject.beginUpdate();
            clip.mSpeed = mAfterSpeed;
            mProject.commitUpdate();

            // Runs after commitUpdate, so the clip's display range already reflects the new speed.
            mAfterTime = computeTargetTime(clip, mBeforeSpeed, mAfterSpeed);
            action_support_updateClipTimeline(clip);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            mProject.beginUpdate();
            clip.mSpeed = mBeforeSpeed;
            mProject.commitUpdate();

            action_support_restoreDecoStat(mBeforeDecoState);
            action_support_updateClipTimeline(clip);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        // Maps the current play position inside the clip onto the clip's new speed
        private CMTime computeTargetTime(VisualClip clip, float beforeSpeed, float afterSpeed) {
            CMTime playTime;

            if (clip.mDisplayTimeRange.containsTimeWithEndMargin(mPlayerController.getCurrentTime(), TimePixelConverter.shared().twoPixelTime())) {
                playTime = CMTime.Sub(mPlayerController.getCurrentTime(), clip.mDisplayTimeRange.start);
            } else {
                playTime = CMTime.kCMTimeZero();
            }

            // The offset is scaled by beforeSpeed / afterSpeed, so afterSpeed must be non-zero.
            // Example: start 10s, playhead 14s, speed 1 to 2 gives 10s + 4s * 0.5 = 12s.
            return CMTime.Add(clip.mDisplayTimeRange.start, CMTime.MulByFloat64(playTime, beforeSpeed / afterSpeed));
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_speed_change);
        }
    }

    public class Action_ClipChangeAudioSettings extends Action_ClipBase {
        private VisualClip.AudioSettings mBeforeSettings;
        private VisualClip.AudioSettings mAfterSettings;

        public Action_ClipChangeAudioSettings(UUID clipID, CMTime beforeTime, VisualClip.AudioSettings beforeSettings, VisualClip.AudioSettings afterSettings) {
            super(clipID, beforeTime);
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

    // endregion
    /**************************************************************************************************/

    /**************************************************************************************************/
    // region - class for project
    public class Action_ProjectBase extends ActionBase {
        public Action_ProjectBase(CMTime beforeTime) {
            super(beforeTime);
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_PROJECT;
        }
    }

    public class Action_ProjectChangeSettings extends Action_ProjectBase {
        private Map<UUID, VisualClip> mBeforeClipState = null;
        private ProjectProperty mBeforeProperty;
        private ProjectProperty mAfterProperty;

        public Action_ProjectChangeSettings(CMTime beforeTime, ProjectProperty beforeProperty, ProjectProperty afterProperty) {
            super(beforeTime);
            this.mBeforeProperty = beforeProperty.copy();
            this.mAfterProperty = afterProperty.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            // Clip state is saved once, because applying new settings can reset the clip rects.
            if (mBeforeClipState == null) {
                mBeforeClipState = mProject.clipState_snapshot();
            }

            applySettings(mAfterProperty);
            updateUI();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            applySettings(mBeforeProperty);
            // Clip state is restored after applySettings, so a rect reset caused by the old aspect
            // ratio is replaced by the saved clip state.
            if (mBeforeClipState != null)
                mProject.clipState_restore(mBeforeClipState);
            updateUI();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_project_settings_change);
        }

        private void applySettings(ProjectProperty settings) {
            float oldAspectRatio = mProject.getAspectRatio();
            // The property is copied so the project never shares the action's stored before and
            // after values.
            mProject.setProperties(settings.copy());
            mProject.updateAspectRatio();

            // Rects are reset only when the aspect ratio actually changes. Other setting changes
            // keep each clip's layout.
            if (oldAspectRatio != mProject.getAspectRatio()) {
                mProject.resetToDefaultRects();
            }
        }

        private void updateUI() {
            action_support_updateClipTimeline(null);
            // The wait screen is shown before the player lays out again. The player may not exist
            // yet.
            if (mPlayerController != null) {
                showWaitScreen();
                mPlayerController.layoutIfNeeded();
            }
        }
    }

    public class Action_ProjectRemoveAllPaidItems extends Action_ProjectBase {
        private Project.DecoState mBeforeDecoState = null;
        private Map<UUID, VisualClip> mBeforeClipState = null;

        public Action_ProjectRemoveAllPaidItems(CMTime beforeTime) {
            super(beforeTime);
        }

        @Override
        public void doAction() {
            super.doAction();

            // Clip and deco snapshots are taken once, before the first removal, so a redo keeps
            // the original state for undo.
            if (mBeforeClipState == null) {
                mBeforeClipState = mProject.clipState_snapshot();
            }
            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }

            removePaidItems();
            updateUI();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            if (mBeforeClipState != null) {
                mProject.clipState_restore(mBeforeClipState);
            }
            action_support_restoreDecoStat(mBeforeDecoState);

            updateUI();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_project_remove_paid_items);
        }

        private void removePaidItems() {
            List<DecoData> removedDecoList = new LinkedList<DecoData>();
            // The project removes the paid items itself and reports the removed decos through the
            // list. Each deco is then removed from the player and from the timeline layer of its
            // type, where those exist.
            mProject.removePaidItems(removedDecoList);

            for (DecoData deco : removedDecoList) {
                if (mPlayerController != null) {
                    mPlayerController.removeDeco(deco);
                }
                if (mDecoTimelineController != null) {
                    DecoLayer2 decoLayerView = mDecoTimelineController.getDecoLayerByType(deco.type());
                    if (decoLayerView != null) {
                        decoLayerView.removeDeco(deco);
                    }
                }
            }
        }

        /**
         * Timelines and menus are refreshed first, then update(), and the player is reloaded last.
         */
        private void updateUI() {
            action_support_updateClipTimeline(null);
            action_support_updateDecoTimeline(null);
            action_support_updateClipMenu();
            action_support_updateDecoMenu();
            action_support_updateTransitionMenu();

            update();

            action_support_reloadPlayer();
            action_support_updatePlayer();
        }
    }

    // endregion
    /**************************************************************************************************/

}
