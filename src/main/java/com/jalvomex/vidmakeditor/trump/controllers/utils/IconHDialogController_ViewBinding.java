/*
 * Wires an IconHDialogController to its layout. Each required view is looked up by id and stored
 * in the controller's package-private fields. Both buttons get debounced click listeners that call
 * onBtnFirst and onBtnSecond. unbind clears those fields, detaches the listeners, and throws if it
 * is run twice.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class IconHDialogController_ViewBinding implements Unbinder {
  private IconHDialogController target;

  /**
   * These are kept so unbind can detach the listeners from the button views.
   */
  private View btnFirstView;
  private View btnSecondView;

  public IconHDialogController_ViewBinding(final IconHDialogController target, View source) {
    this.target = target;

    View view;
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_first, "field 'mBtnFirst' and method 'onBtnFirst'");
    target.mBtnFirst = Utils.castView(view, R.id.btn_first, "field 'mBtnFirst'", Button.class);
    btnFirstView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnFirst();
      }
    });
    // The separator is looked up even when a single-button dialog will hide it, so the layout must
    // still contain it.
    target.mSeparator = Utils.findRequiredViewAsType(source, R.id.separator, "field 'mSeparator'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_second, "field 'mBtnSecond' and method 'onBtnSecond'");
    target.mBtnSecond = Utils.castView(view, R.id.btn_second, "field 'mBtnSecond'", Button.class);
    btnSecondView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSecond();
      }
    });
  }

  @Override
  public void unbind() {
    IconHDialogController target = this.target;
    // this.target doubles as the bound flag, and null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mBtnFirst = null;
    target.mSeparator = null;
    target.mBtnSecond = null;

    btnFirstView.setOnClickListener(null);
    btnFirstView = null;
    btnSecondView.setOnClickListener(null);
    btnSecondView = null;
  }
}
