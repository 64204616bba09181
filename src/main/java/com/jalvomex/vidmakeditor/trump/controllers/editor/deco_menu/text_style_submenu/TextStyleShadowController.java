/*
 * Runs the shadow submenu of the text style editor. Three tab buttons choose which of three panels
 * is visible: the angle/distance control, the radius ruler or the color list. Edits made in each
 * panel go to a Delegate, offset and radius as paired Changing/Changed calls and color as one
 * change. configureUI pairs each button with its panel by giving both the same MENU_OPTIONS tag,
 * and update() compares those tags with mCurMenu. The offset label is rebuilt from the angle
 * control after each offset edit, each setShadowParams call and each update.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.manager.ColorHistoryManager;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.utils.ColorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TextStyleShadowController extends TAControllerBase {

    /**
     * Receives every shadow edit. onUseExtendedColorPicker is called only when the add-color
     * button is tapped.
     */
    public interface Delegate {
        void onShadowOffsetChanging(TextStyleShadowController controller, float offsetX, float offsetY);
        void onShadowOffsetChanged(TextStyleShadowController controller, float offsetX, float offsetY);

        void onShadowRadiusChanging(TextStyleShadowController controller, float radius);
        void onShadowRadiusChanged(TextStyleShadowController controller, float radius);

        void onShadowColorChanged(TextStyleShadowController controller, ColorInfo color);

        void onUseExtendedColorPicker(TextStyleShadowController controller);
    }

    @BindView(R.id.container_angle_control) protected ViewGroup mContainerAngleControl;
    @BindView(R.id.view_angle_control) protected TextStyleAngleControl mAngleControl;
    @BindView(R.id.tv_offset) protected TextView mTvOffset;

    @BindView(R.id.ruler_shadow_radius) protected RulerView mRulerRadius;

    @BindView(R.id.container_color_picker) protected ViewGroup mContainerColorPicker;
    @BindView(R.id.view_color_list) protected UIColorItemListView mColorItemList;

    @BindView(R.id.btn_shadow_angle) protected DRImageTextButton2 mBtnAngle;
    @BindView(R.id.btn_shadow_radius) protected DRImageTextButton2 mBtnRadius;
    @BindView(R.id.btn_shadow_color) protected DRImageTextButton2 mBtnColor;

    /**
     * Each value is set as the tag on one button and one panel, which pairs them for update().
     */
    private enum MENU_OPTIONS {
        MENU_ANGLE,
        MENU_RADIUS,
        MENU_COLOR
    }

    private TextDecoData mDecoData;
    /**
     * Chooses the visible panel. configureUI resets it to MENU_ANGLE, so a rebound view always
     * opens on the angle tab.
     */
    private MENU_OPTIONS mCurMenu = MENU_OPTIONS.MENU_ANGLE;

    private Delegate mDelegate;

    /**
     * Built in configureUI in the same order as mContentList, so button i and panel i share a tag.
     */
    private List<DRImageTextButton2> mBtnList;
    private List<View> mContentList;

    /**
     * This constructor leaves mDelegate and mDecoData null, so the null checks drop every delegate
     * call.
     */
    public TextStyleShadowController(Bundle args) {
        super(args);
    }

    public TextStyleShadowController(TextDecoData decoData, Delegate delegate) {
        mDecoData = decoData;
        mDelegate = delegate;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        configureUI();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        update();
    }

    @Override
    protected void onDestroyView(View view) {
        mRulerRadius.destroy();
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        // Once these are cleared, late view callbacks reach the null checks and do nothing.
        mDecoData = null;
        mDelegate = null;

        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------
    // UI INITIALIZATION
    //----------------------------------------------------------------------------------------------

    private void configureUI() {
        mCurMenu = MENU_OPTIONS.MENU_ANGLE;

        DRImageTextButton2[] btns = {mBtnAngle, mBtnRadius, mBtnColor};
        mBtnList = new ArrayList<>();
        mBtnList.addAll(Arrays.asList(btns));
        // The tags are enum constants, so the identity comparison in update() is reliable.
        mBtnAngle.setTag(MENU_OPTIONS.MENU_ANGLE);
        mBtnRadius.setTag(MENU_OPTIONS.MENU_RADIUS);
        mBtnColor.setTag(MENU_OPTIONS.MENU_COLOR);

        View[] contents = {mContainerAngleControl, mRulerRadius, mContainerColorPicker};
        mContentList = new ArrayList<>();
        mContentList.addAll(Arrays.asList(contents));
        mContainerAngleControl.setTag(MENU_OPTIONS.MENU_ANGLE);
        mRulerRadius.setTag(MENU_OPTIONS.MENU_RADIUS);
        mContainerColorPicker.setTag(MENU_OPTIONS.MENU_COLOR);

        connectDelegates();

        mColorItemList.setDefaultColor(ColorInfo.Companion.BLACK());

        // Applies the starting tab's focus and visibility as soon as the views are bound.
        update();
    }

    private void connectDelegates() {
        // The list reads the shared ColorHistoryManager list whenever it asks for data, so it
        // shows the latest history.
        mColorItemList.setDataSource(listView -> ColorHistoryManager.INSTANCE.getColorList());
        // The anonymous delegate classes below need the controller itself, and `this` inside them
        // would mean the anonymous instance.
        final TextStyleShadowController me = this;
        mColorItemList.setDelegate((listView, colorInfo) -> {
            if (mDelegate != null) {
                // Passes copy() of the picked color rather than the list's own instance.
                mDelegate.onShadowColorChanged(me, colorInfo.copy());
            }
        });

        mAngleControl.setDelegate(new TextStyleAngleControl.Delegate() {
            @Override
            public void onValueChanging(TextStyleAngleControl sender, float angle, float distance, float offsetX, float offsetY) {
                // The label is refreshed before the delegate hears of the change, so both see the
                // same angle and distance.
                updateShadowOffset();
                if (mDelegate != null) {
                    mDelegate.onShadowOffsetChanging(me, offsetX, offsetY);
                }
            }

            @Override
            public void onValueChanged(TextStyleAngleControl sender, float angle, float distance, float offsetX, float offsetY) {
                updateShadowOffset();
                if (mDelegate != null) {
                    mDelegate.onShadowOffsetChanged(me, offsetX, offsetY);
                }
            }
        });

        mRulerRadius.setDelegate(new RulerView.Delegate() {
            @Override
            public void Ruler_willChangeValue(RulerView obj, float val) {

            }

            @Override
            public void Ruler_isChangingValue(RulerView obj, float val) {
                if (mDelegate != null) {
                    mDelegate.onShadowRadiusChanging(me, val);
                }
            }

            @Override
            public void Ruler_didChangeValue(RulerView obj, float val) {
                if (mDelegate != null) {
                    mDelegate.onShadowRadiusChanged(me, val);
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // USER INTERACTION
    //----------------------------------------------------------------------------------------------

    @OnClick(R.id.btn_shadow_angle)
    protected void onBtnAngle() {
        // Each tab handler sets mCurMenu and then calls update() to apply the focus and visibility
        // for it.
        mCurMenu = MENU_OPTIONS.MENU_ANGLE;
        update();
    }

    @OnClick(R.id.btn_shadow_radius)
    protected void onBtnRadius() {
        mCurMenu = MENU_OPTIONS.MENU_RADIUS;
        update();
    }

    @OnClick(R.id.btn_shadow_color)
    protected void onBtnColor() {
        mCurMenu = MENU_OPTIONS.MENU_COLOR;
        update();
    }

    @OnClick(R.id.btn_add_color)
    protected void onBtnAddColor() {
        // The extended picker is opened by the delegate, not by this controller.
        if (mDelegate != null) {
            mDelegate.onUseExtendedColorPicker(this);
        }
    }

    //----------------------------------------------------------------------------------------------
    // PUBLIC INTERFACE
    //----------------------------------------------------------------------------------------------

    public void setShadowParams(float offsetX, float offsetY, float radius) {
        mAngleControl.setOffset(offsetX, offsetY);
        mRulerRadius.setCurrentValue(radius);

        updateShadowOffset();
    }

    //----------------------------------------------------------------------------------------------
    // UPDATE
    //----------------------------------------------------------------------------------------------

    @Override
    public void update() {
        for (DRImageTextButton2 btn : mBtnList) {
            // Focus goes only to the button whose tag is the same enum constant as mCurMenu.
            btn.setFocus(btn.getTag() == mCurMenu);
        }

        for (View group : mContentList) {
            // INVISIBLE rather than GONE keeps space for the hidden panels, so the layout does not
            // shift when the tab changes.
            group.setVisibility(group.getTag() == mCurMenu ? View.VISIBLE : View.INVISIBLE);
        }

        // Reloads the color list so colors added to the history since the last update appear.
        mColorItemList.update();

        updateShadowOffset();
    }

    private void updateShadowOffset() {
        // Adding 360 before the modulo maps angles from -360 upward into 0 to 359, and distance is
        // shown times ten. For example, angle -90 and distance 1.25 give (270) % 360 and 12.5, so
        // the label reads "270°, 12.5". Locale.ENGLISH keeps a period as the decimal separator.
        String offsetString = String.format(Locale.ENGLISH, "%.0f°, %.1f", (mAngleControl.getAngle() + 360) % 360, mAngleControl.getDistance() * 10);
        mTvOffset.setText(offsetString);
    }

    @Override
    public boolean handleBack() {
        // Returns false, so this controller does not claim the back press.
        return false;
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_text_style_shadow;
    }
}
