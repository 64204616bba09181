package com.jalvomex.vidmakeditor.trump.manager;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalvomex.vidmakeditor.trump.VimoApplication;
import com.jalvomex.vidmakeditor.trump.utils.DarinUtil;
import com.syletia.vimoutil.util.CGSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen facts the layouts size themselves by (short side in pixels and inches, big screen) and the
 * device's video decoder capacity. setup(Activity) is called by the main Activity before any view
 * inflates; until then the values come from the application context.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    // landscape width x height
    public static final CGSize RES_480P  = new CGSize(854, 480);
    public static final CGSize RES_720P  = new CGSize(1280, 720);
    public static final CGSize RES_1080P = new CGSize(1920, 1080);
    public static final CGSize RES_QHD   = new CGSize(2560, 1440);
    public static final CGSize RES_4K    = new CGSize(3840, 2160);

    private static DeviceManager gInstance = null;

    private boolean mIsSetup = false;
    private float mScreenMinSideInPx = 0;
    private float mScreenMinSideInInch = 0;
    private boolean mIsBigScreenDevice = false;

    public static synchronized DeviceManager shared() {
        if (gInstance == null)
            gInstance = new DeviceManager();
        return gInstance;
    }

    public void setup(Activity activity) {
        measure(activity);
    }

    private void measure(Context context) {
        CGSize size = DarinUtil.getDisplaySize(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (size.width <= 0 || size.height <= 0)
            size = new CGSize(dm.widthPixels, dm.heightPixels);

        // The short side's dpi is the one along that side.
        boolean portrait = size.width <= size.height;
        mScreenMinSideInPx = Math.min(size.width, size.height);
        float dpi = portrait ? dm.xdpi : dm.ydpi;
        if (dpi <= 0) dpi = dm.densityDpi;
        mScreenMinSideInInch = mScreenMinSideInPx / dpi;
        mIsBigScreenDevice = DarinUtil.isTablet(context);
        mIsSetup = true;
    }

    private void ensureSetup() {
        if (!mIsSetup && VimoApplication.getAppContext() != null)
            measure(VimoApplication.getAppContext());
    }

    public float getScreenMinSideInInch() {
        ensureSetup();
        return mScreenMinSideInInch;
    }

    public float getScreenMinSideInPx() {
        ensureSetup();
        return mScreenMinSideInPx;
    }

    public boolean isBigScreenDevice() {
        ensureSetup();
        return mIsBigScreenDevice;
    }

    /**
     * How many decoders for the video track of videoPath can be configured and started at once, up
     * to maxCount. 0 when the file has no readable video track or no decoder starts.
     */
    public static int getSupportDecoderCount(String videoPath, int maxCount) {
        MediaFormat format = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    format = f;
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + videoPath + ": " + e);
        } finally {
            extractor.release();
        }
        if (format == null)
            return 0;

        List<MediaCodec> decoders = new ArrayList<>();
        String mime = format.getString(MediaFormat.KEY_MIME);
        while (decoders.size() < maxCount) {
            MediaCodec codec = null;
            try {
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();
                decoders.add(codec);
            } catch (Exception e) {
                Log.w(TAG, "decoder " + (decoders.size() + 1) + " failed: " + e);
                if (codec != null) codec.release();
                break;
            }
        }
        int count = decoders.size();
        for (MediaCodec codec : decoders) {
            try { codec.stop(); } catch (Exception ignored) { }
            codec.release();
        }
        return count;
    }
}
