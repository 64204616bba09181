/*
 * Shared cache of timeline thumbnails per visual clip, keyed by the clip identifier string.
 * generateThumbnails builds a ThumbnailSet of time-stamped seeds, fills them with the clip's
 * first-frame bitmap at once, then queues a background item that decodes real frames into each
 * seed, notifying seed listeners as each one arrives. pause cancels queued work and resume
 * requeues every set not yet marked complete; remove and clean drop sets and cancel their work.
 */
package com.jalvomex.vidmakeditor.trump.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.jalvomex.vidmakeditor.trump.utils.workqueue.VLWorkQueue;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.BitmapUtil;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.DpConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailPool {

    /**
     * Every thumbnail has this fixed height in pixels; width follows the clip's aspect ratio.
     */
    public static float Thumbnail_Height = DpConverter.dpToPx(60);

    private static ThumbnailPool gInstance = null;

    /**
     * Lazily creates the single pool on first call and returns the same instance afterwards.
     */
    public static ThumbnailPool shared() {
        if (gInstance == null) {
            gInstance = new ThumbnailPool();
        }

        return gInstance;
    }

    private Map<String, ThumbnailSet> mThumbnailTable;
    private VLWorkQueue mWorkQueue;
    /**
     * At most two work items are handed to the queue's constructor.
     */
    private static final int WORK_QUEUE_CAPACITY = 2;
    private VLWorkQueue.VLWorkListener mWorkResultListener = new VLWorkQueue.VLWorkListener() {
        @Override
        public void onComplete(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem, int result) {
            ((ThumbGenWorkItem) workItem).mTset.mIsLoadComplete = true;
        }

        @Override
        public void onCancel(VLWorkQueue workQueue, VLWorkQueue.VLWorkItem workItem) {
        }
    };

    public ThumbnailPool() {
        mThumbnailTable = new HashMap<>();

        mWorkQueue = new VLWorkQueue(WORK_QUEUE_CAPACITY);
    }

    public List<ThumbnailSeed> generateThumbnails(VisualClip clip) {
        ThumbnailSet set = getThumbnailSet(clip);
        // A clip already in the table gets its existing seeds back; no new work is queued.
        if (set != null) {
            return set.getSeedList();
        }

        // E.g. a 1920x1080 clip gives 1.78, so a 120 px tall thumbnail is 213 px wide.
        float aspectRatio = clip.mOrgSize.width / clip.mOrgSize.height;
        float scaledWidth = Thumbnail_Height * aspectRatio;
        CGSize size = CGSize.CGSizeMake((int) scaledWidth, Thumbnail_Height);
        CMTime period = CMTime.kCMTimeZero();
        // Photos and blank clips keep a zero period; ThumbnailSet gives them a single seed at time
        // zero.
        if (!clip.isPhoto() && !clip.isBlank()) {
            // Spacing is 5% of the duration, at least THUMB_MIN_PERIOD, then scaled by aspect
            // ratio so wider thumbnails sit further apart in time: a 60 s clip gives 3 s, and at
            // ratio 1.78 about 5.3 s.
            period = CMTime.MulByFloat64(clip.mOrgDuration, 0.05f);
            period = CMTime.Max(VimoModuleConfig.THUMB_MIN_PERIOD, period);
            period = CMTime.MulByFloat64(period, aspectRatio);
        }

        set = new ThumbnailSet(clip, period, size);

        // Registered before work is queued, so a repeat call for this clip returns these same
        // seeds.
        addThumbnailSet(clip, set);

        // Set and notify the default thumbnail
        Bitmap defaultThumbnail = generateFirstThumbnail(clip, size);
        // Every seed shows the first frame until its decoded frame replaces it.
        set.setDefaultThumbnail(defaultThumbnail);

        ThumbGenWorkItem workItem = new ThumbGenWorkItem(clip, set);
        mWorkQueue.enqueue(workItem, mWorkResultListener);
        return set.getSeedList();
    }

    public void pause() {
        mWorkQueue.cancelAll();
    }

    public void resume() {
        // Seeds already loaded are skipped by doInBackground, so a requeued set resumes where it
        // stopped.
        for (ThumbnailSet set : mThumbnailTable.values()) {
            if (set == null)
                continue;

            if (!set.mIsLoadComplete) {
                ThumbGenWorkItem workItem = new ThumbGenWorkItem(set.getVisualClip(), set);
                mWorkQueue.enqueue(workItem, mWorkResultListener);
            }
        }
    }

    public void remove(VisualClip clip) {
        if (clip == null)
            return;

        String uniqueID = clip.mIdentifier.toString();
        // Cancel uses the same identifier string that ThumbGenWorkItem returns as its unique ID.
        mWorkQueue.cancel(uniqueID);
        removeThumbnailSet(clip);
    }

    public void clean() {
        // Work items write into these sets' seeds, so all work is cancelled before the bitmaps are
        // released.
        mWorkQueue.cancelAllSync();

        for (ThumbnailSet thumbnailSet : mThumbnailTable.values()) {
            thumbnailSet.clear();
        }

        mThumbnailTable.clear();
    }

    private ThumbnailSet getThumbnailSet(VisualClip clip) {
        // Table lookups, inserts and removals in these helpers share one lock on the map itself.
        synchronized (mThumbnailTable) {
            if (clip == null) {
                return null;
            }

            return mThumbnailTable.get(clip.mIdentifier.toString());
        }
    }

    private void addThumbnailSet(VisualClip clip, ThumbnailSet set) {
        synchronized (mThumbnailTable) {
            if (clip == null) {
                return;
            }

            mThumbnailTable.put(clip.mIdentifier.toString(), set);
        }
    }

    private void removeThumbnailSet(VisualClip clip) {
        synchronized (mThumbnailTable) {
            if (clip == null) {
                return;
            }

            mThumbnailTable.remove(clip.mIdentifier.toString());
        }
    }

    private static Bitmap generateFirstThumbnail(VisualClip clip, CGSize size) {
        if (clip == null || clip.mFirstThumbnail == null) {
            return null;
        }

        // Returns a new mutable bitmap built from the clip's first thumbnail, or null when the
        // clip has none.
        return clip.mFirstThumbnail.copy(clip.mFirstThumbnail.getConfig(), true);
    }

    private static Bitmap createVideoThumbnail(MediaMetadataRetriever mmr, long time, CGSize thumbnailSize) {
        // The time is in microseconds; OPTION_PREVIOUS_SYNC takes the sync frame at or before it.
        Bitmap orgBitmap = mmr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        Bitmap thumbBitmap = BitmapUtil.genScaledBitmapByHeight(orgBitmap, thumbnailSize);
        // The full-size frame is recycled only when scaling produced a separate bitmap; if the
        // scaler returned the same object it is the result.
        if (orgBitmap != null && orgBitmap != thumbBitmap) {
            orgBitmap.recycle();
        }
        return thumbBitmap;
    }

    /**
     * One background job that decodes frames for a single set; its return code goes back through
     * the queue.
     */
    private static class ThumbGenWorkItem extends VLWorkQueue.VLWorkItem {
        public static final int SUCCESS = 1;
        public static final int FAILURE = -1;
        public static final int CANCELED = 2;

        public VisualClip mTargetClip;
        public ThumbnailSet mTset;

        public ThumbGenWorkItem(VisualClip clip, ThumbnailSet set) {
            mTargetClip = clip;
            mTset = set;
        }

        @Override
        public String getUniqueID() {
            return mTargetClip.mIdentifier.toString();
        }

        @Override
        public int doInBackground() {
            if (mTargetClip == null) {
                return FAILURE;
            }

            List<ThumbnailSeed> seeds = mTset.getSeedList();

            if (mTargetClip.isPhoto()) {
                // A photo has exactly one seed, which gets its own copy of the first thumbnail.
                ThumbnailSeed seed = seeds.get(0);
                Bitmap bitmap = generateFirstThumbnail(mTargetClip, mTset.getThumbnailSize());
                seed.mIsLoaded = true;
                seed.setThumbnail(bitmap);
            } else if (mTargetClip.isGIF()) {

            } else if (mTargetClip.isVideo()) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(mTargetClip.mVideoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    try { mmr.release(); } catch (java.io.IOException ignored) { }
                    return FAILURE;
                }

                for (int i = 0; i < seeds.size(); i++) {
                    // Cancellation is checked before every frame so pause or remove stops decoding
                    // promptly and the retriever is still released.
                    if (this.isCanceled()) {
                        try { mmr.release(); } catch (java.io.IOException ignored) { }
                        return CANCELED;
                    }

                    ThumbnailSeed seed = seeds.get(i);
                    if (!seed.mIsLoaded) {
                        // Seed time is converted from seconds to microseconds, e.g. 2.5 s becomes
                        // 2,500,000.
                        Bitmap bitmap = createVideoThumbnail(mmr, (long) (seed.mTime.getSeconds() * 1000000), mTset.getThumbnailSize());
                        seed.mIsLoaded = true;
                        seed.setThumbnail(bitmap);
                    }
                }

                try { mmr.release(); } catch (java.io.IOException ignored) { }
            } else if (mTargetClip.isBlank()) {

            }

            return SUCCESS;
        }
    }
}
