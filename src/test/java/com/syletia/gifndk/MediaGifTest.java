/*
 * Encodes a two-frame GIF with the gifencoder library into a temporary file and loads it with
 * GifDecoder. It then checks the decoded size and the colour of one corner pixel at several times,
 * including times past the end of the animation.
 */
package com.syletia.gifndk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaGifTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds h rows of w pixels, all set to the same 24-bit RGB value.
     */
    static int[][] solid(int w, int h, int rgb) {
        int[][] px = new int[h][w];
        for (int[] row : px) java.util.Arrays.fill(row, rgb);
        return px;
    }

    /** A 4x3 GIF, red for 200 ms then blue for 200 ms, decodes by time and loops. */
    @Test
    public void decodesFramesByTimeAndWraps() throws Exception {
        File gif = tmp.newFile("two.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            ImageOptions opt = new ImageOptions().setDelay(200, TimeUnit.MILLISECONDS);
            GifEncoder enc = new GifEncoder(out, 4, 3, 0);
            // The encoder takes colours without alpha, while the decoded frames compared below
            // carry a full 0xFF alpha.
            enc.addImage(solid(4, 3, 0xFF0000), opt);
            enc.addImage(solid(4, 3, 0x0000FF), opt);
            enc.finishEncoding();
        }

        GifDecoder decoder = new GifDecoder();
        decoder.vlLoad(gif.getPath(), 15, 100);
        assertEquals(4, decoder.getWidth());
        assertEquals(3, decoder.getHeight());

        // Each frame lasts 200 ms, so one loop is 400 ms. 0 and 199 fall in red and 250 in blue.
        // 450 wraps to 50, which is red, and 650 wraps to 250, which is blue. Asking for 199 after
        // 250 also checks seeking backward.
        int[] times = {0, 250, 199, 450, 650};
        int[] colours = {0xFFFF0000, 0xFF0000FF, 0xFFFF0000, 0xFFFF0000, 0xFF0000FF};
        for (int i = 0; i < times.length; ++i) {
            Bitmap frame = decoder.getFrameAtTime(times[i]);
            assertEquals(4, frame.getWidth());
            assertEquals(3, frame.getHeight());
            // (3, 2) is the bottom-right pixel of the 4 by 3 frame.
            assertEquals("t=" + times[i], colours[i], frame.getPixel(3, 2));
        }
        decoder.vlClose();
    }
}
