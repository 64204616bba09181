/*
 * Fills TimeRangeController's spacer and its two "now" buttons, and connects all five buttons to
 * the controller's click methods, which subclasses override. Done, from-start and to-end are kept
 * only in this binding. From-now and to-now are also stored on the controller so subclasses can
 * enable them. unbind undoes everything, and only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * Binds the views and click handlers of TimeRangeController; ClipTimeRangeSubmenuController has no
 * binding of its own and uses this one.
 */
public class TimeRangeController_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and that is how a repeated unbind is caught.
     */
    private TimeRangeController target;

    /**
     * Every clicked view is kept here so unbind can detach its listener, whether or not the
     * controller has a field for it.
     */
    private View doneView;
    private View fromStartView;
    private View fromNowView;
    private View toNowView;
    private View toEndView;

    public TimeRangeController_ViewBinding(final TimeRangeController target, View source) {
        this.target = target;

        // findRequiredView throws if the layout lacks the id, so a missing button fails at bind
        // time.
        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");

        doneView = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
        // Each listener is debounced, so taps arriving before the main thread's next loop run one
        // handler.
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });
        fromStartView = Utils.findRequiredView(source, R.id.btn_from_start, "method 'onBtnFromStart'");
        fromStartView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnFromStart();
            }
        });
        fromNowView = Utils.findRequiredView(source, R.id.btn_from_now, "field 'mFromNowBtn' and method 'onBtnFromNow'");
        // Also stored on the controller so the subclass can enable or disable it.
        target.mFromNowBtn = fromNowView;
        fromNowView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnFromNow();
            }
        });
        toNowView = Utils.findRequiredView(source, R.id.btn_to_now, "field 'mUntilNowBtn' and method 'onBtnToNow'");
        target.mUntilNowBtn = toNowView;
        toNowView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnToNow();
            }
        });
        // To-end, like from-start, has no controller field.
        toEndView = Utils.findRequiredView(source, R.id.btn_to_end, "method 'onBtnToEnd'");
        toEndView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnToEnd();
            }
        });
    }

    @Override
    public void unbind() {
        TimeRangeController target = this.target;
        // Unbinding twice throws instead of working on released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mFromNowBtn = null;
        target.mUntilNowBtn = null;

        // Detaching the listeners stops the views from holding the captured controller.
        doneView.setOnClickListener(null);
        doneView = null;
        fromStartView.setOnClickListener(null);
        fromStartView = null;
        fromNowView.setOnClickListener(null);
        fromNowView = null;
        toNowView.setOnClickListener(null);
        toNowView = null;
        toEndView.setOnClickListener(null);
        toEndView = null;
    }
}
