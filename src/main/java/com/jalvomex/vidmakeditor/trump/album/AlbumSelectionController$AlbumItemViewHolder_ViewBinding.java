/*
 * Wires an album list row holder to its views: the constructor finds the image, name and count
 * views in the inflated row by id and stores them on the holder, and unbind clears them again.
 * Each lookup throws at once if the row lacks that id or the view has another type.
 */
package com.jalvomex.vidmakeditor.trump.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class AlbumSelectionController$AlbumItemViewHolder_ViewBinding implements Unbinder {
  private AlbumSelectionController.AlbumItemViewHolder target;

  public AlbumSelectionController$AlbumItemViewHolder_ViewBinding(
      AlbumSelectionController.AlbumItemViewHolder target, View source) {
    this.target = target;

    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumSelectionController.AlbumItemViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvImage = null;
    target.mTvName = null;
    target.mTvCount = null;
  }
}
