/*
 * Binds the RGB picker's three rulers and its opacity picker to the views with matching ids in its
 * layout, and nulls them again on unbind.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;

public class UIColorPickerRGB_ViewBinding implements Unbinder {
    private UIColorPickerRGB target;

    /**
     * Searches the picker's own view tree for the bound views.
     */
    public UIColorPickerRGB_ViewBinding(UIColorPickerRGB target) {
        this(target, target);
    }

    public UIColorPickerRGB_ViewBinding(UIColorPickerRGB target, View source) {
        this.target = target;

        target.mRulerRed = Utils.findRequiredViewAsType(source, R.id.ruler_red, "field 'mRulerRed'", RulerView.class);
        target.mRulerGreen = Utils.findRequiredViewAsType(source, R.id.ruler_green, "field 'mRulerGreen'", RulerView.class);
        target.mRulerBlue = Utils.findRequiredViewAsType(source, R.id.ruler_blue, "field 'mRulerBlue'", RulerView.class);
        target.mOpacityPicker = Utils.findRequiredViewAsType(source, R.id.picker_opacity, "field 'mOpacityPicker'", UIOpacityPicker.class);
    }

    @Override
    public void unbind() {
        UIColorPickerRGB target = this.target;
        // A second unbind fails because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRulerRed = null;
        target.mRulerGreen = null;
        target.mRulerBlue = null;
        target.mOpacityPicker = null;
    }
}
