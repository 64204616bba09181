/*
 * Connects AlphaTestController to its inflated view. The constructor looks up the required views
 * by id, stores the image view in the controller's field, and attaches debounced listeners that
 * forward button clicks to the controller's handlers. unbind reverses this and may run once: a
 * second call throws because target is already cleared.
 */
package com.jalvomex.vidmakeditor.trump.alpha_test;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class AlphaTestController_ViewBinding implements Unbinder {
    private AlphaTestController target;

    private View viewBtnTest1;
    private View viewBtnTest2;

    public AlphaTestController_ViewBinding(final AlphaTestController target, View source) {
        this.target = target;

        // The description string goes into the error thrown when the id is missing or the view has
        // another type.
        target.mIvTest = Utils.findRequiredViewAsType(source, R.id.iv_test, "field 'mIvTest'", ImageView.class);
        viewBtnTest1 = Utils.findRequiredView(source, R.id.btn_test1, "method 'onBtnTest1'");
        viewBtnTest1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnTest1();
            }
        });

        viewBtnTest2 = Utils.findRequiredView(source, R.id.btn_test2, "method 'onBtnTest2'");
        viewBtnTest2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnTest2();
            }
        });
    }

    @Override
    public void unbind() {
        AlphaTestController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvTest = null;

        // Clearing the listeners drops the anonymous listeners that capture target, so the buttons
        // no longer reference the controller.
        viewBtnTest1.setOnClickListener(null);
        viewBtnTest1 = null;
        viewBtnTest2.setOnClickListener(null);
        viewBtnTest2 = null;
    }
}
