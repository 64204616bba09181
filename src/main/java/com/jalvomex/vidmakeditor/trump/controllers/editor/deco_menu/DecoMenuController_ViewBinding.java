/*
 * Binds DecoMenuController's views and click handlers from the inflated layout. The constructor
 * looks up each required view by id in source, casts it, and stores it in a field of the target.
 * It then attaches ButterKnife debouncing click listeners and records each listened view in
 * clickViews. unbind() runs once after construction: it nulls the target's fields, then strips
 * every recorded listener, so the controller loses all view references and click callbacks
 * together.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the views and click handlers of DecoMenuController, and clears them in unbind.
 */
public class DecoMenuController_ViewBinding implements Unbinder {
    /** The command buttons, all handled by onBtnMenuItem, in the order of the CMD_* bits. */
    private static final int[] MENU_ITEM_IDS = {
            R.id.btn_edit_text,
            R.id.btn_font,
            R.id.btn_text_style,
            R.id.btn_color,
            R.id.btn_template,
            R.id.btn_filter,
            R.id.btn_adjust,
            R.id.btn_mosaic,
            R.id.btn_mosaic_radius,
            R.id.btn_volume,
            R.id.btn_opacity,
            R.id.btn_strength,
            R.id.btn_animation,
            R.id.btn_order,
            R.id.btn_flip,
            R.id.btn_key_frames,
            R.id.btn_from_now,
            R.id.btn_to_now,
            R.id.btn_split,
            R.id.btn_duplicate,
            R.id.btn_delete
    };

    /**
     * Doubles as the bound/unbound flag: it is non-null from construction until the first
     * unbind(), which checks it.
     */
    private DecoMenuController target;

    /** Every view with a click listener, so unbind can remove them. */
    private List<View> clickViews = new ArrayList<>();

    /**
     * Every lookup goes through Utils.findRequired*, which throws at once if an id is absent or
     * has the wrong type. The quoted description names the field or method, so a layout missing
     * any of these views fails here at bind time, not later on click.
     */
    public DecoMenuController_ViewBinding(final DecoMenuController target, View source) {
        this.target = target;

        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");
        target.mContainerFontSelector = Utils.findRequiredViewAsType(source, R.id.container_font_selector, "field 'mContainerFontSelector'", ViewGroup.class);
        target.mContainerFontList = Utils.findRequiredViewAsType(source, R.id.container_font_list, "field 'mContainerFontList'", ViewGroup.class);
        target.mFontList = Utils.findRequiredViewAsType(source, R.id.list_fonts, "field 'mFontList'", LinearLayout.class);

        // The Done button is looked up once; the same View is cast into mBtnDone and given the
        // listener that calls onBtnDone().
        View view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
        target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", Button.class);
        listen(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });

        // One listener instance serves every menu button. The clicked view p0 is cast to
        // DRImageTextButton2 and passed on, so onBtnMenuItem tells the buttons apart only by that
        // argument.
        DebouncingOnClickListener menuItem = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnMenuItem(Utils.<DRImageTextButton2>castParam(p0, "doClick", 0, "onBtnMenuItem", 0, DRImageTextButton2.class));
            }
        };
        // The array is sized from MENU_ITEM_IDS, so mMenuButtons[i] always holds the view for
        // MENU_ITEM_IDS[i]; adding an id to the table adds a button with no other change here.
        target.mMenuButtons = new DRImageTextButton2[MENU_ITEM_IDS.length];
        for (int i = 0; i < MENU_ITEM_IDS.length; i++) {
            target.mMenuButtons[i] = Utils.findRequiredViewAsType(source, MENU_ITEM_IDS[i], "field and method 'onBtnMenuItem'", DRImageTextButton2.class);
            listen(target.mMenuButtons[i], menuItem);
        }
    }

    /**
     * Listeners must be set through this helper. A view given a listener directly would not be in
     * clickViews, and unbind() would leave its listener in place.
     */
    private void listen(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        clickViews.add(view);
    }

    @Override
    public void unbind() {
        DecoMenuController target = this.target;
        // A second unbind() throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mContainerFontSelector = null;
        target.mContainerFontList = null;
        target.mFontList = null;
        target.mBtnDone = null;
        target.mMenuButtons = null;

        // Listeners are removed through the recorded views, not the target's fields, so having
        // nulled those fields just above does not matter.
        for (View view : clickViews)
            view.setOnClickListener(null);
        clickViews = null;
    }
}
