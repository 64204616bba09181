/*
 * Maps an image file's EXIF orientation tag to a rotation in degrees, for callers that swap width
 * and height.
 */
package com.syletia.vimoutil.media;

import android.media.ExifInterface;

public class MediaInfo {
    /**
     * The EXIF rotation in degrees: 0, 90, 180 or 270. Any read error gives 0.
     */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal and gives 0; mirrored orientations also fall to 0 in
            // the default branch.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A file that cannot be opened or parsed is treated as unrotated.
            return 0;
        }
    }
}
