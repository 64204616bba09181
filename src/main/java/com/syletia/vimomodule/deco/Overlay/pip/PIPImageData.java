/*
 * Holds a still-image picture-in-picture overlay: it resolves the file path from an album asset
 * ID, reads the image's size, and keeps a bitmap loaded within 1024x1024 for display.
 * loadPhotoResource runs from the album-item constructor and after each applyRepresentation,
 * recycling any previous bitmap first, and its result sets mIsValid.
 */
package com.syletia.vimomodule.deco.Overlay.pip;

import android.graphics.Bitmap;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.jalvomex.vidmakeditor.trump.album.AlbumManager;
import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimoutil.MediaUtil;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.BitmapUtil;
import com.syletia.vimoutil.util.CGSize;

public class PIPImageData extends OverlayDecoData {

    private static final String kPIP_IMAGE_ASSET_ID = "AssetID";

    /**
     * Bound passed to BitmapUtil.loadBitmap, while mImageSize still reports the size from the
     * photo info.
     */
    public static final CGSize PIP_MAX_SIZE = CGSize.CGSizeMake(1024, 1024);

    private String mSourcePath;
    private long mAssetID;
    private Bitmap mBitmap;
    private CGSize mImageSize;

    public PIPImageData(NSDictionary representation) {
        super(representation);
    }

    public PIPImageData(AlbumMediaItem mediaItem) {
        mAssetID = mediaItem.id;
        mSourcePath = mediaItem.path;

        // Load PhotoInfo
        mIsValid = loadPhotoResource();
    }

    @Override
    public float aspectRatio(CMTime targetTime) {
        // Zero height gives 1.0; for example, 4000x3000 gives about 1.33.
        return (mImageSize.height > 0.0f) ? mImageSize.width / mImageSize.height : 1.0f;
    }

    @Override
    public CGSize actualSize() {
        return mImageSize;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public Bitmap getBitmap() {
        return mBitmap;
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
        mIsValid = loadPhotoResource();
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
        PIPImageData copy = new PIPImageData(this.representation());
        copy.setLayerID(this.getLayerID());
        return copy;
    }

    private boolean loadPhotoResource() {
        MediaUtil.MediaInfo photoInfo = MediaUtil.getPhotoInfo(mSourcePath);
        // The result depends only on the photo info; past this check it returns true whatever
        // loadBitmap yields.
        if (photoInfo == null || !photoInfo.mAvailable) return false;
        mImageSize = photoInfo.mSize;

        // load bitmap
        if (mBitmap != null) {
            // The old bitmap is recycled because applyRepresentation can reload on the same
            // instance.
            mBitmap.recycle();
        }
        mBitmap = BitmapUtil.loadBitmap(mSourcePath, PIP_MAX_SIZE, false);
        return true;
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
        return "pip_image";
    }
}
