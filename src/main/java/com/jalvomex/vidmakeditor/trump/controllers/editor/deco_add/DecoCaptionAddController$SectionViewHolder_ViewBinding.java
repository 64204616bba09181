/*
 * Binds a caption section header holder to its views: the constructor looks up the lock icon and
 * title text in the inflated row and stores them on the holder, and unbind drops those references
 * so the holder no longer holds the views.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoCaptionAddController$SectionViewHolder_ViewBinding implements Unbinder {
  private DecoCaptionAddController.SectionViewHolder target;

  @UiThread
  public DecoCaptionAddController$SectionViewHolder_ViewBinding(
      DecoCaptionAddController.SectionViewHolder target, View source) {
    this.target = target;

    target.mIvLock = Utils.findRequiredView(source, R.id.iv_lock, "field 'mIvLock'");
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_section_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DecoCaptionAddController.SectionViewHolder target = this.target;
    // A second unbind call fails here because the first one already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvLock = null;
    target.mTvTitle = null;
  }
}
