package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import com.dd.plist.NSDictionary;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoCaptionAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoTextAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.StickerAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionBase;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import java.util.List;
import java.util.UUID;

public class GreatVideoEditorController extends TimedControllerBase
        implements ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener,
        ComplexPlayerController.Delegate, ClipTimelineController.Delegate, DecoTimelineController.Delegate,
        ClipMenuController.Delegate, TransitionMenuController.Delegate, DecoMenuController.Delegate {

    /**
     * Undoable change of one text color. The selector is passed unchanged to
     * action_deco_setTextColor.
     */
    public class Action_DecoSetTextColor extends Action_DecoBase {
        private int             mSelector;
        private ColorInfo mBeforeColor;
        private ColorInfo mAfterColor;

        public Action_DecoSetTextColor(UUID decoID, CMTime timeBefore, int selector, ColorInfo before, ColorInfo after)
        {
            super(decoID, timeBefore);
            mSelector     = selector;
            // Both colors are stored as copy() results, not the instances passed in.
            mBeforeColor  = before.copy();
            mAfterColor   = after.copy();
        }

        @Override
        public void doAction() {
            super.doAction();
            action_deco_setTextColor(mDecoID, mSelector, mAfterColor);
        }

        @Override
        public void undoAction()
        {
            super.undoAction();
            action_deco_setTextColor(mDecoID, mSelector, mBeforeColor);
        }

        @Override
        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_text_color);
        }
    }

    /**
     * Undoable font change. Java strings are immutable, so the names are stored without copying.
     */
    public class Action_DecoSetFont extends Action_DecoBase {
        private int mSelector;
        private String mBeforeFont;
        private String mAfterFont;

        public Action_DecoSetFont(UUID decoID, CMTime timeBefore, int selector, String before, String after)
        {
            super(decoID, timeBefore);
            mSelector   = selector;
            mBeforeFont = before;
            mAfterFont  = after;
        }

        @Override
        public void doAction()
        {
            super.doAction();
            action_deco_setFont(mDecoID, mSelector, mAfterFont);
        }

        @Override
        public void undoAction()
        {
            super.undoAction();
            action_deco_setFont(mDecoID, mSelector, mBeforeFont);
        }

        @Override
        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_font);
        }
    }

    /**
     * Undoable attributed-text change. Fields are protected, unlike the sibling actions.
     */
    public class Action_DecoSetAttrText extends Action_DecoBase {
        protected VMAttrText mBeforeAttrText;
        protected VMAttrText mAfterAttrText;

        public Action_DecoSetAttrText(UUID decoID, CMTime timeBefore, VMAttrText before, VMAttrText after) {
            super(decoID, timeBefore);
            // Both texts are stored as copy() results, not the instances passed in.
            mBeforeAttrText = before.copy();
            mAfterAttrText = after.copy();
        }

        @Override
        public void doAction() {
            super.doAction();
            action_deco_setAttrText(mDecoID, mAfterAttrText);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            action_deco_setAttrText(mDecoID, mBeforeAttrText);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_attr_text);
        }
    }

    /**
     * Both dictionaries are kept by reference, not copied. Changing them after construction
     * changes what doAction and undoAction apply.
     */
    public class Action_DecoUpdateContent extends Action_DecoBase {
        private NSDictionary mBeforeInfo;
        private NSDictionary mAfterInfo;

        public Action_DecoUpdateContent(UUID decoID, CMTime timeBefore, NSDictionary before, NSDictionary after)
        {
            super(decoID, timeBefore);
            mBeforeInfo = before;
            mAfterInfo = after;
        }

        @Override
        public void doAction()
        {
            super.doAction();
            action_deco_updateContent(mDecoID, mAfterInfo);
        }

        @Override
        public void undoAction()
        {
            super.undoAction();
            action_deco_updateContent(mDecoID, mBeforeInfo);
        }

        @Override
        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_content_update);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Wait screen
    /////////////////////////////
    private void setupWaitScreen()
    {
        // Returning true consumes every touch, so views under the wait overlay get no input while
        // it is shown.
        mContainerWait.setOnTouchListener((view, motionEvent) -> true);
        // The indicator repeats until hideWaitScreen stops it.
        mWaitSwfControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null)
                .withRepeat(true)
                .withTargetView(mWaitIndicator);
    }
    private void showWaitScreen()
    {
        mContainerWait.setVisibility(View.VISIBLE);
        // Null after releaseWaitScreen, so show and hide stay callable after release and just
        // toggle the container.
        if(mWaitSwfControl != null) mWaitSwfControl.start();
    }
    private void hideWaitScreen()
    {
        if(mWaitSwfControl != null) mWaitSwfControl.stop();
        mContainerWait.setVisibility(View.GONE);
    }
    private void releaseWaitScreen()
    {
        if(mWaitSwfControl != null)
        {
            mWaitSwfControl.destroy();
            mWaitSwfControl = null;
        }
    }

    /**
     * Pass doAction false when the change is already in effect, such as a drag the overlay player
     * has already applied. The action is still recorded and the undo UI refreshed.
     */
    private void pushAction(ActionBase action, boolean doAction)
    {
        if(doAction)
            action.doAction();
        mActionManager.addAction(action);

        updateUndoUI();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Action Actual Handler
    ///////////////////////////
    private void action_clip_add(List<VisualClip> clips, int clipIndex,
                                 Project.DecoState afterDecoState, VisualClipTransition clipTransition)
    {
        // The raw clip insert and the transition are made between beginUpdate and commitUpdate.
        // Deco state and views are updated only after commitUpdate.
        mProject.beginUpdate();
        mProject.addClipListRaw(clips, clipIndex);

        // The transition goes on the clip just before the insert point, between it and the first
        // new clip. Example: inserting at index 2 sets it on clip 1. At index 0 there is no
        // earlier clip, so it is skipped.
        if(clipTransition != null && clipIndex > 0)
        {
            VisualClip prevVisualClip = mProject.getVisualClipAtIndex(clipIndex - 1);
            mProject.setTransitionRaw(prevVisualClip, clipTransition.mType, clipTransition.mDuration);
        }
        mProject.commitUpdate();

        // Deco state is restored only after the clip insert is committed and before the player
        // reloads.
        if(afterDecoState != null)
            action_support_restoreDecoStat(afterDecoState);
        mClipTimelineController.addClipViewFromVisualClipList(clips, clipIndex, true);

        action_support_reloadPlayer();
        action_support_updateDecoTimeline(null);
        action_support_updateClipMenu();
        checkAndUpdateEmptyAddUI();
    }

    private void action_clip_delete(List<VisualClip> clips, Project.DecoState afterDecoState)
    {
        // Unlike adding, removal uses removeClipList with no begin/commit bracket.
        mProject.removeClipList(clips);

        // setup deco
        if(afterDecoState != null)
            action_support_restoreDecoStat(afterDecoState);
        // remove clip
        mClipTimelineController.setSelectedClipView(null);
        // Selection is cleared just above, before these views are removed, so no removed view
        // remains selected.
        mClipTimelineController.removeClipViewFromVisualClipList(clips, false);

        action_support_reloadPlayer();
        action_support_updateDecoTimeline(null);
        action_support_updateClipMenu();
        checkAndUpdateEmptyAddUI();
    }

    private void action_clip_setTransform(UUID clipID, VisualClip.Transform newTransform)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        // The clip may no longer exist, for example an undo after it was deleted. A missing ID is
        // a no-op, and the same holds in the other clip handlers.
        if(visualClip == null) return;

        visualClip.setTransform(newTransform);
        action_support_updatePlayer();
    }

    private void action_clip_setBackgroundOption(UUID clipID, BGInfo background)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        // Stores a copy() of the background, not the passed instance.
        visualClip.mBgInfo = background.copy();
        action_support_updateClipTimeline(visualClip);
        action_support_updatePlayer();
    }

    private void action_clip_setAudioSettings(UUID clipID, VisualClip.AudioSettings audioSetting)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        // Audio changes refresh the timeline and clip menu but not the player.
        visualClip.mAudioSettings = audioSetting.copy();
        action_support_updateClipTimeline(visualClip);
        action_support_updateClipMenu();
    }

    private void action_clip_setFilterSettings(UUID clipID, String filterEffect, float strength)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        visualClip.mFilterName     = filterEffect;
        visualClip.mFilterStrength = strength;
        action_support_updatePlayer();
        action_support_updateClipMenu();
    }

    private void action_clip_setAdjustmentSettings(UUID clipID, FrameAdjust newAdjust)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        // copy() is cast back because FrameAdjust.copy() is not typed as FrameAdjust.
        visualClip.mAdjust = (FrameAdjust) newAdjust.copy();
        action_support_updatePlayer();
        action_support_updateClipMenu();
    }

    private void action_deco_add(UUID decoID, NSDictionary decoInfo)
    {
        DecoData decoData = mProject.findDecoByID(decoID);
        // If a deco with this ID exists, nothing is added, so a repeated redo cannot add a
        // duplicate. The given ID is set on the new deco so later undo and redo find the same one.
        if(decoData != null) return;

        decoData = DecoHelper.INSTANCE.createDecoDataFromAsset(decoInfo);
        // Nothing is added if the asset info yields no deco.
        if(decoData != null)
        {
            decoData.setIdentifier(decoID);
            addDecoToProject(decoData, null);
            action_support_updatePlayer();
        }
    }

    private void action_deco_delete(UUID decoID)
    {
        DecoData decoData = mProject.findDecoByID(decoID);
        if(decoData == null) return;

        // The deco is deleted first. If it was the one being edited, the text editor is closed and
        // edit mode is left so the UI stops working on it.
        deleteDecoData(decoData);
        if(isEditingDeco(decoData))
        {
            if(mTextEditController2 != null)
                hideTextEditViewController();
            exitDecoEditMode();
        }
        action_support_updatePlayer();
    }

    private void action_deco_enableActionFrames(UUID decoID, boolean enable)
    {
        DecoData decoData = mProject.findDecoByID(decoID);
        if(decoData == null) return;

        // 1. Enable/disable action frame
        decoData.setMultiActionFrame(enable);
        // 2. Update deco menu if needed
        if(isEditingDeco(decoData))
            mDecoMenuController.action_applyActionFrameEnabled();
        // 3. Update UI
        action_support_updateDecoUI(decoData);
    }

    private void action_deco_setActionFrame(UUID decoID, CMTime timeOffset, ActionFrame frame)
    {
        DecoData decoData = mProject.findDecoByID(decoID);
        if(decoData == null) return;

        // A null frame means remove the frame at timeOffset; otherwise a copy of the frame is
        // stored.
        if(frame != null)
            decoData.setActionFrame(frame.copy());
        else
            decoData.removeActionFrameAtTime(timeOffset);
        action_support_updateDecoUI(decoData);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Constant
    ///////////////////////////
    enum EDIT_STATE {
        /**
         * UI modes. Only NONE allows entering deco edit by touch, and only DECO records action
         * frame changes.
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
        EDIT_STATE_CLIP,
        EDIT_STATE_TRANSITION
    };

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////
    private EDIT_STATE                    mUIState              = EDIT_STATE.EDIT_STATE_NONE;
    private Project                       mProject;

    /**
     * Editor Controllers
     */
    private ComplexPlayerController       mPlayerController      = null;
    private ClipTimelineController        mClipTimelineController = null;
    private DecoTimelineController        mDecoTimelineController = null;
    private ClipMenuController            mClipMenuController   = null;
    private StickerAddController          mStickerAddController = null;
    private DecoCaptionAddController mCaptionAddController = null;
    private DecoTextAddController mTextAddController = null;

    //view controller
    private SWFController mWaitSwfControl = null;

    /**
     * While the color is changing it is applied directly with no undo entry.
     * DecoCmd_changedTextColor then records one action, whose undo restores oldColor rather than
     * any intermediate color.
     */
    @Override
    public void DecoCmd_changingTextColor(DecoMenuController sender, DecoData deco, int selector, ColorInfo partialTypingColor) {
        action_deco_setTextColor(deco.identifier(), selector, partialTypingColor);
    }

    @Override
    public void DecoCmd_changedTextColor(DecoMenuController sender, DecoData deco, int selector, ColorInfo oldColor, ColorInfo newColor) {
        // Each committed deco command calls cmdStop() and then records the player's current time
        // in its action.
        cmdStop();
        Action_DecoSetTextColor action = new Action_DecoSetTextColor(
                deco.identifier(), mPlayerController.getCurrentTime(), selector, oldColor, newColor);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_changedFont(DecoMenuController sender, DecoData deco, int selector, String oldFont, String newFont) {
        cmdStop();
        Action_DecoSetFont action = new Action_DecoSetFont(
                deco.identifier(), mPlayerController.getCurrentTime(), selector, oldFont, newFont);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setTemplate(DecoMenuController sender, DecoData deco, NSDictionary newDecoInfo) {
        cmdStop();

        // The cast assumes a template deco. The copy is rebuilt from newDecoInfo, and then its
        // action frames, animation types and time range are set again from the current deco so
        // they carry over. The copy itself is never added to the project; only its representation
        // goes into the undoable content update.
        TemplateActorData newDeco = (TemplateActorData) deco.copy();
        newDeco.reloadRepresentation(newDecoInfo);
        newDeco.setMultiActionFrame(deco.getMultiActionFrame());
        newDeco.setStartAnimationType(deco.getStartAnimationType());
        newDeco.setEndAnimationType(deco.getEndAnimationType());
        newDeco.setTimeRange(deco.getTimeRange().copy());

        NSDictionary oldDecoInfo = deco.representation();
        NSDictionary newDecoInfoML = newDeco.representation();
        Action_DecoUpdateContent action = new Action_DecoUpdateContent(
                deco.identifier(), mPlayerController.getCurrentTime(), oldDecoInfo, newDecoInfoML);
        pushAction(action, true);
        // After the template change, playback jumps to the deco's start and plays its range so the
        // new template shows at once.
        seekToTimeAndPlay(deco.getTimeRange().start, deco.getTimeRange());
    }

    @Override
    public void DecoCmd_setFilterSettings(DecoMenuController sender, DecoData deco, String key, String value) {
        cmdStop();

        // The cast assumes the deco is a filter deco. The current name and display name are
        // captured for undo.
        FxFilterData fxFilterDeco = (FxFilterData) deco;
        String oldFilterName = fxFilterDeco.getFilterName();
        String oldFilterDisplayName = fxFilterDeco.getDisplayName();

        Action_DecoSetFilterSettings action = new Action_DecoSetFilterSettings(deco.identifier(),
                                                                               mPlayerController.getCurrentTime(), oldFilterName, oldFilterDisplayName, key, value);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setAttrText(DecoMenuController sender, DecoData deco, VMAttrText before, VMAttrText after) {
        cmdStop();
        Action_DecoSetAttrText action = new Action_DecoSetAttrText(
                deco.identifier(), mPlayerController.getCurrentTime(), before, after);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setMosaicRadius(DecoMenuController sender, DecoData deco, float radius) {
        cmdStop();

        Action_DecoSetMosaicRadius action = new Action_DecoSetMosaicRadius(deco.identifier(),
                                                                           mPlayerController.getCurrentTime(), radius);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setMosaicSettings(DecoMenuController sender, DecoData deco, int oldSettings, int type) {
        cmdStop();

        Action_DecoSetMosaicSettings action = new Action_DecoSetMosaicSettings(deco.identifier(),
                                                                               mPlayerController.getCurrentTime(), oldSettings, type);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_usePaidFeature(DecoMenuController sender, DecoData deco) {
        showPaidFeatureDialog();
    }

    @Override
    public void DecoCmd_showTextEditor(DecoMenuController sender, DecoData deco) {
        showTextEditViewController(deco);
    }

    @Override
    public void DecoCmd_updateDeco(DecoMenuController sender, DecoData deco){
        action_support_updateDecoUI(deco);
        action_support_updateEditRangeIfNeeded(deco);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overlay deco player listener
    ///////////////////////////
    @Override
    public void OverlayDecoPlayer_onBeginEditSession()
    {
        showUndoRedoUI(false);
    }

    @Override
    public void OverlayDecoPlayer_onFinishEditSession()
    {
        showUndoRedoUI(true);
    }

    @Override
    public boolean OverlayDecoPlayer_willEditOverlayDeco(OverlayDecoPlayer player, OverlayDeco overlayDeco, MotionEvent event) {
        // editing state check
        if(!isUIState(EDIT_STATE.EDIT_STATE_NONE))
            return false;
        // enter deco edit mode
        DecoData decoData = overlayDeco.getDecoData();
        enterDecoEditMode(mDecoTimelineController.getDecoLayerByType(decoData.type()), decoData);
        return true;
    }

    @Override
    public void OverlayDecoPlayer_isChangingActionFrame(OverlayDecoPlayer player, final DecoData decoData) {
        action_support_updateDecoTimeline(decoData);
        // Mosaic decos also need a player update while their frame is being dragged.
        if(decoData.isType("fx_mosaic"))
        {
            mPlayerController.updatePlayerForDeco(decoData);
        }
    }

    @Override
    public void OverlayDecoPlayer_didChangeActionFrames(OverlayDecoPlayer player, DecoData decoData, final NSDictionary beforeSnapshot) {
        // Action frame changes are recorded only in deco edit mode; in any other state they stay
        // applied with no undo entry. pushAction gets false because the player has already changed
        // the deco, and beforeSnapshot is what undo restores.
        if(!isUIState(EDIT_STATE.EDIT_STATE_DECO))
        {
            return;
        }
        pushAction(new Action_DecoUpdateContent(decoData.identifier(), mPlayerController.getCurrentTime(),
                                       beforeSnapshot, decoData.representation()), false);

        action_support_invalidateDecoIfNeeded(decoData);
        action_support_updateDecoUI(decoData);
    }

    @Override
    public void OverlayDecoPlayer_onDoubleTapOverlayDeco(OverlayDecoPlayer player, OverlayDeco overlayDeco) {
        // In an add state a double tap finishes the add instead of opening an editor. Interaction
        // is disabled before each branch hands off.
        if (isUIState(EDIT_STATE.EDIT_STATE_ADD_LABEL)) {
            EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
            if(mStickerAddController != null)
                mStickerAddController.doneWithDoubleTap();
        }
        else if (isUIState(EDIT_STATE.EDIT_STATE_ADD_CAPTION)) {
            EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
            if(mCaptionAddController != null)
                mCaptionAddController.doneWithDoubleTap();
        }
        else if (isUIState(EDIT_STATE.EDIT_STATE_ADD_TEXT)) {
            EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
            if(mTextAddController != null)
                mTextAddController.doneWithDoubleTap();
        }
        else {
            // check support type
            DecoData decoData = overlayDeco.getDecoData();
            // Only text, caption and label decos open the text editor on double tap; other types
            // ignore it.
            switch (decoData.type()) {
                case "text":
                case "caption":
                case "label": {
                    // enter edit mode
                    EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
                    enterDecoEditMode(mDecoTimelineController.getDecoLayerByType(decoData.type()), decoData);

                    showTextEditViewController(overlayDeco.getDecoData());
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void OverlayDecoPlayer_onDeleteOverlayDeco(OverlayDecoPlayer player, DecoData decoData) {
        // In deco edit mode a delete goes through an undoable action that keeps the deco's
        // representation. In other states the deco is removed directly with no undo entry, and the
        // add controller's current selection is cancelled.
        if(isUIState(EDIT_STATE.EDIT_STATE_DECO)) // delete deco in edit mode
        {
            Action_DecoDelete action = new Action_DecoDelete(
                    decoData.identifier(), mPlayerController.getCurrentTime(), decoData.representation());
            pushAction(action, true);
        }
        else
        {
            // just delete deco
            deleteDecoData(decoData);
            // reset deco action state
            switch (mUIState) {
                // Sticker and label adding share the sticker controller. Other states need no
                // reset.
                case EDIT_STATE_ADD_STICKER:
                case EDIT_STATE_ADD_LABEL:
                    if(mStickerAddController != null)
                        mStickerAddController.cancelCurrentSelection();
                    break;
                case EDIT_STATE_ADD_TEXT:
                    if(mTextAddController != null)
                        mTextAddController.cancelCurrentSelection();
                    break;
                case EDIT_STATE_ADD_CAPTION:
                    if(mCaptionAddController != null)
                        mCaptionAddController.cancelCurrentSelection();
                    break;
            }
        }
    }

    @Override
    public void OverlayDecoPlayer_onTapScreen(OverlayDecoPlayer player) {
        // The tap is ignored when lockInteractionForDuration(100L) returns false.
        if(!lockInteractionForDuration(100L)) return;
        cmdStop();
        // check visual clip
        CMTime currentTime = mPlayerController.getCurrentTime();
        VisualClip visualClip = mProject.findClipAtClipTime(currentTime);
        ClipView clipView = mClipTimelineController.findClipViewByVisualClip(visualClip);
        // No clip view exists if no clip lies at the current time. Clip edit mode is entered only
        // when no clip menu is open.
        if(clipView == null) return;
        if(mClipMenuController == null)
            enterClipEditMode(clipView);
    }
}
