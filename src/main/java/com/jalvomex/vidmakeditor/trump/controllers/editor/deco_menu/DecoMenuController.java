/*
 * Shows the command menu for the deco being edited. onViewBound turns the deco's type into a bit
 * mask of CMD_* commands and shows one button per set bit. A button press either hands the command
 * to the Delegate with before and after values, or pushes a submenu onto the same router. Submenus
 * send their live ("changing") and final ("changed"/"set") edits back through this class. This
 * class records the value before an edit, so the delegate gets a before and after pair for each
 * commit. mSubMenuController stays set from push to pop, and time and state updates are passed on
 * to it; every delegate call goes through delegate(), which enableCallbacks and onDestroy can turn
 * off.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.mosaic_submenu.DecoMosaicSubmenuController;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.ItemSelectionProvider;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.RadioSelector;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.text.TextDeco;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.HashMap;
import java.util.Map;

/**
 * The menu of the deco being edited: the commands that fit the deco's type, each reported to the
 * Delegate (the editor makes the change and its undo action), and the submenus that edit one
 * property, pushed over this menu on its router.
 */
public class DecoMenuController extends TimedControllerBase {

    /**
     * Every method receives this menu and the deco. The pairs of before and after values hold
     * everything needed to undo a commit, while the changing* methods carry live previews during a
     * drag.
     */
    public interface Delegate {
        void DecoCmd_finish(DecoMenuController menu);
        void DecoCmd_deleteDeco(DecoMenuController menu, DecoData decoData);
        void DecoCmd_split(DecoMenuController menu, DecoData decoData);
        void DecoCmd_duplicate(DecoMenuController menu, DecoData decoData);
        /**
         * The menu passes the switch's current value as before and its inverse as after.
         */
        void DecoCmd_changeActionFrameSwitch(DecoMenuController menu, DecoData decoData, boolean before, boolean after);
        /** before is null when no key frame stood at frameTime. */
        void DecoCmd_setActionFrame(DecoMenuController menu, DecoData decoData, CMTime frameTime, ActionFrame before, ActionFrame after);
        void DecoCmd_changingActionFrame(DecoMenuController menu, DecoData decoData, CMTime frameTime, ActionFrame actionFrame);
        /**
         * startTime is the menu's current time when the from-here or to-here button is pressed.
         */
        void DecoCmd_setTimeRange(DecoMenuController menu, DecoData decoData, CMTime startTime, CMTimeRange newRange);
        /**
         * isTransformation is true only for animation type 2, as set in showAnimationSubmenu.
         */
        void DecoCmd_setAnimationSettings(DecoMenuController menu, DecoData decoData, boolean inAnimation, int type, boolean isTransformation, boolean enabled);
        /** cmd: DecoOrderSubmenuController.CMD_* */
        void DecoCmd_setZOrder(DecoMenuController menu, DecoData decoData, int cmd);
        void DecoCmd_yflip(DecoMenuController menu, DecoData decoData, boolean before, boolean after);
        /**
         * Sent for each step of a colour drag; changedTintColor follows once with the colour
         * recorded at the start.
         */
        void DecoCmd_changingTintColor(DecoMenuController menu, DecoData decoData, ColorInfo color);
        void DecoCmd_changedTintColor(DecoMenuController menu, DecoData decoData, ColorInfo before, ColorInfo after);
        /**
         * selector is the colour submenu's part index: with a captioned name, 0 is the name and
         * otherwise the body.
         */
        void DecoCmd_changingTextColor(DecoMenuController menu, DecoData decoData, int selector, ColorInfo color);
        void DecoCmd_changedTextColor(DecoMenuController menu, DecoData decoData, int selector, ColorInfo before, ColorInfo after);
        void DecoCmd_changedFont(DecoMenuController menu, DecoData decoData, int selector, String oldFont, String newFont);
        void DecoCmd_setTemplate(DecoMenuController menu, DecoData decoData, NSDictionary newTemplateInfo);
        void DecoCmd_setFilterSettings(DecoMenuController menu, DecoData decoData, String filterName, String displayName);
        void DecoCmd_setAttrText(DecoMenuController menu, DecoData decoData, VMAttrText before, VMAttrText after);
        void DecoCmd_setMosaicRadius(DecoMenuController menu, DecoData decoData, float newRadius);
        void DecoCmd_setMosaicSettings(DecoMenuController menu, DecoData decoData, int newType, int newShape);
        void DecoCmd_usePaidFeature(DecoMenuController menu, DecoData decoData);
        void DecoCmd_showTextEditor(DecoMenuController menu, DecoData decoData);
        void DecoCmd_updateDeco(DecoMenuController menu, DecoData decoData);
    }

