/*
 * Binds the controller's add-on container, color picker and done button from the inflated view,
 * failing through Utils.findRequired* if any of them is missing. Done clicks go through a
 * debouncing listener to onBtnDone. unbind clears the fields and the click listener, and a second
 * unbind throws IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.color_picker.UIColorPickerView;

public class DecoColorSubmenuController_ViewBinding implements Unbinder {
  private DecoColorSubmenuController target;

  private View btnDoneView;

  public DecoColorSubmenuController_ViewBinding(DecoColorSubmenuController target, View source) {
    this.target = target;

    target.mContainerAddOn = Utils.findRequiredViewAsType(source, R.id.container_addon, "field 'mContainerAddOn'", ViewGroup.class);
    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.view_color_picker, "field 'mColorPicker'", UIColorPickerView.class);
    View view;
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
    DecoColorSubmenuController target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerAddOn = null;
    target.mColorPicker = null;

    // The listener is removed so the button no longer references the controller.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
