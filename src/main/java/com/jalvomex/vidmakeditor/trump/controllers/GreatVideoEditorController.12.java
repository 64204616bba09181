package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.ViewTreeObserver;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionBase;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Editor screen controller. It owns the project and defines the undoable edit actions as inner
 * classes, so they can call its action_ and action_support_ methods.
 */
public class GreatVideoEditorController extends TimedControllerBase
        implements  ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener,
        ComplexPlayerController.Delegate, ClipTimelineController.Delegate,
        DecoTimelineController.Delegate, ClipMenuController.Delegate,
        TransitionMenuController.Delegate, DecoMenuController.Delegate
{
    private Project	mProject = null;

    /**
     * Base for actions on one visual clip. The ID is stored instead of the clip so the action can
     * find the clip again after it has been replaced.
     */
    public class Action_ClipBase extends ActionBase {
        public Action_ClipBase(UUID uuid, CMTime time) {
            super(time);
            mClipID = uuid;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_CLIP;
        }

        //  variable
        protected UUID mClipID = null;
    }


    public class Action_ClipChangeBgOption extends Action_ClipBase {
        public Action_ClipChangeBgOption(UUID uuid, CMTime time, BGInfo beforeBg, BGInfo afterBg) {
            super(uuid, time);
            // Copies are kept so later edits to the caller's objects do not change what do and
            // undo apply.
            mBeforeBg = beforeBg.copy();
            mAfterBg = afterBg.copy();
        }

        public void doAction() {
            super.doAction();

            action_clip_setBackgroundOption(mClipID, mAfterBg);
        }

        public void undoAction() {
            super.undoAction();

            action_clip_setBackgroundOption(mClipID, mBeforeBg);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_background_change);
        }

        //  variable
        private BGInfo		mBeforeBg = null;
        private BGInfo		mAfterBg = null;
    };

    public class Action_ClipApplyAllBgOption extends Action_ClipBase {
        public Action_ClipApplyAllBgOption(UUID uuid, CMTime time, BGInfo afterBg) {
            super(uuid, time);
            mAfterBg = afterBg.copy();
        }

        public void doAction() {
            super.doAction();

            // Rebuilt on every run so undo restores what each clip had just before this apply.
            mBeforeBgInfo = new HashMap<>();

            for (VisualClip clip : mProject.getVisualClipList()) {
                // Blank clips are neither changed nor recorded, so undo leaves them as they are.
                if(clip.isBlank())
                    continue;

                mBeforeBgInfo.put(clip.mIdentifier, clip.mBgInfo.copy());
                // Each clip gets its own copy so a later edit to one clip's background does not
                // reach the others.
                clip.mBgInfo = mAfterBg.copy();
            }

            updateUI();
        }

        public void undoAction() {
            super.undoAction();
            for (Map.Entry<UUID, BGInfo> info : mBeforeBgInfo.entrySet()) {
                VisualClip clip = mProject.findVisualClipById(info.getKey());
                // Copied again so a later redo or edit does not modify the stored before-value.
                clip.mBgInfo = info.getValue().copy();
            }

            updateUI();
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_background_change);
        }

        /**
         * Refreshes the player, every clip in the timeline (null) and the clip menu, since
         * apply-all touches all clips.
         */
        private void  updateUI() {
            action_support_updatePlayer();
            action_support_updateClipTimeline(null);
            action_support_updateClipMenu();
        }

        //  variable
        private Map<UUID, BGInfo> mBeforeBgInfo = null;
        private BGInfo		mAfterBg = null;
    };

    public class Action_ClipChangeFilterSettings extends Action_ClipBase {
        public Action_ClipChangeFilterSettings(UUID uuid, CMTime time,
                                               float beforeRatio, String beforeName, float afterRatio, String afterName) {
            super(uuid, time);
            mBeforeRatio = beforeRatio;
            mBeforeName = beforeName;
            mAfterRatio = afterRatio;
            mAfterName = afterName;
        }

        public void doAction() {
            super.doAction();

            action_clip_setFilterSettings(mClipID, mAfterName, mAfterRatio);
        }

        public void undoAction() {
            super.undoAction();

            action_clip_setFilterSettings(mClipID, mBeforeName, mBeforeRatio);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_filter_change);
        }

        //  variable
        private float mBeforeRatio;
        private String mBeforeName;
        private float mAfterRatio;
        private String mAfterName;
    }

    public class Action_ClipChangeAdjustmentSettings extends Action_ClipBase {
        public Action_ClipChangeAdjustmentSettings(UUID uuid, CMTime time, FrameAdjust beforeValue, FrameAdjust afterValue) {
            super(uuid, time);
            // Copies are kept so the caller can keep editing its FrameAdjust without changing the
            // recorded values.
            mBeforeValue = (FrameAdjust) beforeValue.copy();
            mAfterValue = (FrameAdjust) afterValue.copy();
        }

        public void doAction() {
            super.doAction();

            action_clip_setAdjustmentSettings(mClipID, mAfterValue);
        }

        public void undoAction() {
            super.undoAction();

            action_clip_setAdjustmentSettings(mClipID, mBeforeValue);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_adjustment_change);
        }

        //  variable
        private FrameAdjust	mBeforeValue;
        private FrameAdjust	mAfterValue;
    }

    public class Action_TransitionBase extends ActionBase {
        public Action_TransitionBase(UUID uuid, CMTime time) {
            super(time);
            mClipID = uuid;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_TRANSITION;
        }

        //  variable
        protected UUID mClipID = null;
    }

    public class Action_TransitionSetValue extends Action_TransitionBase {
        public Action_TransitionSetValue(UUID uuid, CMTime time, VisualClipTransition before, VisualClipTransition after) {
            super(uuid, time);
            // Stores copies of both transitions. Only type and duration are passed on to the
            // project.
            mBeforeTransition  = before.copy();
            mAfterTransition = after.copy();
        }

        public void doAction() {
            super.doAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            // If the clip is gone, nothing is changed and no backup is taken.
            if(clip == null)
                return;

            // The backup is taken only on the first run. A redo after undo keeps the state from
            // before the first change instead of overwriting it with an already modified one.
            if(mBeforeDecoState == null)
                // backup
                mBeforeDecoState = mProject.decoState_backup();

            // reset
            mProject.setTransition(clip, mAfterTransition.mType, mAfterTransition.mDuration);

            action_support_updateClipTimeline(clip);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();

            // Recorded after setTransition because changing the transition can move the clip's
            // end.
            mAfterTime = clip.mClipTimeRange.getEnd().copy();
        }

        public void undoAction() {
            super.undoAction();
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            // The transition is restored before the deco state, so the deco restore is the last
            // change to the project before the UI reloads.
            mProject.setTransition(clip, mBeforeTransition.mType, mBeforeTransition.mDuration);

            // restore deco state
            action_support_restoreDecoStat(mBeforeDecoState);

            // update clip timeline ui
            action_support_updateClipTimeline(clip);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_transition_set);
        }

        //  variable
        private Project.DecoState mBeforeDecoState = null;
        private VisualClipTransition mBeforeTransition;
        private VisualClipTransition mAfterTransition;
    };


   public class Action_TransitionApplyAll extends Action_TransitionBase {
        public Action_TransitionApplyAll(UUID uuid, CMTime time, String type, CMTime duration) {
            super(uuid, time);
            mAfterType = type;
            mAfterDuration = duration.copy();
        }

        public void doAction() {
            super.doAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            // The clip named by mClipID only supplies mAfterTime, but if it is missing the
            // apply-all is skipped entirely.
            if(clip == null)
                return;

            // Both snapshots are taken together and only once, so repeated redo and undo always
            // return to the state before the first apply.
            if(mBeforeDecoState == null) {
                // backup
                mBeforeDecoState = mProject.decoState_backup();
                mBeforeTransitionState = mProject.transitionState_snapshot();
            }

            // reset
            mProject.changeTransitionAll(VisualClipTransition.createWithType(mAfterType, mAfterDuration));

            mAfterTime = clip.mClipTimeRange.getEnd().copy();

            action_support_updateClipTimeline(null);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();
        }

        public void undoAction() {
            super.undoAction();

            mProject.transitionState_restore(mBeforeTransitionState);
            // restore deco state
            action_support_restoreDecoStat(mBeforeDecoState);

            // update clip timeline ui
            action_support_updateClipTimeline(null);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_transition_apply_all);
        }

        //  variable
        private Project.DecoState mBeforeDecoState = null;
        private Map<UUID, VisualClipTransition> mBeforeTransitionState = null;
        private String mAfterType;
        private CMTime mAfterDuration;
    };


    public class Action_DecoBase extends ActionBase {
        public Action_DecoBase(UUID uuid, CMTime time) {
            super(time);
            mDecoID = uuid;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_DECO;
        }

        //  variable
        protected UUID mDecoID = null;

        //  functions
        public DecoData getDecoData() {
            // Returns null when there is no project or no deco with this ID.
            return (mProject != null)? mProject.findDecoByID(mDecoID): null;
        }
    }

    public class Action_DecoAdd extends Action_DecoBase {
        public Action_DecoAdd(UUID uuid, CMTime time, NSDictionary decoInfo) {
            super(uuid, time);

            mDecoInfo = decoInfo;
        }

        public void doAction() {
            super.doAction();

            action_deco_add(mDecoID, mDecoInfo);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_delete(mDecoID);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_add);
        }

        //  variable
        private NSDictionary    mDecoInfo;
    }

    public class Action_DecoDelete extends Action_DecoBase {
        public Action_DecoDelete(UUID uuid, CMTime time, NSDictionary decoInfo) {
            super(uuid, time);

            mDecoInfo = decoInfo;
        }

        public void doAction() {
            super.doAction();

            action_deco_delete(mDecoID);
        }

        public void undoAction() {
            super.undoAction();

            // Re-added under the same ID so later actions in the history that refer to this deco
            // still find it.
            action_deco_add(mDecoID, mDecoInfo);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_delete);
        }

        //  variable
        private NSDictionary    mDecoInfo;
    }

    public class Action_DecoSplit extends Action_DecoBase {
        public Action_DecoSplit(UUID uuid, UUID newDecoID, CMTime time) {
            super(uuid, time);

            // Kept fixed so redo recreates the second half under the ID that undo deletes.
            mAddDecoID = newDecoID;
        }

        public void doAction() {
            super.doAction();

            DecoData decoData = mProject.findDecoByID(mDecoID);
            if(decoData == null)
                return;
            // Captured before any change so undo can put the original deco back in one step.
            mBeforeDecoState = decoData.representation();

            DecoData newDeco = decoData.copy();
            newDeco.setIdentifier(mAddDecoID);

            // set action frames
            ActionFrame lastActionFrame = null;
            if (decoData.getMultiActionFrame()) {
                // The split frame is generated before the time range is cut, while the deco still
                // covers the split time. The same values then become the last frame of the first
                // half and the first frame of the second, so motion continues across the cut.
                lastActionFrame = decoData.genActionFrame(mBeforeTime, true);
            }

            decoData.setTimeRange(CMTimeRange.MakeFromTo(decoData.getTimeRange().start, mBeforeTime));
            CMTime newstart = mBeforeTime.copy();
            // Starts the second half one time unit after the split point so the two ranges do not
            // share a tick. With a deco spanning value 0 to 1000 and a split at 400, the first
            // half keeps 0 to 400 and the new deco gets 401 to 1000.
            newstart.value++;
            newDeco.setTimeRange(CMTimeRange.MakeFromTo(newstart, newDeco.getTimeRange().getEnd()));

            if (null != lastActionFrame) {
                decoData.setActionFrame(lastActionFrame);
                ActionFrame firstActionFrame = lastActionFrame.copy();
                firstActionFrame.mTime = newstart.copy();
                newDeco.setActionFrame(firstActionFrame);
            }

            // for audio
            if (decoData instanceof SoundData) {
                SoundData newSoundData = (SoundData)newDeco;
                // Reads the duration after the first half has been shortened, so the new sound
                // skips exactly the audio the first half plays. A 0 to 10s sound split at 4s gets
                // its offset advanced by 4s. Moving this above the setTimeRange call would add the
                // full original length.
                newSoundData.setSoundStartOffsetTime(CMTime.Add(newSoundData.getSoundStartOffsetTime(), decoData.getTimeRange().duration));
            }

            // change deco animation type
            decoData.setEndAnimationType(0);
            newDeco.setStartAnimationType(0);

            addDecoToProject(newDeco, null);

            action_support_updateDecoUI(decoData);
            action_support_updateDecoUI(newDeco);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_delete(mAddDecoID);

            // Restores range, action frames, animation types and sound offset from the captured
            // state, after the added half is removed.
            action_deco_updateContent(mDecoID, mBeforeDecoState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_split);
        }

        //  variable
        protected UUID mAddDecoID = null;

        protected NSDictionary	mBeforeDecoState = null;
    }

    public class Action_DecoDuplicate extends Action_DecoBase {
        public Action_DecoDuplicate(UUID uuid, UUID duplicateDecoID, CMTime time) {
            super(uuid, time);

            mAddDecoID = duplicateDecoID;
        }

        public void doAction() {
            super.doAction();

            DecoData decoData = mProject.findDecoByID(mDecoID);
            if(decoData == null)
                return;

            DecoData newDeco = decoData.copy();
            // The ID comes from the caller, so every redo recreates the copy under the same ID
            // that undo deletes.
            newDeco.setIdentifier(mAddDecoID);
            addDecoToProject(newDeco, null);

            action_support_updateDecoUI(newDeco);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_delete(mAddDecoID);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_duplicate);
        }

        //  variable
        protected UUID mAddDecoID = null;
    }

    public class Action_DecoSetActionFrame extends Action_DecoBase {
        public Action_DecoSetActionFrame(UUID uuid, CMTime time, ActionFrame before, ActionFrame after) {
            super(uuid, time);
            // Either frame may be null. Null is passed on unchanged for that direction.
            mBeforeValue = (before != null)? before.copy(): null;
            mAfterValue = (after != null)? after.copy(): null;
        }

        public void doAction() {
            super.doAction();
            // Redo applies the frame at the after time, and undo applies it at the before time.
            action_deco_setActionFrame(mDecoID, mAfterTime, mAfterValue);
        }

        public void undoAction() {
            super.undoAction();
            action_deco_setActionFrame(mDecoID, mBeforeTime, mBeforeValue);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_set_action_frame);
        }

        //  variable
        private ActionFrame	mBeforeValue;
        private ActionFrame	mAfterValue;
    }

    public class Action_DecoEnableActionFrames extends Action_DecoBase {
        public Action_DecoEnableActionFrames(UUID uuid, CMTime time, boolean before, boolean after) {
            super(uuid, time);
            mBeforeState = before;
            mAfterState = after;
        }

        public void doAction() {
            super.doAction();
            action_deco_enableActionFrames(mDecoID, mAfterState);
        }

        public void undoAction() {
            super.undoAction();
            action_deco_enableActionFrames(mDecoID, mBeforeState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_enable_action_frame);
        }

        //  variable
        private boolean	mBeforeState;
        private boolean	mAfterState;
    }

    public class Action_DecoSetTimeRange extends Action_DecoBase {
        public Action_DecoSetTimeRange(UUID uuid, CMTime time0,
                                       CMTime after, NSDictionary beforeDecoState,
                                       CMTimeRange afterTimeRange, CMTime afterSoundStartOffsetTime) {
            super(uuid, time0);
            mAfterTime = after.copy();
            mBeforeDecoState = beforeDecoState;
            mAfterRange = afterTimeRange.copy();
            // Null when no start offset is given.
            mAfterStartOffset = (afterSoundStartOffsetTime != null)? afterSoundStartOffsetTime.copy():null;
        }

        public void doAction() {
            super.doAction();
            action_deco_setTimeRange(mDecoID, mAfterRange, mAfterStartOffset);
        }

        public void undoAction() {
            super.undoAction();
            // Undo restores the whole saved state, not just the old range, so any change to the
            // sound start offset is reverted too.
            action_deco_updateContent(mDecoID, mBeforeDecoState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_time_range_change);
        }

        //  variable
        private NSDictionary	mBeforeDecoState;
        private CMTimeRange		mAfterRange;
        private CMTime			mAfterStartOffset;
    }

    public class Action_DecoSetAnimationSettings extends Action_DecoBase {
        public Action_DecoSetAnimationSettings(UUID uuid, CMTime time, int[] beforeState, int[] afterState) {
            super(uuid, time);

            // Arrays are cloned so later writes to the caller's arrays do not reach the recorded
            // states.
            mBeforeState = beforeState.clone();
            mAfterState = afterState.clone();
        }

        public void doAction() {
            super.doAction();

            action_deco_setAnimationSettings(mDecoID, mAfterState);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_setAnimationSettings(mDecoID, mBeforeState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_animation_change);
        }

        //  variable
        private int[]	mBeforeState;
        private int[]	mAfterState;
    }

    public class Action_DecoSetZOrder extends Action_DecoBase {
        public Action_DecoSetZOrder(UUID uuid, CMTime time, int beforePos, int afterPos) {
            super(uuid, time);
            mBeforePos = beforePos;
            mAfterPos = afterPos;
        }

        public void doAction() {
            super.doAction();

            // The third argument is true when the deco moves to a higher position. Undo passes the
            // direction of its own move, so each call reports the direction it actually moves.
            action_deco_setZOrder(mDecoID, mAfterPos, mAfterPos > mBeforePos);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_setZOrder(mDecoID, mBeforePos, mBeforePos > mAfterPos);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_zorder_change);
        }

        //  variable
        protected int mBeforePos;
        protected int mAfterPos;
    }

}
