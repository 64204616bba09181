/*
 * Shows the media of one AlbumManager bucket in a four-column grid, optionally led by a blank
 * tile, and reports picks to a Delegate. The bucket list is loaded on the first view bind, and
 * tapping the title pushes AlbumSelectionController to switch buckets. Thumbnails and video
 * durations load on separate VLWorkQueues, and their results are posted to the UI thread and
 * rebound by position. Request sets keyed by item id keep each item from being enqueued twice.
 * Test-automation commands drive the same selection and button methods.
 */
package com.jalvomex.vidmakeditor.trump.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.jalvomex.vidmakeditor.trump.utils.workqueue.VLWorkQueue;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.DpConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media grid of one album bucket, filtered by the menu spec. Single select reports the first
 * tapped item; multi select numbers the items in the order they are picked and reports them on
 * Done. Cancel and back report onCancel; the caller pops this controller in both cases.
 */
public class AlbumController extends TAControllerBase {
    /**
     * The spec values are AlbumManager filter constants, passed straight to getBucketList and
     * getMediaList.
     */
    public static final int MENU_SPEC_ALL = AlbumManager.FILTER_ALL;
    public static final int MENU_SPEC_PHOTO = AlbumManager.FILTER_PHOTO;
    public static final int MENU_SPEC_GIF = AlbumManager.FILTER_GIF;

    private static final int COLUMN_COUNT = 4;
    /**
     * This is computed once when the class loads. It serves as the thumbnail decode size and as
     * the cell height before the grid has a width.
     */
    private static final int THUMBNAIL_SIZE = DpConverter.dpToPx(100);
    /**
     * Thumbnails run two at a time, while durations use a queue of one.
     */
    private static final int MAX_CONCURRENT_THUMBNAIL_WORK = 2;

    // Controller arguments
    private int mMenuSpec;
    private boolean mMultiSelect;
    private boolean mAllowBlank;      // the grid starts with a blank clip tile
    private Delegate mDelegate;

    /**
     * It stays null until the first onViewBound, and also when no bucket matches the filter;
     * getMediaList then receives null.
     */
    private AlbumManager.AlbumBucketInfo mCurrentBucket;
    private final List<AlbumMediaItem> mItems = new ArrayList<>();
    private final List<AlbumMediaItem> mSelectedItems = new ArrayList<>();
    private AlbumMediaItem mBlankItem;

    private VLWorkQueue mThumbnailWorkQueue;
    private VLWorkQueue mDurationWorkQueue;
    /**
     * Bitmaps are keyed by item id and are written and read only on the UI thread. onDestroyView
     * recycles them.
     */
    private final Map<Long, Bitmap> mBitmapCache = new HashMap<>();
    /**
     * Entries are added on bind and removed from inside work-queue callbacks.
     */
    private final Set<Long> mThumbnailRequested = ConcurrentHashMap.newKeySet();
    private final Set<Long> mDurationRequested = ConcurrentHashMap.newKeySet();

    // UI Objects (AlbumController_ViewBinding)
    View mBtnCancel;
    TextView mBtnDone;
    TextView mTvAlbumTitle;
    TextView mTvNoMedia;
    RecyclerView mRecyclerView;
    private RecyclerView.Adapter<MediaItemViewHolder> mRecyclerAdapter;

    // ======================================
    // Construction / Controller life cycle
    // ======================================
    public AlbumController(int menuSpec, boolean multiSelect, boolean allowBlank, Delegate delegate) {
        mMenuSpec = menuSpec;
        mMultiSelect = multiSelect;
        mAllowBlank = allowBlank;
        mDelegate = delegate;
        if (mAllowBlank) {
            // Its blank media type makes onBindViewHolder return before any thumbnail or duration
            // load.
            mBlankItem = new AlbumMediaItem(0, "", null, AlbumMediaItem.MEDIA_TYPE_BLANK, null, 0, 0);
        }
        mThumbnailWorkQueue = new VLWorkQueue(MAX_CONCURRENT_THUMBNAIL_WORK);
        mDurationWorkQueue = new VLWorkQueue(1);
    }

