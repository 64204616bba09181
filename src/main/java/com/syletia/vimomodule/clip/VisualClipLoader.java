/*
 * Builds a first-frame thumbnail for each clip in a list on one background thread, choosing the
 * method by clip kind: a video frame through a single shared MediaMetadataRetriever, the first GIF
 * frame, or a photo loaded at thumbnail size. The retriever is created when the thread starts and
 * released when the loop ends. After each clip the callback gets a progress report. At the end,
 * loadComplete reports false if cancel() was called and true otherwise. All callbacks run on the
 * worker thread, not on the caller's thread.
 */
package com.syletia.vimomodule.clip;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.jalvomex.vidmakeditor.trump.manager.DeviceManager;
import com.syletia.gifndk.GifDecoder;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimoutil.util.BitmapUtil;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.DpConverter;

import java.util.List;

public class VisualClipLoader {

    public interface OnCallback {
        void onProgressClipLoader(VisualClipLoader clipLoader, int aKind, int aProcess, int aMax);
        void onErrorClipLoader(VisualClipLoader clipLoader, String message);
        void loadComplete(boolean isComplete);
    }

    /**
     * Pixel height that every thumbnail is scaled to, converted from 60 dp once when the class
     * loads.
     */
    public static final int CLIP_THUMBNAIL_HEIGHT = DpConverter.dpToPx(60);
    public static final String TEMP_FOLDER = "tmp";

    private List<VisualClip>                mClipList;
    /**
     * volatile so that a cancel() from another thread is seen by the worker loop.
     */
    private volatile boolean        mCancel = false;
    private OnCallback              mCallback = null;

    /**
     * Shared by every video clip in one run; it is non-null only while the worker thread is
     * running.
     */
    private MediaMetadataRetriever mMetaRetriever = null;
    private String                  mOutputDirPath = null;
    private boolean                 mCheckClip = false;

    public VisualClipLoader(List<VisualClip> aClipList, String aOutputDirPath, boolean aCheckClip) {
        mClipList = aClipList;
        mOutputDirPath = aOutputDirPath;
        mCheckClip = aCheckClip;
    }

    public void load(OnCallback aCallback) {
        // Set before the thread starts, so the worker sees it.
        mCallback = aCallback;
        loadItemInBackground();
    }

    public void cancel() {
        mCancel = true;
    }

    private void loadItemInBackground() {
        (new Thread(() -> {
            mMetaRetriever = new MediaMetadataRetriever();

            int aItemCount = mClipList.size();
            // Cancel is checked only between clips; a clip that is already loading finishes first.
            for(int i = 0; i < aItemCount && !mCancel; i++) {
                VisualClip aClip = mClipList.get(i);
                // The first matching kind wins. A clip of none of these kinds gets no thumbnail
                // but still counts toward progress.
                if(aClip.isVideo())
                    loadVideoClip(aClip);
                else if(aClip.isGIF())
                    prepareGIFClip(aClip);
                else if(aClip.isPhoto())
                    preparePhotoClip(aClip);
                else if(aClip.isBlank())
                    prepareBlankClip(aClip);
                // Progress uses kind 100 and a one-based count; for example, after the third of
                // ten clips it reports 3 of 10.
                if(mCallback != null)
                    mCallback.onProgressClipLoader(this, 100, i + 1, aItemCount);
            }
            try {
                mMetaRetriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            mMetaRetriever = null;
            // Cancelling after the last clip has been handled still yields loadComplete(false).
            if(mCancel) {
                if(mCallback != null)
                    mCallback.loadComplete(false);
            }
            else if(mCallback != null)
                mCallback.loadComplete(true);
        }, "VisualClipLoad")).start();
    }

    private void loadVideoClip(VisualClip aClip)
    {
        // With clip checking on, onErrorClipLoader is called when getSupportDecoderCount returns
        // less than 2, and the clip is then loaded anyway.
        if(mCheckClip && (DeviceManager.getSupportDecoderCount(aClip.getSourcePath(), 2) < 2)) {
            if(mCallback != null)
                mCallback.onErrorClipLoader(this, "사용할 수 없다.");
        }
        // Assigned before setDataSource, so the path is kept even when the source cannot be opened
        // and the method returns without a thumbnail.
        aClip.mVideoPath = aClip.getSourcePath();
        try {
            mMetaRetriever.setDataSource(aClip.mVideoPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        // Takes the frame at the clip's source start time, converted to microseconds.
        // OPTION_CLOSEST_SYNC returns the nearest sync frame, which may lie before or after that
        // time.
        Bitmap aImage = mMetaRetriever.getFrameAtTime((long) aClip.getSourceTimeRange().start.getMicroseconds(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if(aImage != null) {
            aClip.mFirstThumbnail = genThumbnail(aImage);
            // genThumbnail may return the same bitmap. Recycling only a different one keeps the
            // stored thumbnail usable.
            if (aImage != aClip.mFirstThumbnail) {
                aImage.recycle();
            }
        }
    }

    private void preparePhotoClip(VisualClip aClip)
    {
        // Width follows the photo's aspect ratio: a 4000 × 3000 photo with a 180 px thumbnail
        // height becomes 240 px wide.
        float aRatio = aClip.mOrgSize.width / aClip.mOrgSize.height;
        CGSize aSize = CGSize.CGSizeMake((int) (aRatio * CLIP_THUMBNAIL_HEIGHT), CLIP_THUMBNAIL_HEIGHT);
        aClip.mFirstThumbnail = BitmapUtil.loadBitmap(aClip.getSourcePath(), aSize, false);
    }

    /**
     * for .gif
     */
    private void prepareGIFClip(VisualClip aClip)
    {
        GifDecoder aGifDecoder = null;
        try {
            aGifDecoder = new GifDecoder();

            aGifDecoder.vlLoad(aClip.mSourcePath, VimoModuleConfig.GIF_CACHE_INTERVAL, VimoModuleConfig.GIF_DEFAULT_FRAME_DELAY);
            Bitmap aBitmap = aGifDecoder.getFrameAtTime(0);
            if (aBitmap != null) {
                aClip.mFirstThumbnail = genThumbnail(aBitmap);
                if (aBitmap != aClip.mFirstThumbnail) {
                    aBitmap.recycle();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("dana", "VisualClipLoader::prepareGIFClip() - failed");
        }

        // Closed outside the try, so the decoder is released whether or not loading the frame
        // threw.
        if(aGifDecoder != null)
            aGifDecoder.vlClose();
    }

    private void prepareBlankClip(VisualClip aClip)
    {
    }

    /**
     * Scales to the thumbnail height and keeps the aspect ratio: a 1200 × 600 bitmap has ratio 2,
     * so at 180 px high it becomes 360 px wide, with the width truncated by the int cast.
     */
    private static Bitmap genThumbnail(Bitmap aBitmap)
    {
        float aRatio = (float)aBitmap.getWidth() / (float)aBitmap.getHeight();
        return BitmapUtil.genScaledBitmapByHeight( aBitmap, CGSize.CGSizeMake((int)(aRatio * CLIP_THUMBNAIL_HEIGHT), CLIP_THUMBNAIL_HEIGHT));
    }
}
