/*
 * Connects TransitionMenuController to its inflated layout. It fills the outlet fields and
 * attaches click listeners that call the controller's prev, next, apply-all, done, cancel and lock
 * handlers. Each lookup requires its view to exist, so a layout missing any id fails during
 * construction. The clicked views are also kept here so that unbind, which may run only once, can
 * detach their listeners after clearing the outlet fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class TransitionMenuController_ViewBinding implements Unbinder {
  private TransitionMenuController target;

  /**
   * Kept only so unbind can remove the listeners from these views.
   */
  private View btnPrevView;
  private View btnNextView;
  private View btnApplyAllView;
  private View btnDoneView;
  private View btnCancelView;
  private View btnLockView;

  @UiThread
  public TransitionMenuController_ViewBinding(final TransitionMenuController target,
      View source) {
    this.target = target;

    target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");
    View mBtnPrevView;
    mBtnPrevView = Utils.findRequiredView(source, R.id.btn_prev, "field 'mBtnPrev' and method 'onBtnPrev'");
    target.mBtnPrev = mBtnPrevView;
    btnPrevView = mBtnPrevView;
    // DebouncingOnClickListener ignores further clicks until a reset posted to the main thread has
    // run, so a double tap reaches the handler once.
    mBtnPrevView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPrev();
      }
    });
    View mBtnNextView;
    mBtnNextView = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onBtnNext'");
    target.mBtnNext = mBtnNextView;
    btnNextView = mBtnNextView;
    mBtnNextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnNext();
      }
    });
    View mBtnApplyAllView;
    mBtnApplyAllView = Utils.findRequiredView(source, R.id.btn_apply_all, "field 'mBtnApplyAll' and method 'onBtnApplyAll'");
    target.mBtnApplyAll = mBtnApplyAllView;
    btnApplyAllView = mBtnApplyAllView;
    mBtnApplyAllView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnApplyAll();
      }
    });
    target.mContainerSubmenu = Utils.findRequiredViewAsType(source, R.id.container_sub_menu, "field 'mContainerSubmenu'", ViewGroup.class);
    target.mContainerTransPacks = Utils.findRequiredViewAsType(source, R.id.container_trans_packs, "field 'mContainerTransPacks'", ViewGroup.class);
    target.mContainerLockMenu = Utils.findRequiredViewAsType(source, R.id.container_lock_menu, "field 'mContainerLockMenu'", FrameLayout.class);
    View mBtnDoneView;
    mBtnDoneView = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    // The done button is typed as Button in the controller, so the found view is cast and checked
    // against that type.
    target.mBtnDone = Utils.castView(mBtnDoneView, R.id.btn_done, "field 'mBtnDone'", Button.class);
    btnDoneView = mBtnDoneView;
    mBtnDoneView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    // Cancel and lock have click handlers but no controller field, so they are only remembered
    // here.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancelLock'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancelLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lock, "method 'onBtnLock'");
    btnLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLock();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TransitionMenuController target = this.target;
    // A second unbind throws, because the target is cleared immediately after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewTopSpace = null;
    target.mBtnPrev = null;
    target.mBtnNext = null;
    target.mBtnApplyAll = null;
    target.mContainerSubmenu = null;
    target.mContainerTransPacks = null;
    target.mContainerLockMenu = null;
    target.mBtnDone = null;

    // Removing the listeners stops these views from calling into the controller once its fields
    // are gone.
    btnPrevView.setOnClickListener(null);
    btnPrevView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnApplyAllView.setOnClickListener(null);
    btnApplyAllView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnLockView.setOnClickListener(null);
    btnLockView = null;
  }
}