    public AlbumController(Bundle args) {
        // No argument is restored from the bundle: the menu spec, the selection mode and the
        // delegate keep their Java defaults.
        super(args);
        mThumbnailWorkQueue = new VLWorkQueue(MAX_CONCURRENT_THUMBNAIL_WORK);
        mDurationWorkQueue = new VLWorkQueue(1);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // AlbumSelectionController reads the cached lists in its constructor, so they are loaded here.
        if (mCurrentBucket == null) {
            AlbumManager.sharedManager().load(getApplicationContext());
            List<AlbumManager.AlbumBucketInfo> buckets = AlbumManager.sharedManager().getBucketList(mMenuSpec);
            mCurrentBucket = buckets.isEmpty() ? null : buckets.get(0);
        }

        mBtnDone.setVisibility(mMultiSelect ? View.VISIBLE : View.GONE);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), COLUMN_COUNT));
        createRecyclerAdapter();
        reloadItems();
    }

    @Override
    protected void onDestroyView(View view) {
        // The cache belongs to the view, so its bitmaps are recycled here. Clearing the request
        // set lets the next view request the thumbnails again.
        for (Bitmap bitmap : mBitmapCache.values()) {
            if (bitmap != null) bitmap.recycle();
        }
        mBitmapCache.clear();
        mThumbnailRequested.clear();
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        // The delegate is cleared so that late callbacks report nothing. Both queues are created
        // together, so one null check covers both.
        mDelegate = null;
        if (mThumbnailWorkQueue != null) {
            mThumbnailWorkQueue.cancelAll();
            mDurationWorkQueue.cancelAll();
            mThumbnailWorkQueue = null;
            mDurationWorkQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // Returning true means back never pops this controller itself; the caller pops it from
        // onCancel.
        onBtnCancel();
        return true;
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_album;
    }

    // ======================================
    // Grid
    // ======================================
    private void reloadItems() {
        // The selection is not cleared, so picks made in another bucket remain in the result
        // returned on Done.
        mItems.clear();
        if (mBlankItem != null) mItems.add(mBlankItem);
        mItems.addAll(AlbumManager.sharedManager().getMediaList(mCurrentBucket, mMenuSpec));

        mTvAlbumTitle.setText(mCurrentBucket != null ? mCurrentBucket.mDisplayName : "");
        // With a blank tile the list is never empty, so the no-media label stays hidden.
        mTvNoMedia.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void createRecyclerAdapter() {
        mRecyclerAdapter = new RecyclerView.Adapter<MediaItemViewHolder>() {
            @Override
            public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_media_item_view, parent, false);
                // The cells come out square: on a 1080-pixel-wide grid each one is 270 pixels
                // high. Before layout the width is 0, and THUMBNAIL_SIZE is used instead.
                int side = parent.getWidth() > 0 ? parent.getWidth() / COLUMN_COUNT : THUMBNAIL_SIZE;
                v.getLayoutParams().height = side;
                return new MediaItemViewHolder(v);
            }

            @Override
            public void onBindViewHolder(MediaItemViewHolder holder, int position) {
                AlbumMediaItem item = mItems.get(position);
                holder.setData(item, mBitmapCache.get(item.id), mSelectedItems.indexOf(item));

                if (item.mediaType == AlbumMediaItem.MEDIA_TYPE_BLANK) {
                    return;
                }
                // add returns true only the first time, so each id is enqueued once until a cancel
                // or a destroyed view removes it. A status of -1 blocks any later request.
                if (!mBitmapCache.containsKey(item.id) && item.mThumbnailStatus != -1 && mThumbnailRequested.add(item.id)) {
                    loadThumbnailInBackground(item);
                }
                // After the work completes, the item is rebound and setData reads its duration.
                if (item.mediaType == AlbumMediaItem.MEDIA_TYPE_VIDEO && item.duration <= 0 && mDurationRequested.add(item.id)) {
                    loadDurationInBackground(item);
                }
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        };
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void loadThumbnailInBackground(final AlbumMediaItem item) {
        ThumbnailWorkItem workItem = new ThumbnailWorkItem(item, CGSize.CGSizeMake(THUMBNAIL_SIZE, THUMBNAIL_SIZE),
                getApplicationContext().getContentResolver());
        mThumbnailWorkQueue.enqueue(workItem, new VLWorkQueue.VLWorkListener() {
            @Override
            public void onComplete(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem, int result) {
                // failures are not retried: status -1 keeps later binds from enqueueing them
                Bitmap bitmap = ((ThumbnailWorkItem) workItem).getResult();
                item.mThumbnailStatus = (result == ThumbnailWorkItem.SUCCESS && bitmap != null) ? 2 : -1;
                // When the view is gone, the request is forgotten so a new view can ask again, and
                // the bitmap is dropped.
                if (isViewDestroyed()) {
                    mThumbnailRequested.remove(item.id);
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    // This is checked again because the view may be destroyed between posting and
                    // running.
                    if (isViewDestroyed()) {
                        mThumbnailRequested.remove(item.id);
                        return;
                    }
                    // A failed load leaves the id in the request set, and together with status -1
                    // the item is never enqueued again.
                    if (bitmap != null) {
                        mBitmapCache.put(item.id, bitmap);
                        notifyItemChanged(item);
                    }
                });
            }

            @Override
            public void onCancel(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem) {
                mThumbnailRequested.remove(item.id);
            }
        });
    }

    private void loadDurationInBackground(final AlbumMediaItem item) {
        mDurationWorkQueue.enqueue(new DurationWorkItem(item), new VLWorkQueue.VLWorkListener() {
            @Override
            public void onComplete(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem, int result) {
                // The duration request is never removed on completion, so each video is measured
                // at most once per controller.
                if (isViewDestroyed()) return;
                getActivity().runOnUiThread(() -> {
                    if (!isViewDestroyed()) notifyItemChanged(item);
                });
            }

            @Override
            public void onCancel(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem) {
                mDurationRequested.remove(item.id);
            }
        });
    }

    private void notifyItemChanged(AlbumMediaItem item) {
        // After a bucket switch the item may no longer be in the list; indexOf then returns -1 and
        // the change is ignored.
        int position = mItems.indexOf(item);
        if (position >= 0) mRecyclerAdapter.notifyItemChanged(position);
    }

    private void updateDoneButton() {
        boolean enabled = !mSelectedItems.isEmpty();
        mBtnDone.setEnabled(enabled);
        mBtnDone.setAlpha(enabled ? 1f : 0.4f);
    }

    // =============================================
    // UI Events
    // =============================================
    void onBtnCancel() {
        if (mDelegate != null) {
            mDelegate.onCancel(this);
        }
    }

    /** Refused while nothing is picked. */
    void onBtnDone() {
        // A refused interaction lock ends the call, so a second tap within the lock time does not
        // report the selection twice.
        if (mSelectedItems.isEmpty() || !lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }
        if (mDelegate != null) {
            mDelegate.onComplete(this, new ArrayList<>(mSelectedItems));
        }
    }

    void onBtnAlbumTitle() {
        // The current title is passed as the selected album. The grid reloads only if this view
        // still exists; otherwise the next onViewBound reads the new mCurrentBucket.
        AlbumSelectionController controller = new AlbumSelectionController(mTvAlbumTitle.getText().toString(),
                new AlbumSelectionController.Delegate() {
                    @Override
                    public void onCancel(AlbumSelectionController controller) {
                        getRouter().popController(controller);
                    }

                    @Override
                    public void onSelect(AlbumSelectionController controller, AlbumManager.AlbumBucketInfo selectedAlbum) {
                        getRouter().popController(controller);
                        mCurrentBucket = selectedAlbum;
                        if (!isViewDestroyed()) reloadItems();
                    }
                });
        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new VerticalChangeHandler(false))
                .popChangeHandler(new VerticalChangeHandler()));
    }

    private void onSelectItem(AlbumMediaItem item) {
        if (!mMultiSelect) {
            // The lock keeps a quick second tap from delivering another result.
            if (mDelegate != null && lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
                List<AlbumMediaItem> result = new ArrayList<>();
                result.add(item);
                mDelegate.onComplete(this, result);
            }
            return;
        }
        // picking again takes the item out; the later ones move up in the order
        if (!mSelectedItems.remove(item)) {
            mSelectedItems.add(item);
        }
        // All cells are rebound because one removal renumbers every later pick: with A, B, C
        // picked, removing A makes B show 1 and C show 2.
        mRecyclerAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    // =============================================
    // Media Item View Holder
    // =============================================
    protected class MediaItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvThumbnail;
        private final TextView mTvBlank;
        private final TextView mTvGIF;
        private final TextView mTvDuration;
        private final View mViewSelected;
        private final TextView mTvSelectOrder;
        private AlbumMediaItem mItem;

        private MediaItemViewHolder(View itemView) {
            super(itemView);
            mIvThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            mTvBlank = itemView.findViewById(R.id.tv_blank);
            mTvGIF = itemView.findViewById(R.id.tv_gif);
            mTvDuration = itemView.findViewById(R.id.tv_duration);
            mViewSelected = itemView.findViewById(R.id.v_selected);
            mTvSelectOrder = itemView.findViewById(R.id.tv_select_order);
            // The listener reads mItem from the latest bind, so a recycled holder reports the item
            // it shows now.
            itemView.setOnClickListener(v -> {
                if (mItem != null) onSelectItem(mItem);
            });
        }

        /** order is the index in the selection, -1 when not picked. */
        void setData(AlbumMediaItem item, Bitmap bitmap, int order) {
            mItem = item;
            boolean blank = item.mediaType == AlbumMediaItem.MEDIA_TYPE_BLANK;
            mTvBlank.setVisibility(blank ? View.VISIBLE : View.GONE);
            if (bitmap != null) {
                mIvThumbnail.setImageBitmap(bitmap);
            } else {
                mIvThumbnail.setImageDrawable(null);
            }
            mTvGIF.setVisibility(item.isGIF() ? View.VISIBLE : View.GONE);
            if (item.mediaType == AlbumMediaItem.MEDIA_TYPE_VIDEO && item.duration > 0) {
                // Milliseconds are rounded to the nearest second: 59,600 ms shows "1:00" and 1,499
                // ms shows "0:01".
                long seconds = (item.duration + 500) / 1000;
                mTvDuration.setText(String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60));
                mTvDuration.setVisibility(View.VISIBLE);
            } else {
                mTvDuration.setVisibility(View.GONE);
            }
            mViewSelected.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            mTvSelectOrder.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            // The number is set even when it is hidden; for a picked item order 0 shows "1".
            mTvSelectOrder.setText(String.valueOf(order + 1));
        }
    }

    // =====================================
    // Delegate
    // =====================================
    public interface Delegate {
        /**
         * items is a copy of the picks in the order they were made. The receiver pops this
         * controller.
         */
        void onComplete(AlbumController controller, List<AlbumMediaItem> items);
        void onCancel(AlbumController controller);
    }

    // =====================================
    // TestAutomation
    // =====================================
    @Override
    protected boolean taEnabled() { return true; }

    @Override
    protected String taTestName() { return "AlbumTA"; }

    /**
     * selectItem,<index>,<ms> picks one grid item; selectRandomItems,<count>,<ms> picks that many;
     * selectAlbum hands over to the album list; done; cancel|exit.
     */
    @Override
    protected boolean taHandleCommands(TACommand command, VLTAUnit unit) {
        // Commands the base class knows are handled there first.
        if (super.taHandleCommands(command, unit))
            return true;

        switch (command.name()) {
        case "selectItem":
            TAScriptEngine.INSTANCE.next();
            // An index past the end skips the pick but still schedules the next command.
            if (command.argInt(1) < mItems.size()) onSelectItem(mItems.get(command.argInt(1)));
            unit.flow_scheduleNext(command.argInt(2));
            return true;

        case "selectRandomItems":
            TAScriptEngine.INSTANCE.next();
            List<AlbumMediaItem> pool = new ArrayList<>(mItems);
            Collections.shuffle(pool);
            // Up to count distinct items are picked in random order. In multi select, any that
            // were already picked are toggled off.
            for (int i = 0; i < Math.min(command.argInt(1), pool.size()); i++) {
                onSelectItem(pool.get(i));
            }
            unit.flow_scheduleNext(command.argInt(2));
            return true;

        case "selectAlbum":
            TAScriptEngine.INSTANCE.next();
            onBtnAlbumTitle();
            // The script is handed to the newly pushed album list, with a listener tied to this
            // unit.
            getTopController().taConfigure(defaultTAListener(unit));
            getTopController().taStart();
            return true;

        case "done":
            TAScriptEngine.INSTANCE.next();
            onBtnDone();
            // The flow finishes even when onBtnDone refused because nothing was picked.
            unit.flow_finish();
            return true;

        case "cancel":
        case "exit":
            TAScriptEngine.INSTANCE.next();
            onBtnCancel();
            unit.flow_finish();
            return true;

        default:
            return false;
        }
    }
}
