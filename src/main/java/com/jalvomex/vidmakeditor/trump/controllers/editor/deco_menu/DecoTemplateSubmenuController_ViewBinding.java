/*
 * Binds DecoTemplateSubmenuController's spacer, template list and Done button from the inflated
 * layout, and sends debounced Done clicks to onBtnDone. unbind nulls those three controller fields
 * and removes the click listener, and it throws if called twice.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoTemplateListView;

public class DecoTemplateSubmenuController_ViewBinding implements Unbinder {
  private DecoTemplateSubmenuController target;

  private View btn_done;

  public DecoTemplateSubmenuController_ViewBinding(final DecoTemplateSubmenuController target,
      View source) {
    this.target = target;

    View view;
    target.mViewTopSpace = Utils.findRequiredViewAsType(source, R.id.view_top_space, "field 'mViewTopSpace'", ViewGroup.class);
    target.mTemplateListView = Utils.findRequiredViewAsType(source, R.id.view_template_list, "field 'mTemplateListView'", DecoTemplateListView.class);
    // One lookup serves both the mDoneBtn field and the click handler. castView then requires the
    // view to be a Button.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mDoneBtn' and method 'onBtnDone'");
    target.mDoneBtn = Utils.castView(view, R.id.btn_done, "field 'mDoneBtn'", Button.class);
    // Held separately from mDoneBtn so unbind can still remove the listener after the controller's
    // field is nulled.
    btn_done = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
  }

  @Override
  public void unbind() {
    DecoTemplateSubmenuController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewTopSpace = null;
    target.mTemplateListView = null;
    target.mDoneBtn = null;

    btn_done.setOnClickListener(null);
    btn_done = null;
  }
}
