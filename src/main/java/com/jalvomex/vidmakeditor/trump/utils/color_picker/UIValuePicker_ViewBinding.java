/*
 * Looks up the value picker's gradient and handle views by id and assigns them to its fields;
 * unbind clears them again.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class UIValuePicker_ViewBinding implements Unbinder {
    private UIValuePicker target;

    public UIValuePicker_ViewBinding(UIValuePicker target) {
        // Uses the picker itself as the root of the search.
        this(target, target);
    }

    public UIValuePicker_ViewBinding(UIValuePicker target, View source) {
        this.target = target;

        target.mViewGradient = Utils.findRequiredView(source, R.id.view_color_gradient, "field 'mViewGradient'");
        target.mViewHandle = Utils.findRequiredView(source, R.id.view_position, "field 'mViewHandle'");
    }

    @Override
    public void unbind() {
        UIValuePicker target = this.target;
        // Throws if unbind is called a second time, since the target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewGradient = null;
        target.mViewHandle = null;
    }
}
