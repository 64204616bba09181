/*
 * Binds one palette cell's view holder to its inflated cell layout. It looks up the swatch, image
 * and description views in the cell's root and stores them on the holder, and sends clicks on the
 * cell container to the holder's onBtnColor. unbind undoes this and may run only once.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class UIColorPickerPalette$ColorItemViewHolder_ViewBinding implements Unbinder {
    private UIColorPickerPalette.ColorItemViewHolder target;

    /**
     * Kept so unbind can remove the click listener that the constructor installed on the
     * container.
     */
    private View viewContainer;

    public UIColorPickerPalette$ColorItemViewHolder_ViewBinding(UIColorPickerPalette.ColorItemViewHolder target, View source) {
        this.target = target;

        target.mViewColor = Utils.findRequiredView(source, R.id.view_color, "field 'mViewColor'");
        target.mViewImage = Utils.findRequiredViewAsType(source, R.id.view_image, "field 'mViewImage'", ImageView.class);
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
        View view;

        // The container is only looked up for its click handler and is not stored on the holder.
        view = Utils.findRequiredView(source, R.id.view_container, "method 'onBtnColor'");
        this.viewContainer = view;
        // ButterKnife's debouncing listener filters out rapid repeat clicks, so a fast double tap
        // selects the colour once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnColor();
            }
        });
    }

    @Override
    public void unbind() {
        UIColorPickerPalette.ColorItemViewHolder target = this.target;
        // target is nulled below, so a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewColor = null;
        target.mViewImage = null;
        target.mTvDesc = null;

        viewContainer.setOnClickListener(null);
        viewContainer = null;
    }
}
