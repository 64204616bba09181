/*
 * Binds ClipTransitionView's background and icon images and sends taps on btn_transition to
 * onBtnTransition. Unbind clears both images and removes the click listener.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class ClipTransitionView_ViewBinding implements Unbinder {
  private ClipTransitionView target;

  /**
   * Kept so unbind can detach the click listener from the button.
   */
  private View btnTransition;

  public ClipTransitionView_ViewBinding(ClipTransitionView target) {
    this(target, target);
  }

  public ClipTransitionView_ViewBinding(final ClipTransitionView target, View source) {
    this.target = target;

    target.mIvBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'mIvBg'", ImageView.class);
    target.mIvTransition = Utils.findRequiredViewAsType(source, R.id.iv_transition, "field 'mIvTransition'", ImageView.class);
    btnTransition = Utils.findRequiredView(source, R.id.btn_transition, "method 'onBtnTransition'");
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession, so a
    // fast double tap calls onBtnTransition once.
    btnTransition.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnTransition();
      }
    });
  }

  @Override
  public void unbind() {
    ClipTransitionView target = this.target;
    // A second unbind throws rather than detaching the listener twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBg = null;
    target.mIvTransition = null;

    btnTransition.setOnClickListener(null);
    btnTransition = null;
  }
}
