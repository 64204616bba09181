package com.jalvomex.vidmakeditor.trump.album;

/**
 * One photo, GIF or video of the device's media store, or a blank clip (mediaType 2).
 */
public class AlbumMediaItem {
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_BLANK = 2;

    public long id;                 // MediaStore _ID
    public String path;
    public String mimeType;
    public int mediaType;           // 0 image, 1 video, 2 blank
    public String bucketID;         // cache key of the item's thumbnail
    public long dateTaken;
    public int mThumbnailStatus;    // 0 none, 2 loaded, -1 failed
    public long duration;           // ms, videos only

    public AlbumMediaItem(long id, String path, String mimeType, int mediaType, String bucketID, long dateTaken, long duration) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.mediaType = mediaType;
        this.bucketID = bucketID;
        this.dateTaken = dateTaken;
        this.duration = duration;
    }

    public boolean isGIF() {
        if (mediaType != MEDIA_TYPE_IMAGE) {
            return false;
        }
        return "image/gif".equalsIgnoreCase(mimeType) || (path != null && path.toLowerCase().endsWith(".gif"));
    }
}