    // commands (bit field), in the order of the buttons (DecoMenuController_ViewBinding.MENU_ITEM_IDS)
    public static final int CMD_EDIT_TEXT = 1;
    /**
     * Each CMD_* value is one bit, and the bit position is the index into mMenuButtons: CMD_FONT =
     * 2 is button 1.
     */
    public static final int CMD_FONT = 1 << 1;
    public static final int CMD_TEXT_STYLE = 1 << 2;
    public static final int CMD_COLOR = 1 << 3;
    public static final int CMD_TEMPLATE = 1 << 4;
    public static final int CMD_FILTER = 1 << 5;
    public static final int CMD_ADJUST = 1 << 6;
    public static final int CMD_MOSAIC = 1 << 7;
    public static final int CMD_MOSAIC_RADIUS = 1 << 8;
    public static final int CMD_VOLUME = 1 << 9;
    public static final int CMD_OPACITY = 1 << 10;
    public static final int CMD_STRENGTH = 1 << 11;
    public static final int CMD_ANIMATION = 1 << 12;
    public static final int CMD_ORDER = 1 << 13;
    public static final int CMD_FLIP = 1 << 14;
    public static final int CMD_KEY_FRAMES = 1 << 15;
    public static final int CMD_FROM_NOW = 1 << 16;
    public static final int CMD_TO_NOW = 1 << 17;
    public static final int CMD_SPLIT = 1 << 18;
    public static final int CMD_DUPLICATE = 1 << 19;
    public static final int CMD_DELETE = 1 << 20;

    /**
     * Given to every deco type, including any type menuForDeco does not recognise.
     */
    private static final int MENU_COMMON = CMD_KEY_FRAMES | CMD_FROM_NOW | CMD_TO_NOW | CMD_SPLIT | CMD_DUPLICATE | CMD_DELETE;
    /**
     * Overlays add opacity, animation and stacking order to the common commands.
     */
    private static final int MENU_OVERLAY = CMD_OPACITY | CMD_ANIMATION | CMD_ORDER | MENU_COMMON;
    /**
     * Sound decos get volume instead of opacity and have no order command.
     */
    private static final int MENU_FOR_SOUND = CMD_VOLUME | CMD_ANIMATION | MENU_COMMON;
    private static final int MENU_FOR_STICKER = CMD_COLOR | CMD_FLIP | MENU_OVERLAY;
    private static final int MENU_FOR_TEMPLATE = CMD_TEMPLATE | CMD_COLOR | CMD_FLIP | MENU_OVERLAY;
    private static final int MENU_FOR_LABEL = CMD_EDIT_TEXT | CMD_FONT | CMD_COLOR | CMD_FLIP | MENU_OVERLAY;
    private static final int MENU_FOR_TEXT = CMD_EDIT_TEXT | CMD_FONT | CMD_TEXT_STYLE | MENU_OVERLAY;
    private static final int MENU_FOR_CAPTION = CMD_EDIT_TEXT | CMD_FONT | CMD_COLOR | MENU_OVERLAY;
    private static final int MENU_FOR_PIP = CMD_FLIP | MENU_OVERLAY;
    /**
     * Strength is edited with the opacity range (see onBtnMenuItem).
     */
    private static final int MENU_FOR_FILTER = CMD_FILTER | CMD_STRENGTH | CMD_ANIMATION | MENU_COMMON;
    private static final int MENU_FOR_ADJUST = CMD_ADJUST | CMD_ANIMATION | MENU_COMMON;
    private static final int MENU_FOR_MOSAIC = CMD_MOSAIC | CMD_MOSAIC_RADIUS | MENU_COMMON;

    /** The key-frame values are edited ×100 on the rulers (percent). */
    private static final float PERCENT = 100f;

    /**
     * Its height is set to mTopSpace in onViewBound, which pushes the buttons below the area above
     * the menu.
     */
    @BindView(R.id.view_top_space) protected View mViewTopSpace;
    @BindView(R.id.btn_done) protected Button mBtnDone;
    @BindView(R.id.container_font_selector) protected ViewGroup mContainerFontSelector;
    @BindView(R.id.container_font_list) protected ViewGroup mContainerFontList;
    @BindView(R.id.list_fonts) protected LinearLayout mFontList;
    /** The command buttons, one per CMD_* bit in bit order. */
    protected DRImageTextButton2[] mMenuButtons;

    /**
     * Only the first constructor sets these fields; the Bundle constructor leaves them at the
     * defaults shown here.
     */
    private int mTopSpace = 0;
    private DecoData mDecoData = null;
    /**
     * Read only by menuForDeco, which hides the matching buttons.
     */
    private boolean mCanDelete = true;
    private boolean mCanCopy = true;
    private ComplexPlayerController mPlayer = null;
    private Delegate mDelegate = null;
    /**
     * Read by delegate(); false makes every delegate call in this class a no-op.
     */
    private boolean mCallbacksEnabled = true;

    /**
     * The pushed submenu. It is non-null between showSubmenu and closeSubmenu, and updateToTime
     * and updateState pass their calls on to it.
     */
    private TimedControllerBase mSubMenuController = null;
    /**
     * Exists only while the font list is open for a caption with selector items; otherwise null,
     * and selectorIndex then gives -1.
     */
    private RadioSelector mFontSelector = null;
    /** Colour of each selector index when its current change began, until the change is committed. */
    private final Map<Integer, ColorInfo> mColorsBefore = new HashMap<>();
    /**
     * Set by keepActionFrameBefore when a value drag starts, then taken and cleared by
     * changedActionFrame.
     */
    private ActionFrame mActionFrameBefore = null;
    /**
     * The mosaic radius at the start of a drag, put back before the commit is sent.
     */
    private float mMosaicRadiusBefore = 0;

