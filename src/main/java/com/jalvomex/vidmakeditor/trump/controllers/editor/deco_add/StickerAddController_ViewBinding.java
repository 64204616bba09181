/*
 * Connects a StickerAddController to its layout. The sticker list view and the lock and done
 * buttons go into the controller's fields, and the lock, done and cancel buttons each get a
 * debounced click listener that calls the controller's matching handler. unbind clears those
 * fields, detaches the listeners, and throws if the binding was already cleared.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoStickerListView;

public class StickerAddController_ViewBinding implements Unbinder {
  private StickerAddController target;

  /**
   * The clicked views are kept here so unbind can remove their listeners; the cancel button lives
   * only here, since the controller declares no field for it.
   */
  private View view7f0902ef;

  private View view7f090305;

  private View view7f090300;

  public StickerAddController_ViewBinding(final StickerAddController target, View source) {
    this.target = target;

    View view;
    // Any missing id makes these lookups throw, and the list view must be a DecoStickerListView or
    // the cast fails.
    target.mStickerListView = Utils.findRequiredViewAsType(source, R.id.view_sticker_list, "field 'mStickerListView'", DecoStickerListView.class);
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'mBtnLock' and method 'onBtnLock'");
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
    StickerAddController target = this.target;
    // Clearing target first makes a second call throw here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStickerListView = null;
    target.mBtnLock = null;
    target.mBtnDone = null;

    // Detaching the listeners releases the anonymous classes that capture target, so the views
    // stop referencing the controller.
    view7f0902ef.setOnClickListener(null);
    view7f0902ef = null;
    view7f090305.setOnClickListener(null);
    view7f090305 = null;
    view7f090300.setOnClickListener(null);
    view7f090300 = null;
  }
}
