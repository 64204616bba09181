package com.syletia.gifndk;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Decodes a GIF file into frames by time. The decoding itself (LZW, palettes, disposal methods,
 * transparency) is handed on to Glide's StandardGifDecoder; this class keeps the frame timeline and
 * steps the decoder, which only decodes frames in order, to the frame that covers a time.
 */
public class GifDecoder {

    private StandardGifDecoder mDecoder;
    private int[] mFrameStartMs;
    private int mDurationMs;
    private int mWidth;
    private int mHeight;

    /** The last decoded frame and its index, the base for stepping forward. */
    private Bitmap mCurrentFrame;
    private int mCurrentIndex = -1;

    /**
     * Opens the file and reads the frame timeline. Frames without a delay last defaultFrameDelayMs.
     * Frames are decoded in order from the last one decoded, or from the first when the time goes
     * back, so cacheInterval (kept for the callers' contract) needs no snapshots here.
     */
    public void vlLoad(String path, int cacheInterval, int defaultFrameDelayMs) throws IOException {
        vlClose();
        byte[] data = Files.readAllBytes(new File(path).toPath());
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != StandardGifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("not a readable GIF: " + path);
        }

        mDecoder = new StandardGifDecoder(new FrameProvider(), header, ByteBuffer.wrap(data));
        mDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        mWidth = header.getWidth();
        mHeight = header.getHeight();

        int count = mDecoder.getFrameCount();
        mFrameStartMs = new int[count];
        int t = 0;
        for (int i = 0; i < count; ++i) {
            mFrameStartMs[i] = t;
            int delay = mDecoder.getDelay(i);
            t += delay > 0 ? delay : defaultFrameDelayMs;
        }
        mDurationMs = t;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the frame shown at ms, which the caller owns. Times wrap
     * around the total duration, so the animation loops. Null when nothing is loaded.
     */
    public synchronized Bitmap getFrameAtTime(int ms) {
        if (mDecoder == null) return null;

        int t = mDurationMs > 0 ? ((ms % mDurationMs) + mDurationMs) % mDurationMs : 0;
        int index = 0;
        while (index + 1 < mFrameStartMs.length && mFrameStartMs[index + 1] <= t) index++;

        if (index < mCurrentIndex || mCurrentFrame == null) {
            mDecoder.resetFrameIndex();
            mCurrentIndex = -1;
        }
        while (mCurrentIndex < index) {
            mDecoder.advance();
            Bitmap frame = mDecoder.getNextFrame();
            if (frame == null) break;
            if (mCurrentFrame != null) mCurrentFrame.recycle();
            mCurrentFrame = frame;
            mCurrentIndex++;
        }
        return mCurrentFrame == null ? null : mCurrentFrame.copy(Bitmap.Config.ARGB_8888, false);
    }

    public synchronized void vlClose() {
        if (mDecoder != null) {
            mDecoder.clear();
            mDecoder = null;
        }
        if (mCurrentFrame != null) {
            mCurrentFrame.recycle();
            mCurrentFrame = null;
        }
        mCurrentIndex = -1;
    }

    /** Gives the decoder fresh bitmaps and arrays; the decoder's own frame is replaced each step. */
    private static class FrameProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
