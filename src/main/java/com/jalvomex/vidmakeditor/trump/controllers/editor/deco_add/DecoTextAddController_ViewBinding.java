/*
 * Connects a DecoTextAddController to the views of its inflated layout. The constructor looks up
 * the recycler view and four buttons, stores them in the controller's fields, and gives each
 * button a debounced click listener that calls the matching controller handler. unbind reverses
 * this by clearing the controller's fields and detaching every listener, and it can run only once
 * per binding.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

public class DecoTextAddController_ViewBinding implements Unbinder {
  private DecoTextAddController target;

  /**
   * Each of these fields keeps a clicked view so that unbind can remove its listener later; the
   * cancel button is kept only here, because the controller has no field for it.
   */
  private View view7f090212;

  private View view7f0902d2;

  private View view7f0902ef;

  private View view7f090305;

  private View view7f090300;

  public DecoTextAddController_ViewBinding(final DecoTextAddController target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType and findRequiredView throw if the id is absent from source, so the
    // layout must contain every id used below; the quoted description appears only in that error
    // message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_recents, "field 'mBtnRecents' and method 'onBtnRecents'");
    target.mBtnRecents = Utils.castView(view, R.id.btn_recents, "field 'mBtnRecents'", DRImageTextButton2.class);
    view7f090212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRecents();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_templates, "field 'mBtnTemplates' and method 'onBtnTemplates'");
    target.mBtnTemplates = Utils.castView(view, R.id.btn_templates, "field 'mBtnTemplates'", DRImageTextButton2.class);
    view7f0902d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTemplates();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'mBtnLock' and method 'onBtnLock'");
    // The lock button is stored as a plain View, so no cast is made and any view type is accepted.
    target.mBtnLock = view;
    view7f0902ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", ImageButton.class);
    view7f090305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    view7f090300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
  }

  @Override
  public void unbind() {
    DecoTextAddController target = this.target;
    // Because target is set to null on the first call, a second call reaches this check and
    // throws, so the binding cannot be cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnRecents = null;
    target.mBtnTemplates = null;
    target.mBtnLock = null;
    target.mBtnDone = null;

    // Removing the listeners releases the anonymous classes that capture target, so the views no
    // longer reference the controller.
    view7f090212.setOnClickListener(null);
    view7f090212 = null;
    view7f0902d2.setOnClickListener(null);
    view7f0902d2 = null;
    view7f0902ef.setOnClickListener(null);
    view7f0902ef = null;
    view7f090305.setOnClickListener(null);
    view7f090305 = null;
    view7f090300.setOnClickListener(null);
    view7f090300 = null;
  }
}
