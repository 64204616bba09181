/*
 * Shows the device's albums in a vertical list, each row with a name, a media count and a preview
 * thumbnail, and reports the user's choice or a cancel to a delegate. Rows bind at once with a
 * default image. A missing thumbnail is queued on a work queue, and on completion the bitmap is
 * cached under the album's bucket ID on the UI thread and that row is rebound to show it. The
 * cache lives with the view and its bitmaps are recycled when the view is destroyed, while the
 * queue is cancelled only when the controller itself is destroyed. A test-automation hook can
 * cancel or pick an album from a script.
 */
package com.jalvomex.vidmakeditor.trump.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.jalvomex.vidmakeditor.trump.utils.workqueue.VLWorkQueue;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.DpConverter;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AlbumSelectionController extends TAControllerBase {
    /**
     * 60dp is converted to pixels once, at class load, and used for both sides of the requested
     * thumbnail size.
     */
    private static final int THUMBNAIL_SIZE = DpConverter.dpToPx(60);
    /**
     * Passed to the thumbnail work queue's constructor.
     */
    private static final int MAX_CONCURRENT_THUMBNAIL_WORK = 2;

    // Controller arguments
    private String mCurrentAlbumName;
    private Delegate mDelegate;
    private VLWorkQueue mThumbnailWorkQueue;

    // Album informations
    private List<AlbumManager.AlbumBucketInfo> mAlbumItems;
    private CGSize mThumbnailSize;
    /**
     * Keyed by the bucket ID of an album's first media item. Entries are added on the UI thread
     * when a load finishes, read on each bind, and recycled in onDestroyView.
     */
    private Map<String, Bitmap> mBitmapCache;

    // UI Objects
    private RecyclerView.Adapter mRecyclerAdapter;

    @BindView(R.id.recycler_album_list)         RecyclerView mRecyclerView;
    @BindView(R.id.tv_current_album)            TextView mTvCurrentAlbumName;

    // ======================================
    // Construction / Controller life cycle
    // ======================================
    public AlbumSelectionController(String currentAlbumName, Delegate delegate) {
        mCurrentAlbumName = currentAlbumName;
        mDelegate = delegate;

        // The album list is read once here and not refreshed, so the adapter's count and positions
        // stay fixed for the controller's life.
        mAlbumItems = AlbumManager.sharedManager().getBucketList(0);

        mThumbnailWorkQueue = new VLWorkQueue(MAX_CONCURRENT_THUMBNAIL_WORK);
        mThumbnailSize = CGSize.CGSizeMake(THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        mBitmapCache = new Hashtable<>();
    }

    /**
     * Rebuild path from a bundle: the base class takes the arguments, and this sets up the same
     * album list, queue, size and cache as the other constructor.
     */
    public AlbumSelectionController(Bundle args) {
        super(args);

        mAlbumItems = AlbumManager.sharedManager().getBucketList(0);
        mThumbnailWorkQueue = new VLWorkQueue(MAX_CONCURRENT_THUMBNAIL_WORK);
        mThumbnailSize = CGSize.CGSizeMake(THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        mBitmapCache = new Hashtable<>();
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        mTvCurrentAlbumName.setText(mCurrentAlbumName);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        createRecyclerAdapter();
    }

    @Override
    protected void onDestroyView(View view) {
        // The bitmaps are held only for this view, so they are recycled with it; clearing the map
        // means that a later view reloads its thumbnails instead of drawing recycled bitmaps.
        for (Bitmap bitmap : mBitmapCache.values()) {
            if (bitmap != null)
                bitmap.recycle();
        }
        mBitmapCache.clear();

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;

        // Pending thumbnail work is cancelled before the queue is dropped, so no further loads
        // start for a controller that is gone.
        mThumbnailWorkQueue.cancelAll();
        mThumbnailWorkQueue = null;

        super.onDestroy();
    }

    // ======================================
    // Album List
    // ======================================
    private void createRecyclerAdapter() {
        mRecyclerAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v =
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.album_list_item_view, viewGroup, false);

                return new AlbumItemViewHolder(v);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AlbumItemViewHolder itemViewHolder = (AlbumItemViewHolder) holder;

                AlbumManager.AlbumBucketInfo album = mAlbumItems.get(position);
                // The count is found on every bind by fetching the album's whole media list and
                // taking its size.
                int count = AlbumManager.sharedManager().getMediaList(album, 0).size();
                Bitmap bitmap = null;
                // Only the album's first media item is used as its preview; an album without one
                // keeps the default image and queues nothing.
                AlbumMediaItem thumbnailImage = AlbumManager.sharedManager().getFirstMediaItem(album, 0);
                if (thumbnailImage != null) {
                    bitmap = mBitmapCache.get(thumbnailImage.bucketID);
                }
                itemViewHolder.setData(album, count, bitmap);

                if (bitmap == null && thumbnailImage != null &&
                        thumbnailImage.mThumbnailStatus != -1) {
                    // Thumbnail not cached and not failed before, so load it in background
                    loadThumbnailInBackground(thumbnailImage, position);
                }
            }

            @Override
            public int getItemCount() {
                return mAlbumItems.size();
            }
        };

        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    // =============================================
    // UI Events
    // =============================================
    @OnClick(R.id.container_btn_cancel)
    protected void onBtnCancel() {
        if (mDelegate != null) {
            mDelegate.onCancel(this);
        }
    }

    private void onSelectAlbum(AlbumManager.AlbumBucketInfo selectedAlbum) {
        if (mDelegate != null) {
            mDelegate.onSelect(this, selectedAlbum);
        }
    }

    /**
     * The position is captured at queue time and used later only to refresh that row; the cached
     * bitmap itself is keyed by the item's bucket ID.
     */
    private void loadThumbnailInBackground(final AlbumMediaItem itemData, final int position) {
        ThumbnailWorkItem workItem = new ThumbnailWorkItem(itemData, mThumbnailSize, getApplicationContext().getContentResolver());
        mThumbnailWorkQueue.enqueue(workItem, new VLWorkQueue.VLWorkListener() {
            @Override
            public void onComplete(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem, int result) {
                // The load can finish after the view is gone, and the cache and adapter must not
                // be touched then.
                if (isViewDestroyed())
                    return;

                // Marking the item -1 stops later binds from queuing it again.
                if (result != ThumbnailWorkItem.SUCCESS) {
                    itemData.mThumbnailStatus = -1;
                    return;
                }

                // Any value other than -1 lets a later bind queue the item again if no bitmap ends
                // up cached.
                itemData.mThumbnailStatus = 2;

                getActivity().runOnUiThread(() -> {
                    // Checked again because the view can be destroyed between posting this block
                    // and running it.
                    if (isViewDestroyed())
                        return;

                    Bitmap bitmap = ((ThumbnailWorkItem) workItem).getResult();
                    // A null bitmap leaves both the cache and the row unchanged.
                    if (bitmap != null) {
                        mBitmapCache.put(itemData.bucketID, bitmap);
                        // Rebinding the row makes onBindViewHolder find the new cache entry and
                        // show it in place of the default image.
                        mRecyclerAdapter.notifyItemChanged(position);
                    }
                });

            }

            // Cancelled work changes nothing, so the row keeps its default image and its status is
            // not set to -1.
            @Override
            public void onCancel(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem) {

            }
        });
    }

    // =============================================
    // Album Item View Holder
    // =============================================
    protected class AlbumItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_image) protected ImageView mIvImage;
        @BindView(R.id.tv_name)  protected TextView mTvName;
        @BindView(R.id.tv_count) protected TextView mTvCount;

        private AlbumManager.AlbumBucketInfo mAlbumItem;

        private AlbumItemViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The listener is set once per holder and reads mAlbumItem only at click time, so it
            // reports whichever album setData bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAlbum(mAlbumItem);
                }
            });
        }

        public void setData(AlbumManager.AlbumBucketInfo albumItem, int count, Bitmap bitmap) {
            mAlbumItem = albumItem;

            mTvName.setText(albumItem.mDisplayName);
            mTvCount.setText(String.valueOf(count));

            // The default drawable is set explicitly so that a recycled row does not keep the
            // previous album's image.
            if (bitmap != null) {
                mIvImage.setImageBitmap(bitmap);
            } else {
                mIvImage.setImageResource(R.drawable.photo_album_default);
            }
        }
    }

    // =====================================
    // Delegate
    // =====================================
    public interface Delegate {
        void onCancel(AlbumSelectionController controller);
        void onSelect(AlbumSelectionController controller, AlbumManager.AlbumBucketInfo selectedAlbum);
    }

    // =====================================
    // Layout resource
    // =====================================
    @Override
    protected int layoutResID() {
        return R.layout.controller_album_selection;
    }

    // =====================================
    // TestAutomation
    // =====================================
    @Override
    protected boolean taEnabled() { return true; }

    @Override
    protected String taTestName() { return "AlbumSelectTA"; }

    @Override
    protected boolean taHandleCommands(TACommand command, VLTAUnit unit) {
        // Commands the base class handles never reach the switch below.
        if (super.taHandleCommands(command, unit))
            return true;

        switch (command.name()) {
        case "cancel":
        case "exit":
            // The script engine is advanced before the action runs, and the unit's flow is
            // finished after it.
            TAScriptEngine.INSTANCE.next();
            onBtnCancel();
            unit.flow_finish();
            return true;

        case "selectAlbumAndReturn":
            TAScriptEngine.INSTANCE.next();
            ta_selectAlbumAndReturn(command);
            unit.flow_finish();
            return true;

        default:
            return false;
        }
    }

    /**
     * command selectAlbumAndReturn
     * argString(1) album selection strategy {
     *      - random,  // select random album
     *      - first    // select first album list.
     * }
     *
     * @param command represents command value
     */
    private void ta_selectAlbumAndReturn(TACommand command) {
        String selectStrategy = command.argString(1);
        int albumIndex = 0;
        switch (selectStrategy) {
        case "random":
            Random random = new Random();
            // With no albums, nextInt throws IllegalArgumentException; on the first strategy, the
            // get call below throws IndexOutOfBoundsException instead.
            albumIndex = random.nextInt(mAlbumItems.size());
            break;
        case "first":
        // Any unknown strategy falls back to the first album, so an argument of "last" selects
        // index 0.
        default:
            albumIndex = 0;
            break;
        }
        onSelectAlbum(mAlbumItems.get(albumIndex));
    }
}
