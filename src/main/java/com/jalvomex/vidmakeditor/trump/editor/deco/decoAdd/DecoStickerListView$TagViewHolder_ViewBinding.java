/*
 * Binds a tag list cell's holder to its inflated view. The title text, focus strip and item button
 * are looked up into the holder's fields, and debounced clicks on the button go to onBtnSelect.
 * The button view is also kept here so unbind can detach its listener after nulling the fields.
 * unbind runs only once, since it clears target and throws when it finds it already null.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvomex.vidmakeditor.trump.R;

public class DecoStickerListView$TagViewHolder_ViewBinding implements Unbinder {
	private DecoStickerListView.TagViewHolder target;

	private View itemBtnView;

	public DecoStickerListView$TagViewHolder_ViewBinding(final DecoStickerListView.TagViewHolder target, View source) {
		this.target = target;

		target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
		target.mFocusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'mFocusView'", FrameLayout.class);
		View view = Utils.findRequiredView(source, R.id.item_btn, "field 'mItemBtn' and method 'onBtnSelect'");
		// One lookup serves both the field and the click handler; castView then checks that the
		// view is a Button.
		target.mItemBtn = Utils.castView(view, R.id.item_btn, "field 'mItemBtn'", Button.class);
		itemBtnView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onBtnSelect(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		DecoStickerListView.TagViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTitleTv = null;
		target.mFocusView = null;
		target.mItemBtn = null;

		itemBtnView.setOnClickListener(null);
		itemBtnView = null;
	}
}
