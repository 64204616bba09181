/*
 * Runs the text decoration picker: a two-column sectioned grid of text styles, shown either as a
 * single recents section or as one section per asset package. Tapping a cell builds a text deco
 * from that asset and previews it by adding it to the project, the deco layer and the player at
 * the current playhead. Only one preview deco exists at a time, because each new selection first
 * removes the previous one. Cancel removes the preview and tells the delegate. Done, lock and
 * double-tap hand the current deco and asset info to the delegate. Test automation commands drive
 * the same selection paths by stepping a section and item cursor.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.TextRecentsManager;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.SectionedGridRecyclerViewAdapter2;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.AssetPackAccess;
import com.syletia.vimomodule.resourceManager.AssetTextManager;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DecoTextAddController extends TAControllerBase {

    private enum SELECT_MODE {
        SELECT_RECENTS,
        SELECT_TEMPLATES,
    }

    /**
     * Static, so the recents or templates choice carries over to the next picker opened in the
     * same process.
     */
    private static SELECT_MODE gLastMode = SELECT_MODE.SELECT_TEMPLATES;

    private Project mProject = null;
    private ComplexPlayerController mPlayer = null;
    private Delegate mDelegate = null;
    private NSDictionary mCurrentAssetInfo = null;
    private DecoData mCurrentDecoData = null;

    @BindView(R.id.btn_recents)
    protected DRImageTextButton2 mBtnRecents;

    @BindView(R.id.btn_templates)
    protected DRImageTextButton2 mBtnTemplates;

    @BindView(R.id.btn_done)
    protected ImageButton mBtnDone;

    @BindView(R.id.btn_lock)
    protected View mBtnLock;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private SectionedGridRecyclerViewAdapter2 mSectionedAdapter;
    private int mCellWidth;
    private DecoLayer2 mDecoLayer;
    /**
     * Read by every adapter callback, so the grid always reflects whichever mode is current at the
     * next notifyDataSetChanged.
     */
    private SELECT_MODE mCurMode;

    //data access
    private NSArray mAssetPackages;
    /**
     * Item count per package, in the same order as mAssetPackages, so a section index addresses
     * both lists.
     */
    private List<Integer> mNumItemsInPackage;

    public DecoTextAddController(Bundle args) {
        super(args);
    }

    public DecoTextAddController(Project project, ComplexPlayerController player, DecoLayer2 decoLayer, Delegate delegate) {
        mProject = project;
        mPlayer = player;
        mDecoLayer = decoLayer;
        mDelegate = delegate;

        // A new picker starts in the mode that was last chosen, not always in templates.
        mCurMode = gLastMode;

        //load asset packages and items
        mAssetPackages = AssetTextManager.shared().getPackageList();
        // The counts are cached once here, so the adapter can size sections without re-reading
        // each package's asset list.
        mNumItemsInPackage = new ArrayList<>(mAssetPackages.count());
        for(int index = 0; index < mAssetPackages.count(); index++) {
            NSDictionary packDic = (NSDictionary)mAssetPackages.objectAtIndex(index);
            NSArray list = AssetPackAccess.getAssetList(packDic);
            mNumItemsInPackage.add(list.count());
        }
    }

    @Override
    protected void onViewBound(@NonNull View v) {
        super.onViewBound(v);
        AnswersHelper.currentContentView(AnswersHelper.TEXT_ADD);
        // Setup waits for the first layout pass because configureUI divides the RecyclerView's
        // measured width, which is still zero before layout.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the adapter is built only once, not on
                // every later layout.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                configureUI();
                update();
            }
        });
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        update();
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // The adapter is detached before it is released, so the RecyclerView no longer calls into
        // it.
        mRecyclerView.setAdapter(null);
        if(mSectionedAdapter != null)
            mSectionedAdapter.release();
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mProject = null;
        mPlayer = null;
        mDecoLayer = null;
        mAssetPackages = null;
        mNumItemsInPackage = null;
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // Only when the base class does not consume back is it treated as cancel, which also
        // removes any preview deco.
        if( super.handleBack() == true) {
            return true;
        }

        onBtnCancel();
        return true;
    }

    @OnClick(R.id.btn_cancel)
    protected void onBtnCancel() {
        clearSelectedDeco();
        if(mDelegate != null)
            mDelegate.onCancel(this);
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if(mDelegate != null)
            mDelegate.onComplete(this, mCurrentDecoData, mCurrentAssetInfo, false);
    }

    /**
     * The lock button is shown in place of done for a deco that is not available. Tapping it
     * follows the same completion path, and the delegate decides what happens next.
     */
    @OnClick(R.id.btn_lock)
    protected void onBtnLock() {
        onBtnDone();
    }

    @OnClick(R.id.btn_recents)
    protected void onBtnRecents(){
        // Re-selecting the active mode does nothing, which avoids a needless grid refresh.
        if(mCurMode == SELECT_MODE.SELECT_RECENTS)
            return;
        mCurMode = SELECT_MODE.SELECT_RECENTS;
        gLastMode = mCurMode;
        update();
    }

    @OnClick(R.id.btn_templates)
    protected void onBtnTemplates(){
        if(mCurMode == SELECT_MODE.SELECT_TEMPLATES)
            return;
        mCurMode = SELECT_MODE.SELECT_TEMPLATES;
        gLastMode = mCurMode;
        update();
    }

    /**
     * Same as done, except the delegate is told the completion came from a double tap.
     */
    public void doneWithDoubleTap() {
        if(mDelegate != null)
            mDelegate.onComplete(this, mCurrentDecoData, mCurrentAssetInfo, true);
    }

    public void cancelCurrentSelection() {
        clearSelectedDeco();
        updateBottomMenu();
    }

    @Override
    public void updateState() {
        // Bound views are gone after view destruction, so a late update must stop here.
        if(isViewDestroyed() == true)
            return;

        super.updateState();
        mBtnRecents.setFocus(mCurMode == SELECT_MODE.SELECT_RECENTS);
        mBtnTemplates.setFocus(mCurMode == SELECT_MODE.SELECT_TEMPLATES);
        if(mSectionedAdapter != null)
            mSectionedAdapter.notifyDataSetChanged();

        updateBottomMenu();
    }

    /**
     * Replaces the preview: the old deco is removed everywhere before the new one is stored.
     * Passing null just clears the selection.
     */
    private void setSelectedDeco(DecoData decDat, NSDictionary info) {
        //if there is existing deco,
        clearSelectedDeco();

        mCurrentAssetInfo = info;
        mCurrentDecoData = decDat;

        if(mCurrentDecoData != null) {
            // The deco takes this layer's identifier before it is added, so project, layer and
            // player all see it on the right layer.
            mCurrentDecoData.setLayerID(mDecoLayer.getIdentifier());
            mProject.addDeco(mCurrentDecoData);
            mDecoLayer.addDeco(mCurrentDecoData);
            mPlayer.addDecoIfNeeded(mCurrentDecoData);
            mPlayer.setEditDeco(mCurrentDecoData);
        }
    }

    private void clearSelectedDeco() {
        if(mCurrentDecoData != null) {
            mProject.removeDeco(mCurrentDecoData, false);
            mDecoLayer.removeDeco(mCurrentDecoData);
            mPlayer.removeDeco(mCurrentDecoData);
            mPlayer.setEditDeco(null);
        }

        // Both fields are reset even when no deco existed, so asset info never outlives its deco.
        mCurrentDecoData = null;
        mCurrentAssetInfo = null;
    }

    private void updateBottomMenu() {
        boolean isEnabled = false;
        // Done is enabled when nothing is selected or the selected deco is available. Otherwise
        // lock replaces done. The two buttons are never visible together.
        if(mCurrentAssetInfo == null || mCurrentDecoData.isAvailable()) {
            isEnabled = true;
        }
        mBtnLock.setVisibility(isEnabled == true ? View.GONE : View.VISIBLE);
        mBtnDone.setVisibility(isEnabled == false ? View.GONE : View.VISIBLE);
    }

    private void configureUI() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 2));
        // Half the measured width gives one column of the two-column grid, and thumbnails are
        // rendered to fit this width.
        mCellWidth = mRecyclerView.getWidth() / 2 ;
        mSectionedAdapter = new SectionedGridRecyclerViewAdapter2(mRecyclerView) {
            @Override
            public int numOfSections() {
                // Recents is always a single section. Templates has one section per asset package.
                switch (mCurMode) {
                    case SELECT_RECENTS: return 1;
                    case SELECT_TEMPLATES: return mNumItemsInPackage.size();
                }
                return 1;
            }

            @Override
            public int numOfItemsInSection(int section) {
                switch (mCurMode) {
                    case SELECT_RECENTS: return TextRecentsManager.shared().count();
                    case SELECT_TEMPLATES: return mNumItemsInPackage.get(section);
                }
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.caption_recycler_section, parent, false);
                return new SectionViewHolder(view);
            }

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.caption_recycler_item, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int section) {
                SectionViewHolder sectionViewHolder = (SectionViewHolder)holder;
                switch (mCurMode) {
                    case SELECT_RECENTS:
                        // Recents is unlocked only when the all-features product is available.
                        sectionViewHolder.configure(getResources().getString(R.string.common_recents), IAPProduct.shared().isProductAvailable("com.jalvomex.vidmakeditor.trump.allfeatures"));
                        break;
                    case SELECT_TEMPLATES: {
                        NSDictionary dictionary = (NSDictionary)mAssetPackages.objectAtIndex(section);
                        // A package whose support type is "Free" is always unlocked. Any other
                        // package needs the all-features product.
                        sectionViewHolder.configure(AssetPackAccess.getDisplayName(dictionary),
                                AssetPackAccess.getSupportType(dictionary).equals("Free")
                                        ? true : IAPProduct.shared().isProductAvailable("com.jalvomex.vidmakeditor.trump.allfeatures"));
                    } break;
                }
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int offset) {
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                switch (mCurMode) {
                    case SELECT_RECENTS: {
                        NSDictionary textStyle = TextRecentsManager.shared().getTextItem(offset).representation();
                        // Recent items get fixed pack, support and license keys added before their
                        // thumbnail is built and before a possible selection.
                        textStyle.put("PackName", "text_recents");
                        textStyle.put("SupportType", "Paid");
                        textStyle.put("LicenseType", "CO");
                        itemViewHolder.configure(textStyle);
                    } break;

                    case SELECT_TEMPLATES: {
                        NSArray assetItemList = AssetPackAccess.getAssetList((NSDictionary)mAssetPackages.objectAtIndex(section));
                        NSDictionary asset = (NSDictionary)assetItemList.objectAtIndex(offset);
                        itemViewHolder.configure(asset);
                    } break;
                }
            }
        };
        mRecyclerView.setAdapter(mSectionedAdapter);
    }

    private void selectDecoItem(NSDictionary dic) {
        TextDecoData decoData = (TextDecoData)DecoHelper.INSTANCE.createDecoDataFromAsset(dic);

        CMTime curTime = mPlayer.getCurrentTime();
        // The deco starts at the playhead and lasts five seconds, clipped to the project end. With
        // a 12 s project and the playhead at 10 s, the length is min(5 s, 12 − 10 = 2 s) = 2 s.
        decoData.setTimeRange(CMTimeRange.Make(curTime, CMTime.Min(CMTime.NewWithSeconds(5.0f, 1000000000L), CMTime.Sub(mProject.getDuration(), curTime))));
        setSelectedDeco(decoData, dic);
        updateBottomMenu();
    }

    /**
     * Header cell for one section. A locked header opens the purchase flow when tapped.
     */
    protected class SectionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_lock)
        protected View mIvLock;

        @BindView(R.id.tv_section_title)
        TextView mTvTitle;

        private SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void configure(@Nullable String title, boolean isEnabled) {
            mTvTitle.setText(title);
            // Enabled titles are white. Locked titles use the fixed ARGB value instead.
            mTvTitle.setTextColor(isEnabled == true ? Color.WHITE : 0xFF26C0BB);
            mIvLock.setVisibility(isEnabled == true ? View.GONE : View.VISIBLE);
            if(isEnabled == false) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mDelegate != null)
                            mDelegate.onPurchase(DecoTextAddController.this);
                    }
                });
            }
            else {
                // Holders are recycled, so the purchase listener must be cleared explicitly when a
                // reused header is unlocked.
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Grid cell that renders a live preview of one text style and selects it when tapped.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvThumb;

        private NSDictionary mAssetInfo;

        private ItemViewHolder(View itemView) {
            super(itemView);
            mIvThumb = (ImageView)itemView.findViewById(R.id.iv_thumb);
        }

        /**
         * A null asset leaves the old thumbnail, tag and listener in place.
         */
        private void configure(@Nullable NSDictionary assetInfo) {
            mAssetInfo = assetInfo;
            if(mAssetInfo == null)
                return;

            TextDecoData decoData = (TextDecoData)DecoHelper.INSTANCE.createDecoDataFromAsset(assetInfo);
            // A 10% margin on every side keeps the rendered text off the cell edges.
            decoData.mAttrText.setMarginRatio(new RectF(0.1f, 0.1f, 0.1f, 0.1f));
            // Finds the font size at which the text fits the cell width, and the bitmap is
            // rendered at that size.
            VMAttrText.MeasureMetrics metrics = decoData.mAttrText.measureFitLayout(mCellWidth);

            // Rendered on a transparent background, so the cell background shows through behind
            // the text.
            Bitmap bitmap = decoData.mAttrText.generateRawBitmap(metrics.mFontSize, ColorInfo.Companion.TRANSPARENT(), 1.0f);
            mIvThumb.setImageBitmap(bitmap);

            // The asset goes into the view's tag, and the click handler reads it back, so a
            // recycled cell selects the asset it currently shows.
            itemView.setTag(mAssetInfo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentAssetInfo = (NSDictionary)v.getTag();
                    selectDecoItem(mCurrentAssetInfo);
                }
            });
        }
    }

    //test automation
    private int mTA_sectionIndex = 0;
    /**
     * Test cursor for checkAll: the next section and item to select, advanced by ta_nextItem and
     * reset to zero by the reset command.
     */
    private int mTA_itemIndex = 0;

    @Override
    protected boolean taEnabled() {
        return true;
    }

    /**
     * The base class gets the first chance at each command. Unknown names return false. Each
     * command advances the script engine, then either schedules the next step with an integer
     * argument or finishes the flow.
     */
    @Override
    protected boolean taHandleCommands(TACommand cmd, VLTAUnit spockUnit) {
        if(super.taHandleCommands(cmd, spockUnit) == true)
            return true;

        switch(cmd.name()) {
            case "checkAll": {
                taCmdCheckAll(cmd, spockUnit);
            } break;

            case "select": {
                taCmdSelect(cmd, spockUnit);
            } break;

            case "selectItem": {
                TAScriptEngine.INSTANCE.next();
                ta_selectItem(cmd);
                // The integer argument at index 2 is passed on when scheduling the next step.
                spockUnit.flow_scheduleNext(cmd.argInt(2));
            } break;

            case "reset": {
                TAScriptEngine.INSTANCE.next();
                // Restarts the checkAll walk at the first section and item.
                mTA_sectionIndex = 0;
                mTA_itemIndex = 0;
                spockUnit.flow_scheduleNext(cmd.argInt(1));
            } break;

            case "done": {
                TAScriptEngine.INSTANCE.next();
                onBtnDone();
                spockUnit.flow_finish();
            } break;

            case "exit":
            case "cancel": {
                TAScriptEngine.INSTANCE.next();
                onBtnCancel();
                spockUnit.flow_finish();
            } break;

            default:
                return false;
        }
        return true;
    }

    private void taCmdSelect(TACommand cmd, VLTAUnit spockUnit) {
        TAScriptEngine.INSTANCE.next();
        String target = cmd.argString(1);
        switch (target) {
            case "templates": {
                onBtnTemplates();
            } break;

            case "recents": {
                onBtnRecents();
            } break;

            // An unknown target is only logged, and the flow still continues to the next step.
            default: taPrint("unknown target - " + cmd.getRawCmd()); break;
        }
        spockUnit.flow_scheduleNext(cmd.argInt(2));
    }

    /**
     * Selects one item per call. The script engine is advanced only once the cursor runs out, and
     * that step is then left.
     */
    private void taCmdCheckAll(TACommand cmd, VLTAUnit spockUnit) {
        NSDictionary textItem = ta_nextItem();
        if(textItem != null) {
            mCurrentAssetInfo = textItem;
            this.selectDecoItem(mCurrentAssetInfo);
        }
        else {
            TAScriptEngine.INSTANCE.next();
        }

        spockUnit.flow_scheduleNext(cmd.argInt(1));
    }

    /**
     * Returns the item at the cursor and then advances it, moving to the next section after a
     * section's last item. With package counts [2, 1], calls return (0,0), (0,1) and (1,0), and
     * then null once the section index reaches 2. In recents mode there is one section, so the
     * walk ends after the last recent item.
     */
    private NSDictionary ta_nextItem() {
        NSDictionary item = null;
        int numSec = 0;
        int numItems = 0;
        switch (mCurMode) {
            case SELECT_RECENTS: {
                numSec = 1;numItems = TextRecentsManager.shared().count();
            } break;
            case SELECT_TEMPLATES: {
                numSec = mNumItemsInPackage.size();
                // Checked before reading the count, because get() with an index past the last
                // package would throw.
                if(mTA_sectionIndex >= numSec) {
                    return null;
                }
                numItems = mNumItemsInPackage.get(mTA_sectionIndex);
            } break;
        }
        if(mTA_sectionIndex >= numSec || mTA_itemIndex >= numItems)
            return null;

        switch (mCurMode) {
            case SELECT_RECENTS: {
                item = TextRecentsManager.shared().getTextItem(mTA_itemIndex).representation();
            } break;
            case SELECT_TEMPLATES: {
                NSArray assetItemList = AssetPackAccess.getAssetList((NSDictionary)mAssetPackages.objectAtIndex(mTA_sectionIndex));
                item = (NSDictionary)assetItemList.objectAtIndex(mTA_itemIndex);
            } break;
        }

        mTA_itemIndex++;
        // Wrapping here means the next call starts the following section at item 0.
        if(mTA_itemIndex >= numItems) {
            mTA_itemIndex = 0;
            mTA_sectionIndex++;
        }

        return item;
    }

    /**
     * Only the "random" mode picks an item. Any other mode string leaves textItem null, so nothing
     * is selected.
     */
    private void ta_selectItem(TACommand cmd) {
        NSDictionary textItem = null;
        String mode = cmd.argString(1);
        switch (mode) {
            case "random": {
                switch (mCurMode) {
                    case SELECT_RECENTS: {
                        if(TextRecentsManager.shared().count() > 0) {
                            int random = new Random().nextInt(TextRecentsManager.shared().count());
                            textItem = TextRecentsManager.shared().getTextItem(random).representation();
                        }
                    } break;
                    case SELECT_TEMPLATES: {
                        // Picks a random package, then a random item within that package's cached
                        // count.
                        int randomSection = new Random().nextInt(mNumItemsInPackage.size());
                        int randomItem = new Random().nextInt(mNumItemsInPackage.get(randomSection));
                        NSArray assetItemList = AssetPackAccess.getAssetList((NSDictionary)mAssetPackages.objectAtIndex(randomSection));
                        textItem = (NSDictionary)assetItemList.objectAtIndex(randomItem);
                    } break;
                }
            }break;
        }
        // Leaves the current preview unchanged when no item was picked, for example when recents
        // is empty.
        if(textItem != null) {
            mCurrentAssetInfo = textItem;
            this.selectDecoItem(mCurrentAssetInfo);
        }
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_deco_add_text;
    }

    @Override
    protected String taTestName() {
        return "TextTA";
    }

    public interface Delegate {
        void onCancel(DecoTextAddController ctrl);
        /**
         * assetInfo is null when nothing was selected, and decoData is then null too. isDoubleTap
         * is true only from doneWithDoubleTap.
         */
        void onComplete(DecoTextAddController ctrl, DecoData decoData, @Nullable NSDictionary assetInfo, boolean isDoubleTap);
        void onPurchase(DecoTextAddController ctrl);
    }
}
