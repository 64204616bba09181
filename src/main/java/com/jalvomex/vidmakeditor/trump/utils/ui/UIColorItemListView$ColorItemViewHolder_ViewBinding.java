/*
 * Connects a ColorItemViewHolder to its cell layout by finding four required child views by
 * resource id and storing them in the holder's fields. It also puts a debouncing click listener on
 * the container view that calls the holder's onBtnColor. unbind undoes both steps and works only
 * once, because it clears target last.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public final class UIColorItemListView$ColorItemViewHolder_ViewBinding implements Unbinder {
    private UIColorItemListView.ColorItemViewHolder target;

    /**
     * Keeps the view that got the click listener, so unbind can remove that listener later.
     */
    private View view7f0702d8;

    public UIColorItemListView$ColorItemViewHolder_ViewBinding(final UIColorItemListView.ColorItemViewHolder target,
            View source) {
        this.target = target;

        target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", FrameLayout.class);
        target.viewColor = Utils.findRequiredView(source, R.id.view_color, "field 'viewColor'");
        target.viewImage = Utils.findRequiredViewAsType(source, R.id.view_image, "field 'viewImage'", ImageView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.view_container, "method 'onBtnColor'");
        view7f0702d8 = view;
        // ButterKnife's debouncing listener ignores repeat clicks that come in quick succession,
        // so one tap leads to a single onBtnColor call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBtnColor();
            }
        });
    }

    @Override
    public void unbind() {
        UIColorItemListView.ColorItemViewHolder target = this.target;
        // A null target means an earlier unbind has already cleared everything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.itemContainer = null;
        target.viewColor = null;
        target.viewImage = null;
        target.tvDesc = null;

        view7f0702d8.setOnClickListener(null);
        view7f0702d8 = null;

        this.target = null;
    }
}
