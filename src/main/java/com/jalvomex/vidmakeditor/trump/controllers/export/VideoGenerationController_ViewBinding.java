/*
 * Connects the generation screen's indicator, progress bar and progress text to a
 * VideoGenerationController, and forwards debounced taps on the cancel button to onBtnCancel. Each
 * lookup fails if its id is missing from source. unbind nulls the three fields, removes the cancel
 * listener, and throws on a second call.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public class VideoGenerationController_ViewBinding implements Unbinder {
  private VideoGenerationController target;

  /**
   * The cancel button is kept only so unbind can remove its listener; the controller has no field
   * for it.
   */
  private View view2131296333;

  public VideoGenerationController_ViewBinding(final VideoGenerationController target,
      View source) {
    this.target = target;

    target.mIndicatorSwf = Utils.findRequiredViewAsType(source, R.id.swf_indicator, "field 'mIndicatorSwf'", SWFView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressTv = Utils.findRequiredViewAsType(source, R.id.tv_progress_value, "field 'mProgressTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancel'");
    view2131296333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
  }

  @Override
  public void unbind() {
    VideoGenerationController target = this.target;
    // Nulling target first makes a repeated unbind throw before anything is cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicatorSwf = null;
    target.mProgressBar = null;
    target.mProgressTv = null;

    // Removing the listener stops the button from holding a callback that references the
    // controller.
    view2131296333.setOnClickListener(null);
    view2131296333 = null;
  }
}
