/*
 * Fills TextEditController2's panel, add-on, alignment-row and text fields, and routes the three
 * alignment buttons and Done to its handlers through debounced listeners. unbind sets the fields
 * and listeners to null and refuses to run twice. The alignment buttons are stored on the
 * controller, which sets their selected state, and are also kept here for unbinding. Done is kept
 * only here.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class TextEditController2_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which marks the binding as cleared.
   */
  private TextEditController2 target;

  private View btnAlignLeftView;

  private View btnAlignCenterView;

  private View btnAlignRightView;

  private View btnDoneView;

  public TextEditController2_ViewBinding(final TextEditController2 target, View source) {
    this.target = target;

    // One local variable is reused for each button before being copied into the field that unbind
    // needs.
    View view;
    // findRequiredViewAsType throws if an id is missing or names a view of another type, so layout
    // mismatches fail at bind time.
    target.mContainerPanel = Utils.findRequiredViewAsType(source, R.id.container_panel, "field 'mContainerPanel'", ViewGroup.class);
    target.mContainerAddOn = Utils.findRequiredViewAsType(source, R.id.container_add_on, "field 'mContainerAddOn'", ViewGroup.class);
    target.mContainerAlign = Utils.findRequiredViewAsType(source, R.id.container_align, "field 'mContainerAlign'", ViewGroup.class);
    target.mEtText = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'mEtText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_align_left, "field 'mBtnAlignLeft' and method 'onBtnAlignLeft'");
    target.mBtnAlignLeft = view;
    btnAlignLeftView = view;
    // The debounced listener drops taps that arrive before the main thread's next loop, so a
    // double tap aligns once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAlignLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_align_center, "field 'mBtnAlignCenter' and method 'onBtnAlignCenter'");
    target.mBtnAlignCenter = view;
    btnAlignCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAlignCenter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_align_right, "field 'mBtnAlignRight' and method 'onBtnAlignRight'");
    target.mBtnAlignRight = view;
    btnAlignRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAlignRight();
      }
    });
    // Done has no controller field; only this binding keeps the view.
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
  }

  @Override
  public void unbind() {
    TextEditController2 target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerPanel = null;
    target.mContainerAddOn = null;
    target.mContainerAlign = null;
    target.mEtText = null;
    target.mBtnAlignLeft = null;
    target.mBtnAlignCenter = null;
    target.mBtnAlignRight = null;

    // Removing the listeners ends the views' hold on the captured controller.
    btnAlignLeftView.setOnClickListener(null);
    btnAlignLeftView = null;
    btnAlignCenterView.setOnClickListener(null);
    btnAlignCenterView = null;
    btnAlignRightView.setOnClickListener(null);
    btnAlignRightView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
