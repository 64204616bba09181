/*
 * Connects the caption picker to its layout: it finds the grid and the lock, done and cancel
 * buttons, stores the grid, lock and done views on the controller, and routes button clicks to
 * onBtnLock, onBtnDone and onBtnCancel. The button views are kept here so unbind can detach their
 * listeners and clear the controller's view fields. Calling unbind twice throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoCaptionAddController_ViewBinding implements Unbinder {
  private DecoCaptionAddController target;

  private View btnLockView;

  private View btnDoneView;

  private View btnCancelView;

  @UiThread
  public DecoCaptionAddController_ViewBinding(final DecoCaptionAddController target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'mBtnLock' and method 'onBtnLock'");
    target.mBtnLock = view;
    btnLockView = view;
    // Debouncing listeners ignore a click that arrives right after another one, so a quick double
    // tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", ImageButton.class);
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnDone();
      }
    });
    // Cancel has no field on the controller, only a click handler, so this view is held only so
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DecoCaptionAddController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnLock = null;
    target.mBtnDone = null;

    btnLockView.setOnClickListener(null);
    btnLockView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
