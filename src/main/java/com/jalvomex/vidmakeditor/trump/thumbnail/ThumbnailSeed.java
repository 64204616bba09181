/*
 * One point on a clip's timeline and the thumbnail bitmap for it. Setting a thumbnail notifies the
 * registered listener, including when the bitmap is null; releasing recycles the bitmap and
 * detaches the listener.
 */
package com.jalvomex.vidmakeditor.trump.thumbnail;

import android.graphics.Bitmap;

import com.syletia.vimoutil.time.CMTime;

public class ThumbnailSeed {

    public interface Listener {
        void ThumbnailSeed_onSetThumbnail(ThumbnailSeed seed, Bitmap thumbnail);
    }

    public CMTime mTime;

    public static ThumbnailSeed create(CMTime time) {
        ThumbnailSeed seed = new ThumbnailSeed();

        seed.mTime = time;
        seed.mIsLoaded = false;
        seed.mThumbnail = null;
        seed.mListener = null;

        return seed;
    }

    public boolean mIsLoaded;
    protected Bitmap mThumbnail;

    public void setThumbnail(Bitmap thumbnail) {
        // The listener is called on whichever thread sets the thumbnail, such as the pool's
        // background work.
        mThumbnail = thumbnail;

        if (mListener != null) {
            mListener.ThumbnailSeed_onSetThumbnail(this, mThumbnail);
        }
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    private Listener mListener = null;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Release the seed's thumbnail, the app can no longer
     * access the thumbnail
     */
    public void release() {
        // The listener is cleared first so nothing is told about a seed whose bitmap is being
        // recycled.
        mListener = null;

        if (mThumbnail != null) {
            mThumbnail.recycle();
            mThumbnail = null;
        }
    }
}
