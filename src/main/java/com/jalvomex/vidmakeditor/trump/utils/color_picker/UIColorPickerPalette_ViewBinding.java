/*
 * Binds the palette picker's six view fields to the views with matching ids in its layout, and
 * clears them again on unbind. Unlike the cell binding, it attaches no click listeners, so unbind
 * only nulls fields.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class UIColorPickerPalette_ViewBinding implements Unbinder {
    private UIColorPickerPalette target;

    /**
     * Uses the palette itself as the root to search, for when it has inflated its own layout.
     */
    public UIColorPickerPalette_ViewBinding(UIColorPickerPalette target) {
        this(target, target);
    }

    public UIColorPickerPalette_ViewBinding(UIColorPickerPalette target, View source) {
        this.target = target;

        // Each required lookup fails at bind time with a message naming the field if the id is
        // missing or the view has the wrong type.
        target.mRecyclerRecentColors = Utils.findRequiredViewAsType(source, R.id.recycler_recent_colors, "field 'mRecyclerRecentColors'", RecyclerView.class);
        target.mRecyclerDetailColors = Utils.findRequiredViewAsType(source, R.id.recycler_detail_colors, "field 'mRecyclerDetailColors'", RecyclerView.class);
        target.mHandle = Utils.findRequiredView(source, R.id.view_handle, "field 'mHandle'");
        target.mContainerPrimaryColors = Utils.findRequiredViewAsType(source, R.id.container_primary_colors, "field 'mContainerPrimaryColors'", ViewGroup.class);
        target.mPrimaryColorList = Utils.findRequiredViewAsType(source, R.id.container_primary_color_list, "field 'mPrimaryColorList'", FrameLayout.class);
        target.mOpacityPicker = Utils.findRequiredViewAsType(source, R.id.picker_opacity, "field 'mOpacityPicker'", UIOpacityPicker.class);
    }

    @Override
    public void unbind() {
        UIColorPickerPalette target = this.target;
        // A second unbind fails because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerRecentColors = null;
        target.mRecyclerDetailColors = null;
        target.mHandle = null;
        target.mContainerPrimaryColors = null;
        target.mPrimaryColorList = null;
        target.mOpacityPicker = null;
    }
}
