/*
 * Binds TextStyleOutlineControl's colour list and width ruler by id with their concrete types, and
 * sends clicks on the add-colour button to onBtnAddColor through a debouncing listener. The
 * binding keeps the button view so unbind can remove its listener. unbind nulls the two fields and
 * the listener, and it throws if called again.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.text_style_submenu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.UIColorItemListView;

public class TextStyleOutlineControl_ViewBinding implements Unbinder {
  private TextStyleOutlineControl target;

  private View btnAddColorView;

  public TextStyleOutlineControl_ViewBinding(TextStyleOutlineControl target) {
    // The control is its own layout root, so it is also the source.
    this(target, target);
  }

  public TextStyleOutlineControl_ViewBinding(final TextStyleOutlineControl target, View source) {
    this.target = target;

    target.mColorItemList = Utils.findRequiredViewAsType(source, R.id.view_color_list, "field 'mColorItemList'", UIColorItemListView.class);
    target.mRulerRadius = Utils.findRequiredViewAsType(source, R.id.ruler_radius, "field 'mRulerRadius'", RulerView.class);
    View view;
    // Method-only binding: the button is not stored on the target and is kept here only for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_add_color, "method 'onBtnAddColor'");
    btnAddColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAddColor();
      }
    });
  }

  @Override
  public void unbind() {
    TextStyleOutlineControl target = this.target;
    // A one-shot guard, since this.target is cleared on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColorItemList = null;
    target.mRulerRadius = null;

    btnAddColorView.setOnClickListener(null);
    btnAddColorView = null;
  }
}
