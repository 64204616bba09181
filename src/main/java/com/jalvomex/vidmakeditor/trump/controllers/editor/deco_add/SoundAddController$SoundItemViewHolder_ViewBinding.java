/*
 * Wires the seven child views of one sound row into a SoundItemViewHolder and detaches them again.
 * The constructor looks up each id under the given source view through ButterKnife's Utils and
 * casts it to the field's type. unbind drops the holder reference and nulls each field, so it can
 * run only once per binding.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class SoundAddController$SoundItemViewHolder_ViewBinding implements Unbinder {
  private SoundAddController.SoundItemViewHolder target;

  /**
   * Each lookup is a required one. An id that is missing under source, or has the wrong view type,
   * makes the lookup throw with the quoted field name instead of leaving the field null.
   */
  public SoundAddController$SoundItemViewHolder_ViewBinding(SoundAddController.SoundItemViewHolder target,
      View source) {
    this.target = target;

    target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    target.mIvDownload = Utils.findRequiredViewAsType(source, R.id.iv_download, "field 'mIvDownload'", ImageView.class);
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", FrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progess, "field 'mTvProgress'", TextView.class);
    target.mTvSoundName = Utils.findRequiredViewAsType(source, R.id.tv_sound_name, "field 'mTvSoundName'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is copied into a local and then nulled before the views are cleared. A second
    // unbind call therefore hits the IllegalStateException instead of clearing the fields twice.
    SoundAddController.SoundItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPlay = null;
    target.mIvDownload = null;
    target.mProgressContainer = null;
    target.mProgressBar = null;
    target.mTvProgress = null;
    target.mTvSoundName = null;
    target.mTvDuration = null;
  }
}