    /**
     * @param topSpace  the space above the menu (deco layer, clip timeline and time panel), in px
     * @param canDelete shows the delete button
     * @param canCopy   shows the split and duplicate buttons
     */
    public DecoMenuController(int topSpace, DecoData decoData, boolean canDelete, boolean canCopy,
                              ComplexPlayerController player, Delegate delegate) {
        // Keeps the arguments until the view is bound; nothing is drawn here.
        mTopSpace = topSpace;
        mDecoData = decoData;
        mCanDelete = canDelete;
        mCanCopy = canCopy;
        mPlayer = player;
        mDelegate = delegate;
    }

    public DecoMenuController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_deco_menu;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // Replaces the layout params so the spacer is exactly topSpace px tall at full width.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));

        // Example: a sticker gets COLOR|FLIP|OPACITY|ANIMATION|ORDER|common. Button 3 (bit 8,
        // CMD_COLOR) is shown and button 0 (CMD_EDIT_TEXT) is hidden.
        int menu = menuForDeco(mDecoData);
        for (int i = 0; i < mMenuButtons.length; i++) {
            // The tag is the command value that onBtnMenuItem reads back; it is an autoboxed
            // Integer, so the (int) cast there works.
            mMenuButtons[i].setTag(1 << i);
            mMenuButtons[i].setVisibility((menu & (1 << i)) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        // Refreshes the buttons from the deco and time each time the view attaches; closeSubmenu
        // calls update too.
        update();
    }

    @Override
    protected void onDestroyView(View view) {
        // The submenu and the font selector belong to the destroyed view. Dropping them, and the
        // selector's delegate, stops any callback into the dead view.
        mSubMenuController = null;
        if (mFontSelector != null) mFontSelector.setDelegate(null);
        mFontSelector = null;

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        // After this, delegate() returns null and no more commands reach the editor.
        mDecoData = null;
        mPlayer = null;
        mDelegate = null;

        super.onDestroy();
    }

    /** Closes the font list first; otherwise asks the editor to leave deco editing. */
    @Override
    public boolean handleBack() {
        // A true from the base class takes priority over this menu's own back handling.
        if (super.handleBack()) return true;

        if (mContainerFontList != null && mContainerFontList.getVisibility() == View.VISIBLE) {
            showFontList(false);
            return true;
        }

        if (delegate() != null) delegate().DecoCmd_finish(this);
        // Always consumes back, so the router never pops this menu on its own; the editor decides
        // through DecoCmd_finish.
        return true;
    }

    //----------------------------------------------------------------------------------------------
    // Public
    //----------------------------------------------------------------------------------------------
    public DecoData getDecoData() {
        return mDecoData;
    }

    /** false: no more delegate calls (the editor turns them off while it pops this menu). */
    public void enableCallbacks(boolean enable) {
        mCallbacksEnabled = enable;
    }

    /** Shows the deco's key-frame switch as it is now (after undo/redo). */
    public void action_applyActionFrameEnabled() {
        if (isViewDestroyed()) return;

        // Focus shows whether key frames are on for this deco.
        button(CMD_KEY_FRAMES).setFocus(mDecoData.getMultiActionFrame());
    }

    @Override
    public void updateToTime(CMTime time) {
        // The buttons are null once the view is destroyed, so time updates stop here.
        if (isViewDestroyed()) return;
        super.updateToTime(time);

        updateRangedButtons(time);

        if (mSubMenuController != null)
            mSubMenuController.updateToTime(time);
    }

    @Override
    public void updateState() {
        if (isViewDestroyed()) return;
        super.updateState();

        action_applyActionFrameEnabled();
        // Only overlays have a flip state; other types keep the flip button hidden.
        if (mDecoData instanceof OverlayDecoData)
            button(CMD_FLIP).setFocus(((OverlayDecoData) mDecoData).isYFlip());
        // The font highlight is refreshed only while the list is open, because it is rebuilt on
        // each open anyway.
        if (mContainerFontList.getVisibility() == View.VISIBLE)
            updateFontList();

        if (mSubMenuController != null)
            mSubMenuController.updateState();
    }

    //----------------------------------------------------------------------------------------------
    // Buttons
    //----------------------------------------------------------------------------------------------
    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        // Ignores the tap while interaction is disabled.
        if (!isInteractionEnabled()) return;

        if (delegate() != null) delegate().DecoCmd_finish(this);
    }

