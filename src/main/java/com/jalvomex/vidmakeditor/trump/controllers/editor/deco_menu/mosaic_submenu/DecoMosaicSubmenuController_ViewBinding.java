/*
 * Connects a DecoMosaicSubmenuController to its inflated layout using the ButterKnife binding
 * pattern. The constructor looks up each required view under source. It stores the blur, pixel,
 * rect and oval buttons on the target as DRImageTextButton2 and sends clicks on those four and on
 * the done button to the matching target methods. The binding keeps its own reference to each
 * clicked view so unbind can later remove the listeners. Call unbind once when the controller
 * releases its views, because a second call throws.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.mosaic_submenu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;

public final class DecoMosaicSubmenuController_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private DecoMosaicSubmenuController target;

  private View btnTypeBlurView;

  private View btnTypePixelView;

  private View btnShapeRectView;

  private View btnShapeOvalView;

  /**
   * Held only so unbind can remove the listener; the target has no field for the done button.
   */
  private View btnDoneView;

  public DecoMosaicSubmenuController_ViewBinding(final DecoMosaicSubmenuController target,
      View source) {
    this.target = target;

    target.mViewTopSpace = Utils.findRequiredView(source, R.id.view_top_space, "field 'mViewTopSpace'");
    View view;
    // findRequiredView throws when the id is absent from source, and the string names the field
    // and method for that error message.
    view = Utils.findRequiredView(source, R.id.btn_type_blur, "field 'mBtnTypeBlur' and method 'onBtnTypeBlur'");
    target.mBtnTypeBlur = Utils.castView(view, R.id.btn_type_blur, "field 'mBtnTypeBlur'", DRImageTextButton2.class);
    btnTypeBlurView = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
    // double tap calls onBtnTypeBlur once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTypeBlur();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_type_pixel, "field 'mBtnTypePixel' and method 'onBtnTypePixel'");
    target.mBtnTypePixel = Utils.castView(view, R.id.btn_type_pixel, "field 'mBtnTypePixel'", DRImageTextButton2.class);
    btnTypePixelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTypePixel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shape_rect, "field 'mBtnShapeRect' and method 'onBtnShapeRect'");
    target.mBtnShapeRect = Utils.castView(view, R.id.btn_shape_rect, "field 'mBtnShapeRect'", DRImageTextButton2.class);
    btnShapeRectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnShapeRect();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shape_oval, "field 'mBtnShapeOval' and method 'onBtnShapeOval'");
    target.mBtnShapeOval = Utils.castView(view, R.id.btn_shape_oval, "field 'mBtnShapeOval'", DRImageTextButton2.class);
    btnShapeOvalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnShapeOval();
      }
    });
    // Method-only binding: the done button gets a click handler but is not stored on the target.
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
    DecoMosaicSubmenuController target = this.target;
    // Makes unbind one-shot, since the target reference is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set on the target, so the controller keeps no views after
    // unbinding.
    target.mViewTopSpace = null;
    target.mBtnTypeBlur = null;
    target.mBtnTypePixel = null;
    target.mBtnShapeRect = null;
    target.mBtnShapeOval = null;

    btnTypeBlurView.setOnClickListener(null);
    btnTypeBlurView = null;
    btnTypePixelView.setOnClickListener(null);
    btnTypePixelView = null;
    btnShapeRectView.setOnClickListener(null);
    btnShapeRectView = null;
    btnShapeOvalView.setOnClickListener(null);
    btnShapeOvalView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
