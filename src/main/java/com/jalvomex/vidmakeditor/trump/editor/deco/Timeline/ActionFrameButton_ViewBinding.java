/*
 * Binds ActionFrameButton's image field and click handler to views found by id in the source view,
 * and undoes both in unbind.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class ActionFrameButton_ViewBinding implements Unbinder {
  private ActionFrameButton target;

  private View view2131165231;

  public ActionFrameButton_ViewBinding(ActionFrameButton target) {
    this(target, target);
  }

  public ActionFrameButton_ViewBinding(final ActionFrameButton target, View source) {
    this.target = target;

    View view;
    target.mActionIv = Utils.findRequiredViewAsType(source, R.id.action_iv, "field 'mActionIv'", ImageView.class);
    // The click passes through DebouncingOnClickListener, which ButterKnife uses to drop clicks
    // arriving in quick succession, before reaching onBtnClick.
    view = Utils.findRequiredView(source, R.id.action_btn, "method 'onBtnClick'");
    // Kept so unbind can detach this listener.
    view2131165231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActionFrameButton target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionIv = null;

    view2131165231.setOnClickListener(null);
    view2131165231 = null;
  }
}
