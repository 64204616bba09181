/*
 * Runs a filter submenu whose state lives in a subclass. The base reads the current filter,
 * strength and lock state through curFilterName, curStrength and isLocked, and reports user
 * actions through hooks. updateState maps the filter name to a list item, sets the ruler,
 * refreshes the list, and swaps Done for the lock menu when locked. Reset and a filter pick call
 * their hook and then update, so the views follow whatever the subclass did. A ruler drag reports
 * live strengths through onStrengthChanging and, on release, both the strength from before the
 * drag and the new one.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.AssetFilterManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.util.BitmapUtil;

/**
 * Filter submenu base: a list of "none" and the catalogue's filters, a strength ruler (0 to 100 %
 * for 0 to 1), Reset, and Done, or a lock menu while a paid filter is chosen. Subclasses hold the
 * filter and act on the hooks; a choice is reported as onFilterChanged(filterName, displayName).
 */
public abstract class FxFilterController extends TimedControllerBase {

    @BindView(R.id.view_top_space)      protected View mViewTopSpace;
    @BindView(R.id.rv_filter_items)     protected RecyclerView mRvFilters;
    @BindView(R.id.ruler_strength)      protected RulerView mRulerStrength;
    @BindView(R.id.btn_reset)           protected View mBtnReset;
    @BindView(R.id.btn_done)            protected Button mBtnDone;
    @BindView(R.id.container_lock_menu) protected FrameLayout mLockContainer;

    /** Height in pixels of the transparent space above the menu; set before the view is bound. */
    protected int mTopSpace = 0;
    /** The chosen list item: 0 is "none", i + 1 is the catalogue's filter i. */
    protected int mCurrentIndex = 0;

    /**
     * curStrength as read when a ruler drag starts, handed to onStrengthChanged on release so the
     * subclass gets both ends of one drag.
     */
    private float mStrengthBefore;

    public FxFilterController() {
        super();
    }

    public FxFilterController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_submenu_filter;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        // Sizes the spacer to mTopSpace pixels, which is why mTopSpace must be set before binding.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));

        // A horizontal list whose adapter reads the filter catalogue on every bind, so
        // notifyDataSetChanged in updateState is enough to refresh it.
        mRvFilters.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvFilters.setAdapter(new FilterAdapter());

