/*
 * Shows a color picker for the currently selected item and passes each color change to a delegate,
 * along with the item index. When the view is bound, it subscribes to the item selector so that a
 * new selection reloads the picker from the delegate's current and default colors, and it installs
 * the picker callbacks. onDestroyView detaches both listeners and onDestroy drops the references.
 * Back and the done button both finish through the delegate, recording the last picked color in
 * the color history.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.ItemSelectionProvider;
import com.jalvomex.vidmakeditor.trump.manager.ColorHistoryManager;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.IColorPicker;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.IColorPickerDelegate;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.UIColorPickerView;
import com.syletia.vimomodule.utils.ColorInfo;

public class DecoColorSubmenuController extends TimedControllerBase {
    /**
     * Every callback gets the index from getCurrentItem, which is -1 when no item selector was
     * supplied.
     */
    public interface Delegate {
        void ColorSubmenu_changingColor(DecoColorSubmenuController ctrl, int i, ColorInfo color);
        void ColorSubmenu_changedColor(DecoColorSubmenuController ctrl, int i, ColorInfo color);
        ColorInfo ColorSubmenu_getColor(DecoColorSubmenuController ctrl, int i);
        ColorInfo ColorSubmenu_getDefaultColor(DecoColorSubmenuController ctrl, int i);
        void ColorSubmenu_onFinish(DecoColorSubmenuController ctrl);
    }

    /**
     * These two fields are assigned by DecoColorSubmenuController_ViewBinding and set to null
     * again on unbind.
     */
    @BindView(R.id.view_color_picker) protected UIColorPickerView mColorPicker;
    @BindView(R.id.container_addon) protected ViewGroup mContainerAddOn;

    private Delegate mDelegate = null;
    private ItemSelectionProvider mItemSelector = null;

    /**
     * Stays null until the picker reports a change, so pressing done without touching the picker
     * adds nothing to the history.
     */
    private ColorInfo mLastColor = null;

    public DecoColorSubmenuController(ItemSelectionProvider item_selector, Delegate delegate) {
        mItemSelector = item_selector;
        mDelegate = delegate;
    }

    /**
     * This constructor sets no selector or delegate, so updateColor and the picker callbacks do
     * nothing on the delegate side.
     */
    public DecoColorSubmenuController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() { return R.layout.controller_deco_submenu_color; }
    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        // A new selection reloads the picker with that item's colors.
        if( mItemSelector != null )
            mItemSelector.setDelegate(new ItemSelectionProvider.Delegate() {
                @Override
                public void onSelectItem(ItemSelectionProvider ctrl, int index) {
                    updateColor();
                }
            });

        // Colors are loaded before addEvent installs the picker delegate, so this first setColor
        // runs without this controller's listener attached.
        updateColor();
        addEvent();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        update();
    }

    @Override
    protected void onDestroyView(View view) {
        // Listeners are cleared so the picker and selector stop calling into a controller whose
        // views are gone.
        mColorPicker.setDelegate( null );
        if( mItemSelector != null )
            mItemSelector.setDelegate(null);

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;

        mLastColor = null;

        mItemSelector = null;

        super.onDestroy();
    }

    private void addEvent() {
        final DecoColorSubmenuController me = this;

        // Both callbacks store a copy() in mLastColor and hand the delegate a separate copy()
        // result, not mLastColor itself.
        mColorPicker.setDelegate(new IColorPickerDelegate() {
            @Override
            public void onColorChanging(IColorPicker view, ColorInfo color) {
                mLastColor = color.copy();

                if( mDelegate != null )
                    mDelegate.ColorSubmenu_changingColor(me, getCurrentItem(), mLastColor.copy() );
            }

            @Override
            public void onColorChanged(IColorPicker view, ColorInfo color) {
                mLastColor = color.copy();

                if( mDelegate != null )
                    mDelegate.ColorSubmenu_changedColor(me, getCurrentItem(), mLastColor.copy() );
            }
        });
    }

    //==============================================================================================
    // region - Handle Events

    @Override
    public boolean handleBack() {
        // The base class gets the first chance; otherwise back behaves like done, and the event is
        // always consumed.
        if( super.handleBack() )
            return true;

        onBtnDone();
        return true;
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        // Only a real color goes into the history; a none color is skipped.
        if( mLastColor != null && !mLastColor.isNone() )
            ColorHistoryManager.INSTANCE.addColorItem(mLastColor);

        if( mDelegate != null )
            mDelegate.ColorSubmenu_onFinish(this);
    }

    // endregion
    //==============================================================================================

    //==============================================================================================
    // region - Add-on View

    public void setAddOnView(View addon) {
        // The container exists only while the view is bound, and it holds at most the one add-on
        // passed in.
        if (mContainerAddOn != null) {
            mContainerAddOn.removeAllViews();
            mContainerAddOn.addView(addon);
        }
    }

    // endregion
    //==============================================================================================

    //==============================================================================================
    // region - Controller for an item

    @Override
    public void updateState() {
        // Skipped after the view is destroyed, because updateColor uses mColorPicker, which unbind
        // sets to null.
        if( isViewDestroyed() )
            return;

        super.updateState();

        updateColor();
    }

    private int getCurrentItem() {
        return mItemSelector != null ? mItemSelector.getCurrentItemIndex() : -1;
    }

    private void updateColor() {
        if (mDelegate != null) {
            ColorInfo defaultColor = mDelegate.ColorSubmenu_getDefaultColor(this, getCurrentItem());
            ColorInfo curColor =  mDelegate.ColorSubmenu_getColor(this, getCurrentItem());

            // Fallback chain, for example: current null and default none gives TRANSPARENT for
            // both; current none and default red gives red for both.
            defaultColor = defaultColor != null && !defaultColor.isNone() ? defaultColor : ColorInfo.Companion.TRANSPARENT();
            curColor = curColor != null && !curColor.isNone() ? curColor : defaultColor;

            mColorPicker.setDefaultColor(defaultColor);
            mColorPicker.setColor(curColor);
        }
    }

    // endregion
    //==============================================================================================
}
