/*
 * Connects ClipSpeedSubmenuController to its inflated layout. The constructor looks up each
 * required view by id, stores it in the controller's fields and attaches click listeners that
 * forward to onBtnSpeedNx or onBtnDone. The five preset buttons share onBtnSpeedNx, and each
 * passes itself so the handler can read that button's stored speed. unbind undoes all of this
 * exactly once by clearing the controller's fields and detaching every listener, so it must follow
 * the constructor and must not run twice.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

public class ClipSpeedSubmenuController_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and cleared by unbind; a null value here is how unbind detects a
     * repeated call.
     */
    private ClipSpeedSubmenuController target;

    /**
     * Kept only so unbind can remove the click listeners; the Done button has no controller field,
     * so doneBtnView is its only reference.
     */
    private View speedBtn1View;
    private View speedBtn2View;
    private View speedBtn3View;
    private View speedBtn4View;
    private View speedBtn5View;
    private View doneBtnView;

    public ClipSpeedSubmenuController_ViewBinding(final ClipSpeedSubmenuController target, View source) {
        this.target = target;

        // findRequiredView throws, naming the field in its message, when the id is absent from
        // source, so a layout missing any of these ids fails at bind time rather than later with a
        // null.
        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");

        View view;

        view = Utils.findRequiredView(source, R.id.btn_speed0_2x, "field 'mSpeedBtn1' and method 'onBtnSpeedNx'");
        // castView checks that the found view is a DRImageTextButton2, and the same view object
        // then also receives the click listener.
        target.mSpeedBtn1 = Utils.castView(view, R.id.btn_speed0_2x, "field 'mSpeedBtn1'", DRImageTextButton2.class);
        speedBtn1View = view;
        // The debouncing listener filters rapid repeated clicks before doClick runs, in addition
        // to the controller's own interaction lock.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Casts the clicked view back to DRImageTextButton2 so onBtnSpeedNx receives the
                // exact button tapped and can read its stored speed.
                target.onBtnSpeedNx(Utils.<DRImageTextButton2>castParam(p0, "doClick", 0, "onBtnSpeedNx", 0, DRImageTextButton2.class));
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_speed0_5x, "field 'mSpeedBtn2' and method 'onBtnSpeedNx'");
        target.mSpeedBtn2 = Utils.castView(view, R.id.btn_speed0_5x, "field 'mSpeedBtn2'", DRImageTextButton2.class);
        speedBtn2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnSpeedNx(Utils.<DRImageTextButton2>castParam(p0, "doClick", 0, "onBtnSpeedNx", 0, DRImageTextButton2.class));
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_speed1x, "field 'mSpeedBtn3' and method 'onBtnSpeedNx'");
        target.mSpeedBtn3 = Utils.castView(view, R.id.btn_speed1x, "field 'mSpeedBtn3'", DRImageTextButton2.class);
        speedBtn3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnSpeedNx(Utils.<DRImageTextButton2>castParam(p0, "doClick", 0, "onBtnSpeedNx", 0, DRImageTextButton2.class));
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_speed2x, "field 'mSpeedBtn4' and method 'onBtnSpeedNx'");
        target.mSpeedBtn4 = Utils.castView(view, R.id.btn_speed2x, "field 'mSpeedBtn4'", DRImageTextButton2.class);
        speedBtn4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnSpeedNx(Utils.<DRImageTextButton2>castParam(p0, "doClick", 0, "onBtnSpeedNx", 0, DRImageTextButton2.class));
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_speed4x, "field 'mSpeedBtn5' and method 'onBtnSpeedNx'");
        target.mSpeedBtn5 = Utils.castView(view, R.id.btn_speed4x, "field 'mSpeedBtn5'", DRImageTextButton2.class);
        speedBtn5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnSpeedNx(Utils.<DRImageTextButton2>castParam(p0, "doClick", 0, "onBtnSpeedNx", 0, DRImageTextButton2.class));
            }
        });

        target.mRulerSpeed = Utils.findRequiredViewAsType(source, R.id.ruler_speed, "field 'mRulerSpeed'", RulerView.class);

        // The Done button binds only a method, so no controller field is assigned.
        view = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
        doneBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });
    }

    @Override
    public void unbind() {
        ClipSpeedSubmenuController target = this.target;
        if (target == null) {
            // A second unbind fails here instead of reaching listener views that were already set
            // to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mViewTopSpace = null;

        target.mSpeedBtn1 = null;
        target.mSpeedBtn2 = null;
        target.mSpeedBtn3 = null;
        target.mSpeedBtn4 = null;
        target.mSpeedBtn5 = null;

        target.mRulerSpeed = null;

        // Removing the listeners drops their references to the controller, so clicks after unbind
        // no longer reach it.
        speedBtn1View.setOnClickListener(null);
        speedBtn1View = null;
        speedBtn2View.setOnClickListener(null);
        speedBtn2View = null;
        speedBtn3View.setOnClickListener(null);
        speedBtn3View = null;
        speedBtn4View.setOnClickListener(null);
        speedBtn4View = null;
        speedBtn5View.setOnClickListener(null);
        speedBtn5View = null;
        doneBtnView.setOnClickListener(null);
        doneBtnView = null;
    }

}
