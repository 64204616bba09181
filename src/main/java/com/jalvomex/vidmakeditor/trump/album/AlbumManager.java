/*
 * Builds an in-memory index of the device's images and videos from the MediaStore and answers
 * filtered queries over it. sharedManager() hands out one lazily made instance. load(Context)
 * queries images, then videos, merges them newest first and regroups them into mBuckets. The
 * getters only walk that cached list, so getBucketList returns an empty list until load has run.
 * Every instance method locks the same monitor, so a reader never sees a list that load has half
 * rebuilt, while findMediaItemByID skips the cache and asks the provider directly.
 */
package com.jalvomex.vidmakeditor.trump.album;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jalvomex.vidmakeditor.trump.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Photos, GIFs and videos of the device's MediaStore, grouped by bucket (folder), newest first.
 * The lists are read by load(Context) and cached; the getters only read the cache.
 */
public class AlbumManager {
    private static final String TAG = "AlbumManager";

    public static final int FILTER_ALL = 0;     // photos, GIFs and videos
    public static final int FILTER_PHOTO = 1;   // images that are not GIFs
    public static final int FILTER_GIF = 2;
    public static final int FILTER_VIDEO = 3;

    /**
     * queryMedia reads these columns by position, 0 for the id through 5 for the date taken, so
     * the first six entries of both arrays must keep this order; duration is looked up by name
     * instead.
     */
    private static final String[] IMAGE_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN };
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DURATION };

    private static AlbumManager gInstance = null;

    private final List<AlbumBucketInfo> mBuckets = new ArrayList<>();

    public static synchronized AlbumManager sharedManager() {
        if (gInstance == null) {
            gInstance = new AlbumManager();
        }
        return gInstance;
    }

    /**
     * Reads the media store again. The first bucket holds every item; the others follow in the
     * order of their newest item.
     */
    public synchronized void load(Context context) {
        List<AlbumMediaItem> all = new ArrayList<>();
        Map<String, String> bucketNames = new LinkedHashMap<>();
        queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, AlbumMediaItem.MEDIA_TYPE_IMAGE, all, bucketNames);
        queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, AlbumMediaItem.MEDIA_TYPE_VIDEO, all, bucketNames);
        // Each query comes back sorted, but images and videos arrive as two separate runs, so the
        // merged list is sorted again in descending order: dates 300, 100 and 200 become 300, 200,
        // 100. The sort is stable, so items with equal dates keep images ahead of videos.
        Collections.sort(all, (a, b) -> Long.compare(b.dateTaken, a.dateTaken));

        mBuckets.clear();
        // The all-media bucket is added even when nothing was found, and it shares its item
        // objects with the per-folder buckets built below.
        AlbumBucketInfo allBucket = new AlbumBucketInfo(null, context.getString(R.string.album_all_media));
        allBucket.mItems.addAll(all);
        mBuckets.add(allBucket);

        // A folder's bucket is created when the first, that is the newest, of its items is met in
        // the sorted list, which fixes the bucket order; images and videos with the same bucket ID
        // share one bucket.
        Map<String, AlbumBucketInfo> byID = new LinkedHashMap<>();
        for (AlbumMediaItem item : all) {
            AlbumBucketInfo bucket = byID.get(item.bucketID);
            if (bucket == null) {
                bucket = new AlbumBucketInfo(item.bucketID, bucketNames.get(item.bucketID));
                byID.put(item.bucketID, bucket);
                mBuckets.add(bucket);
            }
            bucket.mItems.add(item);
        }
    }

    /** The buckets that hold at least one item that passes the filter. */
    public synchronized List<AlbumBucketInfo> getBucketList(int filter) {
        List<AlbumBucketInfo> result = new ArrayList<>();
        for (AlbumBucketInfo bucket : mBuckets) {
            // The all-media bucket, recognised by its null ID, is kept even when no item passes,
            // so the list is never empty after load. Any other bucket needs one match; for
            // example, a folder that holds only videos is dropped for FILTER_GIF.
            if (bucket.mBucketID == null || getFirstMediaItem(bucket, filter) != null) {
                result.add(bucket);
            }
        }
        return result;
    }

    public synchronized List<AlbumMediaItem> getMediaList(AlbumBucketInfo bucket, int filter) {
        List<AlbumMediaItem> result = new ArrayList<>();
        if (bucket != null) {
            for (AlbumMediaItem item : bucket.mItems) {
                if (passes(item, filter)) result.add(item);
            }
        }
        return result;
    }

    public synchronized AlbumMediaItem getFirstMediaItem(AlbumBucketInfo bucket, int filter) {
        if (bucket != null) {
            for (AlbumMediaItem item : bucket.mItems) {
                if (passes(item, filter)) return item;
            }
        }
        return null;
    }

    /** Looks the MediaStore _ID up among images, then videos; null when it is gone. */
    public static AlbumMediaItem findMediaItemByID(Context context, long id) {
        List<AlbumMediaItem> found = new ArrayList<>();
        Map<String, String> names = new LinkedHashMap<>();
        queryMedia(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), IMAGE_COLUMNS, AlbumMediaItem.MEDIA_TYPE_IMAGE, found, names);
        if (found.isEmpty()) {
            queryMedia(context, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), VIDEO_COLUMNS, AlbumMediaItem.MEDIA_TYPE_VIDEO, found, names);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Filter values other than the three named cases fall to default and pass everything, as
     * FILTER_ALL does; a blank item passes only there.
     */
    private static boolean passes(AlbumMediaItem item, int filter) {
        switch (filter) {
            case FILTER_PHOTO: return item.mediaType == AlbumMediaItem.MEDIA_TYPE_IMAGE && !item.isGIF();
            case FILTER_GIF:   return item.isGIF();
            case FILTER_VIDEO: return item.mediaType == AlbumMediaItem.MEDIA_TYPE_VIDEO;
            default:           return true;
        }
    }

    private static void queryMedia(Context context, Uri uri, String[] columns, int mediaType,
                                   List<AlbumMediaItem> out, Map<String, String> bucketNames) {
        if (context == null) {
            return;
        }
        // The cursor is closed by try-with-resources even when reading a row throws.
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC")) {
            if (c == null) {
                return;
            }
            // Image queries lack the duration column, so the index is -1 and their duration is 0.
            int durationIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            while (c.moveToNext()) {
                String bucketID = c.getString(3);
                AlbumMediaItem item = new AlbumMediaItem(c.getLong(0), c.getString(1), c.getString(2), mediaType,
                        bucketID, c.getLong(5), durationIndex >= 0 ? c.getLong(durationIndex) : 0);
                // Rows without a file path are skipped before their bucket name is recorded.
                if (item.path == null) {
                    continue;
                }
                out.add(item);
                // The first name seen for a bucket ID wins; images are queried first, so an
                // image's name is the one kept.
                if (!bucketNames.containsKey(bucketID)) {
                    bucketNames.put(bucketID, c.getString(4));
                }
            }
        } catch (RuntimeException e) {
            // No media store answers, or it refuses the permission.
            Log.w(TAG, "media query failed: " + uri, e);
        }
    }

    // =====================================
    // Bucket
    // =====================================
    public static class AlbumBucketInfo {
        public String mBucketID;        // null for the bucket of all media
        public String mDisplayName;
        final List<AlbumMediaItem> mItems = new ArrayList<>();

        AlbumBucketInfo(String bucketID, String displayName) {
            mBucketID = bucketID;
            mDisplayName = displayName;
        }
    }
}
