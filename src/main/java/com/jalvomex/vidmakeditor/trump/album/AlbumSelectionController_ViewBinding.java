/*
 * Binds the album selection controller to its layout: the list and the current-album label are
 * found by id and stored on the controller, and the cancel container gets a click listener that
 * calls onBtnCancel. unbind nulls those fields, detaches the listener and throws if it is called
 * twice.
 */
package com.jalvomex.vidmakeditor.trump.album;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class AlbumSelectionController_ViewBinding implements Unbinder {
  private AlbumSelectionController target;

  /**
   * Kept only so that unbind can remove the click listener from this view.
   */
  private View viewContainerBtnCancel;

  public AlbumSelectionController_ViewBinding(final AlbumSelectionController target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_album_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvCurrentAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_current_album, "field 'mTvCurrentAlbumName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container_btn_cancel, "method 'onBtnCancel'");
    viewContainerBtnCancel = view;
    // Butterknife's debouncing listener ignores a click that comes before the next frame after
    // another, so a fast double tap calls onBtnCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnCancel();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumSelectionController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTvCurrentAlbumName = null;

    viewContainerBtnCancel.setOnClickListener(null);
    viewContainerBtnCancel = null;
  }
}