        mRulerStrength.beginUpdate();
        mRulerStrength.setTitle(getResources().getString(R.string.clipmenu_strength));
        mRulerStrength.setValueFormat("%.0f%%");
        // Range 0 to 100 with default 100 and step 1: a ruler value of 60 is strength 0.6.
        mRulerStrength.setValueRange(0.f, 100.f, 100.f, 1.f);
        mRulerStrength.commitUpdate();
        mRulerStrength.setDelegate(new RulerView.Delegate() {
            @Override
            public void Ruler_willChangeValue(RulerView ruler, float value) {
                // Read from the subclass, not the ruler, so it is the strength in effect before
                // the drag.
                mStrengthBefore = curStrength();
            }

            @Override
            public void Ruler_isChangingValue(RulerView ruler, float value) {
                // Called for each value during a drag, divided by 100 like the release call.
                onStrengthChanging(value / 100.f);
            }

            @Override
            public void Ruler_didChangeValue(RulerView ruler, float value) {
                onStrengthChanged(mStrengthBefore, value / 100.f);
            }
        });
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        // Syncs the views with the subclass each time the view attaches.
        update();
    }

    @Override
    protected void onDestroyView(View view) {
        // The adapter is detached so the list no longer holds it once the view is gone.
        mRulerStrength.destroy();
        mRvFilters.setAdapter(null);
        super.onDestroyView(view);
    }

    // =============================================================================================
    // click handlers: the hook first, then the views follow the subclass's state

    @OnClick({R.id.btn_done, R.id.btn_lock})
    protected void onClickDoneOrLock() {
        // Done and Lock both reach the same hook, which gets no hint of which one was pressed.
        onBtnDoneOrLock();
    }

    @OnClick(R.id.btn_cancel)
    protected void onClickCancel() {
        // Cancel calls its hook without update, unlike Reset and a filter pick.
        onBtnCancel();
    }

    @OnClick(R.id.btn_reset)
    protected void onClickReset() {
        onBtnReset();
        // onBtnReset sets mCurrentIndex to 0 first; update then re-reads the subclass, so the
        // index ends at whatever curFilterName maps to.
        update();
    }

    protected void onClickFilterItem(int index) {
        // Tapping the item already chosen does nothing, so a repeat tap sends no onFilterChanged.
        if (index == mCurrentIndex) return;
        // Set before the hook, but update afterwards re-derives it from curFilterName, so if the
        // subclass did not take the filter the focus moves back.
        mCurrentIndex = index;
        onFilterChanged(filterNameAt(index), displayNameAt(index));
        update();
    }

    // =============================================================================================
    // hooks

    protected void onBtnDoneOrLock() {
    }

    protected void onBtnCancel() {
    }

    /** The subclass puts its filter back to none at full strength after this. */
    protected void onBtnReset() {
        // Only the index is reset here; a subclass override that skips super leaves the index to
        // updateState.
        mCurrentIndex = 0;
    }

    protected void onStrengthChanging(float strength) {
    }

    protected void onStrengthChanged(float oldStrength, float newStrength) {
    }

    /** The chosen filter's asset name ("" for none) and its display name. */
    protected void onFilterChanged(String filterName, String displayName) {
    }

    /**
     * True while the lock menu should replace Done.
     */
    protected abstract boolean isLocked();

    /**
     * The subclass's filter name; "" or an unknown name selects item 0.
     */
    protected abstract String curFilterName();

    /**
     * Current strength from 0 to 1, multiplied by 100 for the ruler.
     */
    protected abstract float curStrength();

    // =============================================================================================

    /** The list item of a filter name; "" and unknown names are item 0, "none". */
    protected int getFilterIndex(String filterName) {
        // An unknown name fails checkFilterName and maps to 0; a known name at catalogue index 2
        // maps to item 3.
        return AssetFilterManager.shared().checkFilterName(filterName) ? AssetFilterManager.shared().indexOfFilter(filterName) + 1 : 0;
    }

    private String filterNameAt(int index) {
        // Item 0 gives ""; item i + 1 reads catalogue entry i, so item 1 is the first catalogue
        // filter.
        return index == 0 ? "" : DecoManagerFacade.getAssetName(AssetFilterManager.shared().getFilterInfoAt(index - 1));
    }

    private String displayNameAt(int index) {
        // Item 0 shows the localized word for none.
        return index == 0 ? getResources().getString(R.string.common_none)
                : DecoManagerFacade.getAssetDisplayName(AssetFilterManager.shared().getFilterInfoAt(index - 1));
    }

    @Override
    public void updateState() {
        if (isViewDestroyed()) return;
        super.updateState();

        // The index comes from the subclass's filter name, not from the last tap, so the list
        // shows the filter the subclass holds.
        mCurrentIndex = getFilterIndex(curFilterName());
        // A strength of 0.6 puts the ruler at 60.
        mRulerStrength.setCurrentValue(curStrength() * 100.f);
        // Rebinds every item so the focus mark moves to mCurrentIndex.
        mRvFilters.getAdapter().notifyDataSetChanged();

        // When locked, the lock menu is shown and Done is hidden; when unlocked, the reverse.
        boolean locked = isLocked();
        mLockContainer.setVisibility(locked ? View.VISIBLE : View.GONE);
        mBtnDone.setVisibility(locked ? View.GONE : View.VISIBLE);
    }

    // =============================================================================================
    // filter list

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // One more than the catalogue size for the leading none item: 12 filters give 13
            // items.
            return AssetFilterManager.shared().getFilterCount() + 1;
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvThumb;
        private final TextView mTvName;
        private final View mIvLock;
        private final View mViewFocus;

        FilterViewHolder(View itemView) {
            super(itemView);
            mIvThumb = itemView.findViewById(R.id.iv_thumb);
            mTvName = itemView.findViewById(R.id.tv_name);
            mIvLock = itemView.findViewById(R.id.iv_lock);
            mViewFocus = itemView.findViewById(R.id.focus_view);
            // The position is read at click time, so it matches the item even after rebinding.
            itemView.setOnClickListener(v -> onClickFilterItem(getAdapterPosition()));
        }

        void bind(int index) {
            // Item 0 has no catalogue entry, so it gets no thumbnail, no lock and only the none
            // label.
            NSDictionary info = index == 0 ? null : AssetFilterManager.shared().getFilterInfoAt(index - 1);
            mTvName.setText(displayNameAt(index));
            mIvThumb.setImageBitmap(info == null ? null
                    : BitmapUtil.loadBitmapFromAsset(itemView.getContext(), DecoManagerFacade.getAssetThumbPath(info)));
            // An item shows the lock when its support type is "Paid" and the all-features purchase
            // is not available.
            boolean paid = info != null && AssetCommonAccess.getSupportType(info).equals("Paid");
            mIvLock.setVisibility(paid && !IAPProduct.shared().isProductAvailable(IAPProduct.IAP_ALL_FEATURES) ? View.VISIBLE : View.GONE);
            // Only the item at mCurrentIndex shows the focus mark.
            mViewFocus.setVisibility(index == mCurrentIndex ? View.VISIBLE : View.GONE);
        }
    }
}
