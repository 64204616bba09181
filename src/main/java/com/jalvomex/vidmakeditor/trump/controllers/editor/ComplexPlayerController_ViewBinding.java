/*
 * Looks up the player's texture view, overlay container and grid container inside the source view
 * and assigns them to the target controller's fields. unbind clears those fields and forgets the
 * target.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

/**
 * Binds the player's views. unbind reverses every binding.
 */
public class ComplexPlayerController_ViewBinding implements Unbinder {
  private ComplexPlayerController target;

  public ComplexPlayerController_ViewBinding(ComplexPlayerController target, View source) {
    this.target = target;

    // Butter Knife's required lookups throw when the id is absent from the source, so the layout
    // must contain all three views.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.view_video, "field 'mVideoView'", TextureView.class);
    target.mContainerOverlay = Utils.findRequiredViewAsType(source, R.id.container_overlay, "field 'mContainerOverlay'", FrameLayout.class);
    target.mContainerGrid = Utils.findRequiredView(source, R.id.container_grid, "field 'mContainerGrid'");
  }

  @Override
  public void unbind() {
    // The target is kept in a local so the stored reference can be nulled first. A second unbind
    // then finds null and throws.
    ComplexPlayerController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mContainerOverlay = null;
    target.mContainerGrid = null;
  }
}
