/*
 * Connects AlbumController to its layout: the constructor finds each required view under the
 * source view, stores the ones the controller keeps as fields, and sets debounced click listeners
 * that call onBtnCancel, onBtnDone and onBtnAlbumTitle. unbind() nulls those fields, detaches the
 * listeners and may run only once per binding.
 */
package com.jalvomex.vidmakeditor.trump.album;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class AlbumController_ViewBinding implements Unbinder {
  private AlbumController target;

  /**
   * The three views that get listeners are kept here so unbind() can detach them, including the
   * album title container, which has no field on the controller.
   */
  private View btnCancelView;

  private View btnDoneView;

  private View containerAlbumTitleView;

  public AlbumController_ViewBinding(final AlbumController target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onBtnCancel'");
    target.mBtnCancel = view;
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onBtnDone'");
    // The cancel button stays a plain View, but the done button must be a TextView; castView
    // throws an IllegalStateException naming mBtnDone if it is not.
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", TextView.class);
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_album_title, "method 'onBtnAlbumTitle'");
    containerAlbumTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAlbumTitle();
      }
    });
    target.mTvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvAlbumTitle'", TextView.class);
    target.mTvNoMedia = Utils.findRequiredViewAsType(source, R.id.tv_no_media, "field 'mTvNoMedia'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_media, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AlbumController target = this.target;
    // Clearing target first makes a repeated call fail here before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnCancel = null;
    target.mBtnDone = null;
    target.mTvAlbumTitle = null;
    target.mTvNoMedia = null;
    target.mRecyclerView = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    containerAlbumTitleView.setOnClickListener(null);
    containerAlbumTitleView = null;
  }
}
