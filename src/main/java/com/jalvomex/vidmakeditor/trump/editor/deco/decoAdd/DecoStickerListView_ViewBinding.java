/*
 * Binds the sticker list view's own child views. The item and tag recycler views, the tag
 * container, the tag hide button and its icon are looked up from source into the view's fields,
 * and debounced clicks on the hide button call onBtnTagHide. The one-argument constructor searches
 * the view itself. unbind nulls every field and removes the click listener, and it throws if
 * called a second time.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoStickerListView_ViewBinding implements Unbinder {
	private DecoStickerListView target;

	private View tagHideBtnView;

	public DecoStickerListView_ViewBinding(DecoStickerListView target) {
		this(target, target);
	}

	public DecoStickerListView_ViewBinding(final DecoStickerListView target, View source) {
		this.target = target;

		target.mRvItems = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'mRvItems'", RecyclerView.class);
		target.mRvTags = Utils.findRequiredViewAsType(source, R.id.tag_recyclerView, "field 'mRvTags'", RecyclerView.class);
		target.mTagContainer = Utils.findRequiredViewAsType(source, R.id.tag_menu_container, "field 'mTagContainer'", ViewGroup.class);
		// Required lookups throw when the layout lacks the id, so the layout must contain every
		// view named here.
		View view = Utils.findRequiredView(source, R.id.tag_hide_btn, "field 'mTagHideBtn' and method 'onBtnTagHide'");
		target.mTagHideBtn = Utils.castView(view, R.id.tag_hide_btn, "field 'mTagHideBtn'", Button.class);
		tagHideBtnView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onBtnTagHide();
			}
		});
		target.mTagHideIcon = Utils.findRequiredViewAsType(source, R.id.tag_hide_icon, "field 'mTagHideIcon'", ImageView.class);
	}

	@Override
	public void unbind() {
		DecoStickerListView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRvItems = null;
		target.mRvTags = null;
		target.mTagContainer = null;
		target.mTagHideBtn = null;
		target.mTagHideIcon = null;

		tagHideBtnView.setOnClickListener(null);
		tagHideBtnView = null;
	}
}
