/*
 * Extends the base binding with the sound strip's name label and waveform view, bound after the
 * base views and cleared before them.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformView;

public class DecoDurationSound_ViewBinding extends DecoDurationBase_ViewBinding {
  private DecoDurationSound target;

  public DecoDurationSound_ViewBinding(DecoDurationSound target) {
    this(target, target);
  }

  public DecoDurationSound_ViewBinding(DecoDurationSound target, View source) {
    // The base views are bound first from the same source.
    super(target, source);

    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    // Must be an AudioWaveformView, or the typed lookup throws.
    target.mViewWaveform = Utils.findRequiredViewAsType(source, R.id.view_waveform, "field 'mViewWaveform'", AudioWaveformView.class);
  }

  @Override
  public void unbind() {
    DecoDurationSound target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mViewWaveform = null;

    // Clears this class's two fields first, then the base fields.
    super.unbind();
  }
}
