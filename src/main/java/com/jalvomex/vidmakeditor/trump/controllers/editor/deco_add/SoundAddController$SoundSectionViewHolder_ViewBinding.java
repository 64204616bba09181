/*
 * Binds the pack name text, license button and label, and lock overlay of one section header into
 * a SoundSectionViewHolder. unbind releases them and can run once.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class SoundAddController$SoundSectionViewHolder_ViewBinding implements Unbinder {
  private SoundAddController.SoundSectionViewHolder target;

  /**
   * mBtnLicense is looked up as a plain ViewGroup, so any container layout under btn_license
   * passes the type check.
   */
  public SoundAddController$SoundSectionViewHolder_ViewBinding(SoundAddController.SoundSectionViewHolder target,
      View source) {
    this.target = target;

    target.mPackName = Utils.findRequiredViewAsType(source, R.id.tv_pack_name, "field 'mPackName'", TextView.class);
    target.mBtnLicense = Utils.findRequiredViewAsType(source, R.id.btn_license, "field 'mBtnLicense'", ViewGroup.class);
    target.mTVLicense = Utils.findRequiredViewAsType(source, R.id.tv_license, "field 'mTVLicense'", TextView.class);
    target.mLockContainer = Utils.findRequiredViewAsType(source, R.id.lock_container, "field 'mLockContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // target is cleared before the view fields are, so a second unbind finds null and throws.
    SoundAddController.SoundSectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPackName = null;
    target.mBtnLicense = null;
    target.mTVLicense = null;
    target.mLockContainer = null;
  }
}
