/*
 * Connects ClipMenuController's layout to its fields and click handlers, and undoes this once.
 * Done, From-now, To-now and Info each get their own listener. Both move buttons share one
 * listener that passes the pressed view to onBtnMove, and the ten menu buttons share one that
 * passes the pressed button to onBtnMenuItem. Every view given a listener is recorded through
 * listen, so unbind can remove all listeners by walking one list after clearing the target's
 * fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the views and click handlers of ClipMenuController, and clears them in unbind.
 */
public class ClipMenuController_ViewBinding implements Unbinder {
    /** The ten menu buttons, all handled by onBtnMenuItem; the field order follows this list. */
    private static final int[] MENU_ITEM_IDS = {
            R.id.btn_resize,
            R.id.btn_timerange,
            R.id.btn_audio,
            R.id.btn_speed,
            R.id.btn_duplicate,
            R.id.btn_delete,
            R.id.btn_split,
            R.id.btn_filter_adjust,
            R.id.btn_filter_fx,
            R.id.btn_bg_option
    };

    /**
     * Null after unbind, which makes a second unbind throw.
     */
    private ClipMenuController target;

    /** Every view with a click listener, so unbind can remove them. */
    private List<View> clickViews = new ArrayList<>();

    public ClipMenuController_ViewBinding(final ClipMenuController target, View source) {
        this.target = target;

        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");

        // One local variable is reused for each lookup, since each view is only needed until its
        // listener is set.
        View view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
        target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", Button.class);
        listen(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });

        // A single listener serves both move buttons; onBtnMove tells them apart by the view it
        // receives.
        DebouncingOnClickListener move = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnMove(p0);
            }
        };
        view = Utils.findRequiredView(source, R.id.btn_move_to_left, "field 'mBtnMoveToLeft' and method 'onBtnMove'");
        target.mBtnMoveToLeft = Utils.castView(view, R.id.btn_move_to_left, "field 'mBtnMoveToLeft'", ViewGroup.class);
        listen(view, move);
        view = Utils.findRequiredView(source, R.id.btn_move_to_right, "field 'mBtnMoveToRight' and method 'onBtnMove'");
        target.mBtnMoveToRight = Utils.castView(view, R.id.btn_move_to_right, "field 'mBtnMoveToRight'", ViewGroup.class);
        listen(view, move);

        view = Utils.findRequiredView(source, R.id.btn_from_now, "field 'mFromNowBtn' and method 'onBtnFromNow'");
        target.mFromNowBtn = Utils.castView(view, R.id.btn_from_now, "field 'mFromNowBtn'", DRImageTextButton2.class);
        listen(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnFromNow();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_to_now, "field 'mUntilNowBtn' and method 'onBtnToNow'");
        target.mUntilNowBtn = Utils.castView(view, R.id.btn_to_now, "field 'mUntilNowBtn'", DRImageTextButton2.class);
        listen(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnToNow();
            }
        });
        // Info is bound to a handler only; no field holds it.
        view = Utils.findRequiredView(source, R.id.btn_info, "method 'onBtnInfo'");
        listen(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnInfo();
            }
        });

        DebouncingOnClickListener menuItem = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam checks that the clicked view is a DRImageTextButton2; the listener is
                // set only on such buttons in the loop below.
                target.onBtnMenuItem(Utils.<DRImageTextButton2>castParam(p0, "doClick", 0, "onBtnMenuItem", 0, DRImageTextButton2.class));
            }
        };
        // Looking buttons up in the order of MENU_ITEM_IDS makes items[i] the button for
        // MENU_ITEM_IDS[i], so items[2] is the btn_audio button.
        DRImageTextButton2[] items = new DRImageTextButton2[MENU_ITEM_IDS.length];
        for (int i = 0; i < MENU_ITEM_IDS.length; i++) {
            items[i] = Utils.findRequiredViewAsType(source, MENU_ITEM_IDS[i], "field and method 'onBtnMenuItem'", DRImageTextButton2.class);
            listen(items[i], menuItem);
        }
        // The field assignments depend on that order: index 7 is btn_filter_adjust and index 8 is
        // btn_filter_fx, so reordering MENU_ITEM_IDS means changing these indices too.
        target.mBtnResize = items[0];
        target.mBtnTimeRange = items[1];
        target.mBtnAudio = items[2];
        target.mBtnSpeed = items[3];
        target.mBtnDuplicate = items[4];
        target.mBtnDelete = items[5];
        target.mBtnSplit = items[6];
        target.mBtnAdjust = items[7];
        target.mBtnFilter = items[8];
        target.mBtnBgOption = items[9];
    }

    /**
     * Every listener goes through here, so clickViews holds the complete set for unbind.
     */
    private void listen(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        clickViews.add(view);
    }

    @Override
    public void unbind() {
        ClipMenuController target = this.target;
        // A second unbind throws rather than running on cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mBtnDone = null;
        target.mBtnMoveToLeft = null;
        target.mBtnMoveToRight = null;
        target.mFromNowBtn = null;
        target.mUntilNowBtn = null;
        target.mBtnResize = null;
        target.mBtnTimeRange = null;
        target.mBtnAudio = null;
        target.mBtnSpeed = null;
        target.mBtnDuplicate = null;
        target.mBtnDelete = null;
        target.mBtnSplit = null;
        target.mBtnAdjust = null;
        target.mBtnFilter = null;
        target.mBtnBgOption = null;

        // Clears every listener set through listen: sixteen views, namely Done, two move buttons,
        // From-now, To-now, Info and the ten menu buttons.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        // Dropping the list also releases the view references held here.
        clickViews = null;
    }
}
