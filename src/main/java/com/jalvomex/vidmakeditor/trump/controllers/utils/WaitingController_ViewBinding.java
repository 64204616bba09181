/*
 * Binds WaitingController's indicator view and description label from the inflated layout by ID,
 * and clears them on unbind. A missing or mistyped view makes the required lookup throw, and a
 * second unbind throws IllegalStateException.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public class WaitingController_ViewBinding implements Unbinder {
  private WaitingController target;

  public WaitingController_ViewBinding(WaitingController target, View source) {
    this.target = target;

    target.mViewIndicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'mViewIndicator'", SWFView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    WaitingController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewIndicator = null;
    target.mTvDesc = null;
  }
}
