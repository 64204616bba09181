/*
 * Connects ClipView's fields to the child views of its inflated layout, and clears them again. The
 * constructor looks up each view by id in the source view, checking the type where the field is
 * typed. unbind nulls every field, so later code finds no views, and it can succeed only once.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformView;

public class ClipView_ViewBinding implements Unbinder {
  private ClipView target;

  public ClipView_ViewBinding(ClipView target) {
    // ClipView is itself the root of its layout, so it is also the view that gets searched.
    this(target, target);
  }

  public ClipView_ViewBinding(ClipView target, View source) {
    this.target = target;

    // ButterKnife's findRequired lookups throw when an id is absent, so the inflated layout must
    // contain all eleven views.
    target.mTimelineView = Utils.findRequiredViewAsType(source, R.id.timeline_view, "field 'mTimelineView'", TimelineView.class);
    target.mViewWaveform = Utils.findRequiredViewAsType(source, R.id.view_waveform, "field 'mViewWaveform'", AudioWaveformView.class);
    target.mStartTransitionView = Utils.findRequiredViewAsType(source, R.id.start_trans_view, "field 'mStartTransitionView'", FrameLayout.class);
    target.mEndTransitionView = Utils.findRequiredViewAsType(source, R.id.end_trans_view, "field 'mEndTransitionView'", FrameLayout.class);
    target.mViewInfoAudioSet = Utils.findRequiredView(source, R.id.iv_info_audio_set, "field 'mViewInfoAudioSet'");
    target.mViewInfoMute = Utils.findRequiredView(source, R.id.iv_info_mute, "field 'mViewInfoMute'");
    target.mViewInfoSpeed = Utils.findRequiredView(source, R.id.iv_info_speed, "field 'mViewInfoSpeed'");
    target.mTextContainer = Utils.findRequiredViewAsType(source, R.id.textContainer, "field 'mTextContainer'", FrameLayout.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mTvDuration'", TextView.class);
    target.mRoundRectView = Utils.findRequiredViewAsType(source, R.id.round_rect_view, "field 'mRoundRectView'", FrameLayout.class);
    target.mFocusedBorder = Utils.findRequiredView(source, R.id.border_selected, "field 'mFocusedBorder'");
  }

  @Override
  public void unbind() {
    ClipView target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first marks the binding as spent before the fields are released.
    this.target = null;

    target.mTimelineView = null;
    target.mViewWaveform = null;
    target.mStartTransitionView = null;
    target.mEndTransitionView = null;
    target.mViewInfoAudioSet = null;
    target.mViewInfoMute = null;
    target.mViewInfoSpeed = null;
    target.mTextContainer = null;
    target.mTvDuration = null;
    target.mRoundRectView = null;
    target.mFocusedBorder = null;
  }
}
