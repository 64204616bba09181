/*
 * Butter Knife binding for ClipResizeController. The constructor looks up each required view in
 * the source, stores it into the controller's fields and attaches debouncing click listeners that
 * call the matching controller handlers. unbind clears those fields and listeners and may run only
 * once.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.video_ui.VideoEditGestureView;

public class ClipResizeController_ViewBinding implements Unbinder {
  /**
   * Serves as the bound flag: unbind nulls it, and a later unbind sees null and throws.
   */
  private ClipResizeController target;

  /**
   * The clicked views are kept only so unbind can detach their listeners later.
   */
  private View btnFillModeView;
  private View btnDoneView;
  private View btnXFlipView;
  private View btnYFlipView;
  private View btnRotateLeftView;
  private View btnRotateRightView;

  public ClipResizeController_ViewBinding(final ClipResizeController target, View source) {
    this.target = target;

    // The lookup throws if the id is absent or the view is not of the given type; the quoted text
    // names the field in that error.
    target.mContainerVideo = Utils.findRequiredViewAsType(source, R.id.container_video, "field 'mContainerVideo'", ViewGroup.class);
    target.mGestureView = Utils.findRequiredViewAsType(source, R.id.view_gesture, "field 'mGestureView'", VideoEditGestureView.class);
    View view;
    // One lookup serves both the field and the click handler, so the view is found once and then
    // cast to ImageButton.
    target.mBtnFillMode = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_fill_mode, "field 'mBtnFillMode' and method 'onBtnFillMode'"), R.id.btn_fill_mode, "field 'mBtnFillMode'", ImageButton.class);
    btnFillModeView = view;
      // The debouncing listener drops clicks that arrive in quick succession, so a double tap runs
      // the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
              target.onBtnFillMode();
          }
      });
    target.mContainerWait = Utils.findRequiredViewAsType(source, R.id.container_wait, "field 'mContainerWait'", FrameLayout.class);
    target.mWaitIndicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'mWaitIndicator'", SWFView.class);
      // These buttons have no field in the controller; they are looked up only to attach click
      // handlers.
      view = Utils.findRequiredView(source, R.id.btn_done, "method 'onBtnDone'");
      btnDoneView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
              target.onBtnDone();
          }
      });
      view = Utils.findRequiredView(source, R.id.btn_xflip, "method 'onBtnXFlip'");
      btnXFlipView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
              target.onBtnXFlip();
          }
      });
      view = Utils.findRequiredView(source, R.id.btn_yflip, "method 'onBtnYFlip'");
      btnYFlipView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
              target.onBtnYFlip();
          }
      });
      view = Utils.findRequiredView(source, R.id.btn_rotate_left, "method 'onBtnRotateLeft'");
      btnRotateLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
              target.onBtnRotateLeft();
          }
      });
      view = Utils.findRequiredView(source, R.id.btn_rotate_right, "method 'onBtnRotateRight'");
      btnRotateRightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
              target.onBtnRotateRight();
          }
      });
  }

  @Override
  public void unbind() {
    ClipResizeController target = this.target;
    // A second unbind fails fast instead of dereferencing the views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared so the controller holds no view references after the view is
    // destroyed.
    target.mContainerVideo = null;
    target.mGestureView = null;
    target.mBtnFillMode = null;
    target.mContainerWait = null;
    target.mWaitIndicator = null;

      // Detaching each listener drops the listener's reference to the controller before the saved
      // view is released.
      btnFillModeView.setOnClickListener(null);
    btnFillModeView = null;
      btnDoneView.setOnClickListener(null);
      btnDoneView = null;
      btnXFlipView.setOnClickListener(null);
      btnXFlipView = null;
      btnYFlipView.setOnClickListener(null);
      btnYFlipView = null;
      btnRotateLeftView.setOnClickListener(null);
      btnRotateLeftView = null;
      btnRotateRightView.setOnClickListener(null);
      btnRotateRightView = null;
  }
}
