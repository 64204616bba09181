/*
 * Binds UpdateNewsController's recycler view field and sends debounced clicks on the cancel button
 * to onBtnCancel; unbind clears the field and the listener, and a second call throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public final class UpdateNewsController_ViewBinding implements Unbinder {
  private UpdateNewsController target;

  private View btnCancelView;

  @UiThread
  public UpdateNewsController_ViewBinding(final UpdateNewsController target, View source) {
    this.target = target;

    target.rvUpdateNews = Utils.findRequiredViewAsType(source, R.id.rv_update_news, "field 'rvUpdateNews'", RecyclerView.class);
    View view;
    // The cancel button is bound only to its handler; btnCancelView keeps it so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateNewsController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUpdateNews = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
