/*
 * Finds the select icon of a WordSelectButton inside the source view and stores it in the button's
 * field; the one-argument constructor searches the button itself. unbind clears both the field and
 * the stored target, so calling it a second time throws IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoTextStyleSubmenuController$WordSelectButton_ViewBinding implements Unbinder {
  private DecoTextStyleSubmenuController.WordSelectButton target;

  public DecoTextStyleSubmenuController$WordSelectButton_ViewBinding(
      DecoTextStyleSubmenuController.WordSelectButton target) {
    this(target, target);
  }

  public DecoTextStyleSubmenuController$WordSelectButton_ViewBinding(
      DecoTextStyleSubmenuController.WordSelectButton target, View source) {
    this.target = target;

    target.mIvSelect = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'mIvSelect'", ImageView.class);
  }

  @Override
  public void unbind() {
    DecoTextStyleSubmenuController.WordSelectButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSelect = null;
  }
}
