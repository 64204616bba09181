/*
 * Binds the two child views of a CharButton by finding each by id in the source view and casting
 * it to the field's type, then releases them on unbind. The one-argument constructor uses the
 * button itself as the source. unbind may run only once: it clears the stored target first, so a
 * second call throws IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoTextStyleSubmenuController$CharButton_ViewBinding implements Unbinder {
  private DecoTextStyleSubmenuController.CharButton target;

  public DecoTextStyleSubmenuController$CharButton_ViewBinding(
      DecoTextStyleSubmenuController.CharButton target) {
    this(target, target);
  }

  public DecoTextStyleSubmenuController$CharButton_ViewBinding(
      DecoTextStyleSubmenuController.CharButton target, View source) {
    this.target = target;

    target.mContainerMain = Utils.findRequiredViewAsType(source, R.id.container_main, "field 'mContainerMain'", ViewGroup.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    DecoTextStyleSubmenuController.CharButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerMain = null;
    target.mTvContent = null;
  }
}
