/*
 * Wires a sticker grid cell's holder to its inflated cell view. The constructor looks up the SWF
 * view and the lock icon into the holder's fields, and sends debounced clicks on the select button
 * to onBtnItem. unbind undoes this once: it nulls the fields and detaches the click listener, and
 * a second call throws because target is already null.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;

public class DecoStickerListView$StickerItemViewHolder_ViewBinding implements Unbinder {
	private DecoStickerListView.StickerItemViewHolder target;

	private View btnSelectView;

	public DecoStickerListView$StickerItemViewHolder_ViewBinding(final DecoStickerListView.StickerItemViewHolder target, View source) {
		this.target = target;

		target.mSwfView = Utils.findRequiredViewAsType(source, R.id.view_swf, "field 'mSwfView'", SWFView.class);
		target.mIvLockIcon = Utils.findRequiredViewAsType(source, R.id.iv_lock_icon, "field 'mIvLockIcon'", ImageView.class);
		// The select button fills no holder field; only its listener points at the holder, so the
		// view is kept here for unbind to clear.
		btnSelectView = Utils.findRequiredView(source, R.id.btn_select, "method 'onBtnItem'");
		btnSelectView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onBtnItem(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		DecoStickerListView.StickerItemViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mSwfView = null;
		target.mIvLockIcon = null;

		btnSelectView.setOnClickListener(null);
		btnSelectView = null;
	}
}
