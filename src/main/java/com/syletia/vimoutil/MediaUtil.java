/*
 * Reads media facts cheaply: a photo's shown size from its header and EXIF tag, a video's duration
 * from its metadata, and the first audio or video track of an extractor, which it also selects.
 * Failure comes back as a value (an unavailable MediaInfo, 0 or -1) rather than an exception.
 */
package com.syletia.vimoutil;

import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.syletia.vimoutil.util.CGSize;

import java.io.File;

public class MediaUtil {
    /**
     * The default state, unavailable with zero size, is what getPhotoInfo returns for a missing or
     * undecodable file.
     */
    public static class MediaInfo {
        public boolean mAvailable;
        public CGSize mSize;

        public MediaInfo() {
            mAvailable = false;
            mSize = CGSize.kZero();
        }
    }

    /**
     * Reads only the image bounds. Width and height are swapped for an EXIF rotation of 90 or
     * 270, so mSize is the size as shown. Null for a null path.
     */
    public static MediaInfo getPhotoInfo(String path) {
        if (path == null)
            return null;

        MediaInfo info = new MediaInfo();
        if (!new File(path).exists())
            return info;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed, so no pixel memory is allocated; decodeFile returns null and
        // just fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file the decoder cannot read leaves no positive size, so the result stays unavailable.
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return info;

        int rotation = com.syletia.vimoutil.media.MediaInfo.getExifOrientation(path);
        // Example: a 4000x3000 image tagged with rotation 90 is reported as 3000x4000.
        if (rotation == 90 || rotation == 270)
            info.mSize = new CGSize(options.outHeight, options.outWidth);
        else
            info.mSize = new CGSize(options.outWidth, options.outHeight);
        info.mAvailable = true;
        return info;
    }

    public static int getAndSelectAudioTrackIndex(MediaExtractor extractor) {
        return getAndSelectTrackIndex(extractor, "audio/");
    }

    public static int getAndSelectVideoTrackIndex(MediaExtractor extractor) {
        return getAndSelectTrackIndex(extractor, "video/");
    }

    /**
     * Selects the first track whose MIME type has the given prefix; -1 when there is none.
     */
    private static int getAndSelectTrackIndex(MediaExtractor extractor, String mimePrefix) {
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Returning at the first match means only that track is selected; later tracks of the
            // same kind stay unselected.
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * The duration in milliseconds, or 0 when the file cannot be read.
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key gives 0; a non-numeric value throws NumberFormatException,
            // which the catch turns into 0.
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // The finally releases the retriever on every path, even after a failed
                // setDataSource; its own errors are ignored so they cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
