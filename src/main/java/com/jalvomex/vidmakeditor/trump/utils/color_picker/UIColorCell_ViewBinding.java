/*
 * Binds the cell's three views by resource id, with the Butter Knife helpers throwing if a
 * required view is missing or of the wrong type. unbind clears the fields and can run only once.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class UIColorCell_ViewBinding implements Unbinder {
    private UIColorCell target;

    public UIColorCell_ViewBinding(UIColorCell target) {
        // With no separate source, the cell itself is searched for its child views.
        this(target, target);
    }

    public UIColorCell_ViewBinding(UIColorCell target, View source) {
        this.target = target;

        target.mViewColor = Utils.findRequiredView(source, R.id.view_color, "field 'mViewColor'");
        target.mViewImage = Utils.findRequiredViewAsType(source, R.id.view_image, "field 'mViewImage'", ImageView.class);
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        UIColorCell target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared before the fields, so a second unbind throws instead of nulling
        // again.
        this.target = null;

        target.mViewColor = null;
        target.mViewImage = null;
        target.mTvDesc = null;
    }
}
