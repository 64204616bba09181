/*
 * Binds ProjectSettingsController's screen. Five required controls (reset, done, cancel, back and
 * a lock container) are stored in the controller's fields and each given a debounced click
 * listener. The recycler view is stored without a listener. Each control's View is also kept here
 * so that unbind can detach its listener after nulling the controller's fields. unbind works only
 * once; a second call throws IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class ProjectSettingsController_ViewBinding implements Unbinder {
  private ProjectSettingsController target;

  private View btnResetView;

  private View btnDoneView;

  private View btnCancelView;

  private View btnBackView;

  private View containerBtnLockView;

  public ProjectSettingsController_ViewBinding(final ProjectSettingsController target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the ID is missing, and castView fails if the view is not an
    // ImageButton; both throw IllegalStateException naming the field.
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'mBtnReset' and method 'onBtnReset'");
    target.mBtnReset = Utils.castView(view, R.id.btn_reset, "field 'mBtnReset'", ImageButton.class);
    btnResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", ImageButton.class);
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onBtnCancel'");
    target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", ImageButton.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
    // Back shares onBtnCancel with the cancel button, so both buttons run the same handler.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onBtnCancel'");
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
    // The whole lock container is the click target; it is cast to ViewGroup and calls onBtnUnLock.
    view = Utils.findRequiredView(source, R.id.container_btn_lock, "field 'mContainerBtnLock' and method 'onBtnUnLock'");
    target.mContainerBtnLock = Utils.castView(view, R.id.container_btn_lock, "field 'mContainerBtnLock'", ViewGroup.class);
    containerBtnLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnUnLock();
      }
    });
    // Looked up last and given no listener, so unbind has only the controller field to clear for
    // it.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Once-only guard: target is nulled before the fields are cleared, so a repeated call throws.
    ProjectSettingsController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnReset = null;
    target.mBtnDone = null;
    target.mBtnCancel = null;
    target.mBtnBack = null;
    target.mContainerBtnLock = null;
    target.mRecyclerView = null;

    // Detaching the listeners releases the controller reference that each anonymous listener
    // captured.
    btnResetView.setOnClickListener(null);
    btnResetView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    containerBtnLockView.setOnClickListener(null);
    containerBtnLockView = null;
  }
}
