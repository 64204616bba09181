/*
 * Binds DecoLayer2's two layout views. The constructor looks up container_main, typed as
 * ViewGroup, and view_dim in the source view, and stores them in the layer's protected fields.
 * unbind() nulls both and throws if called a second time.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoLayer2_ViewBinding implements Unbinder {
  private DecoLayer2 target;

  /**
   * Uses the layer itself as the view to search.
   */
  public DecoLayer2_ViewBinding(DecoLayer2 target) {
    this(target, target);
  }

  public DecoLayer2_ViewBinding(DecoLayer2 target, View source) {
    this.target = target;

    target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.container_main, "field 'mMainContainer'", ViewGroup.class);
    target.mViewDim = Utils.findRequiredView(source, R.id.view_dim, "field 'mViewDim'");
  }

  @Override
  public void unbind() {
    DecoLayer2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainContainer = null;
    target.mViewDim = null;
  }
}
