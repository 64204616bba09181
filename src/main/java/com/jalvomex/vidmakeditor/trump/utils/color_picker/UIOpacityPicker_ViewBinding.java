/*
 * Looks up the opacity picker's gradient, handle and block button by id and assigns them to its
 * fields; unbind clears them again.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class UIOpacityPicker_ViewBinding implements Unbinder {
    private UIOpacityPicker target;

    public UIOpacityPicker_ViewBinding(UIOpacityPicker target) {
        // Uses the picker itself as the root of the search.
        this(target, target);
    }

    public UIOpacityPicker_ViewBinding(UIOpacityPicker target, View source) {
        this.target = target;

        target.mViewGradient = Utils.findRequiredView(source, R.id.view_color_gradient, "field 'mViewGradient'");
        target.mViewHandle = Utils.findRequiredView(source, R.id.view_position, "field 'mViewHandle'");
        // The button lookup also checks that the found view is a Button.
        target.mBtnBlock = Utils.findRequiredViewAsType(source, R.id.btn_block, "field 'mBtnBlock'", Button.class);

    }

    @Override
    public void unbind() {
        UIOpacityPicker target = this.target;
        // A second unbind throws, since the target reference was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewGradient = null;
        target.mViewHandle = null;
        target.mBtnBlock = null;
    }
}
