package com.jalvomex.vidmakeditor.trump.controllers;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controller_change_handlers.SlideFromTopChangeHandler;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.export.ExportController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionBase;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.filter.FxAdjustData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.DpConverter;
import java.util.UUID;

public class GreatVideoEditorController extends TimedControllerBase
        implements
        ViewTreeObserver.OnGlobalLayoutListener,
        OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate, DecoTimelineController.Delegate,
        ClipMenuController.Delegate, TransitionMenuController.Delegate,
        DecoMenuController.Delegate {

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

    @BindView(R.id.scrollview_timeline)
    protected VLHScrollView mScrollViewTimeline;

    private Toast mToast;

    private ComplexPlayerController mPlayerController = null;
    private ClipTimelineController mClipTimelineController = null;
    private DecoTimelineController mDecoTimelineController = null;
    private ClipMenuController mClipMenuController = null;
    private DecoMenuController mDecoMenuController = null;
    private TransitionMenuController mTransitionMenuController = null;

    private Handler mUIHandler = null;

    private boolean mMagnetEnabled = true;

    private Project mProject;
    private ActionManager mActionManager;


    /**
     * Only the deco's UUID is kept, so the action survives the deco object being recreated by undo
     * and redo.
     */
    public class Action_DecoBase extends ActionBase {
        protected UUID mDecoID;

        public Action_DecoBase(UUID decoID, CMTime beforeTime) {
            super(beforeTime);
            mDecoID = decoID;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_DECO;
        }

        /**
         * The lookup is done on every call, so the result reflects the project as it is now. It is
         * null when there is no project or no deco with this ID.
         */
        public DecoData getDecoData() {
            return mProject != null ? mProject.findDecoByID(mDecoID) : null;
        }
    }

    /**
     * Redo rebuilds the deco from the stored info under the same UUID, and undo deletes it by that
     * UUID. This keeps later actions that refer to the ID valid.
     */
    public class Action_DecoAdd extends Action_DecoBase {
        private NSDictionary mDecoInfo;

        public Action_DecoAdd(UUID decoID, CMTime beforeTime, NSDictionary decoInfo) {
            super(decoID, beforeTime);
            mDecoInfo = decoInfo;
        }

        @Override
        public void doAction() {
            super.doAction();

            action_deco_add(mDecoID, mDecoInfo);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_deco_delete(mDecoID);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_add);
        }
    }

    @OnClick(2131165436)
    protected void onBtnSettings() {
        // When the 100 ms interaction lock cannot be taken, the tap is ignored, so rapid repeated
        // taps are dropped.
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        cmdStop();

        // Copies are taken before the settings screen opens, so the comparison and the undo action
        // use the state at this moment.
        final CMTime beforeTime = mPlayerController.getCurrentTime().copy();
        final ProjectProperty beforeProperty = mProject.getProperties().copy();

        // Requires at least one clip. The first clip's original size is truncated to whole pixels.
        VisualClip firstClip = mProject.getVisualClipAtIndex(0);
        int width = (int) firstClip.getOrgSize().width;
        int height = (int) firstClip.getOrgSize().height;

        ProjectSettingsController controller = new ProjectSettingsController(mProject.getProperties(), 1, 3, width, height,
                false, 1, new ProjectSettingsController.Delegate() {
            @Override
            public void onComplete(ProjectSettingsController settingsController, ProjectProperty property) {
                // An undo action is pushed only when a setting actually changed.
                if (!beforeProperty.equals(property)) {
                    Action_ProjectChangeSettings action = new Action_ProjectChangeSettings(beforeTime, beforeProperty, property);
                    pushAction(action, true);
                }
                getRouter().popCurrentController();
            }

            @Override
            public void onCancel(ProjectSettingsController settingsController) {
            }
        });

        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new SlideFromTopChangeHandler(false))
                .popChangeHandler(new SlideFromTopChangeHandler()));
    }

    @OnClick(2131165435)
    protected void onBtnExport() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        cmdStop();

        // Export goes straight ahead only without paid items. Otherwise the user must visit the
        // store or remove those items first.
        if (mProject.containsPaidItems()) {
            showPaidExportDialog();
        } else {
            moveToExportScreen();
        }
    }

    private void showPaidExportDialog() {
        String title = getResources().getString(R.string.common_info);
        String message = getResources().getString(R.string.editor_export_paid_desc);
        String[] buttons = {getResources().getString(R.string.store_title),
                getResources().getString(R.string.editor_export_paid_btn_remove_paid_items),
                getResources().getString(R.string.common_cancel)};

        DialogController controller = new DialogController(title, message, buttons, new DialogController.Delegate() {
            @Override
            public void onBtnClick(DialogController dialogController, int index) {
                // The dialog is popped before acting, so the store or the removal runs with the
                // editor on top. The cancel button (index 2) only closes it.
                getRouter().popCurrentController();

                if (index == 0) {
                    showStore("com.jalvomex.vidmakeditor.trump.allfeatures");
                } else if (index == 1) {
                    // Removal is pushed as an undoable action, and the playhead moves to the time
                    // the action reports afterwards.
                    Action_ProjectRemoveAllPaidItems action = new Action_ProjectRemoveAllPaidItems(mPlayerController.getCurrentTime());
                    pushAction(action, true);
                    seekToTimeAndUpdate(action.getAfterTime(), false, null);
                }
            }

            @Override
            public void onCancel(DialogController dialogController) {
                getRouter().popCurrentController();
            }
        });

        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new FadeChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
    }

    /**
     * The project is saved and the editor deactivated before the export screen is pushed, so
     * playback stops and codecs are released while exporting.
     */
    private void moveToExportScreen() {
        saveProject(mProject, true);
        deactivate();

        ExportController controller = new ExportController(mProject);
        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new HorizontalChangeHandler(false))
                .popChangeHandler(new HorizontalChangeHandler()));
    }

    @OnClick(2131165363)
    protected void onBtnPlay() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        // The vertical scroll resets to the top while the horizontal position is kept.
        mScrollViewTimeline.smoothScrollTo(mScrollViewTimeline.getScrollX(), 0);

        if (mPlayerController.mIsPlaying) {
            cmdStop();
        } else {
            cmdPlay();
        }
    }

    @OnLongClick(2131165368)
    protected boolean onLongClickBtnPrevClip() {
        if (!lockInteractionForDuration(100L)) {
            return false;
        }

        cmdStop();

        // A long press jumps to the highlight range's start, or to time zero without a range.
        // Returning true consumes the event, and returning false when locked lets it pass on.
        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        seekToTimeAndUpdate(highlightRange != null ? highlightRange.start : CMTime.kCMTimeZero(), true, null);
        return true;
    }

    @OnLongClick(2131165358)
    protected boolean onLongClickBtnNextClip() {
        if (!lockInteractionForDuration(100L)) {
            return false;
        }

        cmdStop();

        // Jumps to the highlight range's end, or to the project's end without a range.
        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        seekToTimeAndUpdate(highlightRange != null ? highlightRange.getEnd() : mProject.getDuration(), true, null);
        return true;
    }

    @OnClick(2131165368)
    protected void onBtnPrevClip() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        cmdStop();

        CMTime currentTime = mPlayerController.getCurrentTime();
        VisualClip clip = mProject.findClipAtClipTime(currentTime);
        if (clip == null) {
            return;
        }

        // inside a clip: go to its start; at its start: go to the previous clip's start
        CMTime targetTime;
        if (CMTime.Compare(currentTime, clip.getClipStartTimeWithMargin()) > 0) {
            targetTime = clip.getClipStartTimeWithMargin();
        } else {
            // At the first clip's start there is no earlier clip, so the tap does nothing.
            if (clip.mClipIndex <= 0) {
                return;
            }
            targetTime = mProject.getVisualClipAtIndex(clip.mClipIndex - 1).getClipStartTimeWithMargin();
        }

        // The target is clamped into the highlight range when one exists. For example, with a
        // range of 2s to 5s and a target of 7s, Max gives 7s and Min gives 5s, so the playhead
        // stops at the range end.
        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        seekToTimeAndUpdate(highlightRange != null
                ? CMTime.Min(CMTime.Max(targetTime, highlightRange.start), highlightRange.getEnd())
                : targetTime, true, null);
    }

    @OnClick(2131165358)
    protected void onBtnNextClip() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        cmdStop();

        CMTime currentTime = mPlayerController.getCurrentTime();
        VisualClip clip = mProject.findClipAtClipTime(currentTime);
        if (clip == null) {
            return;
        }

        CMTime targetTime;
        // On the last clip there is no next start, so the target becomes the project's end.
        if (clip.mClipIndex + 1 < mProject.visualClipListCount()) {
            targetTime = mProject.getVisualClipAtIndex(clip.mClipIndex + 1).getClipStartTimeWithMargin();
        } else {
            targetTime = mProject.getDuration();
        }

        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        seekToTimeAndUpdate(highlightRange != null
                ? CMTime.Min(CMTime.Max(targetTime, highlightRange.start), highlightRange.getEnd())
                : targetTime, true, null);
    }

    @OnClick({2131165300, 2131165303, 2131165304, 2131165302, 2131165301})
    protected void onBtnBottomMenu(DRImageTextButton2 button) {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        // Tapping the page that already has focus does nothing. The button's tag must hold an
        // Integer page number.
        if (button.isFocus()) {
            return;
        }

        int pageNo = (Integer) button.getTag();
        mDecoTimelineController.setCurrentPageNo(pageNo);
    }

    @OnClick(2131165311)
    protected void onBtnClipAdd2() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        cmdStop();

        // With no clips, the new clip goes in at index 0.
        int clipAddIndex = 0;
        if (mProject.getVisualClipList().size() > 0) {
            CMTime currentTime = mPlayerController.getCurrentTime();
            VisualClip clip = (VisualClip) mProject.findClipAtDisplayTime(currentTime).get(0);
            if (clip == null) {
                return;
            }
            // insert before the clip when the playhead is in its first half, otherwise after it
            clipAddIndex = clip.mDisplayTimeRange.containsTimeInFirstHalf(currentTime) ? clip.mClipIndex : clip.mClipIndex + 1;
        }

        addClip(clipAddIndex);
    }

    @OnClick(2131165323)
    protected void onBtnClipAdd() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        addClip(0);
    }

    protected void onBtnDecoAdd(View view) {

        // Only starts from the idle state, and interaction is turned off here. Each branch that
        // enters an add or edit mode leaves it off. Only the default branch turns it back on at
        // once.
        if (isUIState(EDIT_STATE.EDIT_STATE_NONE)) {
            EditorNotiHelper.disableInteraction("onBtnDecoAdd()");
        } else {
            return;
        }

        DecoUXDef.DecoLayerSpec infoDic;
        DecoLayer2 decoLayer;

        infoDic = (DecoUXDef.DecoLayerSpec) view.getTag();

        String decoType = infoDic.mDecoType;
        decoLayer = mDecoTimelineController.getDecoLayerByType(decoType);

        switch (decoType) {
            case "sticker":
                enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_STICKER, "sticker", decoLayer);
                break;

            case "label":
                enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_LABEL, "label", decoLayer);
                break;

            // The first entry of the template list is always used as the new template.
            case "template":
                NSDictionary info = (NSDictionary) DecoManagerFacade.Template_getList().objectAtIndex(0);
                ActorData actorData = addNewTemplateDeco(info, decoLayer);
                pushAction(new Action_DecoAdd(actorData.identifier(), mPlayerController.getCurrentTime(), actorData.representation()), false);

                enterDecoEditMode(decoLayer, actorData);
                break;

            case "text":
                enterTextAddMode(EDIT_STATE.EDIT_STATE_ADD_TEXT, decoLayer);
                break;

            case "caption":
                enterCaptionAddMode(EDIT_STATE.EDIT_STATE_ADD_CAPTION, decoLayer);
                break;

            case "sound_bgm":
                enterBGMAddMode(decoLayer);
                break;

            case "sound_fx":
                enterSoundFXAddMode(decoLayer);
                break;

            case "sound_record":
                checkAndEnterSoundRecordMode(decoLayer);
                break;

            case "pip_image":
                enterPIPImageAddMode(decoLayer);
                break;

            case "pip_gif":
                enterPIPGIFAddMode(decoLayer);
                break;

            case "filter_fx":
                FxFilterData fxFilterData = addNewFilterFXDeco(decoLayer);
                // The player is refreshed after the add is recorded and before the edit menu
                // opens.
                pushAction(new Action_DecoAdd(fxFilterData.identifier(), mPlayerController.getCurrentTime(), fxFilterData.representation()), false);
                action_support_updatePlayer();
                enterDecoEditMode(decoLayer, fxFilterData);
                break;

            case "filter_adjust":
                FxAdjustData fxAdjustData = addNewAdjustDeco(decoLayer);
                pushAction(new Action_DecoAdd(fxAdjustData.identifier(), mPlayerController.getCurrentTime(), fxAdjustData.representation()), false);
                action_support_updatePlayer();
                enterDecoEditMode(decoLayer, fxAdjustData);
                break;

            case "fx_mosaic":
                FxMosaicData fxMosaicData = addNewMosaicDeco(decoLayer);
                pushAction(new Action_DecoAdd(fxMosaicData.identifier(), mPlayerController.getCurrentTime(), fxMosaicData.representation()), false);
                action_support_updatePlayer();
                enterDecoEditMode(decoLayer, fxMosaicData);
                break;

            // This type has no add mode, so it only restores interaction.
            case "pip_video":
            default:
                EditorNotiHelper.enableInteraction();
                break;
        }
    }

    @OnClick(R.id.btn_undo)
    protected void onBtnUndo() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        cmdStop();

        // The manager returns the action and the caller applies it. Menus are reconciled before
        // update() so that a menu no longer matching the action is closed first. Undo seeks to the
        // action's before-time, while redo seeks to its after-time.
        ActionBase action = mActionManager.undoAction();
        if (action != null) {
            action.undoAction();
            handleMenu(action);

            update();
            seekToTimeAndUpdate(action.getBeforeTime(), false, null);

            String actionName = getResources().getString(R.string.common_undo) + " - " + action.getDisplayName();
            showActionInfo(actionName);
        }
    }

    @OnClick(R.id.btn_redo)
    protected void onBtnRedo() {
        if (!lockInteractionForDuration(100L)) {
            return;
        }

        cmdStop();

        // Mirror of undo: doAction re-applies the change, and the playhead goes to the after-time.
        ActionBase action = mActionManager.redoAction();
        if (action != null) {
            action.doAction();
            handleMenu(action);

            update();
            seekToTimeAndUpdate(action.getAfterTime(), false, null);

            String actionName = getResources().getString(R.string.common_redo) + " - " + action.getDisplayName();
            showActionInfo(actionName);
        }
    }



    private void showActionInfo(String text) {
        // The previous toast is cancelled so messages from quick repeated undo or redo do not
        // queue up. The new one appears 40dp below the top, centred.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DpConverter.dpToPx(40));

        mToast.show();
    }

    /**
     * Only one menu is closed per call, since each branch returns after exiting. The deco menu
     * stays open only for a deco action whose DecoData is the same instance the menu is editing
     * (reference equality, not equals). A clip action with the clip menu open falls through to the
     * later checks.
     */
    private void handleMenu(ActionBase action) {
        if (mClipMenuController != null) {
            boolean flag = (action.getType() == ActionBase.ACTION_TYPE.ACTION_TYPE_CLIP);
            if (!flag) {
                // action is not for ClipMenuController
                exitClipEditMode(false);
                return;
            }
        }

        if (mDecoMenuController != null) {
            boolean flag = (action.getType() == ActionBase.ACTION_TYPE.ACTION_TYPE_DECO);
            if (flag) {
                DecoData decoData_a = ((Action_DecoBase) action).getDecoData();
                DecoData decoData_m = mDecoMenuController.getDecoData();

                flag = (decoData_a == decoData_m);
            }

            if (!flag) {
                // action is not for DecoMenuController
                exitDecoEditMode();
                return;
            }
        }

        if (mTransitionMenuController != null) {
            boolean flag = (action.getType() == ActionBase.ACTION_TYPE.ACTION_TYPE_TRANSITION);
            if (!flag) {
                // action is not for TransitionMenuController
                exitTransitionEditMode();
            }
        }
    }

    /**
     * Forwards the flag to each child controller that currently exists. Ones not created or
     * already closed are null and are skipped.
     */
    @Override
    public void enableInteraction(boolean flag) {
        super.enableInteraction(flag);

        if (mClipTimelineController != null) {
            mClipTimelineController.enableInteraction(flag);
        }

        if (mDecoTimelineController != null) {
            mDecoTimelineController.enableInteraction(flag);
        }

        if (mClipMenuController != null) {
            mClipMenuController.enableInteraction(flag);
        }

        if (mTransitionMenuController != null) {
            mTransitionMenuController.enableInteraction(flag);
        }

        if (mDecoMenuController != null) {
            mDecoMenuController.enableInteraction(flag);
        }

        if (mPlayerController != null) {
            mPlayerController.enableInteraction(flag);
        }
    }

    private void setMagnetEnabled(boolean enabled) {
        mMagnetEnabled = enabled;
    }

    /**
     * Passing null removes every pending callback and message on the UI handler. The player's
     * disabled state is what activate() checks to tell whether it must run again.
     */
    private void deactivate() {
        lockInteractionForDuration(100L);

        mUIHandler.removeCallbacksAndMessages(null);

        if (mScrollViewTimeline != null) {
            mScrollViewTimeline.setScrollEnable(false);
            mScrollViewTimeline.setIgnoreScrollingEvent(true);
            mScrollViewTimeline.scrollBy(0, 0);

        }

        if (mPlayerController != null) {
            mPlayerController.setEnabled(false);

            mPlayerController.stop();
            mPlayerController.releaseCodecs();
        }
    }

    /**
     * Scrolling is re-enabled, and seeking to the current time redraws the player and timeline at
     * the position it held.
     */
    private void activate() {
        // already activated
        if (mPlayerController != null && mPlayerController.isEnabled()) {
            return;
        }

        if (mScrollViewTimeline != null) {
            mScrollViewTimeline.setScrollEnable(true);
            mScrollViewTimeline.setIgnoreScrollingEvent(false);


        }

        if (mPlayerController != null) {
            mPlayerController.setEnabled(true);
            seekToTimeAndUpdate(mPlayerController.getCurrentTime(), false, null);
        }
    }
}
