/*
 * Binds and clears the two image views of a news list item for ButterKnife. The constructor looks
 * up both required ImageViews in the item's root view and stores them on the holder. unbind drops
 * the holder reference and nulls both fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public final class UpdateNewsController$NewsItemHolder_ViewBinding implements Unbinder {
    private UpdateNewsController.NewsItemHolder target;

    @Override
    public void unbind() {
        UpdateNewsController.NewsItemHolder target = this.target;
        // Calling unbind a second time throws, because the first call already nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.ivNewsItem = null;
        target.ivImageIndex = null;
    }

    /**
     * @param target The ViewHolder whose views get bound.
     * @param view The root view of the list item.
     */
    public UpdateNewsController$NewsItemHolder_ViewBinding(UpdateNewsController.NewsItemHolder target, View view) {
        this.target = target;

        target.ivNewsItem = Utils.findRequiredViewAsType(view, R.id.iv_news_item, "field 'ivNewsItem'", ImageView.class);
        target.ivImageIndex = Utils.findRequiredViewAsType(view, R.id.iv_image_index, "field 'ivImageIndex'", ImageView.class);
    }
}
