/*
 * Binds a color cell's child views into its view holder's fields and routes taps on the cell's
 * container to the holder's onSelect. The constructor looks up each required child by id and fails
 * if one is missing or of the wrong type. It also keeps the tapped view so that unbind can detach
 * its listener. unbind may run only once, because a second call finds target already null and
 * throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public final class ColorItemSelectionController$ColorItemViewHolder_ViewBinding implements Unbinder {
  private ColorItemSelectionController.ColorItemViewHolder target;
  private View view7f0702d8;

  public ColorItemSelectionController$ColorItemViewHolder_ViewBinding(
      final ColorItemSelectionController.ColorItemViewHolder target, View view) {
    this.target = target;
    target.itemContainer = Utils.findRequiredViewAsType(view, R.id.item_container, "field 'itemContainer'", FrameLayout.class);
    target.viewColor = Utils.findRequiredView(view, R.id.view_color, "field 'viewColor'");
    target.viewImage = Utils.findRequiredViewAsType(view, R.id.view_image, "field 'viewImage'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(view, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(view, R.id.view_container, "method 'onSelect'");
    view7f0702d8 = view;
    // The debouncing listener stops rapid repeated taps from all reaching onSelect.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelect();
      }
    });
  }

  @Override
  public void unbind() {
    ColorItemSelectionController.ColorItemViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.itemContainer = null;
    target.viewColor = null;
    target.viewImage = null;
    target.tvDesc = null;

    // The listener is cleared before the reference is dropped, so the view no longer holds a path
    // back to the holder.
    view7f0702d8.setOnClickListener(null);
    view7f0702d8 = null;
  }
}
