/*
 * Holds a GIF picture-in-picture overlay: it resolves the file path from an album asset ID, opens
 * a GifDecoder for it, and serves decoded frames by time within the overlay's range. Size and
 * aspect ratio come from the decoder after loading, and mIsValid records whether loading
 * succeeded. release and getFrameAtTime both synchronize on the instance, so a frame read never
 * overlaps closing the decoder, and reads after release return null.
 */
package com.syletia.vimomodule.deco.Overlay.pip;

import android.graphics.Bitmap;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.jalvomex.vidmakeditor.trump.album.AlbumManager;
import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem;
import com.syletia.gifndk.GifDecoder;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimoutil.MediaUtil;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

public class PIPGIFData extends OverlayDecoData {

    private static final String kPIP_IMAGE_ASSET_ID = "AssetID";
    private String mSourcePath;
    private long mAssetID;
    private GifDecoder mDecoder;
    private CGSize mImageSize;

    public PIPGIFData(NSDictionary representation) {
        super(representation);
    }

    /**
     * Builds from a picked album item directly and loads the decoder right away.
     */
    public PIPGIFData(AlbumMediaItem mediaItem) {
        mAssetID = mediaItem.id;
        mSourcePath = mediaItem.path;

        // Load PhotoInfo
        mIsValid = loadResource();
    }

    @Override
    public synchronized void release() {
        if (mDecoder != null) {
            mDecoder.vlClose();
            mDecoder = null;
        }
        super.release();
    }

    @Override
    public float aspectRatio(CMTime targetTime) {
        // Zero height gives 1.0; for example, 480x270 gives about 1.78.
        return (mImageSize.height > 0.0f) ? mImageSize.width / mImageSize.height : 1.0f;
    }

    @Override
    public CGSize actualSize() {
        return mImageSize;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public int getGIFTime(CMTime targetTime) {
        // Milliseconds since the overlay's start, truncated to int; for example, a start of 2 s
        // and a target of 3.5 s give 1500.
        CMTime gifTime = CMTime.Sub(targetTime, getTimeRange().start);
        return (int) gifTime.getMilliseconds();
    }

    public synchronized Bitmap getFrameAtTime(int frameTime) {
        return mDecoder == null ? null : mDecoder.getFrameAtTime(frameTime);
    }

    @Override
    public void applyRepresentation(NSDictionary representation) {
        super.applyRepresentation(representation);

        // Load AssetID
        if (representation.containsKey(kPIP_IMAGE_ASSET_ID)) {
            // A missing AssetID becomes -1, and only a positive ID is looked up; a lookup miss
            // nulls the path so loading fails, while a non-positive ID keeps the current path.
            mAssetID = ((NSNumber) representation.objectForKey(kPIP_IMAGE_ASSET_ID)).longValue();
        } else {
            mAssetID = -1;
        }

        if (mAssetID > 0) {
            AlbumMediaItem mediaItem = AlbumManager.findMediaItemByID(VimoModuleInfo.context, mAssetID);
            if (mediaItem != null) {
                mSourcePath = mediaItem.path;
            } else {
                mSourcePath = null;
            }
        }

        // Load PhotoInfo
        mIsValid = loadResource();
    }

    @Override
    public NSDictionary representation() {
        NSDictionary result = super.representation();
        // Only the asset ID is saved among this class's fields, so a copy resolves its path again
        // through the album.
        result.put(kPIP_IMAGE_ASSET_ID, Long.valueOf(mAssetID));
        return result;
    }

    @Override
    public DecoData copy() {
        PIPGIFData copy = new PIPGIFData(this.representation());
        copy.setLayerID(this.getLayerID());
        return copy;
    }

    private boolean loadResource() {
        MediaUtil.MediaInfo photoInfo = MediaUtil.getPhotoInfo(mSourcePath);
        // Unavailable photo info returns false before any decoder is created.
        if (photoInfo == null || !photoInfo.mAvailable) return false;
        mImageSize = photoInfo.mSize;

        boolean result = false;
        try {
            mDecoder = new GifDecoder();
            mDecoder.vlLoad(mSourcePath, 15, 100);
            // The decoder's size replaces the photo-info size, and the load counts as valid only
            // when both dimensions are positive.
            mImageSize = CGSize.CGSizeMake(mDecoder.getWidth(), mDecoder.getHeight());
            result = mImageSize.width > 0 && mImageSize.height > 0;

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, a decoder that was already created is closed and dropped.
            if (mDecoder != null) {
                mDecoder.vlClose();
            }
            mDecoder = null;
            result = false;
        }
        return result;
    }

    @Override
    public boolean canResizeAspect() {
        return true;
    }

    @Override
    public boolean canRotate() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public String type() {
        return "pip_gif";
    }
}
