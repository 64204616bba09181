/*
 * Binds the controller's pager field to the view_pager_deco view found inside the source view,
 * requiring it to exist as an EventViewPager, and clears the field again on unbind.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.EventViewPager;

public class DecoTimelineController_ViewBinding implements Unbinder {
  private DecoTimelineController target;

  public DecoTimelineController_ViewBinding(DecoTimelineController target, View source) {
    this.target = target;

    target.mDecoPager = Utils.findRequiredViewAsType(source, R.id.view_pager_deco, "field 'mDecoPager'", EventViewPager.class);
  }

  @Override
  public void unbind() {
    DecoTimelineController target = this.target;
    // Unbinding works once, because target is nulled afterwards and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDecoPager = null;
  }
}
