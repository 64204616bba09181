package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.ViewTreeObserver;
import com.bluelinelabs.conductor.Router;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoCaptionAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.StickerAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionBase;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.text.TextDeco;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import java.util.UUID;

/*
 * Controller of the video editor screen: automated test hooks that open and configure menus and
 * add-modes, and the undoable actions that change a deco (overlay item) such as its text, color,
 * font, mosaic or flip state.
 */
public class GreatVideoEditorController extends TimedControllerBase
        implements ViewTreeObserver.OnGlobalLayoutListener,
        OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate, DecoTimelineController.Delegate, ClipMenuController.Delegate,
        TransitionMenuController.Delegate, DecoMenuController.Delegate {

    // Conductor Router for the deco add mode
    private Router mDecoAddRouter = null;

    private ComplexPlayerController mPlayerController = null;
    private DecoTimelineController mDecoTimelineController = null;
    private Project mProject;
    private ClipMenuController mClipMenuController = null;
    private DecoMenuController mDecoMenuController = null;
    private TransitionMenuController mTransitionMenuController = null;
    private StickerAddController mStickerAddController = null;
    private DecoCaptionAddController mCaptionAddController = null;

    private void enterCaptionAdd(VLTAUnit taUnit){
        // The add controller must exist once the add mode is entered, since it is configured right
        // after.
        enterCaptionAddMode(EDIT_STATE.EDIT_STATE_ADD_CAPTION, mDecoTimelineController.getDecoLayerByType("caption"));
        mCaptionAddController.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            // Stopping and completing both continue the test flow two seconds later. The next step
            // therefore runs whether or not the add run finished.
            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        mCaptionAddController.taStart();
    }

    private void enterStickerAdd(VLTAUnit taUnit){
        enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_STICKER, "sticker", mDecoTimelineController.getDecoLayerByType("sticker"));
        mStickerAddController.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        mStickerAddController.taStart();
    }

    private void enterLabelAdd(VLTAUnit taUnit){
        enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_LABEL, "label", mDecoTimelineController.getDecoLayerByType("label"));
        mStickerAddController.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        mStickerAddController.taStart();
    }

    private void enterSoundBGMAdd(VLTAUnit taUnit){
        enterBGMAddMode(mDecoTimelineController.getDecoLayerByType("sound_bgm"));

        // Takes the root entry of the add router's backstack, which enterBGMAddMode is expected to
        // have set. An empty backstack throws IndexOutOfBoundsException, and a root that is not a
        // TAControllerBase throws ClassCastException.
        TAControllerBase controller = (TAControllerBase)mDecoAddRouter.getBackstack().get(0).controller();

        controller.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        controller.taStart();
    }

    private void enterSoundFxAdd(VLTAUnit taUnit){
        enterSoundFXAddMode(mDecoTimelineController.getDecoLayerByType("sound_fx"));

        // Same lookup as for background music: the root of the add router must be a
        // TAControllerBase after enterSoundFXAddMode.
        TAControllerBase controller = (TAControllerBase)mDecoAddRouter.getBackstack().get(0).controller();

        controller.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        controller.taStart();
    }

    private void enterExport(VLTAUnit taUnit) {
        // Must run before getTopController, because this call decides which controller is on top
        // to receive the test listener.
        onBtnExport();
        getTopController().taConfigure(defaultTAListener(taUnit));
        getTopController().taStart();
    }

    private void enterProjectSettings(VLTAUnit taUnit)
    {
        // Must run before the top controller is fetched, for the same reason as in enterExport.
        onBtnSettings();
        getTopController().taConfigure(defaultTAListener(taUnit));
        getTopController().taStart();
    }

    // Starts the test run of the named menu if it is open, otherwise checks again after the given delay.
    private boolean ta_waitForMenu(TACommand cmd, VLTAUnit taUnit) {

        // Argument 1 names the menu. Argument 2 is the retry delay, passed straight to
        // flow_scheduleNext.
        String targetMenu = cmd.argString(1);
        int timeOut = cmd.argInt(2);

        TAControllerBase targetController = null;
        switch (targetMenu) {
            case "decoMenu":
                targetController = mDecoMenuController;
                break;
            case "clipMenu":
                targetController = mClipMenuController;
                break;
            case "transitionMenu":
                targetController = mTransitionMenuController;
                break;
            // An unknown name is logged and the script moves past this command. The flow continues
            // after one second, and false reports the bad target.
            default:
                taPrintCmd(cmd, "ERROR: unknown target");
                TAScriptEngine.INSTANCE.next();
                taUnit.flow_scheduleNext(1 * 1000);
                return false;
        }
        // A null controller means the menu is not open yet. The script is not advanced, so the
        // same wait command runs again after the delay.
        if (targetController != null) {
            // The script advances before the menu's own test run starts, so the next command is
            // queued once the menu run ends.
            TAScriptEngine.INSTANCE.next();
            targetController.taConfigure(defaultTAListener(taUnit));
            targetController.taStart();
        } else {
            taUnit.flow_scheduleNext(timeOut);
        }
        return true;
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_great_video_editor;
    }

    /**
     * Always true, so the test hooks of this screen are always active.
     */
    @Override
    protected boolean taEnabled() {
        return true;
    }

    @Override
    protected String taTestName() {
        return "GreatVideoMain";
    }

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

    /**
     * Holds the deco's ID rather than the deco itself. Do and undo look up whatever deco has that
     * ID in the current project at that time.
     */
    public class Action_DecoBase extends ActionBase {
        protected UUID mDecoID;

        public Action_DecoBase(UUID decoID, CMTime cursorTime) {
            super(cursorTime);
            mDecoID = decoID;
        }

        @Override
        public ACTION_TYPE getType()
        {
            return ACTION_TYPE.ACTION_TYPE_DECO;
        }

        /**
         * Returns null when no project is set or no deco has the ID. Subclasses that use this
         * treat null as "do nothing".
         */
        public DecoData getDecoData()
        {
            if(mProject != null) {
                return mProject.findDecoByID(mDecoID);
            }
            return null;
        }
    }

    public class Action_DecoYFlip extends Action_DecoBase {
        protected boolean mBeforeState;
        protected boolean mAfterState;

        /**
         * Both states come from the caller, and nothing is read from the deco. Undo sets the given
         * before state even if the deco has changed since.
         */
        public Action_DecoYFlip(UUID decoID, CMTime cursorTime, boolean beforeState, boolean afterState)
        {
            super(decoID, cursorTime);
            mBeforeState = beforeState;
            mAfterState = afterState;
        }

        /**
         * The base action runs first, then the flip state is applied.
         */
        public void doAction()
        {
            super.doAction();
            action_deco_yflip(mDecoID, mAfterState);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_yflip(mDecoID, mBeforeState);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_yflip);
        }
    }

    public class Action_DecoSetFilterSettings extends Action_DecoBase {
        private String mBeforeFilter;
        private String mBeforeDisplayName;
        private String mAfterFilter;
        private String mAfterDisplayName;

        /**
         * Filter and display name are stored and restored as a pair, so undo brings back both
         * together.
         */
        public Action_DecoSetFilterSettings(UUID decoID, CMTime cursorTime, String beforeFilter, String beforeDisplayName, String afterFilter, String afterDisplayName)
        {
            super(decoID, cursorTime);
            mBeforeFilter = beforeFilter;
            mBeforeDisplayName = beforeDisplayName;
            mAfterFilter = afterFilter;
            mAfterDisplayName = afterDisplayName;
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setFilterSettings(mDecoID, mAfterFilter, mAfterDisplayName);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setFilterSettings(mDecoID, mBeforeFilter, mBeforeDisplayName);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_filter_change);
        }
    }

    public class Action_DecoSetTintColor extends Action_DecoBase {
        private ColorInfo mBeforeColor;
        private ColorInfo mAfterColor;

        /**
         * Colors are copied on construction for the same reason. Null colors throw here, not on do
         * or undo.
         */
        public Action_DecoSetTintColor(UUID decoID, CMTime cursorTime, ColorInfo beforeColor, ColorInfo afterColor)
        {
            super(decoID, cursorTime);
            mBeforeColor = beforeColor.copy();
            mAfterColor = afterColor.copy();
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setTintColor(mDecoID, mAfterColor);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setTintColor(mDecoID, mBeforeColor);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_tint_color);
        }
    }

    public class Action_DecoSetText extends Action_DecoBase {
        private DecoData mBeforeDecoData;
        private DecoData mAfterDecoData;

        /**
         * Both snapshots are copied, so edits made afterwards to the caller's objects do not
         * change this action. A null argument throws NullPointerException here.
         */
        public Action_DecoSetText(UUID decoID, CMTime cursorTime, DecoData beforeDecoData, DecoData afterDecoData)
        {
            super(decoID, cursorTime);
            mBeforeDecoData = beforeDecoData.copy();
            mAfterDecoData = afterDecoData.copy();
        }

        public void doAction()
        {
            super.doAction();
            applyText(mAfterDecoData);
        }

        public void undoAction()
        {
            super.undoAction();
            applyText(mBeforeDecoData);
        }

        /**
         * The source must be of the same concrete type as the deco found by ID, or the cast throws
         * ClassCastException. For a type not listed, no text changes, but the timeline update and
         * invalidation below still run.
         */
        private void applyText(DecoData decoSource)
        {
            OverlayDecoData deco = (OverlayDecoData) mProject.findDecoByID(mDecoID);
            if (deco == null)
                return;

            switch(deco.type()) {
                case "label": {
                    LabelActorData labelDeco = (LabelActorData)deco;
                    LabelActorData labelDecoSource = (LabelActorData)decoSource;

                    labelDeco.setText(labelDecoSource.getText());

                    break;
                }

                case "caption": {
                    CaptionDecoData2 captionDeco = (CaptionDecoData2)deco;
                    CaptionDecoData2 captionDecoSource = (CaptionDecoData2)decoSource;

                    captionDeco.setNameText(captionDecoSource.getNameText());
                    captionDeco.setText(captionDecoSource.getText());

                    break;
                }

                case "text": {
                    TextDecoData textDeco = (TextDecoData)deco;
                    TextDecoData textDecoSource = (TextDecoData)decoSource;
                    TextDeco textMoje = (TextDeco)mPlayerController.findOverlayDeco(deco);

                    // Copied so the deco never shares the stored snapshot. Edits to the deco then
                    // cannot change what a later undo or redo applies.
                    textDeco.mAttrText = textDecoSource.mAttrText.copy();
                    textDeco.notifyTextChanged();

                    textMoje.setDrawMode(1);

                    break;
                }
            }

            // The timeline controller may be null. The deco is still updated and invalidated.
            if(mDecoTimelineController != null)
            {
                mDecoTimelineController.updateDeco(deco);
            }

            action_support_invalidateDecoIfNeeded(deco);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_text);
        }
    }


    public class Action_DecoSetAttrText extends Action_DecoBase {
        protected VMAttrText mBeforeAttrText;
        protected VMAttrText mAfterAttrText;

        /**
         * Attributed texts are copied, so later edits to the caller's objects do not change what
         * do and undo apply.
         */
        public Action_DecoSetAttrText(UUID decoID, CMTime cursorTime, VMAttrText beforeText, VMAttrText afterText)
        {
            super(decoID, cursorTime);
            mBeforeAttrText = beforeText.copy();
            mAfterAttrText = afterText.copy();
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setAttrText(mDecoID, mAfterAttrText);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setAttrText(mDecoID, mBeforeAttrText);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_attr_text);
        }
    }


    public class Action_DecoSetTextColor extends Action_DecoBase {
        private int mSelector;
        private ColorInfo mBeforeColor;
        private ColorInfo mAfterColor;

        /**
         * The same selector is used for do and undo. Only the color differs.
         */
        public Action_DecoSetTextColor(UUID decoID, CMTime cursorTime, int selector, ColorInfo beforeColor, ColorInfo afterColor)
        {
            super(decoID, cursorTime);
            mSelector = selector;
            mBeforeColor = beforeColor.copy();
            mAfterColor = afterColor.copy();
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setTextColor(mDecoID, mSelector, mAfterColor);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setTextColor(mDecoID, mSelector, mBeforeColor);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_text_color);
        }
    }


    public class Action_DecoSetFont extends Action_DecoBase {
        private int mSelector;
        private String mBeforeFont;
        private String mAfterFont;

        /**
         * Font names are Strings, which are immutable, so no copy is needed. The selector is
         * passed unchanged in both directions.
         */
        public Action_DecoSetFont(UUID decoID, CMTime cursorTime, int selector, String beforeFont, String afterFont)
        {
            super(decoID, cursorTime);
            mSelector = selector;
            mBeforeFont = beforeFont;
            mAfterFont = afterFont;
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setFont(mDecoID, mSelector, mAfterFont);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setFont(mDecoID, mSelector, mBeforeFont);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_font);
        }
    }


    public class Action_DecoSetMosaicRadius extends Action_DecoBase {
        protected float mBeforeRadius;
        protected float mAfterRadius;

        /**
         * mBeforeRadius is filled only by doAction, from the deco's radius at that moment, so
         * undoAction is meaningful only after doAction has run. Until then it holds the float
         * default of 0.
         */
        public Action_DecoSetMosaicRadius(UUID decoID, CMTime cursorTime, float afterRadius)
        {
            super(decoID, cursorTime);
            mAfterRadius = afterRadius;
        }

        public void doAction()
        {
            super.doAction();
            FxMosaicData deco = (FxMosaicData)getDecoData();
            if (deco == null)
                return;
            // Read before the set below, so undo restores the radius the deco had just before this
            // action, not the one it had when the action was built.
            mBeforeRadius = deco.getMosaicRadius();
            deco.setMosaicRadius(mAfterRadius);

            action_support_updateDecoUI(deco);
        }

        public void undoAction()
        {
            super.undoAction();
            FxMosaicData deco = (FxMosaicData)getDecoData();
            if (deco == null)
                return;
            deco.setMosaicRadius(mBeforeRadius);

            action_support_updateDecoUI(deco);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_mosaic_settings);
        }
    }

    public class Action_DecoSetMosaicSettings extends Action_DecoBase {
        protected int mBeforeType;
        protected int mBeforeShape;
        protected int mAfterType;
        protected int mAfterShape;

        /**
         * Only the target type and shape are passed in. The previous ones are read in doAction, so
         * undoAction must follow a doAction.
         */
        public Action_DecoSetMosaicSettings(UUID decoID, CMTime cursorTime, int afterType, int afterShape)
        {
            super(decoID, cursorTime);

            mAfterType = afterType;
            mAfterShape = afterShape;
        }

        public void doAction()
        {
            super.doAction();

            // A missing deco or project leaves the action a no-op. The before fields then stay
            // unset.
            FxMosaicData deco = (FxMosaicData)getDecoData();
            if(deco == null)
                return;

            // Both values are captured before either setter runs. Swapping this with the setters
            // would make undo restore the new values.
            mBeforeType = deco.getMosaicType();
            mBeforeShape = deco.getMosaicShape();

            deco.setMosaicType(mAfterType);
            deco.setMosaicShape(mAfterShape);

            action_support_updateDecoUI(deco);
        }

        public void undoAction()
        {
            super.undoAction();

            FxMosaicData deco = (FxMosaicData)getDecoData();
            if(deco == null)
                return;

            deco.setMosaicType(mBeforeType);
            deco.setMosaicShape(mBeforeShape);

            action_support_updateDecoUI(deco);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_mosaic_settings);
        }
    }

    /**
     * Replaces a deco's content with a whole dictionary in each direction.
     */
    public class Action_DecoUpdateContent extends Action_DecoBase {
        private NSDictionary mBeforeInfo;
        private NSDictionary mAfterInfo;

        /**
         * The dictionaries are kept as passed, not copied. Later changes the caller makes to them
         * show up when the action is done or undone.
         */
        public Action_DecoUpdateContent(UUID decoID, CMTime cursorTime, NSDictionary beforeInfo, NSDictionary afterInfo)
        {
            super(decoID, cursorTime);

            mBeforeInfo = beforeInfo;
            mAfterInfo = afterInfo;
        }

        public void doAction()
        {
            super.doAction();
            action_deco_updateContent(mDecoID, mAfterInfo);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_updateContent(mDecoID, mBeforeInfo);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_content_update);
        }
    }

}
