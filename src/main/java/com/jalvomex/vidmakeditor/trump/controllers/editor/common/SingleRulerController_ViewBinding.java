/*
 * Attaches SingleRulerController's top spacer and value ruler to its fields and routes Done and
 * Reset to onBtnDone and onBtnReset, which subclasses override. unbind clears both the fields and
 * the listeners, and only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;

/**
 * Binds the views and click handlers of SingleRulerController; its subclasses have no binding of
 * their own and use this one.
 */
public class SingleRulerController_ViewBinding implements Unbinder {
    private SingleRulerController target;

    private View doneView;
    private View resetView;

    public SingleRulerController_ViewBinding(final SingleRulerController target, View source) {
        this.target = target;

        target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");
        // The view is cast to RulerView. A view of another type under ruler_value makes binding
        // fail here.
        target.mRulerValue = Utils.findRequiredViewAsType(source, R.id.ruler_value, "field 'mRulerValue'", RulerView.class);

        doneView = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
        // The listener is debounced, so taps arriving before the main thread's next loop call
        // onBtnDone only once.
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDone();
            }
        });
        resetView = Utils.findRequiredView(source, R.id.btn_reset, "method 'onBtnReset'");
        resetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnReset();
            }
        });
    }

    @Override
    public void unbind() {
        SingleRulerController target = this.target;
        // Unbinding twice throws instead of clearing a binding that is already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTopSpace = null;
        target.mRulerValue = null;

        // Detaching the listeners drops the views' hold on the controller that the listeners
        // capture.
        doneView.setOnClickListener(null);
        doneView = null;
        resetView.setOnClickListener(null);
        resetView = null;
    }
}
