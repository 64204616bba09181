/*
 * Binds a ColorItemSelectionController to its inflated view tree by assigning its recycler view
 * and done button and sending done-button clicks to its onBtnDone. The clicked view is also kept
 * here, so unbind can remove its listener and clear the controller's fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public final class ColorItemSelectionController_ViewBinding implements Unbinder {
  private ColorItemSelectionController target;

  /**
   * Holds the done button separately from the controller's field, so unbind can detach its click
   * listener even after btnDone has been cleared.
   */
  private View view7f0900d3;

  public ColorItemSelectionController_ViewBinding(final ColorItemSelectionController target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onBtnDone'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
    view7f0900d3 = view;
    // A DebouncingOnClickListener is used, so rapid repeated taps do not call onBtnDone several
    // times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
  }

  @Override
  public void unbind() {
    ColorItemSelectionController target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnDone = null;

    view7f0900d3.setOnClickListener(null);
    view7f0900d3 = null;
  }
}
