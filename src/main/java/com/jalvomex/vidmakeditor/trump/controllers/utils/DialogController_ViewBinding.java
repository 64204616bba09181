/*
 * Connects a DialogController to its inflated layout. The constructor looks up each required view
 * by id, stores it in the controller's fields, and attaches click listeners that forward to
 * onBtn1, onBtn2 and onBtn3. unbind reverses that by clearing the fields and detaching the
 * listeners, and it may be called only once.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DialogController_ViewBinding implements Unbinder {
  /**
   * This stays non-null while bound; unbind sets it to null and uses that to detect a second call.
   */
  private DialogController target;

  /**
   * The button views are kept so unbind can still remove their listeners after the controller's
   * own fields are cleared.
   */
  private View btn1View;
  private View btn2View;
  private View btn3View;

  public DialogController_ViewBinding(final DialogController target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mContainerBtn1 = Utils.findRequiredViewAsType(source, R.id.container_btn_1, "field 'mContainerBtn1'", ViewGroup.class);
    // findRequiredView fails when the id is missing from the layout, and the description string
    // names both the field and the click method so the failure points at them.
    view = Utils.findRequiredView(source, R.id.btn_1, "field 'mBtn1' and method 'onBtn1'");
    target.mBtn1 = Utils.castView(view, R.id.btn_1, "field 'mBtn1'", Button.class);
    btn1View = view;
    // The debouncing listener drops taps that arrive in quick succession, so a quick burst of taps
    // reaches onBtn1 once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtn1();
      }
    });
    target.mContainerBtn2 = Utils.findRequiredViewAsType(source, R.id.container_btn_2, "field 'mContainerBtn2'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_2, "field 'mBtn2' and method 'onBtn2'");
    target.mBtn2 = Utils.castView(view, R.id.btn_2, "field 'mBtn2'", Button.class);
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtn2();
      }
    });
    target.mContainerBtn3 = Utils.findRequiredViewAsType(source, R.id.container_btn_3, "field 'mContainerBtn3'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_3, "field 'mBtn3' and method 'onBtn3'");
    target.mBtn3 = Utils.castView(view, R.id.btn_3, "field 'mBtn3'", Button.class);
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtn3();
      }
    });
  }

  @Override
  public void unbind() {
    DialogController target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mContainerBtn1 = null;
    target.mBtn1 = null;
    target.mContainerBtn2 = null;
    target.mBtn2 = null;
    target.mContainerBtn3 = null;
    target.mBtn3 = null;

    // The listeners are removed so the button views no longer hold a reference back to the
    // controller.
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
  }
}
