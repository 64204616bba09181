/*
 * Shows a two-column grid of caption styles, grouped by pack, and lets the user try one on the
 * video before confirming it. Pack names and per-pack item counts are read once in the constructor
 * and drive the sectioned adapter built in configureUI. Tapping an item builds new deco data that
 * starts at the player's current time and adds it to the project, the deco layer and the player as
 * a live preview. Picking another item or cancelling first removes the previous preview from all
 * three. Done, the lock button and double tap hand the current deco and its asset info to the
 * Delegate. A test automation hook can step through every item or pick a random one.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.jalvomex.vidmakeditor.trump.utils.ui.SectionedGridRecyclerViewAdapter2;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.Actor.Actor;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DecoCaptionAddController extends TAControllerBase {

	/**
	 * Receives the picker's outcome; onComplete gets null deco and asset info if Done is pressed
	 * before any item is chosen, and its last flag tells a double-tap confirmation apart from a
	 * button press.
	 */
	public interface Delegate {
		void onCancel(DecoCaptionAddController controller);
		void onComplete(DecoCaptionAddController controller, DecoData deco, NSDictionary assetInfo, boolean doneWithDoubleTap);
		void onPurchase(DecoCaptionAddController controller);
	}


	private Project mProject = null;
	private ComplexPlayerController mPlayer = null;
	private Delegate mDelegate = null;

	/**
	 * Asset info and deco of the current preview; both stay null until an item is tapped and are
	 * reset together by clearSelectedDeco.
	 */
	private NSDictionary mCurrentAssetInfo = null;
	private DecoData mCurrentDecoData = null;
	private DecoLayer2 mDecoLayer;

	@BindView(R.id.recycler_view)	protected RecyclerView mRecyclerView;
	@BindView(R.id.btn_lock)		protected View mBtnLock;
	@BindView(R.id.btn_done)		protected ImageButton mBtnDone;

	SectionedGridRecyclerViewAdapter2 mSectionedAdapter;

	/**
	 * Parallel lists: entry i of mNumItemsInPackage is the item count of pack i in mPackageNames,
	 * so grid section indexes map directly to pack indexes.
	 */
	private List<String> mPackageNames;
	private List<Integer> mNumItemsInPackage;

	//
	// Initialize
	//
	public DecoCaptionAddController(Bundle args) {
		super(args);
	}

	public DecoCaptionAddController(Project project, ComplexPlayerController player, DecoLayer2 layer, Delegate delegate) {
		mProject = project;
		mPlayer = player;
		mDecoLayer = layer;
		mDelegate = delegate;

		// 텍스트 Asset 에 대한 정보를 얻음
		mPackageNames = DecoManagerFacade.Caption_getPackNameList();
		// Counting each pack's assets up front lets numOfItemsInSection answer from this list
		// instead of querying the manager on every call.
		mNumItemsInPackage = new ArrayList<>(mPackageNames.size());
		for (String packName : mPackageNames) {
			int numItems = DecoManagerFacade.Caption_getAssetList(packName).count();
			mNumItemsInPackage.add(numItems);
		}
	}

	@Override
	protected void onViewBound(@NonNull View root) {
		super.onViewBound(root);
		AnswersHelper.currentContentView(AnswersHelper.CAPTION);
		configureUI();
	}

	@Override
	protected void onAttach(View root) {
		super.onAttach(root);
		update();
	}

	@Override
    protected void onDestroyView(View root) {
		mRecyclerView.setAdapter(null);
		mSectionedAdapter.release();

		// Only the references are dropped here; a preview deco still in the project or player is
		// not removed by this method.
		mCurrentDecoData = null;
		mCurrentAssetInfo = null;

		super.onDestroyView(root);
	}

	@Override
	protected void onDestroy() {
		mDelegate = null;
		mProject = null;
		mPlayer = null;
		mDecoLayer = null;

		mPackageNames = null;
		mNumItemsInPackage = null;

		super.onDestroy();
	}


	//
	// Handle Activity Life Cycle
	//
	@Override
	public boolean handleBack() {
		// A back press the base class does not consume acts like Cancel, removing the preview and
		// notifying the delegate, and it always counts as handled.
		if (super.handleBack()) {
			return true;
		}

		onBtnCancel();
		return true;
	}

	@OnClick(R.id.btn_cancel)
	protected void onBtnCancel() {
		// The preview is removed before the delegate is told, so onCancel sees the project without
		// the tried caption.
		clearSelectedDeco();
		if (mDelegate != null) {
			mDelegate.onCancel(this);
		}
	}

	@OnClick(R.id.btn_done)
	protected void onBtnDone() {
		if (mDelegate != null) {
			// Unlike cancel, the preview stays in the project, layer and player; false marks a
			// button confirmation rather than a double tap.
			mDelegate.onComplete(this, mCurrentDecoData, mCurrentAssetInfo, false);
		}
	}

	@OnClick(R.id.btn_lock)
	protected void onBtnLock() {
		// The lock button is shown only for an unavailable caption and confirms exactly like Done;
		// the delegate decides what to do with it.
		onBtnDone();
	}

	public void doneWithDoubleTap() {
		if (mDelegate != null) {
			mDelegate.onComplete(this, mCurrentDecoData, mCurrentAssetInfo, true);
		}
	}

	/**
	 * Removes the preview and restores the Done button without telling the delegate.
	 */
	public void cancelCurrentSelection() {
		clearSelectedDeco();
		updateBottomMenu();
	}

	//
	// Configure UI
	//
	@Override
	public void updateState() {
		// Skipped once the view is gone, because the adapter and bound buttons are no longer
		// usable.
		if (isViewDestroyed()) {
			return;
		}

		super.updateState();
		// Rebinding every row lets section headers re-check pack availability, for example after a
		// purchase.
		mSectionedAdapter.notifyDataSetChanged();
		updateBottomMenu();
	}

	private void setSelectedDeco(DecoData decoData, NSDictionary assetInfo) {
		// Clearing first keeps at most one preview deco at a time; choosing a second caption
		// replaces the first instead of stacking.
		clearSelectedDeco();

		mCurrentAssetInfo = assetInfo;
		mCurrentDecoData = decoData;

		if (mCurrentDecoData != null) {
			// The deco is tagged with the layer id before it is added to the project, layer and
			// player, then made the player's edit target.
			mCurrentDecoData.setLayerID(mDecoLayer.getIdentifier());
			mProject.addDeco(mCurrentDecoData);
			mDecoLayer.addDeco(mCurrentDecoData);

			mPlayer.addDecoIfNeeded(mCurrentDecoData);
			mPlayer.setEditDeco(mCurrentDecoData);

			// An animated overlay is played once without repeating, so the user sees the caption's
			// animation on selection.
			if (mCurrentDecoData instanceof OverlayDecoData) {
				OverlayDeco overlayDeco = mPlayer.findOverlayDeco((OverlayDecoData) mCurrentDecoData);
				if (overlayDeco instanceof Actor) {
					Actor actor = (Actor) overlayDeco;
					actor.setReplay(false);
					actor.play();
				}
			}
		}
	}

	private void clearSelectedDeco() {
		if (mCurrentDecoData != null) {
			mProject.removeDeco(mCurrentDecoData, false);
			mDecoLayer.removeDeco(mCurrentDecoData);
			mPlayer.removeDeco(mCurrentDecoData);
			mPlayer.setEditDeco(null);
		}
		// Both fields are reset even when no deco was set, so asset info cannot linger without a
		// deco.
		mCurrentDecoData = null;
		mCurrentAssetInfo = null;
	}

	private void updateBottomMenu() {
		// Lock shows only for a selected caption whose deco reports not available; Done then
		// becomes INVISIBLE rather than GONE, so it keeps its space. A free-pack item or no
		// selection takes the else branch.
		if (mCurrentAssetInfo != null && !mCurrentDecoData.isAvailable()) {
			mBtnLock.setVisibility(View.VISIBLE);
			mBtnDone.setVisibility(View.INVISIBLE);
		}
		else {
			mBtnLock.setVisibility(View.GONE);
			mBtnDone.setVisibility(View.VISIBLE);
		}
	}


	//
	// Handle Recycler View
	//

	private void configureUI() {
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

		mSectionedAdapter = new SectionedGridRecyclerViewAdapter2(mRecyclerView) {

			@Override
			public int numOfSections() {
				// One section per pack, sized from the counts gathered in the constructor.
				return mNumItemsInPackage.size();
			}

			@Override
			public int numOfItemsInSection(int sectionIndex) {
				return mNumItemsInPackage.get(sectionIndex);
			}

			@Override
			public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.caption_recycler_section, parent, false);
				return new SectionViewHolder(view);
			}

			@Override
			public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.caption_recycler_item, parent, false);
				return new DecoCaptionAddController.CaptionViewHolder(view);
			}

			@Override
			public void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {
				SectionViewHolder sVH = (SectionViewHolder) holder;
				String packageName = mPackageNames.get(sectionIndex);
				String packageDisplayName = DecoManagerFacade.Caption_getPackDisplayName(packageName);
				// A section is unlocked when its pack support type is exactly "Free" or the
				// caption product is owned; a paid pack with no purchase gets a locked header.
				boolean isFreeSection = DecoManagerFacade.Caption_getPackSupportType(packageName).equals("Free");

				sVH.configure(packageDisplayName, isFreeSection || IAPProduct.shared().isProductAvailable("com.syletia.caption"));
			}

			@Override
			public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex) {
				CaptionViewHolder iVH = (CaptionViewHolder) holder;
				// Asset info is fetched on every bind by pack name and item index, not cached.
				NSDictionary assetInfo = DecoManagerFacade.Caption_getAssetInfo(mPackageNames.get(sectionIndex), itemIndex);
				iVH.configure(assetInfo);
			}
		};

		mRecyclerView.setAdapter(mSectionedAdapter);
	}



	/**
	 * RecyclerView
	 */
	protected class SectionViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.iv_lock)			protected View mIvLock;
		@BindView(R.id.tv_section_title) TextView mTvTitle;

		private SectionViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void configure(String sectionTitle, boolean isAvailable) {
			mTvTitle.setText(sectionTitle);
			mTvTitle.setTextColor(isAvailable ? Color.WHITE : 0xFF26C0BB);
			// Available headers are white with no lock; locked ones show the lock icon and a
			// different color, and a tap on the header asks the delegate to start a purchase.
			mIvLock.setVisibility(isAvailable ? View.GONE : View.VISIBLE);

			if (!isAvailable) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDelegate != null) {
							mDelegate.onPurchase(DecoCaptionAddController.this);
						}
					}
				});
			}
			else {
				// Holders are reused across sections, so an unlocked header must clear any
				// purchase listener left from a locked one.
				itemView.setOnClickListener(null);
			}
		}
	}

	protected class CaptionViewHolder extends RecyclerView.ViewHolder {

		private ImageView mIvThumb;
		private NSDictionary mAssetInfo;

		private CaptionViewHolder(View itemView) {
			super(itemView);
			mIvThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
		}

		private void configure(NSDictionary assetInfo) {
			mAssetInfo = assetInfo;
			// A null asset returns early and leaves the reused holder's previous thumbnail, tag
			// and listener in place.
			if (mAssetInfo == null) {
				return;
			}

			String decoThumbPath = DecoManagerFacade.getAssetThumbPath(assetInfo);
			// Thumbnails come from the app's bundled assets folder through a file URI.
			Uri uri = Uri.parse("file:///android_asset/" + decoThumbPath);

			Glide.with(getApplicationContext()).load(uri).into(mIvThumb);
			// The asset is kept in the view tag, so the click handler reads whatever asset the row
			// currently shows.
			itemView.setTag(mAssetInfo);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentAssetInfo = (NSDictionary) v.getTag();
					selectDecoItem(mCurrentAssetInfo);
				}
			});
		}
	}

	private void selectDecoItem(NSDictionary assetInfo) {
		// A caption asset that does not produce ActorData makes this cast throw.
		ActorData newLabelDeco = (ActorData) DecoHelper.INSTANCE.createDecoDataFromAsset(assetInfo);

		// Works on a copy of the shared default duration; the caption starts at the playhead, so a
		// playhead at 3 s gives a range starting at 3 s with the default length.
		CMTime decoDuration = CaptionDecoData2.Caption_DefaultDuration.copy();
		newLabelDeco.setTimeRange(CMTimeRange.Make(mPlayer.getCurrentTime(), decoDuration));
		newLabelDeco.setupInitialActionFrameWithAspectRatio(mProject.getAspectRatio());

		setSelectedDeco(newLabelDeco, assetInfo);
		updateBottomMenu();
	}


	@Override
	protected int layoutResID() {
		return R.layout.controller_deco_add_caption;
	}



	///////////////////////////////////////////////////////////////
	////	Test Automation
	////////////////////////////////////////////////////////////////
	@Override
	protected boolean taEnabled() {
		return true;
	}

	@Override
	protected String taTestName() {
		return "CaptionAddTA";
	}


	@Override
	protected boolean taHandleCommands(TACommand command, VLTAUnit flow) {
		// Base class commands are tried first; unknown names fall through to the default case and
		// return false.
		if (super.taHandleCommands(command, flow)) {
			return true;
		}

		switch (command.name()) {
			// Restarts the checkAll walk at the first item of the first pack; argument 1 is passed
			// to flow_scheduleNext.
			case "reset": {
				TAScriptEngine.INSTANCE.next();
				mTA_sectionIndex = 0;
				mTA_itemIndex = 0;
				flow.flow_scheduleNext(command.argInt(1));
				break;
			}
			// Unlike the other commands, checkAll calls TAScriptEngine.next only after the walk
			// has run out of items.
			case "checkAll": {
				taCmdCheckAll(command, flow);
				break;
			}
			case "selectItem": {
				TAScriptEngine.INSTANCE.next();
				ta_selectItem(command);
				flow.flow_scheduleNext(command.argInt(2));
				break;
			}
			case "done": {
				TAScriptEngine.INSTANCE.next();
				onBtnDone();
				flow.flow_finish();
				break;
			}
			case "exit":
			case "cancel": {
				TAScriptEngine.INSTANCE.next();
				onBtnCancel();
				flow.flow_finish();
				break;
			}
			default: {
				return false;
			}
		}

		return true;
	}


	/**
	 * Cursor for checkAll: pack and item index of the next item to preview.
	 */
	private int mTA_sectionIndex = 0;
	private int mTA_itemIndex = 0;

	private void taCmdCheckAll(@NonNull TACommand command, VLTAUnit flow) {
		NSDictionary nextItem = ta_nextItem();
		if (nextItem != null) {
			selectDecoItem(nextItem);
		}
		else {
			TAScriptEngine.INSTANCE.next();
		}

		flow.flow_scheduleNext(command.argInt(1));
	}

	@Nullable
	private NSDictionary ta_nextItem() {
		// Returns null once every pack is used up; with counts [2, 1], calls return (0,0), (0,1),
		// (1,0), then null. A pack with zero items ends the walk at that pack.
		if (mTA_sectionIndex >= mPackageNames.size() || mTA_itemIndex >= mNumItemsInPackage.get(mTA_sectionIndex)) {
			return null;
		}

		NSDictionary assetInfo = DecoManagerFacade.Caption_getAssetInfo(mPackageNames.get(mTA_sectionIndex), mTA_itemIndex);
		mTA_itemIndex++;
		// Moving on right after a pack's last item keeps the cursor on a real item or past the
		// last pack.
		if (mTA_itemIndex >= mNumItemsInPackage.get(mTA_sectionIndex)) {
			mTA_sectionIndex++;
			mTA_itemIndex = 0;
		}
		return assetInfo;
	}

	private void ta_selectItem(@NonNull TACommand command) {
		String method = command.argString(1);

		NSDictionary assetInfo = null;
		// Only "random" is recognized; any other method leaves assetInfo null, so nothing is
		// selected.
		switch (method) {
			case "random": {
				// A pack is picked first and then an item within it, so items in small packs come
				// up more often than items in large ones.
				int sectionIndex = new Random().nextInt(mNumItemsInPackage.size());
				int itemIndex = new Random().nextInt(mNumItemsInPackage.get(sectionIndex));
				assetInfo = DecoManagerFacade.Caption_getAssetInfo(mPackageNames.get(sectionIndex), itemIndex);
				break;
			}
		}

		if (assetInfo != null) {
			selectDecoItem(assetInfo);
		}
	}

}
