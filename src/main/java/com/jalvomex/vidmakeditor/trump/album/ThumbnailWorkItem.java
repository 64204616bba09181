/*
 * A background task that makes a small preview bitmap for one media item; callers read it back
 * with getResult once the queue has run the task. Images use the media store's mini thumbnail,
 * rotated by the file's EXIF orientation, or a decode of the file scaled to the given size when
 * there is no thumbnail. Videos use the media store's mini video thumbnail. Only a missing item or
 * path reports ERROR.
 */
package com.jalvomex.vidmakeditor.trump.album;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.jalvomex.vidmakeditor.trump.utils.workqueue.VLWorkQueue;
import com.syletia.vimoutil.media.MediaInfo;
import com.syletia.vimoutil.util.BitmapUtil;
import com.syletia.vimoutil.util.CGSize;

public class ThumbnailWorkItem  extends VLWorkQueue.VLWorkItem {
    public final static int SUCCESS = 1;
    public final static int ERROR = -1;

    /**
     * Shared by all instances and bumped once per construction, so every item gets a new string ID
     * such as "1", then "2".
     */
    public static int gIDCounter = 1;
    private AlbumMediaItem mMediaItem;
    private CGSize mSize;
    private ContentResolver mContentResolver;

    private Bitmap mResultBitmap;
    private String mUniqueID;

    public ThumbnailWorkItem(AlbumMediaItem mediaItem, CGSize size, ContentResolver contentResolver) {
        mMediaItem = mediaItem;
        mSize = size;
        mContentResolver = contentResolver;

        mResultBitmap = null;
        mUniqueID = String.valueOf(gIDCounter++);
    }

    public Bitmap getResult() {
        return mResultBitmap;
    }

    @Override
    public String getUniqueID() {
        return mUniqueID;
    }

    @Override
    public int doInBackground() {
        // The path is needed for the EXIF read and for the fallback decode, so without it the task
        // fails early and the controller marks the item as failed.
        if (mMediaItem == null || mMediaItem.path == null)
            return ERROR;

        if (mMediaItem.mediaType == 0) {    // image
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver,
                    mMediaItem.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (thumbnail != null) {
                int orientation = MediaInfo.getExifOrientation(mMediaItem.path);
                // For example, an orientation of 90 builds a matrix that rotates by 90 degrees and
                // copies the thumbnail through it with filtering; 0 keeps the bitmap as the media
                // store returned it.
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    mResultBitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                } else {
                    mResultBitmap = thumbnail;
                }
            } else {
                // In case of no thumbnail from contentResolver, we try to resize image
                mResultBitmap = BitmapUtil.loadBitmap(mMediaItem.path, mSize, false);
            }
        } else {
            mResultBitmap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver,
                    mMediaItem.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
        }

        // SUCCESS is returned even when the chosen source gave null, so callers still have to
        // check getResult.
        return SUCCESS;
    }

    @Override
    public void release() {
        // Drops the references without recycling the bitmap, so a bitmap already taken with
        // getResult stays usable.
        mResultBitmap = null;
        mContentResolver = null;
        mMediaItem = null;
        super.release();
    }
}
