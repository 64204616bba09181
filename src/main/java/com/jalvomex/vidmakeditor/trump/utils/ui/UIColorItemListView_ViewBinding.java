/*
 * Assigns UIColorItemListView's recyclerItemList from the view with id recycler_recent_colors
 * found under a source view, and unbind() clears that field once.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * Binds UIColorItemListView's list; DRFrameLayout.init binds the view to itself.
 */
public class UIColorItemListView_ViewBinding implements Unbinder {
  private UIColorItemListView target;

  public UIColorItemListView_ViewBinding(UIColorItemListView target) {
    // The view itself is used as the source, so the list must be among its own descendants.
    this(target, target);
  }

  public UIColorItemListView_ViewBinding(UIColorItemListView target, View source) {
    this.target = target;

    // If the id is missing or the view has another type, Butter Knife throws an error naming the
    // field.
    target.recyclerItemList = Utils.findRequiredViewAsType(source, R.id.recycler_recent_colors, "field 'recyclerItemList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UIColorItemListView target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerItemList = null;
  }
}