    protected void onBtnMenuItem(DRImageTextButton2 btn) {
        if (!isInteractionEnabled()) return;

        // Exactly one CMD_* bit, from the tag set in onViewBound.
        int cmd = (int) btn.getTag();
        // Any other command closes the font list; the font command toggles it.
        if (cmd != CMD_FONT) showFontList(false);
        Delegate d = delegate();
        switch (cmd) {
            case CMD_EDIT_TEXT:
                if (d != null) d.DecoCmd_showTextEditor(this, mDecoData);
                break;
            case CMD_FONT:
                showFontList(mContainerFontList.getVisibility() != View.VISIBLE);
                break;
            case CMD_TEXT_STYLE:
                showTextStyleSubmenu();
                break;
            case CMD_COLOR:
                showColorSubmenu();
                break;
            case CMD_TEMPLATE:
                showTemplateSubmenu();
                break;
            case CMD_FILTER:
                showFilterSubmenu();
                break;
            case CMD_ADJUST:
                showAdjustSubmenu();
                break;
            case CMD_MOSAIC:
                showMosaicSubmenu();
                break;
            case CMD_MOSAIC_RADIUS:
                showMosaicRadiusSubmenu();
                break;
            case CMD_VOLUME:
                // Volume, opacity and strength use one value submenu, differing in mode, title and
                // range.
                showActionFrameValueSubmenu(R.string.decomenu_volume, DecoActionFrameValueController.MODE_SOUND_VOLUME,
                        DecoUXDef.DECO_MIN_SOUND_VOLUME, DecoUXDef.DECO_MAX_SOUND_VOLUME, DecoUXDef.DECO_DEFAULT_SOUND_VOLUME, DecoUXDef.DECO_STEP_SOUND_VOLUME);
                break;
            case CMD_OPACITY:
                showActionFrameValueSubmenu(R.string.decomenu_opacity, DecoActionFrameValueController.MODE_OVERLAY_ALPHA,
                        DecoUXDef.DECO_MIN_OPACITY, DecoUXDef.DECO_MAX_OPACITY, DecoUXDef.DECO_DEFAULT_OPACITY, DecoUXDef.DECO_STEP_OPACITY);
                break;
            case CMD_STRENGTH:
                showActionFrameValueSubmenu(R.string.decomenu_strength, DecoActionFrameValueController.MODE_FILTER_APPLY,
                        DecoUXDef.DECO_MIN_OPACITY, DecoUXDef.DECO_MAX_OPACITY, DecoUXDef.DECO_DEFAULT_OPACITY, DecoUXDef.DECO_STEP_OPACITY);
                break;
            case CMD_ANIMATION:
                showAnimationSubmenu();
                break;
            case CMD_ORDER:
                showOrderSubmenu();
                break;
            case CMD_FLIP: {
                // Only overlay types show the flip button (see the MENU_FOR_* masks), so the cast
                // holds for a visible button.
                boolean flip = ((OverlayDecoData) mDecoData).isYFlip();
                if (d != null) d.DecoCmd_yflip(this, mDecoData, flip, !flip);
            } break;
            case CMD_KEY_FRAMES: {
                boolean enabled = mDecoData.getMultiActionFrame();
                if (d != null) d.DecoCmd_changeActionFrameSwitch(this, mDecoData, enabled, !enabled);
            } break;
            case CMD_FROM_NOW:
                // Keeps the end and moves the start to now: a deco spanning 2 s–10 s with the
                // play-head at 5 s becomes 5 s–10 s.
                if (d != null) d.DecoCmd_setTimeRange(this, mDecoData, mCurrentTime, CMTimeRange.MakeFromTo(mCurrentTime, mDecoData.getTimeRange().getEnd()));
                break;
            case CMD_TO_NOW:
                // Keeps the start and moves the end to now: 2 s–10 s at 5 s becomes 2 s–5 s.
                if (d != null) d.DecoCmd_setTimeRange(this, mDecoData, mCurrentTime, CMTimeRange.MakeFromTo(mDecoData.getTimeRange().start, mCurrentTime));
                break;
            case CMD_SPLIT:
                if (d != null) d.DecoCmd_split(this, mDecoData);
                break;
            case CMD_DUPLICATE:
                if (d != null) d.DecoCmd_duplicate(this, mDecoData);
                break;
            case CMD_DELETE:
                if (d != null) d.DecoCmd_deleteDeco(this, mDecoData);
                break;
        }
    }

    /** Which commands the deco's type offers; delete, split and duplicate only where allowed. */
    private int menuForDeco(DecoData deco) {
        // Matches the deco's type string; any type not listed gets only MENU_COMMON.
        int menu;
        switch (deco.type()) {
            case "sound_bgm": case "sound_fx": case "sound_record": menu = MENU_FOR_SOUND; break;
            case "sticker": menu = MENU_FOR_STICKER; break;
            case "template": menu = MENU_FOR_TEMPLATE; break;
            case "label": menu = MENU_FOR_LABEL; break;
            case "text": menu = MENU_FOR_TEXT; break;
            case "caption": menu = MENU_FOR_CAPTION; break;
            case "pip_image": case "pip_gif": case "pip_video": menu = MENU_FOR_PIP; break;
            case "filter_fx": menu = MENU_FOR_FILTER; break;
            case "filter_adjust": menu = MENU_FOR_ADJUST; break;
            case "fx_mosaic": menu = MENU_FOR_MOSAIC; break;
            default: menu = MENU_COMMON;
        }
        // Clears bits after the type is chosen: a sticker built with canCopy false loses bits 18
        // and 19, and the split and duplicate buttons stay hidden.
        if (!mCanDelete) menu &= ~CMD_DELETE;
        if (!mCanCopy) menu &= ~(CMD_SPLIT | CMD_DUPLICATE);
        return menu;
    }

