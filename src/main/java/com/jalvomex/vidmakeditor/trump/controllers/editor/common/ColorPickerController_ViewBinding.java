/*
 * Looks up a ColorPickerController's picker view, done button and cancel/done container under the
 * given root view and wires three buttons to it. btn_done and btn_done2 both call onBtnDone, and
 * btn_cancel2 calls onBtnCancel. Each of the three clicked views is held in its own field, so
 * unbind can remove its listener after nulling the controller's fields.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.UIColorPickerView;

public class ColorPickerController_ViewBinding implements Unbinder {
  private ColorPickerController target;

  /**
   * These three fields reference the clickable views only so that unbind can clear their
   * listeners; they are not read anywhere else.
   */
  private View view7f09010a;

  private View view7f090148;

  private View view7f090149;

  public ColorPickerController_ViewBinding(final ColorPickerController target, View source) {
    this.target = target;

    View view;
    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.view_color_picker, "field 'mColorPicker'", UIColorPickerView.class);
    // Required lookups fail when the id is missing from the layout, so the layout must contain
    // every id bound here, including both done buttons and the cancel button, even in a mode that
    // hides them.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    target.mBtnDone = view;
    view7f090148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    target.mContainerCancelDone = Utils.findRequiredViewAsType(source, R.id.container_cancel_done, "field 'mContainerCancelDone'", ViewGroup.class);
    // btn_done2 and btn_cancel2 are not stored in any controller field; this binding's own fields
    // are the only references kept to them.
    view = Utils.findRequiredView(source, R.id.btn_done2, "method 'onBtnDone'");
    view7f090149 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel2, "method 'onBtnCancel'");
    view7f09010a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
  }

  @Override
  public void unbind() {
    ColorPickerController target = this.target;
    // Calling unbind again after the first call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColorPicker = null;
    target.mBtnDone = null;
    target.mContainerCancelDone = null;

    view7f090148.setOnClickListener(null);
    view7f090148 = null;
    view7f090149.setOnClickListener(null);
    view7f090149 = null;
    view7f09010a.setOnClickListener(null);
    view7f09010a = null;
  }
}
