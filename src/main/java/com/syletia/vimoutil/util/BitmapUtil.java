/*
 * Loads images from files or assets into Android bitmaps sized for display. The file loaders first
 * read only the image bounds. They then pick a power-of-two sample size so the decoded long side
 * stays near the 4096 limit, and decode and rotate by the EXIF orientation through
 * loadBitmapInternal. Finally they scale to the target size and recycle the intermediate bitmap.
 * Failures are printed and become a null result.
 */
package com.syletia.vimoutil.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.syletia.vimoutil.media.MediaInfo;

import java.io.InputStream;

public class BitmapUtil {
    public BitmapUtil() {
    }

    /**
     * The result is stretched to exactly the given size, so the aspect ratio is not kept. Example:
     * a 10000-pixel-wide image gets sample size 4 and is decoded at 2500 wide before the final
     * scale.
     */
    public static Bitmap loadBitmapScaled(String path, CGSize size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int orientation = MediaInfo.getExifOrientation(path);
            int maxDimension = Math.max(options.outWidth, options.outHeight);
            Bitmap source = loadBitmapInternal(path, maxDimension > MAX_BITMAP_SIZE ? computeSampleSize(MAX_BITMAP_SIZE / (float) maxDimension) : 1, orientation);
            Bitmap scaled = Bitmap.createScaledBitmap(source, (int) size.width, (int) size.height, true);
            // createScaledBitmap can return the source itself when no scaling is needed, and
            // recycling it then would free the returned bitmap.
            if (scaled != source) {
                source.recycle();
            }

            return scaled;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fits the image inside maxSize, keeping its aspect ratio and never enlarging it; a null
     * maxSize keeps the original size. The target comes from the full-resolution bounds, not from
     * the sampled bitmap. Example: 4000x3000 fitted into 1920x1080 gives scale min(0.48, 0.36) =
     * 0.36, so the result is 1440x1080.
     */
    public static Bitmap loadBitmap(String path, CGSize maxSize, boolean byteAligned) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int orientation = MediaInfo.getExifOrientation(path);
            int maxDimension = Math.max(options.outWidth, options.outHeight);
            Bitmap source = loadBitmapInternal(path, maxDimension > MAX_BITMAP_SIZE ? computeSampleSize(MAX_BITMAP_SIZE / (float) maxDimension) : 1, orientation);
            CGSize imageSize;
            // For 90 and 270 degree orientations, width and height are swapped so the target
            // matches the rotated bitmap.
            if (orientation % 180 == 0) {
                imageSize = new CGSize((float) options.outWidth, (float) options.outHeight);
            } else {
                imageSize = new CGSize((float) options.outHeight, (float) options.outWidth);
            }

            float scale = 1.0F;
            if (maxSize != null) {
                scale = Math.min(maxSize.width / imageSize.width, maxSize.height / imageSize.height);
                scale = Math.min(scale, 1.0F);
            }

            imageSize = CGSize.CGSizeMake((int) (imageSize.width * scale), (int) (imageSize.height * scale));
            if (byteAligned) {
                imageSize = computeByteAlignedSize(imageSize);
            }

            Bitmap result = Bitmap.createScaledBitmap(source, (int) imageSize.width, (int) imageSize.height, true);
            if (result != source) {
                source.recycle();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stream is closed by try-with-resources, and a missing asset returns null.
     */
    public static Bitmap loadBitmapFromAsset(Context context, String fileName) {
        try {
            try (InputStream stream = context.getAssets().open(fileName)) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only size.height is used, and the width follows the bitmap's aspect ratio; for example,
     * 400x300 scaled to height 150 gives scale 0.5 and a 200x150 result. Math.max keeps a zero
     * bitmap height from being a divisor.
     */
    public static Bitmap genScaledBitmapByHeight(Bitmap bitmap, CGSize size) {
        if (bitmap == null) {
            Log.d("jdoe", "genScaledBitmapByHeight input invalid");
            return null;
        } else {
            float scale = size.height / (float) Math.max(bitmap.getHeight(), 1);
            int width = (int) ((float) bitmap.getWidth() * scale);
            return Bitmap.createScaledBitmap(bitmap, width, (int) size.height, true);
        }
    }

    /**
     * Decoding with inSampleSize shrinks each side by that factor. Exceptions are printed and
     * rethrown, so the public loaders' catch blocks turn them into null.
     */
    private static Bitmap loadBitmapInternal(String path, int sampleSize, int rotation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            Bitmap rotated;
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate((float) rotation);
                rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            } else {
                rotated = decoded;
            }

            // Once a rotated copy exists, the unrotated decode is no longer needed, so its pixel
            // memory is released.
            if (decoded != rotated) {
                decoded.recycle();
            }

            return rotated;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // smallest power of two that brings the scale factor up to at least 1
    private static int computeSampleSize(float scale) {
        float sample;
        // For scale 4096/10000 = 0.4096, the loop tries 1 (0.41) and 2 (0.82), then stops at 4
        // (1.64).
        for (sample = 1.0F; !(sample * scale >= 1.0F); sample *= 2.0F) {
        }

        return (int) sample;
    }

    // width aligned down to a multiple of 16, height (kept to aspect) down to an even value
    private static CGSize computeByteAlignedSize(CGSize size) {
        float aspect = size.width / size.height;
        int width = (int) size.width;
        width -= width % 16;
        // Example: 1000x563 has an aspect ratio of about 1.776, so the width becomes 992 and the
        // height 992/1.776 = 558, which is already even.
        int height = (int) ((float) width / aspect);
        height -= height % 2;
        return new CGSize((float) width, (float) height);
    }

    private static final int MAX_BITMAP_SIZE = 4096;
}
