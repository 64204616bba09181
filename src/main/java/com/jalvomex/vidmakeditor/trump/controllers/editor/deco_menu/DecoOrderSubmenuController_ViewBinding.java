/*
 * Connects a DecoOrderSubmenuController to its inflated layout with ButterKnife. The constructor
 * fills the controller's top-space container from the source view and routes clicks on five
 * buttons to the matching controller methods: done, bring to front, bring up, push down and push
 * to last. unbind undoes this once. It nulls the controller's field and removes every click
 * listener, so the views stop calling into the controller. A second call to unbind throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoOrderSubmenuController_ViewBinding implements Unbinder {
  private DecoOrderSubmenuController target;

  /**
   * Only mViewTopSpace is written into the controller, so these button references exist here just
   * so unbind can remove their listeners.
   */
  private View doneView;
  private View bringToFrontView;
  private View bringUpView;
  private View pushDownView;
  private View pushToLastView;

  public DecoOrderSubmenuController_ViewBinding(final DecoOrderSubmenuController target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing or the view
    // has another class, so the layout must keep this id as a ViewGroup.
    target.mViewTopSpace = Utils.findRequiredViewAsType(source, R.id.view_top_space, "field 'mViewTopSpace'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
    doneView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable runnable runs on
    // the main thread, so a double tap within one frame calls onBtnDone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bring_to_front, "method 'onBtnBringToTop'");
    bringToFrontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBringToTop();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bring_up, "method 'onBtnBringUp'");
    bringUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBringUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_push_down, "method 'onBtnPushDown'");
    pushDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPushDown();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_push_to_last, "method 'onBtnPushToBottom'");
    pushToLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPushToBottom();
      }
    });
  }

  @Override
  public void unbind() {
    DecoOrderSubmenuController target = this.target;
    // The stored target doubles as the bound flag: a second unbind throws instead of calling
    // setOnClickListener on views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewTopSpace = null;

    doneView.setOnClickListener(null);
    doneView = null;
    bringToFrontView.setOnClickListener(null);
    bringToFrontView = null;
    bringUpView.setOnClickListener(null);
    bringUpView = null;
    pushDownView.setOnClickListener(null);
    pushDownView = null;
    pushToLastView.setOnClickListener(null);
    pushToLastView = null;
  }
}
