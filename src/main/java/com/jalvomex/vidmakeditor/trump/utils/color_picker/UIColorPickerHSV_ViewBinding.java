/*
 * Binds the picker's three sub-pickers by resource id, with the Butter Knife helpers throwing if
 * one is missing or of the wrong class. unbind clears those fields and can run only once.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class UIColorPickerHSV_ViewBinding implements Unbinder {
    private UIColorPickerHSV target;

    public UIColorPickerHSV_ViewBinding(UIColorPickerHSV target) {
        // With no separate source, the picker itself is searched for its sub-pickers.
        this(target, target);
    }

    public UIColorPickerHSV_ViewBinding(UIColorPickerHSV target, View source) {
        this.target = target;

        target.mPickerHueSat = Utils.findRequiredViewAsType(source, R.id.picker_hue_sat, "field 'mPickerHueSat'", UIHueSatPicker.class);
        target.mPickerValue = Utils.findRequiredViewAsType(source, R.id.picker_value, "field 'mPickerValue'", UIValuePicker.class);
        target.mPickerOpacity = Utils.findRequiredViewAsType(source, R.id.picker_opacity, "field 'mPickerOpacity'", UIOpacityPicker.class);
    }

    @Override
    public void unbind() {
        UIColorPickerHSV target = this.target;
        if ( target == null )
            throw  new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any second unbind throw.
        this.target = null;

        target.mPickerHueSat = null;
        target.mPickerValue = null;
        target.mPickerOpacity = null;
    }
}
