/*
 * Shows a grid of sticker or label assets and, for stickers only, a horizontal strip of tags that
 * filters the grid. showSticker sets the category, defaults the tag to the first one in the tag
 * list, loads the matching assets and builds both adapters the first time. Tapping a tag reloads
 * the list and refreshes both strips. A grid cell animates its asset through an SWF controller,
 * created when the cell is attached while playback is on and destroyed when it is detached,
 * recycled or rebound; taps on a cell reach the Listener with that cell's asset dictionary.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.flagstone.transform.Movie;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.DeviceManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.extendedSWF.SWFControllerWithText;
import com.syletia.vimomodule.extendedSWF.SWFTextUnit;
import com.syletia.vimomodule.resourceManager.AssetCacheManager;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.util.CGSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DecoStickerListView extends DRFrameLayout {
	/* Constant(s) */

	private static final int GRID_NUM_COLUMNS_NORMAL = 5;	// 기본 그리드 컬럼 수
	/**
	 * init chooses between the two column counts, and the count also sets the square cell size.
	 */
	private static final int GRID_NUM_COLUMNS_BIG = 8;		// 큰화면 기기에서의 컬럼 수

	/* Inner class */

	public class StickerItemViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Bounds for randomDelay, whose result falls between 300 and 799.
		 */
		private static final int SWF_MIN_DELAY = 300;
		private static final int SWF_MAX_DELAY = 800;

		/* Reference(s) */

		// UI
		@BindView(R.id.view_swf)
		protected SWFView mSwfView;
		@BindView(R.id.iv_lock_icon)
		protected ImageView mIvLockIcon;

		/* Variable(s) */

		private NSDictionary mItemInfo = null;
		/**
		 * Owned by this holder; reset and onHide destroy it before dropping it.
		 */
		private SWFController mSWFControl = null;

		StickerItemViewHolder(View view) {
			super(view);

			ButterKnife.bind(this, view);
		}

		/* button click event handler */

		@OnClick(R.id.btn_select)
		protected void onBtnItem(View button) {
			// Taps are ignored once the view is destroyed, and also when no listener is set.
			if (mDestroy) return;

			if (mListener != null) {
				mListener.onClickDecoItem(DecoStickerListView.this, this.mItemInfo);
			}
		}

		/* set / reset */

		public void reset() {
			// Destroying before nulling stops the animation, so a reused holder never keeps the
			// controller of its previous item.
			if (mSWFControl != null) {
				mSWFControl.destroy();
			}
			mSWFControl = null;

			mItemInfo = null;
		}

		/**
		 * Runs on every bind. It resets first so the previous item's controller is gone, then only
		 * records the item; the animation is built later in onShow. The lock icon shows when
		 * IAPProduct reports the asset as unavailable.
		 */
		public void configure(NSDictionary itemInfo) {
			reset();

			mItemInfo = itemInfo;

			boolean isAvailable = IAPProduct.shared().isAssetAvailable(mItemInfo);
			mIvLockIcon.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
		}

		/* 재생제어 */

		public void onShow() {
			// With playback off the cell stays static. mSWFControl stays null if preparation
			// failed, so start is skipped.
			if (mPlaySwf == true) {
				prepareSWFController();
				if (mSWFControl != null) {
					mSWFControl.start();
				}
			}
		}

		/**
		 * A detached cell drops its controller, which is rebuilt on the next attach.
		 */
		public void onHide() {
			if (mSWFControl != null) {
				mSWFControl.destroy();
			}
			mSWFControl = null;
		}

		// private

		private void prepareSWFController() {
			if (mItemInfo == null) {
				return;
			}

			///
			boolean isLabelType = false;
			// Assets of type "label" need a controller that can draw text; every other type uses
			// the plain controller.
			String assetType = DecoManagerFacade.getAssetType(mItemInfo);
			if (assetType.equals("label") == true) {
				isLabelType = true;
			}
			///

			try {
				String filePath = AssetCommonAccess.getFilePath(mItemInfo);
				Movie movie = AssetCacheManager.INSTANCE.getMovieForAssetPath(filePath);

				SWFController controller;
				if (isLabelType == false) {
					controller = SWFController.build(movie, null);
				}
				else {
					NSArray labelActionFrameSet = DecoManagerFacade.getLabelActionFrameSet(mItemInfo);
					CGSize labelTextRegionSize = DecoManagerFacade.getLabelTextRegionSize(mItemInfo);
					boolean labelMasked = DecoManagerFacade.getLabelMasked(mItemInfo);
					String fontName = DecoManagerFacade.getLabelFontName(mItemInfo);
					ColorInfo textColor = new ColorInfo(DecoManagerFacade.getLabelTextColor(mItemInfo), ColorInfo.Companion.WHITE());

					SWFTextUnit swfTextUnit = new SWFTextUnit(labelActionFrameSet, fontName, labelTextRegionSize, labelMasked);
					// Labels are previewed with the placeholder string as their single text unit.
					String placeholderText = DecoStickerListView.this.getResources().getString(R.string.editor_common_placeholder);
					swfTextUnit.setText(placeholderText);
					swfTextUnit.setTextColor(textColor);

					ArrayList<SWFTextUnit> swfTextUnits = new ArrayList<>();
					swfTextUnits.add(swfTextUnit);

					SWFControllerWithText textController = new SWFControllerWithText(movie, swfTextUnits, null);
					controller = textController;
					textController.setFlipped(false);
				}

				// Each controller loops with its own random delay, so cells on screen do not
				// repeat in step.
				mSWFControl = controller;
				mSWFControl.setRepeat(true);
				mSWFControl.setRepeatDelay(randomDelay());
				mSWFControl.setTargetView(mSwfView);
			}
			catch (Exception e) {
				// Any failure while loading the movie or building the controller leaves the cell
				// without animation instead of failing the bind.
				e.printStackTrace();
				mSWFControl = null;
			}
		}

		/**
		 * nextFloat lies in [0,1); it is scaled by 500 and offset by 300, giving 300 to 799. For
		 * example, 0.5 gives 250 + 300 = 550.
		 */
		private int randomDelay() {
			Random rand = new Random();
			float delayF = rand.nextFloat() * (SWF_MAX_DELAY - SWF_MIN_DELAY);
			int delay = (int)delayF + SWF_MIN_DELAY;

			return delay;
		}
	}

	/**
	 * tag 리스트용
	 */
	public class TagViewHolder extends RecyclerView.ViewHolder {
		/** button */
		@BindView(R.id.item_btn)
		protected Button mItemBtn;
		/** text title */
		@BindView(R.id.title_tv)
		protected TextView mTitleTv;
		/** focus view */
		@BindView(R.id.focus_view)
		protected FrameLayout mFocusView;

		/**
		 * The position this holder was last bound at; onBtnSelect uses it to index the tag list.
		 */
		protected int mIndex = 0;

		TagViewHolder(View view) {
			super(view);

			ButterKnife.bind(this, view);
		}

		/**
		 * 탭한 태그를 선택상태로 표시
		 */
		@OnClick(R.id.item_btn)
		protected void onBtnSelect(View v) {
			// With nothing selected, the tapped tag is chosen. Tapping the selected tag again
			// falls back to the first tag, and any other tag becomes the selection. For example,
			// with tags [A, B, C] and B selected, tapping B selects A and tapping C selects C.
			String[] tags = DecoManagerFacade.Sticker_getTagList();

			if (DecoStickerListView.this.mSelectedTag == null) {
				DecoStickerListView.this.mSelectedTag = tags[mIndex];
			}
			else {
				// 이미 선택상태이면, 선택 0 표시
				if (DecoStickerListView.this.mSelectedTag.compareTo(tags[mIndex]) == 0) {
					DecoStickerListView.this.mSelectedTag = tags[0];
				}
				else {
					DecoStickerListView.this.mSelectedTag = tags[mIndex];
				}
			}

			// The grid list is rebuilt for the new tag, and both adapters are refreshed so the
			// highlight moves and the grid shows the new items.
			DecoStickerListView.this.mCurrentStickerList = getStickerList(DecoStickerListView.this.mCategory, DecoStickerListView.this.mSelectedTag);

			if (DecoStickerListView.this.mTagAdapter != null) {
				DecoStickerListView.this.mTagAdapter.notifyDataSetChanged();
			}
			if (DecoStickerListView.this.mRvItemsAdapter != null) {
				DecoStickerListView.this.mRvItemsAdapter.notifyDataSetChanged();
			}

			mRvItems.smoothScrollToPosition(0);
		}

		private void bindAtIndex(int index) {
			mIndex = index;
			String[] tags = DecoManagerFacade.Sticker_getTagList();

			String tag = tags[index];
			mTitleTv.setText( DecoManagerFacade.Sticker_getTagDisplayName(tag) );

			// The focus strip gets focusColor only for the tag equal to mSelectedTag; every other
			// tag gets normalColor.
			final int focusColor = Color.argb(255, 38, 192, 187);
			final int normalColor = Color.argb(255, 40, 40, 40);
			int color;
			if (DecoStickerListView.this.mSelectedTag != null  &&
					DecoStickerListView.this.mSelectedTag.compareTo(tag) == 0) {
				color = focusColor;
			}
			else {
				color = normalColor;
			}
			mFocusView.setBackgroundColor(color);
		}
	}

	/* Listener */

	public interface Listener {
		void onClickDecoItem(DecoStickerListView decoStickerListView, NSDictionary itemInfo);
	}

	/* Reference(s) */

	// tag / item list view
	@BindView(R.id.tag_recyclerView) protected RecyclerView mRvTags;
	@BindView(R.id.rv_items) protected RecyclerView mRvItems;
	// 태그 숨김 버튼 / 아이콘
	@BindView(R.id.tag_hide_btn) protected Button mTagHideBtn;
	@BindView(R.id.tag_hide_icon) protected ImageView mTagHideIcon;

	/* Variable(s) */

	private RecyclerView.Adapter mRvItemsAdapter;
	// Tag 리스트
	@BindView(R.id.tag_menu_container) protected ViewGroup mTagContainer;		// 태그 영역 container view, sticker 의 경우만 show 함
	private RecyclerView.Adapter mTagAdapter;

	/**
	 * A square whose side is the screen's shorter side divided by the column count.
	 */
	private CGSize mGridCellSize;				// grid 내 셀 사이즈
	private int mNumGridColumns;
	private boolean mShow = false;              // 보이기 상태 여부
	private String mCategory = null;		    // 스티커 관련 태그 종류, sticker / label
	/**
	 * Kept across showSticker calls; it is set to the first tag only while still null.
	 */
	private String mSelectedTag = null;			// Sticker 상태에서는 사용
	private List<NSDictionary> mCurrentStickerList = null;
	/**
	 * Checked in onShow: only cells attached while this is true build and start a controller.
	 */
	private boolean mPlaySwf = false;
	private Listener mListener = null;
	// 태그 숨김 / 표시 상태 여부
	private boolean mUpTag = true;

	public DecoStickerListView(Context context) {
		super(context);
	}

	public DecoStickerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DecoStickerListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DecoStickerListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/* Customizable override */

	/** @override */
	@Override
	protected boolean hasLayoutResource() { return true; }

	/** @override */
	@Override
	protected int getLayoutResourceId() { return R.layout.deco_sticker_list_view; }

	/** @override */
	@Override
	protected void getUIReferences() {}

	/** @override */
	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);

		///
		mNumGridColumns = DeviceManager.shared().isBigScreenDevice() == true ? GRID_NUM_COLUMNS_BIG : GRID_NUM_COLUMNS_NORMAL;
		// For example, a 1080 px shorter side with 5 columns gives 216 px cells, so one row of
		// cells fills that side.
		float cellMinSize = DeviceManager.shared().getScreenMinSideInPx() / mNumGridColumns;
		mGridCellSize = CGSize.CGSizeMake(cellMinSize, cellMinSize);
	}

	/** @override */
	@Override
	protected void addEvent() {}

	/** @override */
	@Override
	public void destroy() {
		// Only holders currently attached to mRvItems are reached, and each is cast to
		// StickerItemViewHolder. reset destroys their controllers before the listener is dropped
		// and the base destroy runs.
		for (int i=0; i<mRvItems.getChildCount(); i++) {
			View view = mRvItems.getChildAt(i);
			RecyclerView.ViewHolder vh = mRvItems.getChildViewHolder(view);
			if (vh != null) {
				StickerItemViewHolder siVH = (StickerItemViewHolder)vh;
				siVH.reset();
			}
		}

		mListener = null;

		super.destroy();
	}

	/** 태그 숨김 / 표시 버튼 클릭 */
	@OnClick(R.id.tag_hide_btn)
	protected void onBtnTagHide() {
		// Ignored while interaction is not allowed. Otherwise it flips mUpTag, which turns the
		// arrow icon 180 degrees and hides the tag strip when collapsed.
		if (this.allowsInteraction() == false) return;
		mUpTag = !mUpTag;

		if (mUpTag == true) {
			mTagHideIcon.setRotation(0);
			mRvTags.setVisibility(View.VISIBLE);
		}
		else {
			mTagHideIcon.setRotation(180);
			mRvTags.setVisibility(View.GONE);
		}
	}

	/* Public method(s) */

	public void showSticker(String type) {
		// Playback is switched off first, so cells rebound for the new category stay static until
		// playSwf is called.
		stopSwf();

		mCategory = type;
		mShow = true;

		if (mSelectedTag == null) {
			String[] tagList = DecoManagerFacade.Sticker_getTagList();
			mSelectedTag = tagList[0];
		}

		mCurrentStickerList = getStickerList(mCategory, mSelectedTag);

		if (mRvItemsAdapter == null) {
			setupStickerRecyclerView();
		}

		// The tag strip is built and shown only for "sticker". For "label" the container is
		// hidden, and getStickerList ignores the tag.
		if (mCategory.compareTo("sticker") == 0) {
			if (mTagAdapter == null) {
				setupTagRecyclerView();
			}
		}

		mTagContainer.setVisibility(mCategory.compareTo("sticker") == 0 ?
				View.VISIBLE : View.GONE);

		// Rebinding every cell makes each configure drop its old controller and show the new list.
		mRvItemsAdapter.notifyDataSetChanged();
	}

	public void hideSticker() {
		mShow = false;
		updateDecoList();
	}

	/**
	 * playSwf and stopSwf only set the flag and request a rebind; controllers are then created or
	 * skipped in onShow as cells attach.
	 */
	public void playSwf() {
		mPlaySwf = true;
		updateDecoList();
	}

	public void stopSwf() {
		mPlaySwf = false;
		updateDecoList();
	}

	public void updateDecoUI() {
		updateDecoList();
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Does nothing until showSticker has built the item adapter.
	 */
	protected void updateDecoList() {
		if (mRvItemsAdapter != null)
			mRvItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * 스티커 목록 설정
	 */
	protected void setupStickerRecyclerView() {
		mRvItemsAdapter = new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.actor_item_cell, parent, false);

				ViewGroup.LayoutParams layout = view.getLayoutParams();
				layout.width = (int)mGridCellSize.width;
				layout.height = (int)mGridCellSize.height;
				view.setLayoutParams(layout);

				StickerItemViewHolder vh = new StickerItemViewHolder(view);

				return vh;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				StickerItemViewHolder vh = (StickerItemViewHolder)holder;
				NSDictionary itemInfo = mCurrentStickerList.get(position);
				vh.configure(itemInfo);
			}

			// Attach and detach drive the animation: onShow may start a controller, and onHide
			// destroys it.
			@Override
			public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
				super.onViewAttachedToWindow(holder);

				((StickerItemViewHolder)holder).onShow();
			}

			@Override
			public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
				super.onViewDetachedFromWindow(holder);

				((StickerItemViewHolder)holder).onHide();
			}

			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				super.onViewRecycled(holder);

				((StickerItemViewHolder)holder).reset();
			}

			@Override
			public int getItemCount() {
				// There are no items while the view is destroyed or hidden, so hideSticker's
				// notifyDataSetChanged empties the grid.
				if (mDestroy == true || mShow == false) {
					return 0;
				}
				return mCurrentStickerList.size();
			}
		};

		// 스티커 리스트 배열
		mRvItems.setAdapter(mRvItemsAdapter);
		mRvItems.setLayoutManager(new GridLayoutManager(getContext(), mNumGridColumns));
	}

	/**
	 * 태그 목록 설정
	 */
	protected void setupTagRecyclerView() {
		mTagAdapter = new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.tag_item_view, parent, false);

				TagViewHolder vh = new TagViewHolder(view);

				return vh;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				TagViewHolder vh = (TagViewHolder)holder;
				vh.bindAtIndex(position);
			}

			@Override
			public int getItemCount() {
				// The strip has one cell per tag in the current tag list.
				String[] tagList = DecoManagerFacade.Sticker_getTagList();
				return tagList.length;
			}
		};

		mRvTags.setAdapter(mTagAdapter);
		mRvTags.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
	}

	/**
	 * `type과 tag` 정보를 기반으로 스티커 데이터 배열 리턴
	 */
	private List<NSDictionary> getStickerList(String type, String tag) {
		List<NSDictionary> array;
		// Only "label" returns the label list, and it ignores tag; "sticker" and any other type
		// return the stickers for the tag.
		switch (type) {
			// 스티커인 경우
			case "sticker":
				array = DecoManagerFacade.Sticker_getStickerForTag(tag);
				break;

			case "label":
				array = DecoManagerFacade.Label_getList();
				break;

			default:
				array = DecoManagerFacade.Sticker_getStickerForTag(tag);
				break;
		}
		return array;
	}
}