    private DRImageTextButton2 button(int cmd) {
        // numberOfTrailingZeros turns a single bit into its button index: CMD_FLIP = 1 << 14 gives
        // button 14.
        return mMenuButtons[Integer.numberOfTrailingZeros(cmd)];
    }

    /**
     * Split needs the play-head inside the deco with at least the minimum deco duration on both
     * sides; "from here" / "to here" need it on the side that stays.
     */
    private void updateRangedButtons(CMTime time) {
        // Example: for a deco at 2 s–10 s with a minimum of 1 s, startFits needs time ≥ 3 s and
        // endFits needs time ≤ 9 s. At 2.5 s only from-here is enabled, and at 5 s all three are.
        CMTimeRange range = mDecoData.getTimeRange();
        CMTime min = VimoModuleConfig.DECO_MIN_DURATION_CMTIME;
        boolean startFits = CMTime.Compare(time, CMTime.Add(range.start, min)) >= 0;
        boolean endFits = CMTime.Compare(time, CMTime.Sub(range.getEnd(), min)) <= 0;
        button(CMD_FROM_NOW).setEnabled(CMTime.Compare(time, range.start) >= 0 && endFits);
        button(CMD_TO_NOW).setEnabled(startFits && CMTime.Compare(time, range.getEnd()) <= 0);
        button(CMD_SPLIT).setEnabled(startFits && endFits);
    }

