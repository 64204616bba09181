/*
 * Looks up FxFilterController's views by id in the inflated layout, stores them in its
 * package-visible fields, and wires four buttons to its click methods through debounced listeners.
 * unbind reverses all of it. The binding keeps its own references to the clicked views, so unbind
 * can still detach their listeners after the target's fields are cleared. The constructor must run
 * first, and unbind may run only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;

/**
 * Binds the views and click handlers of FxFilterController; ClipFilterSubmenuController and
 * DecoFilterSubmenuController have no binding of their own and use this one.
 */
public class FxFilterController_ViewBinding implements Unbinder {
    /**
     * The bound controller. unbind sets it to null, which is how a second unbind is detected.
     */
    private FxFilterController target;

    /**
     * These four are kept here so unbind can detach their listeners. The lock and cancel buttons
     * have no field on the target at all.
     */
    private View doneView;
    private View lockView;
    private View cancelView;
    private View resetView;

    public FxFilterController_ViewBinding(final FxFilterController target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the layout, so a layout that lacks any
        // of these ids fails at bind time instead of leaving a null field.
        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");
        target.mRvFilters = Utils.findRequiredViewAsType(source, R.id.rv_filter_items, "field 'mRvFilters'", RecyclerView.class);
        target.mRulerStrength = Utils.findRequiredViewAsType(source, R.id.ruler_strength, "field 'mRulerStrength'", RulerView.class);
        target.mLockContainer = Utils.findRequiredViewAsType(source, R.id.container_lock_menu, "field 'mLockContainer'", FrameLayout.class);

        doneView = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onClickDoneOrLock'");
        target.mBtnDone = Utils.castView(doneView, R.id.btn_done, "field 'mBtnDone'", Button.class);
        // Butterknife's debouncing listener drops further clicks until the main thread's next
        // loop, so a double tap runs the handler once.
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDoneOrLock();
            }
        });
        // Lock shares onClickDoneOrLock with Done. Only Done is also stored as a field.
        lockView = Utils.findRequiredView(source, R.id.btn_lock, "method 'onClickDoneOrLock'");
        lockView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDoneOrLock();
            }
        });
        cancelView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });
        resetView = Utils.findRequiredView(source, R.id.btn_reset, "field 'mBtnReset' and method 'onClickReset'");
        // Reset is stored as the plain View it was found as, with no cast.
        target.mBtnReset = resetView;
        resetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickReset();
            }
        });
    }

    @Override
    public void unbind() {
        FxFilterController target = this.target;
        // A second unbind throws here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mRvFilters = null;
        target.mRulerStrength = null;
        target.mBtnReset = null;
        target.mBtnDone = null;
        target.mLockContainer = null;

        // The listeners are removed as well as the references, so the views stop holding the
        // anonymous listeners, which capture the controller.
        doneView.setOnClickListener(null);
        doneView = null;
        lockView.setOnClickListener(null);
        lockView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        resetView.setOnClickListener(null);
        resetView = null;
    }
}
