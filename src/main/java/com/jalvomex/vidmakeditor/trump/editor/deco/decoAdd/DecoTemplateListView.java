/*
 * Shows each entry of DecoManagerFacade's template list as a square cell in a horizontally
 * scrolling RecyclerView. Four fields drive the adapter. mShow and mDestroy decide whether the
 * item count is zero, mPlaySwf decides whether a bound cell builds and starts a looping
 * SWFController, and mSelectedIndex picks the highlighted cell. Each public setter changes its
 * field and calls reload, which rebinds the cells. A holder keeps at most one controller and
 * destroys it on rebind, detach or recycle.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.resourceManager.AssetCacheManager;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;

/**
 * A horizontal list of the template overlays, each a looping SWF preview with a lock for paid
 * ones, built like the sticker cells. The selected template is highlighted; a tap selects it and
 * tells the listener. Cells play only between playSwf and stopSwf, and the list is empty while
 * hidden.
 */
public class DecoTemplateListView extends DRFrameLayout {

	public interface Listener {
		void onClickTemplateItem(DecoTemplateListView view, NSDictionary templateInfo);
	}

	private static final int FOCUS_COLOR = Color.argb(255, 38, 192, 187);

	// Set in init(), which runs from the super constructor: these fields take no initialisers.
	private RecyclerView mRvItems;
	private int mCellSize;
	private boolean mShow;
	private boolean mPlaySwf;
	private int mSelectedIndex;
	private Listener mListener;

	public DecoTemplateListView(Context context) {
		super(context);
	}

	public DecoTemplateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DecoTemplateListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected boolean hasLayoutResource() { return false; }

	@Override
	protected int getLayoutResourceId() { return 0; }

	@Override
	protected void getUIReferences() {}

	@Override
	protected void addEvent() {}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);

		// Converts 80 dp to pixels, for example 80 × 2.0 density = 160 px. onCreateViewHolder uses
		// the result for both width and height, so every cell is square.
		mCellSize = (int) (80 * context.getResources().getDisplayMetrics().density);
		mRvItems = new RecyclerView(context);
		mRvItems.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		mRvItems.setAdapter(new TemplateAdapter());
		addView(mRvItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void show() {
		mShow = true;
		reload();
	}

	public void hide() {
		mShow = false;
		reload();
	}

	public void playSwf() {
		mPlaySwf = true;
		reload();
	}

	public void stopSwf() {
		mPlaySwf = false;
		reload();
	}

	public void selectedItemAtIndex(int index) {
		// The index is not range-checked. It is only compared with each cell's position while
		// binding, so an index outside the list highlights nothing.
		mSelectedIndex = index;
		reload();
		// Scrolls after requesting the rebind, so the chosen template is brought into view.
		mRvItems.scrollToPosition(index);
	}

	@Override
	public void destroy() {
		// Stops the SWF controller of each cell currently attached before the base teardown.
		for (int i = 0; i < mRvItems.getChildCount(); i++) {
			((TemplateViewHolder) mRvItems.getChildViewHolder(mRvItems.getChildAt(i))).reset();
		}
		mListener = null;
		super.destroy();
		// Rebinds once more after the base teardown. getItemCount returns 0 while mDestroy is
		// true.
		reload();
	}

	private void reload() {
		// Rebinds every item, so a change to any flag reaches highlight, lock icon and playback in
		// one pass.
		mRvItems.getAdapter().notifyDataSetChanged();
	}

	private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
		@Override
		public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actor_item_cell, parent, false);
			// Replaces the inflated layout's own size with the square mCellSize.
			view.setLayoutParams(new RecyclerView.LayoutParams(mCellSize, mCellSize));
			return new TemplateViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TemplateViewHolder holder, int position) {
			// Reads the shared template list again on every bind and casts the entry at this
			// position to an NSDictionary.
			holder.configure((NSDictionary) DecoManagerFacade.Template_getList().objectAtIndex(position), position);
		}

		@Override
		public void onViewAttachedToWindow(TemplateViewHolder holder) {
			// Restarts playback when a bound cell comes back into the window. onShow ignores the
			// call if a controller already exists.
			holder.onShow();
		}

		@Override
		public void onViewDetachedFromWindow(TemplateViewHolder holder) {
			// Detach and recycle both destroy the controller, so only cells in the window keep a
			// running SWF.
			holder.reset();
		}

		@Override
		public void onViewRecycled(TemplateViewHolder holder) {
			holder.reset();
		}

		@Override
		public int getItemCount() {
			// Returns zero items while destroyed or hidden, which is how hide empties the list.
			// Otherwise it returns the facade's current count.
			if (mDestroy || !mShow) return 0;
			NSArray list = DecoManagerFacade.Template_getList();
			return list.count();
		}
	}

	private class TemplateViewHolder extends RecyclerView.ViewHolder {
		private final SWFView mSwfView;
		private final View mIvLock;
		private NSDictionary mItemInfo;
		private int mIndex;
		private SWFController mSWFControl;

		TemplateViewHolder(View view) {
			super(view);
			mSwfView = view.findViewById(R.id.view_swf);
			mIvLock = view.findViewById(R.id.iv_lock_icon);
			view.findViewById(R.id.btn_select).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps on a cell that is not yet bound, and taps after destroy.
					if (mDestroy || mItemInfo == null) return;
					// The selection moves before the listener is told, so the highlight follows
					// the tap even with no listener.
					mSelectedIndex = mIndex;
					reload();
					if (mListener != null) mListener.onClickTemplateItem(DecoTemplateListView.this, mItemInfo);
				}
			});
		}

		void configure(NSDictionary itemInfo, int index) {
			// Destroys the controller left from the cell's previous binding, so onShow below can
			// build one for the new item.
			reset();
			mItemInfo = itemInfo;
			mIndex = index;
			// The lock shows when IAPProduct reports the asset as not available.
			mIvLock.setVisibility(IAPProduct.shared().isAssetAvailable(itemInfo) ? View.GONE : View.VISIBLE);
			itemView.setBackgroundColor(index == mSelectedIndex ? FOCUS_COLOR : Color.TRANSPARENT);
			onShow();
		}

		void onShow() {
			// Builds a controller only when playback is on, an item is bound and no controller
			// exists yet. Repeated onShow calls from attach and bind therefore start one playback.
			if (!mPlaySwf || mItemInfo == null || mSWFControl != null) return;
			try {
				// Resolves the item's file path through AssetCommonAccess and fetches its movie
				// through AssetCacheManager.
				mSWFControl = SWFController.build(AssetCacheManager.INSTANCE.getMovieForAssetPath(AssetCommonAccess.getFilePath(mItemInfo)), null);
				mSWFControl.setRepeat(true);
				mSWFControl.setTargetView(mSwfView);
				mSWFControl.start();
			} catch (Exception e) {
				// A template whose SWF cannot be read shows an empty cell.
				e.printStackTrace();
				// Leaving the field null lets a later onShow try again.
				mSWFControl = null;
			}
		}

		void reset() {
			// Can be called repeatedly, because the field is null after the first call.
			if (mSWFControl != null) mSWFControl.destroy();
			mSWFControl = null;
		}
	}
}