    //----------------------------------------------------------------------------------------------
    // Font list
    //----------------------------------------------------------------------------------------------
    private void showFontList(boolean show) {
        // The view may not be bound yet (onBtnMenuItem and handleBack both call this).
        if (mContainerFontList == null) return;

        mContainerFontList.setVisibility(show ? View.VISIBLE : View.GONE);
        // The selector area is emptied on every call, so a closed list keeps no stale selector
        // view.
        mContainerFontSelector.removeAllViews();
        if (!show) return;

        // a caption with a name field: its name (0) and body (1) have a font each
        String[] items = mDecoData instanceof CaptionDecoData2 ? ((CaptionDecoData2) mDecoData).getSelectorItemList() : null;
        // Starts at part 0. A deco that is not a caption, or a caption with no items, gets no
        // selector.
        mFontSelector = items != null ? new RadioSelector(getActivity(), items, 0) : null;
        if (mFontSelector != null) {
            // Switching between name and body repaints the highlight for that part's font.
            mFontSelector.setDelegate((provider, index) -> updateFontList());
            mContainerFontSelector.addView(mFontSelector.getView());
        }

        // Rebuilt from FontManager on each open. Each item's tag is its font name, which is used
        // both to pick the font and to find the highlighted item.
        mFontList.removeAllViews();
        for (String fontName : FontManager.shared().getFontNameList()) {
            TextView item = new TextView(getActivity());
            item.setText(fontName);
            item.setTag(fontName);
            item.setTypeface(FontManager.shared().getTypeface(fontName));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setGravity(Gravity.CENTER);
            // These padding values are raw px, not dp.
            item.setPadding(24, 0, 24, 0);
            item.setOnClickListener(v -> onSelectFont((String) v.getTag()));
            mFontList.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateFontList();
    }

    private void updateFontList() {
        // With no selector the index is -1, which currentFont treats as the body or the only text.
        String current = currentFont(selectorIndex(mFontSelector));
        for (int i = 0; i < mFontList.getChildCount(); i++) {
            TextView item = (TextView) mFontList.getChildAt(i);
            // Teal for the deco's current font, white for all others (ARGB).
            item.setTextColor(item.getTag().equals(current) ? 0xFF26C0BB : 0xFFFFFFFF);
        }
    }

    private void onSelectFont(String fontName) {
        if (!isInteractionEnabled()) return;

        int selector = selectorIndex(mFontSelector);
        String oldFont = currentFont(selector);
        // Picking the font already in use sends nothing, so no empty undo step is created.
        if (fontName.equals(oldFont)) return;

        // The old and new names go to the editor so the change can be undone.
        if (delegate() != null) delegate().DecoCmd_changedFont(this, mDecoData, selector, oldFont, fontName);
        // Repaints against the deco's font as it is after the delegate call.
        updateFontList();
    }

    private String currentFont(int selector) {
        if (mDecoData instanceof CaptionDecoData2) {
            CaptionDecoData2 caption = (CaptionDecoData2) mDecoData;
            // Part 0 means the name only when the caption supports a name; index 1, or -1 with no
            // selector, means the body.
            return caption.supportsName() && selector == 0 ? caption.getNameFontName() : caption.getTextFontName();
        }
        if (mDecoData instanceof LabelActorData)
            return ((LabelActorData) mDecoData).getTextFontName();
        if (mDecoData instanceof TextDecoData)
            return ((TextDecoData) mDecoData).mAttrText.getDefaultAttribute().mFontName;
        // Other deco types have no font; this gives null.
        return null;
    }

    private static int selectorIndex(ItemSelectionProvider selector) {
        // -1 is the index used when there is no selector.
        return selector != null ? selector.getCurrentItemIndex() : -1;
    }

    //----------------------------------------------------------------------------------------------
    // Submenus
    //----------------------------------------------------------------------------------------------
    private void showSubmenu(TimedControllerBase ctrl) {
        // Recorded first, so time and state updates reach the submenu and closeSubmenu knows one
        // is open.
        mSubMenuController = ctrl;
        // The submenu starts at this menu's time, not at its own default.
        ctrl.setCurrentTime(mCurrentTime);

        // Pushed onto the same router, so the submenu covers this menu until closeSubmenu pops it.
        getRouter().pushController(RouterTransaction.with(ctrl)
                .pushChangeHandler(new FadeChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
    }

    private void closeSubmenu() {
        // With no submenu open this does nothing, so a repeated finish cannot pop this menu
        // itself.
        if (mSubMenuController == null) return;
        mSubMenuController = null;

        getRouter().popCurrentController();
        // Refreshes buttons that a submenu edit may have changed, such as flip or key-frame focus.
        update();
    }

    /** A paid deco that is not bought: its edits end with the store notice. */
    private void finishLockedSubmenu() {
        // Closes first, so the store notice appears over this menu rather than over the submenu.
        closeSubmenu();
        if (!mDecoData.isAvailable() && delegate() != null)
            delegate().DecoCmd_usePaidFeature(this, mDecoData);
    }

    private void showColorSubmenu() {
        // a caption colours its text (name and body apart when it has a name); the others take a tint
        final boolean textColor = mDecoData instanceof CaptionDecoData2;
        String[] items = textColor ? ((CaptionDecoData2) mDecoData).getSelectorItemList() : null;
        // Null unless the deco is a caption with selector items; the colour submenu then edits
        // part 0.
        final RadioSelector selector = items != null ? new RadioSelector(getActivity(), items, 0) : null;
        // Clears start colours left over from a drag that was never committed.
        mColorsBefore.clear();

        DecoColorSubmenuController ctrl = new DecoColorSubmenuController(selector, new DecoColorSubmenuController.Delegate() {
            @Override
            public void ColorSubmenu_changingColor(DecoColorSubmenuController c, int i, ColorInfo color) {
                // Only the first changing call for a part records its colour, so before is the
                // colour at the start of the whole drag.
                if (!mColorsBefore.containsKey(i)) mColorsBefore.put(i, currentColor(i));
                Delegate d = delegate();
                if (d == null) return;
                if (textColor) d.DecoCmd_changingTextColor(DecoMenuController.this, mDecoData, i, color);
                else d.DecoCmd_changingTintColor(DecoMenuController.this, mDecoData, color);
            }

            @Override
            public void ColorSubmenu_changedColor(DecoColorSubmenuController c, int i, ColorInfo color) {
                // Removing the entry lets the next drag record its own start. A commit with no
                // preceding drag uses the deco's current colour as before.
                ColorInfo before = mColorsBefore.containsKey(i) ? mColorsBefore.remove(i) : currentColor(i);
                Delegate d = delegate();
                if (d == null) return;
                if (textColor) d.DecoCmd_changedTextColor(DecoMenuController.this, mDecoData, i, before, color);
                else d.DecoCmd_changedTintColor(DecoMenuController.this, mDecoData, before, color);
            }

            @Override
            public ColorInfo ColorSubmenu_getColor(DecoColorSubmenuController c, int i) {
                return currentColor(i);
            }

            @Override
            public ColorInfo ColorSubmenu_getDefaultColor(DecoColorSubmenuController c, int i) {
                // Labels reset to their own default colour; every other deco resets to NONE.
                return mDecoData instanceof LabelActorData ? LabelActorData.LabelActor_DefaultColor.copy() : ColorInfo.Companion.NONE();
            }

            @Override
            public void ColorSubmenu_onFinish(DecoColorSubmenuController c) {
                closeSubmenu();
            }
        });
        showSubmenu(ctrl);
        // The part selector is added to the submenu after it is pushed.
        if (selector != null) ctrl.setAddOnView(selector.getView());
    }

    /**
     * Returns color.copy() rather than the deco's own object, and NONE when the deco type has no
     * colour or its colour is null.
     */
    private ColorInfo currentColor(int selector) {
        ColorInfo color = null;
        if (mDecoData instanceof CaptionDecoData2) {
            CaptionDecoData2 caption = (CaptionDecoData2) mDecoData;
            color = caption.supportsName() && selector == 0 ? caption.getNameColor() : caption.getTextColor();
        } else if (mDecoData instanceof LabelActorData) {
            color = ((LabelActorData) mDecoData).getTextColor();
        } else if (mDecoData instanceof OverlayDecoData) {
            color = ((OverlayDecoData) mDecoData).getTintColor2();
        }
        return color != null ? color.copy() : ColorInfo.Companion.NONE();
    }

    private void showTextStyleSubmenu() {
        // Only the text menu contains CMD_TEXT_STYLE, so this is reached only for text decos.
        final TextDecoData textData = (TextDecoData) mDecoData;
        // Without a player the style submenu gets no live text deco (null).
        TextDeco textDeco = mPlayer != null ? (TextDeco) mPlayer.findOverlayDeco(mDecoData) : null;
        // its tools need more than the room under the timeline: it covers the control area, as its
        // colour picker does, and the preview above stays in sight
        showSubmenu(new DecoTextStyleSubmenuController(0, mDecoData, textDeco, (c, changed, fromAttr) -> {
            // fromAttr is the text before editing, and after is copied from the deco at finish, so
            // the delegate gets both for undo.
            if (changed && delegate() != null)
                delegate().DecoCmd_setAttrText(DecoMenuController.this, mDecoData, fromAttr, textData.mAttrText.copy());
            finishLockedSubmenu();
        }));
    }

    private void showTemplateSubmenu() {
        // Each template pick goes straight to the delegate; finishing only closes, without the
        // paid check.
        showSubmenu(new DecoTemplateSubmenuController(mTopSpace, mDecoData, new DecoTemplateSubmenuController.Delegate() {
            @Override
            public void onChange(DecoTemplateSubmenuController c, DecoData oldData, NSDictionary newItem) {
                if (delegate() != null) delegate().DecoCmd_setTemplate(DecoMenuController.this, mDecoData, newItem);
            }

            @Override
            public void onFinish(DecoTemplateSubmenuController c) {
                closeSubmenu();
            }
        }));
    }

    private void showFilterSubmenu() {
        // Only the filter menu contains CMD_FILTER, so the cast holds; finishing runs the paid
        // check.
        showSubmenu(new DecoFilterSubmenuController(mTopSpace, (FxFilterData) mDecoData, new DecoFilterSubmenuController.Delegate() {
            @Override
            public void changeFilter(DecoFilterSubmenuController c, String filterName, String displayName) {
                if (delegate() != null) delegate().DecoCmd_setFilterSettings(DecoMenuController.this, mDecoData, filterName, displayName);
            }

            @Override
            public void onFinish(DecoFilterSubmenuController c) {
                finishLockedSubmenu();
            }
        }));
    }

    private void showAdjustSubmenu() {
        // Value edits use the shared key-frame trio: remember before, preview, then commit.
        showSubmenu(new DecoAdjustSubmenuController(mTopSpace, mDecoData, mPlayer, new DecoAdjustSubmenuController.Delegate() {
            @Override
            public void onFinish(DecoAdjustSubmenuController c, boolean applied) {
                finishLockedSubmenu();
            }

            @Override
            public void willChangeValue(DecoAdjustSubmenuController c) {
                keepActionFrameBefore();
            }

            @Override
            public void changingValue(DecoAdjustSubmenuController c, ActionFrame frame) {
                changingActionFrame(frame);
            }

            @Override
            public void changedValue(DecoAdjustSubmenuController c, ActionFrame frame) {
                changedActionFrame(frame);
            }
        }));
    }

    /**
     * Also used for volume, opacity and strength; min, max, def and step come from DecoUXDef.
     */
    private void showActionFrameValueSubmenu(int titleResID, int mode, float min, float max, float def, float step) {
        DecoActionFrameValueController ctrl = new DecoActionFrameValueController(mTopSpace, getResources().getString(titleResID),
                mDecoData, mPlayer, null, mode, new DecoActionFrameValueController.Delegate() {
            @Override
            public void onFinish(DecoActionFrameValueController c) {
                closeSubmenu();
            }

            @Override
            public void willChangeValue(DecoActionFrameValueController c) {
                keepActionFrameBefore();
            }

            @Override
            public void changingValue(DecoActionFrameValueController c, ActionFrame frame) {
                changingActionFrame(frame);
            }

            @Override
            public void changedValue(DecoActionFrameValueController c, ActionFrame frame) {
                changedActionFrame(frame);
            }
        });
        ctrl.setUXConfig("%.0f", min, max, def, step, PERCENT);
        showSubmenu(ctrl);
    }

    /** The key frame standing at the player's time before the change, or null when there is none. */
    private void keepActionFrameBefore() {
        // Stops playback so the player time, and so the key-frame time below, does not move during
        // the drag.
        EditorNotiHelper.stopPlayback();
        // genActionFrameProper gives the time the edit will be written at. The loop keeps a copy
        // of the key frame at exactly that time, or null when no key frame matches.
        CMTime time = mDecoData.genActionFrameProper(playerTime()).mTime;
        mActionFrameBefore = null;
        for (int i = 0; i < mDecoData.actionFrameCount(); i++) {
            if (CMTime.Compare(mDecoData.actionFrameAt(i).mTime, time) == 0)
                mActionFrameBefore = mDecoData.actionFrameAt(i).copy();
        }
    }

    private void changingActionFrame(ActionFrame frame) {
        // Preview only: the frame's own time is passed and nothing is kept for undo.
        if (delegate() != null) delegate().DecoCmd_changingActionFrame(this, mDecoData, frame.mTime, frame);
    }

    private void changedActionFrame(ActionFrame frame) {
        // Taken and cleared, so a commit without an earlier willChangeValue sends null as before,
        // as if no key frame stood there.
        ActionFrame before = mActionFrameBefore;
        mActionFrameBefore = null;
        if (delegate() != null) delegate().DecoCmd_setActionFrame(this, mDecoData, frame.mTime, before, frame);
    }

    private CMTime playerTime() {
        // Without a player the menu's own current time is used.
        return mPlayer != null ? mPlayer.getCurrentTime() : mCurrentTime;
    }

    private void showMosaicSubmenu() {
        // Only the mosaic menu contains CMD_MOSAIC, so the cast holds.
        final FxMosaicData mosaic = (FxMosaicData) mDecoData;
        showSubmenu(new DecoMosaicSubmenuController(mTopSpace, mosaic, new DecoMosaicSubmenuController.Delegate() {
            @Override
            public void onFinish(DecoMosaicSubmenuController c, boolean complete) {
                closeSubmenu();
            }

            @Override
            public void onChangeMosaicType(DecoMosaicSubmenuController c, int type) {
                // A type change sends the current shape and a shape change sends the current type,
                // so the delegate always receives both settings.
                if (delegate() != null) delegate().DecoCmd_setMosaicSettings(DecoMenuController.this, mDecoData, type, mosaic.getMosaicShape());
            }

            @Override
            public void onChangeMosaicShape(DecoMosaicSubmenuController c, int shape) {
                if (delegate() != null) delegate().DecoCmd_setMosaicSettings(DecoMenuController.this, mDecoData, mosaic.getMosaicType(), shape);
            }
        }));
    }

    /**
     * The radius is previewed live and put back before the delegate gets the new one, since the
     * editor's action takes the value before from the deco.
     */
    private void showMosaicRadiusSubmenu() {
        final FxMosaicData mosaic = (FxMosaicData) mDecoData;
        DecoSingleValueController ctrl = new DecoSingleValueController(mTopSpace, getResources().getString(R.string.decomenu_mosaic_radius), null,
                new DecoSingleValueController.Delegate() {
            @Override
            public float getCurrentValue(DecoSingleValueController c) {
                return mosaic.getMosaicRadius();
            }

            @Override
            public void willChangeValue(DecoSingleValueController c) {
                EditorNotiHelper.stopPlayback();
                // The value saved here is put back in changedValue; a commit with no earlier
                // willChangeValue restores the last saved value.
                mMosaicRadiusBefore = mosaic.getMosaicRadius();
            }

            @Override
            public void changingValue(DecoSingleValueController c, float value) {
                // Changed on the deco directly for the preview, and the editor is asked to redraw
                // it without recording an undo step.
                mosaic.setMosaicRadius(value);
                if (delegate() != null) delegate().DecoCmd_updateDeco(DecoMenuController.this, mDecoData);
            }

            @Override
            public void changedValue(DecoSingleValueController c, float value) {
                // Put back first, so the editor reads the original radius as before when it
                // applies value.
                mosaic.setMosaicRadius(mMosaicRadiusBefore);
                if (delegate() != null) delegate().DecoCmd_setMosaicRadius(DecoMenuController.this, mDecoData, value);
            }

            @Override
            public void onFinish(DecoSingleValueController c) {
                closeSubmenu();
            }
        });
        // Range, default and step come from FxMosaicData; the shown value is scaled by PERCENT.
        ctrl.setUXConfig("%.0f", FxMosaicData.RADIUS_MIN, FxMosaicData.RADIUS_MAX, FxMosaicData.RADIUS_DEF, FxMosaicData.RADIUS_UNIT, PERCENT);
        showSubmenu(ctrl);
    }

    private void showAnimationSubmenu() {
        // Each toggle goes straight to the delegate; finishing only closes.
        showSubmenu(new DecoAniSubmenuController(mTopSpace, mDecoData, new DecoAniSubmenuController.Delegate() {
            @Override
            public void onFinish(DecoAniSubmenuController c) {
                closeSubmenu();
            }

            @Override
            public void changeAnimation(DecoAniSubmenuController c, boolean start, int type, boolean oldState, boolean newState) {
                // type 2 is the zoom, a change of the deco's transform
                if (delegate() != null)
                    delegate().DecoCmd_setAnimationSettings(DecoMenuController.this, mDecoData, start, type, type == 2, newState);
            }
        }));
    }

    private void showOrderSubmenu() {
        showSubmenu(new DecoOrderSubmenuController(mTopSpace, mDecoData, new DecoOrderSubmenuController.Delegate() {
            @Override
            public void onFinish(DecoOrderSubmenuController c) {
                closeSubmenu();
            }

            @Override
            public void onChangeZOrder(DecoOrderSubmenuController c, int cmd) {
                // cmd is passed through unchanged from the order submenu.
                if (delegate() != null) delegate().DecoCmd_setZOrder(DecoMenuController.this, mDecoData, cmd);
            }
        }));
    }

    private Delegate delegate() {
        // Every delegate call in this class goes through here, so enableCallbacks(false) or
        // onDestroy silences them all.
        return mCallbacksEnabled ? mDelegate : null;
    }
}
