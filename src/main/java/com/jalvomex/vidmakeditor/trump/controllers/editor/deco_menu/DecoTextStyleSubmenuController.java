/*
 * Edits the per-character styling of a text decoration. A strip of word and character buttons sets
 * which characters are selected, and a tabbed menu applies text color, background color, outline,
 * shadow or font scale to them. Each edit writes into the decoration's attributed text and then
 * calls reflectDecoChange, which relays out and redraws the TextDeco and refreshes the lock state.
 * A copy of the attributes taken in the constructor is restored on cancel and is passed to the
 * delegate on both cancel and done. The data constructor must run before the view is bound,
 * because onViewBound builds the selection strip from that data.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.ColorPickerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu.TextStyleOutlineControl;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu.TextStyleShadowController;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.ColorHistoryManager;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.VMTextEngine.VMTextAttribute;
import com.syletia.vimomodule.VMTextEngine.VMTextHelper;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.text.TextDeco;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.util.DpConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DecoTextStyleSubmenuController extends TimedControllerBase {

    // Constants =======================================================================================================
    private static final float DEFAULT_FONT_SIZE_RATIO = 1.0f;
    /**
     * Width unit for the spacer at the end of the selection strip, converted once from 40 dp to
     * pixels when the class loads.
     */
    private static final int COMP_SIZE = DpConverter.dpToPx(40);

    // UI Variables ====================================================================================================
    @BindView(R.id.view_top_space)
    protected ViewGroup mViewTopSpace;

    @BindView(R.id.btn_text_cancel_all)
    protected ImageButton mBtnCancelAll;

    @BindView(R.id.container_text_selection)
    protected LinearLayout mLinearTextSelection;

    @BindView(R.id.btn_toggle_menu)
    protected ToggleButton mBtnToggleMenu;

    @BindView(R.id.view_disable)
    protected View mViewDisable;

    @BindView(R.id.btn_purchase_text_style)
    protected ImageButton mBtnPurchaseTextStyle;

    @BindView(R.id.btn_done)
    protected ImageButton mBtnDone;

    @BindView(R.id.btn_lock)
    protected View mBtnLock;

    @BindView(R.id.btn_text_size_ratio)
    protected DRImageTextButton2 mBtnTextSizeRatio;

    @BindView(R.id.btn_text_color)
    protected DRImageTextButton2 mBtnTextColor;

    @BindView(R.id.btn_text_bg_color)
    protected DRImageTextButton2 mBtnTextBgColor;

    @BindView(R.id.btn_text_outline)
    protected DRImageTextButton2 mBtnTextOutline;

    @BindView(R.id.btn_text_shadows)
    protected DRImageTextButton2 mBtnTextShadows;

    @BindView(R.id.container_color_picker)
    protected ViewGroup mContainerColorPicker;

    @BindView(R.id.view_color_list)
    protected UIColorItemListView mColorItemList;

    @BindView(R.id.view_outline_control)
    protected TextStyleOutlineControl mOutlineControl;

    @BindView(R.id.view_shadow_control)
    protected ViewGroup mContainerShadowMenu;

    @BindView(R.id.container_font_size_ratio)
    protected ViewGroup mContainerSizeRatio;

    @BindView(R.id.ruler_size_ratio)
    protected RulerView mRulerSizeRatio;

    @BindView(R.id.container_toggle_menu)
    protected ViewGroup mContainerToggleMenu;

    // Non UI Variables ================================================================================================
    private int mTopSpace = 0;
    /**
     * Set by the data constructor and cleared in onDestroy; the Bundle constructor leaves these
     * null.
     */
    private TextDecoData mDecoData = null;
    private TextDeco mTextDeco = null;
    private DecoTextStyleSubmenuController.Delegate mDelegate = null;

    /**
     * Main menu buttons whose tags hold their MENU_OPTIONS; filled in configureUI and walked by
     * updateMenu to set focus.
     */
    private List<DRImageTextButton2> mMenuBtns;
    /**
     * Sub-menu panels; updateMenu hides all of them and then shows the one for the current tab.
     */
    private List<View>mMenuContents;

    /**
     * MENU_TEXT_FONT is never set as a button tag; it falls to the default branches, where no
     * panel is shown and nothing is set.
     */
    private enum MENU_OPTIONS {
        MENU_TEXT_FONT,
        MENU_TEXT_COLOR,
        MENU_TEXT_BG_COLOR,
        MENU_TEXT_OUTLINE,
        MENU_TEXT_SHADOWS,
        MENU_TEXT_FONT_RATIO
    }

    private MENU_OPTIONS mCurrentMenu = MENU_OPTIONS.MENU_TEXT_COLOR;

    /**
     * Called when the user leaves the menu. isChanged is false on cancel and true on done or lock,
     * and fromAttr is always the copy taken in the constructor.
     */
    public interface Delegate {
        void onFinish(DecoTextStyleSubmenuController controller, boolean isChanged, VMAttrText fromAttr);
    }

    // Text Selection Variables
    private List<VMTextHelper.StringComp> mTextComps;
    /**
     * One word button per StringComp, in the same order, so index i here matches
     * mTextComps.get(i).
     */
    private List<DecoTextStyleSubmenuController.WordSelectButton> mWordSelectBtns;
    /**
     * Character buttons in creation order; updateTextSelection reads entry i as the button for
     * character i of the text.
     */
    private List<DecoTextStyleSubmenuController.CharButton> mCharSelectBtns;
    /**
     * One flag per character of the text, where true means selected. reconfigureTextSelection
     * rebuilds it with every flag false.
     */
    private boolean[] mSelectionTable;

    // Sub Controllers
    private TextStyleShadowController mShadowController;

    // Text Style Backup
    private VMAttrText mAttrText;
    /**
     * A separate copy made in the constructor, so edits to mAttrText do not reach it.
     */
    private VMAttrText mBeforeAttrText;

    // Life Cycle ======================================================================================================
    public DecoTextStyleSubmenuController(int topSpace, DecoData decoData, TextDeco textDeco, DecoTextStyleSubmenuController.Delegate delegate) {
        mTopSpace = topSpace;
        mDecoData = (TextDecoData) decoData;
        mTextDeco = textDeco;
        mDelegate = delegate;

        // mAttrText is the live object held by the data, so the setters below change the
        // decoration directly.
        mAttrText = mDecoData.mAttrText;
        mBeforeAttrText = new VMAttrText(mDecoData.mAttrText);

        mCurrentMenu = MENU_OPTIONS.MENU_TEXT_COLOR;
    }

    public DecoTextStyleSubmenuController(Bundle args) {
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        configureUI();

        // A text edit can change the character count, so the strip and the selection table are
        // rebuilt from scratch and the UI is refreshed; this clears any selection.
        mDecoData.setOnTextChangeListener(new TextDecoData.OnTextChangedListener() {
            @Override
            public void onTextChanged() {
                reconfigureTextSelection();
                update();
            }
        });

        // Gives the top spacer the height passed to the constructor.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        update();
    }

    @Override
    protected void onDestroyView(View view) {
        // The listener is removed before the views go, because its callback rebuilds views in the
        // selection strip.
        mDecoData.setOnTextChangeListener(null);
        mRulerSizeRatio.destroy();

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mTextDeco = null;
        mDecoData = null;

        mBeforeAttrText = null;
        mAttrText = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // The base class gets the back press first; otherwise back acts as cancel and is always
        // consumed.
        if (super.handleBack()) {
            return true;
        }

        onBtnCancel();
        return true;
    }

    // UI Events =======================================================================================================
    @OnClick(R.id.btn_cancel)
    protected void onBtnCancel() {
        if (!isInteractionEnabled()) return;

        // Puts the backup object itself back into the data, then relays out the decoration so it
        // shows the original styling.
        mDecoData.mAttrText = mBeforeAttrText;
        reflectDecoChange();

        if (mDelegate != null) mDelegate.onFinish(this, false, mBeforeAttrText);
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if (!isInteractionEnabled()) return;
        if (mDelegate != null) mDelegate.onFinish(this, true, mBeforeAttrText);
    }

    @OnClick(R.id.btn_lock)
    protected void onBtnLock() {
        // The lock button takes the same path as done, including the interaction check.
        onBtnDone();
    }

    @OnClick(R.id.btn_text_cancel_all)
    protected void onBtnCancelAllText() {
        if (!isInteractionEnabled()) return;
        // Clears every flag; with nothing selected, getSelectedAttribute falls back to the default
        // attribute.
        selectAll(false);
        updateTextSelection();
    }

    @OnClick({R.id.btn_text_size_ratio, R.id.btn_text_color, R.id.btn_text_bg_color, R.id.btn_text_outline, R.id.btn_text_shadows})
    protected void onBtnMenu(View view) {
        if (!isInteractionEnabled()) return;
        EditorNotiHelper.stopPlayback();
        // The tag set in configureUI tells which tab was tapped.
        onChangeMenu((MENU_OPTIONS) view.getTag());
    }

    @OnClick(R.id.btn_toggle_menu)
    protected void onBtnToggleMenu() {
        if (!isInteractionEnabled()) return;

        boolean isChecked = mBtnToggleMenu.isChecked();

        // The toggle turns the current tab's feature on or off for the whole text. The text color
        // tab has no toggle, because updateMenu hides it there, and falls to the default branch.
        switch (mCurrentMenu) {
            case MENU_TEXT_BG_COLOR:
                mAttrText.enableBGColor(isChecked);
                break;

            case MENU_TEXT_OUTLINE:
                mAttrText.enableOutline(isChecked);
                break;

            case MENU_TEXT_SHADOWS:
                mAttrText.enableShadow(isChecked);
                break;

            case MENU_TEXT_FONT_RATIO:
                mAttrText.enableFontRatio(isChecked);
                break;

            default:
                // Ignore
                break;
        }

        // The disable overlay covers the panel while the feature is off.
        mViewDisable.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        reflectDecoChange();
    }

    @OnClick(R.id.btn_add_color)
    protected void onBtnAddColor() {
        if (!isInteractionEnabled()) return;

        openExtendedColorPicker();
    }

    @OnClick(R.id.btn_reset_font_size)
    protected void onBtnResetFontSize() {
        if (!isInteractionEnabled()) return;

        // Applies scale 1.0 to the selection and moves the ruler to match, because the ruler works
        // in percent (1.0 shows as 100).
        applyFontRatio(DEFAULT_FONT_SIZE_RATIO);
        mRulerSizeRatio.setCurrentValue(DEFAULT_FONT_SIZE_RATIO * 100.0f);
    }

    // Update ==========================================================================================================
    @Override
    public void updateState() {
        if (isViewDestroyed()) return;
        super.updateState();

        // updateTextSelection already calls updateMenu, so the menu is refreshed twice on each
        // update.
        updateTextSelection();
        updateMenu();
        updateLockedUI();
    }

    public void updateLockedUI() {
        if (isViewDestroyed()) return;

        // The purchase button shows while this decoration's asset type is not available. Done is
        // swapped for the lock button when the data reports that it is not available.
        boolean isAssetAvailable = IAPProduct.shared().isAssetAvailableFromType(mDecoData.type());
        mBtnPurchaseTextStyle.setVisibility(isAssetAvailable ? View.GONE : View.VISIBLE);

        boolean isAvailable = mDecoData.isAvailable();
        mBtnLock.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
        mBtnDone.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
    }

    // Extended Color Picker ===========================================================================================
    private void openExtendedColorPicker() {
        ColorInfo defaultColor = getDefaultColor(mCurrentMenu);
        ColorInfo selectedColor = getSelectedColor(mCurrentMenu);
        // Passes a copy of the current color, so the picker works on its own object; the attribute
        // changes only when applyColor writes to it.
        ColorPickerController controller = new ColorPickerController(0, defaultColor, selectedColor.copy(), true, new ColorPickerController.ColorDelegate() {
            @Override
            public void onDone(ColorPickerController controller, ColorInfo colorInfo) {
                // Only onDone records the color in the history and refreshes the swatch list and
                // both sub-menus. Colors applied while dragging stay in place after a cancel too,
                // since onCancel only pops the picker.
                getRouter().popCurrentController();
                ColorHistoryManager.INSTANCE.addColorItem(colorInfo);
                mColorItemList.update();

                mOutlineControl.update();
                mShadowController.update();
            }

            @Override
            public void onCancel(ColorPickerController controller) {
                getRouter().popCurrentController();
            }

            @Override
            public void onColorChanging(ColorPickerController controller, ColorInfo colorInfo) {
                // Each live change goes to the selected characters under the current tab.
                applyColor(colorInfo);
            }

            @Override
            public void onColorChanged(ColorPickerController controller, ColorInfo colorInfo) {
                applyColor(colorInfo);
            }
        });

        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new VerticalChangeHandler(false))
                .popChangeHandler(new VerticalChangeHandler()));
    }

    // Text Styling ====================================================================================================
    private ColorInfo getDefaultColor(MENU_OPTIONS menuOption) {
        // The fallback color for each tab, used as the default swatch and handed to the picker.
        switch (menuOption) {
            case MENU_TEXT_COLOR:
                return ColorInfo.Companion.WHITE();

            case MENU_TEXT_BG_COLOR:
                return ColorInfo.Companion.TRANSPARENT();

            case MENU_TEXT_OUTLINE:
                return ColorInfo.Companion.BLACK();

            case MENU_TEXT_SHADOWS:
                return ColorInfo.Companion.BLACK();

            default:
                return ColorInfo.Companion.TRANSPARENT();
        }
    }

    private ColorInfo getSelectedColor(MENU_OPTIONS menuOption) {
        VMTextAttribute selectedAttr;

        // With nothing selected, the default attribute supplies the color; otherwise the first
        // selected character does. Example: with the selection {2, 5}, character 2 is read.
        if (isNoneSelected()) {
            // Get default attribute
            selectedAttr = mAttrText.getDefaultAttribute();
        } else {
            selectedAttr = mAttrText.getAttributeAt(getFirstSelectedIndex());
        }

        switch (menuOption) {
            case MENU_TEXT_COLOR:
                return selectedAttr.mTextColor.copy();

            case MENU_TEXT_BG_COLOR:
                return selectedAttr.mBGColor.copy();

            case MENU_TEXT_OUTLINE:
                return selectedAttr.mStrokeColor.copy();

            case MENU_TEXT_SHADOWS:
                return selectedAttr.mShadowColor.copy();

            default:
                return ColorInfo.Companion.TRANSPARENT();
        }
    }

    private void applyColor(ColorInfo color) {
        // This is null when nothing is selected; otherwise it is the list of selected indices,
        // passed unchanged to the setter.
        List<Integer> selectedIndices = collectSelectedIndices();

        // The current tab decides which color property receives the value, so a swatch tapped on
        // the outline tab sets the stroke color.
        switch (mCurrentMenu) {
            case MENU_TEXT_COLOR:
                mAttrText.setTextColor(selectedIndices, color);
                break;

            case MENU_TEXT_BG_COLOR:
                mAttrText.setBGColor(selectedIndices, color);
                break;

            case MENU_TEXT_OUTLINE:
                mAttrText.setStrokeColor(selectedIndices, color);
                break;

            case MENU_TEXT_SHADOWS:
                mAttrText.setShadowColor(selectedIndices, color);
                break;

            default:
                break;
        }

        reflectDecoChange();
    }

    private void applyOutline(float ratio) {
        // Control value is scaled by 0.5 into the stored stroke width
        mAttrText.setStrokeWidth(collectSelectedIndices(), ratio * 0.5f);

        reflectDecoChange();
    }

    private void applyShadowOffset(float offsetX, float offsetY) {
        // Control values are scaled by 1/3 into the stored shadow offset
        mAttrText.setShadowOffset(collectSelectedIndices(), offsetX * 0.33333334f, offsetY * 0.33333334f);

        reflectDecoChange();
    }

    private void applyShadowRadius(float radius) {
        // The radius is stored unscaled, so updateMenu passes it back as is.
        mAttrText.setShadowRadius(collectSelectedIndices(), radius);

        reflectDecoChange();
    }

    private void applyFontRatio(float fontRatio) {
        // fontRatio is a multiplier; a ruler reading of 150 arrives here as 1.5.
        mAttrText.setFontScaleAt(collectSelectedIndices(), fontRatio);

        reflectDecoChange();
    }

    private void reflectDecoChange() {
        // Relayout mode is set before invalidate and update so the decoration recomputes its text
        // layout rather than only redrawing. After that, the lock and done buttons are refreshed
        // from the data's current availability.
        mTextDeco.setDrawMode(TextDeco.DRAW_MODE_RELAYOUT);
        mTextDeco.invalidate();
        mTextDeco.update();
        updateLockedUI();
    }

    private void onChangeMenu(MENU_OPTIONS menu) {
        mCurrentMenu = menu;
        updateMenu();
    }

    // UI Management ===================================================================================================
    private void updateMenu() {
        // Stays true for tabs without a toggle, so the disable overlay is hidden on the text color
        // tab.
        boolean isActive = true;

        for (DRImageTextButton2 btn : mMenuBtns) {
            MENU_OPTIONS menu = (MENU_OPTIONS) btn.getTag();
            btn.setFocus(mCurrentMenu == menu);
        }

        // INVISIBLE keeps each panel's space in the layout while only the current one is shown.
        for (View menuContent : mMenuContents) {
            menuContent.setVisibility(View.INVISIBLE);
        }

        mContainerToggleMenu.setVisibility(View.GONE);

        // Panel values are loaded from the first selected character, or from the default attribute
        // when none is selected.
        VMTextAttribute selectedAttr = getSelectedAttribute();

        switch (mCurrentMenu) {
            case MENU_TEXT_COLOR:
                mContainerColorPicker.setVisibility(View.VISIBLE);
                mColorItemList.setDefaultColor(getDefaultColor(mCurrentMenu));
                break;

            case MENU_TEXT_BG_COLOR:
                isActive = mAttrText.isBGColorEnabled();
                mContainerColorPicker.setVisibility(View.VISIBLE);
                mColorItemList.setDefaultColor(getDefaultColor(mCurrentMenu));
                mContainerToggleMenu.setVisibility(View.VISIBLE);
                mBtnToggleMenu.setChecked(isActive);
                break;

            case MENU_TEXT_OUTLINE:
                isActive = mAttrText.isOutlineEnabled();
                mOutlineControl.setVisibility(View.VISIBLE);
                mContainerToggleMenu.setVisibility(View.VISIBLE);
                mBtnToggleMenu.setChecked(isActive);
                // Undoes applyOutline's 0.5 scale so the control shows the value the user set.
                mOutlineControl.setOutlineWidth(selectedAttr.mStrokeWidth / 0.5f);
                break;

            case MENU_TEXT_SHADOWS:
                isActive = mAttrText.isShadowEnabled();
                mContainerShadowMenu.setVisibility(View.VISIBLE);
                mContainerToggleMenu.setVisibility(View.VISIBLE);
                mBtnToggleMenu.setChecked(isActive);
                mShadowController.setShadowParams(selectedAttr.mShadowOffsetX / 0.33333334f,
                        selectedAttr.mShadowOffsetY / 0.33333334f,
                        selectedAttr.mShadowRadius);
                break;

            case MENU_TEXT_FONT_RATIO:
                isActive = mAttrText.isFontRatioEnabled();
                mContainerSizeRatio.setVisibility(View.VISIBLE);
                mContainerToggleMenu.setVisibility(View.VISIBLE);
                mBtnToggleMenu.setChecked(isActive);
                // A font scale of 1.2 shows as 120 on the ruler.
                mRulerSizeRatio.setCurrentValue(selectedAttr.mFontScale * 100.0f);
                break;

            default:
                // Ignore
                break;
        }

        mViewDisable.setVisibility(isActive ? View.GONE : View.VISIBLE);
    }

    private void configureUI() {
        // Configure Menu Buttons; Main Menu
        DRImageTextButton2[] menuBtns = { mBtnTextColor, mBtnTextBgColor, mBtnTextOutline, mBtnTextShadows, mBtnTextSizeRatio };
        mMenuBtns = new ArrayList<>();
        mMenuBtns.addAll(Arrays.asList(menuBtns));

        mBtnTextColor.setTag(MENU_OPTIONS.MENU_TEXT_COLOR);
        mBtnTextBgColor.setTag(MENU_OPTIONS.MENU_TEXT_BG_COLOR);
        mBtnTextOutline.setTag(MENU_OPTIONS.MENU_TEXT_OUTLINE);
        mBtnTextShadows.setTag(MENU_OPTIONS.MENU_TEXT_SHADOWS);
        mBtnTextSizeRatio.setTag(MENU_OPTIONS.MENU_TEXT_FONT_RATIO);

        // Menu Contents; Sub Menu
        View[] menuConts = { mContainerColorPicker, mOutlineControl, mContainerShadowMenu, mContainerSizeRatio };
        mMenuContents = new ArrayList<>();
        mMenuContents.addAll(Arrays.asList(menuConts));

        // Text Selection
        reconfigureTextSelection();

        // Shadow Sub Menu
        Router shadowSubRouter = getChildRouter(mContainerShadowMenu);
        mShadowController = new TextStyleShadowController(null, new TextStyleShadowController.Delegate() {
            @Override
            public void onShadowOffsetChanging(TextStyleShadowController controller, float offsetX, float offsetY) {
                applyShadowOffset(offsetX, offsetY);
            }

            @Override
            public void onShadowOffsetChanged(TextStyleShadowController controller, float offsetX, float offsetY) {
                // Both the in-progress and the final callbacks apply the value, so the text
                // updates live while the user drags.
                applyShadowOffset(offsetX, offsetY);
            }

            @Override
            public void onShadowRadiusChanging(TextStyleShadowController controller, float radius) {
                applyShadowRadius(radius);
            }

            @Override
            public void onShadowRadiusChanged(TextStyleShadowController controller, float radius) {
                applyShadowRadius(radius);
            }

            @Override
            public void onShadowColorChanged(TextStyleShadowController controller, ColorInfo color) {
                // applyColor writes to whichever tab is current, and that is the shadow tab while
                // this panel is visible.
                applyColor(color);
            }

            @Override
            public void onUseExtendedColorPicker(TextStyleShadowController controller) {
                openExtendedColorPicker();
            }
        });

        if (!shadowSubRouter.hasRootController()) {
            shadowSubRouter.setRoot(RouterTransaction.with(mShadowController));
        }

        // Outline Sub Menu
        mOutlineControl.setDelegate(new TextStyleOutlineControl.Delegate() {
            @Override
            public void onOutlineColorChanged(TextStyleOutlineControl control, ColorInfo color) {
                applyColor(color);
            }

            @Override
            public void onOutlineWidthChanging(TextStyleOutlineControl control, float outlineWidth) {
                applyOutline(outlineWidth);
            }

            @Override
            public void onOutlineWidthChanged(TextStyleOutlineControl control, float outlineWidth) {
                applyOutline(outlineWidth);
            }

            @Override
            public void onUseExtendedColorPicker(TextStyleOutlineControl control) {
                openExtendedColorPicker();
            }
        });

        // Text Size Ratio Sub Menu
        mRulerSizeRatio.setDelegate(new RulerView.Delegate() {
            @Override
            public void Ruler_willChangeValue(RulerView ruler, float value) {
                // Do nothing
            }

            @Override
            public void Ruler_isChangingValue(RulerView ruler, float value) {
                // The ruler value is a percentage, so 80 becomes scale 0.8.
                applyFontRatio(value / 100.0f);
            }

            @Override
            public void Ruler_didChangeValue(RulerView ruler, float value) {
                applyFontRatio(value / 100.0f);
            }
        });

        // Swatches come from the shared color history, which the picker's onDone appends to.
        mColorItemList.setDataSource(list -> ColorHistoryManager.INSTANCE.getColorList());

        mColorItemList.setDelegate((list, colorInfo) -> {
            applyColor(colorInfo);
        });
    }

    // Text Selections UI ==============================================================================================
    private void reconfigureTextSelection() {
        // The old buttons are removed first so the strip matches the current text.
        if (mLinearTextSelection != null) mLinearTextSelection.removeAllViews();

        String text = mDecoData.mAttrText.getText();
        // splitText returns components, each with its substring, its start index in the text and
        // its length.
        mTextComps = VMTextHelper.splitText(text);

        // The size follows the full text length, so a component's start plus an offset indexes
        // this array directly.
        mSelectionTable = new boolean[text.length()];
        Arrays.fill(mSelectionTable, false);

        mWordSelectBtns = new ArrayList<>();
        mCharSelectBtns = new ArrayList<>();

        for (int i = 0; i < mTextComps.size(); i++) {
            VMTextHelper.StringComp comp = mTextComps.get(i);
            String content = comp.mSubString;

            // Each word gets a select button placed before its characters and tagged with the word
            // index for mWordSelectListener.
            WordSelectButton wordSelectBtn = new WordSelectButton(getActivity());
            wordSelectBtn.setOnClickListener(mWordSelectListener);
            wordSelectBtn.setTag(i);
            mLinearTextSelection.addView(wordSelectBtn);
            mWordSelectBtns.add(wordSelectBtn);

            int startIndex = comp.mStartIndex;
            for (int c = 0; c < comp.mLength; c++) {
                CharButton charBtn = new CharButton(getActivity());
                charBtn.setChar(content.charAt(c));
                // Character buttons are tagged with their index in the whole text, not within the
                // word: the third character of a word starting at 6 is tagged 8.
                charBtn.setTag(startIndex + c);
                charBtn.setOnClickListener(mCharSelectListener);
                mLinearTextSelection.addView(charBtn);
                mCharSelectBtns.add(charBtn);
            }
        }

        // A trailing empty frame, three COMP_SIZE units wide, ends the strip.
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setLayoutParams(new LinearLayout.LayoutParams(COMP_SIZE * 3, ViewGroup.LayoutParams.MATCH_PARENT));
        mLinearTextSelection.addView(frame);
    }

    private void updateTextSelection() {
        // The cancel-all icon takes the highlight color while anything is selected and grey
        // otherwise.
        mBtnCancelAll.setColorFilter(isSomeSelected() ? 0xFF26C0BB : 0xFF888888);

        for (int i = 0; i < mTextComps.size(); i++) {
            mWordSelectBtns.get(i).setSelected(isWordSelected(i));
        }

        // Character button i shows flag i, which depends on the buttons having been added in text
        // order.
        for (int i = 0; i < mSelectionTable.length; i++) {
            mCharSelectBtns.get(i).setSelected(mSelectionTable[i]);
        }

        // Panel values follow the first selected character, so any change to the selection reloads
        // the menu.
        updateMenu();
    }

    private VMTextAttribute getSelectedAttribute() {
        int firstSelectedIdx = getFirstSelectedIndex();
        if (firstSelectedIdx < 0) {
            return mAttrText.getDefaultAttribute();
        }

        return mAttrText.getAttributeAt(firstSelectedIdx);
    }

    private int getFirstSelectedIndex() {
        for (int i = 0; i < mSelectionTable.length; i++) {
            if (mSelectionTable[i]) {
                return i;
            }
        }

        // -1 means no character is selected.
        return -1;
    }

    private List<Integer> collectSelectedIndices() {
        // Returns null rather than an empty list when nothing is selected.
        if (isNoneSelected()) return null;

        List<Integer> selectedIndices = new LinkedList<>();
        for (int i = 0; i < mSelectionTable.length; i++) {
            if (mSelectionTable[i]) selectedIndices.add(i);
        }
        return selectedIndices;
    }

    /**
     * An empty table counts as all selected.
     */
    private boolean isAllSelected() {
        for (int i = 0; i < mSelectionTable.length; i++) {
            if (!mSelectionTable[i]) return false;
        }

        return true;
    }

    private boolean isNoneSelected() {
        return !isSomeSelected();
    }

    /**
     * With empty text this returns false, so nothing counts as selected.
     */
    private boolean isSomeSelected() {
        for (int i = 0; i < mSelectionTable.length; i++) {
            if (mSelectionTable[i]) return true;
        }

        return false;
    }

    /**
     * A word counts as selected only if every one of its characters is selected. Example: a word
     * at 4 with length 3 needs flags 4, 5 and 6.
     */
    private boolean isWordSelected(int wordIndex) {
        VMTextHelper.StringComp comp = mTextComps.get(wordIndex);

        int startIndex = comp.mStartIndex;
        for (int i = startIndex; i < startIndex + comp.mLength; i++) {
            if (mSelectionTable[i] == false) {
                return false;
            }
        }
        return true;
    }

    private void selectAll(boolean selected) {
        for (int i = 0; i < mSelectionTable.length; i++) {
            mSelectionTable[i] = selected;
        }
    }

    private void toggleWordSelectionAt(int wordIndex) {
        VMTextHelper.StringComp comp = mTextComps.get(wordIndex);
        // A partly selected word becomes fully selected; only a fully selected word is cleared.
        boolean selected = !isWordSelected(wordIndex);

        int startIndex = comp.mStartIndex;
        for (int i = startIndex; i < startIndex + comp.mLength; i++) {
            mSelectionTable[i] = selected;
        }
    }

    private void toggleCharSelectionAt(int charIndex) {
        mSelectionTable[charIndex] = !mSelectionTable[charIndex];
    }

    private View.OnClickListener mWordSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the word index set in reconfigureTextSelection.
            int wordIndex = (int) view.getTag();
            toggleWordSelectionAt(wordIndex);
            updateTextSelection();
        }
    };

    private View.OnClickListener mCharSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the character's index in the whole text, which is also its slot in
            // mSelectionTable.
            int charIndex = (int) view.getTag();
            toggleCharSelectionAt(charIndex);
            updateTextSelection();
        }
    };

    // Sub Views =======================================================================================================
    public static class CharButton extends DRFrameLayout {

        @BindView(R.id.container_main)
        protected ViewGroup mContainerMain;

        @BindView(R.id.tv_content)
        protected TextView mTvContent;

        /**
         * A single-character cell in the selection strip, built from the layout
         * text_style_select_char.
         */
        public CharButton(Context context) {
            super(context);
        }

        @Override
        protected boolean hasLayoutResource() {
            return true;
        }

        @Override
        protected int getLayoutResourceId() {
            return R.layout.text_style_select_char;
        }

        @Override
        protected void getUIReferences() {

        }

        @Override
        protected void addEvent() {

        }

        @Override
        public void setSelected(boolean selected) {
            // Does not call super, so selection is shown only by tinting the main container's
            // background and the view's built-in selected state stays unchanged.
            int color = selected ? 0xFF26C0BB : 0xFFD0D0D0;
            mContainerMain.setBackgroundTintList(ColorStateList.valueOf(color));
        }

        public void setChar(char oneChar) {
            String text = String.valueOf(oneChar);
            mTvContent.setText(text);
        }
    }

    /**
     * The word-level select cell in the strip; it shows selection only by tinting its icon and
     * does not call super.setSelected.
     */
    public static class WordSelectButton extends DRFrameLayout {

        @BindView(R.id.iv_select)
        protected ImageView mIvSelect;

        public WordSelectButton(Context context) {
            super(context);
        }

        @Override
        protected boolean hasLayoutResource() {
            return true;
        }

        @Override
        protected int getLayoutResourceId() {
            return R.layout.text_style_select_word;
        }

        @Override
        protected void getUIReferences() {

        }

        @Override
        protected void addEvent() {

        }

        @Override
        public void setSelected(boolean selected) {
            int color = selected ? 0xFF26C0BB : 0xFFD0D0D0;
            mIvSelect.setColorFilter(color);
        }
    }

    // TimedControllerBase =============================================================================================
    @Override
    protected int layoutResID() {
        // The layout that holds every view bound above.
        return R.layout.controller_deco_submenu_style;
    }
}
