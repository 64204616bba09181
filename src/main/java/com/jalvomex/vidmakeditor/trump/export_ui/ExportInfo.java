/*
 * Holds the settings of one export (format, resolution mode, frame rate, duration, output path)
 * and precomputes, for one project aspect ratio, the pixel size each resolution mode yields for
 * video and for GIF. Callers set the format and current-mode fields, then call updateOutputSize to
 * resolve mOutputSize from those precomputed lists. A static part probes how large an AVC encoder
 * the device can open alongside zero or two decoders. It keeps the highest passing mode in app
 * config and in two process-wide fields. checkCanConvertVideo runs the same kind of probe on
 * demand, with one decoder for a given source file.
 */
package com.jalvomex.vidmakeditor.trump.export_ui;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jalvomex.vidmakeditor.trump.AppConfig;
import com.jalvomex.vidmakeditor.trump.manager.DeviceManager;
import com.syletia.vimomodule.VMMediaFramework.VMMediaBase;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.RectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Convert Media Information
 */
public class ExportInfo {

    // -----------------------------------------------------------------------------------------------------------------
    // ### 상수 선언
    // -----------------------------------------------------------------------------------------------------------------
    private static final String kAPPCONFIG_DEVICE_INFO_CHECKED = "kAPPCONFIG_DEVICE_INFO_CHECKED";
    /**
     * Keys into AppConfig for the checked flag, the stored flag and the two cached maximum modes
     * that setup reads back.
     */
    private static final String kAPPCONFIG_DEVICE_INFO_STORED = "kAPPCONFIG_DEVICE_INFO_STORED";
    private static final String kAPPCONFIG_DEVICE_INFO_MP_MAX = "kAPPCONFIG_DEVICE_INFO_MP_MAX";
    private static final String kAPPCONFIG_DEVICE_INFO_GV_MAX = "kAPPCONFIG_DEVICE_INFO_GV_MAX";

    private static final int REQUIRED_GV_DECODER_COUNT = 2;

    /**
     * Sample clips are copied from this asset folder into the sample_vid folder under internal
     * files, one clip per probed size above 480p.
     */
    private static final String VID_ASSET_DIR = "sample_videos";
    private static final String VID_SAMPLE_DIR = "sample_vid";
    private static final String VID_FILE_HD = "vid_sample_hd.mp4";
    private static final String VID_FILE_FHD = "vid_sample_fhd.mp4";
    private static final String VID_FILE_QHD = "vid_sample_qhd.mp4";
    private static final String VID_FILE_UHD = "vid_sample_uhd.mp4";

    public static final int FORMAT_VIDEO = 0;
    public static final int FORMAT_GIF = 1;

    /**
     * Modes are numbered in ascending size and double as indexes into the lists below, so both the
     * <= check in supportVideoResMode and the lookups by mode rely on this numbering.
     */
    public static final int RESOLUTION_LOW = 0;
    public static final int RESOLUTION_MEDIUM = 1;
    public static final int RESOLUTION_HIGH = 2;
    public static final int RESOLUTION_QHD = 3;
    public static final int RESOLUTION_UHD = 4;

    /**
     * These arrays are parallel: index i describes resolution mode i. GIF_RES_LIST ends at
     * RESOLUTION_HIGH, so GIF modes must stay within 0..2.
     */
    public static final int[]    VIDEO_RES_MODE_LIST = {RESOLUTION_LOW,          RESOLUTION_MEDIUM,       RESOLUTION_HIGH,          RESOLUTION_QHD,         RESOLUTION_UHD       };
    public static final CGSize[] VIDEO_RES_LIST      = {DeviceManager.RES_480P, DeviceManager.RES_720P, DeviceManager.RES_1080P, DeviceManager.RES_QHD, DeviceManager.RES_4K};
    public static final CGSize[] GIF_RES_LIST        = {DeviceManager.RES_480P, DeviceManager.RES_720P, DeviceManager.RES_1080P};
    public static final int[]    VIDEO_MAX_TIME_LIST = { 14400,                  5400,                   1800,                    1200,                  600                 };

    public static final float GIF_DEF_DURATION = 5.0f;
    public static final float GIF_MIN_DURATION = 1.0f;
    public static final float GIF_MAX_DURATION = 30.0f;
    public static final float GIF_DURATION_STEP = 0.2f;

    public static final float VID_DEF_DURATION = 5.0f;
    public static final float VID_MIN_DURATION = 1.0f;
    public static final float VID_MAX_DURATION = 30.0f;
    public static final float VID_DURATION_STEP = 0.2f;

    public static final int[] VID_FPS_LIST = { 18, 24, 25, 30, 48, 50, 60 };
    public static final int   VID_DEF_FPS = 30;

    public String mOutputPath = null;
    public Uri    mOutputURI  = null;

    public int      mMediaFormat;         // 변환하기 위한 포맷(FORMAT_VIDEO, FORMAT_GIF)

    /**
     * Highest video mode offered. It starts at RESOLUTION_UHD and changes only through
     * setMaxVideoResMode.
     */
    public int      mVideoMaxResMode;
    public int      mVideoCurResMode;     // 비디오 변환 해상도 (RESOLUTION_LOW ~ RESOLUTION_UHD)
    public int      mGIFCurResMode;       // GIF 변환 해상도 (RESOLUTION_LOW, RESOLUTION_MEDIUM, RESOLUTION_HIGH)

    public int      mVideoFPS;            // 변환하기 위한 프레임 수 (초당)
    public float    mDuration;            // final media duration (seconds)
    /**
     * Null until updateOutputSize runs, and debugPrint reads it.
     */
    public CGSize   mOutputSize;

    /**
     * Per-mode sizes, five for video and three for GIF, computed once in the constructor for the
     * ratio passed there; they do not follow later ratio changes.
     */
    private List<CGSize> mVideoSizeList;
    private List<CGSize> mGIFSizeList;

    /**
     * Defaults are video at RESOLUTION_HIGH, GIF at RESOLUTION_MEDIUM, 30 fps and 5 seconds.
     * fMovieAspectRatio is width over height; a value at or below 1.0 takes the portrait branch of
     * computeActualVideoSize.
     */
    public ExportInfo(float fMovieAspectRatio) {
        mMediaFormat    = FORMAT_VIDEO;
        mVideoMaxResMode = RESOLUTION_UHD;
        mVideoCurResMode = RESOLUTION_HIGH;
        mGIFCurResMode   = RESOLUTION_MEDIUM;

        mVideoFPS       = VID_DEF_FPS;
        mDuration       = VID_DEF_DURATION;

        mVideoSizeList = new ArrayList<>(VIDEO_RES_LIST.length);
        for (int i = 0; i < VIDEO_RES_LIST.length; i++) {
            mVideoSizeList.add(computeActualVideoSize(VIDEO_RES_LIST[i], fMovieAspectRatio));
        }

        mGIFSizeList = new ArrayList<>(GIF_RES_LIST.length);
        for (int i = 0; i < GIF_RES_LIST.length; i++) {
            mGIFSizeList.add(computeActualVideoSize(GIF_RES_LIST[i], fMovieAspectRatio));
        }
    }

    public boolean isVideoFormat() {
        return (mMediaFormat == FORMAT_VIDEO);
    }

    public boolean isGIFFormat() {
        return (mMediaFormat == FORMAT_GIF);
    }

    /**
     * resMode indexes the list directly, so for GIF any mode above RESOLUTION_HIGH throws
     * IndexOutOfBoundsException; every format other than FORMAT_VIDEO is treated as GIF.
     */
    public CGSize getSize(int mediaFormat, int resMode) {
        if(mediaFormat == FORMAT_VIDEO) {
            return mVideoSizeList.get(resMode);
        } else {
            return mGIFSizeList.get(resMode);
        }
    }

    /**
     * Must be called again after changing mMediaFormat or a current-mode field, because
     * mOutputSize is not recomputed anywhere else.
     */
    public void updateOutputSize() {
        if(mMediaFormat == FORMAT_VIDEO) {
            mOutputSize = mVideoSizeList.get(mVideoCurResMode).copy();
        } else {
            mOutputSize = mGIFSizeList.get(mGIFCurResMode).copy();
        }
    }

    public void setMaxVideoResMode(int mode) {
        mVideoMaxResMode = mode;
    }

    public int getMaxVideoResMode() {
        return mVideoMaxResMode;
    }

    public boolean supportVideoResMode(int mode) {
        return (mode <= mVideoMaxResMode);
    }

    // 프로젝트 비율에 따라 실제 발생 비디오의 크기를 계산
    private CGSize computeActualVideoSize(CGSize videoSize, float projRatio) {
        // Fits a projRatio:1 box inside the resolution's rectangle; for ratios at or below 1.0 the
        // rectangle's width and height are swapped first, so a portrait project is fitted inside
        // the rotated resolution.
        CGSize projectedSize;
        CGSize aspectsize = CGSize.CGSizeMake(projRatio, 1.0f);

        if (projRatio > 1.0f) {
            projectedSize = RectUtil.rectAspectFit(CGRect.New(0, 0, videoSize.width, videoSize.height), aspectsize).size;
        } else {
            projectedSize = RectUtil.rectAspectFit(CGRect.New(0, 0, videoSize.height, videoSize.width), aspectsize).size;
        }

        // The casts truncate the fitted size toward zero before any rounding.
        int resWidth = (int) projectedSize.width;
        int resHeight = (int)projectedSize.height;

        // width: multiples of 16
        resWidth = resWidth - (resWidth % 16);
        // Height is derived again from the rounded width to keep the ratio, then made even.
        // Example: ratio 2.0 with a fitted width of 1000 gives 1000 - 8 = 992 and height 992 / 2.0
        // = 496, which is already even.
        resHeight = (int)(resWidth / projRatio);

        // height: even
        resHeight = resHeight - (resHeight % 2);

        return CGSize.CGSizeMake(resWidth, resHeight);
    }

    /**
     * Call updateOutputSize first, because the resolution line reads mOutputSize; that line prints
     * mVideoCurResMode for both formats.
     */
    public void debugPrint() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n--------------------- Export Info ------------------------\n");

        if(isVideoFormat()) {
            builder.append("Media Format = Video\n");
            builder.append("FPS = ").append(mVideoFPS).append("\n");
        } else if(isGIFFormat()) {
            builder.append("Media Format = GIF");
        }

        builder.append("Resolution = ").append(mVideoCurResMode).append(String.format(Locale.ENGLISH, "(%dx%d)", (int)mOutputSize.width, (int)mOutputSize.height)).append("\n");
        builder.append("Duration = ").append(mDuration).append("\n");

        Log.d("choi", builder.toString());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // ### 정적 함수
    // -----------------------------------------------------------------------------------------------------------------
    private static int gMaxResMotionPhoto = RESOLUTION_UHD;
    /**
     * Process-wide limits shared by all instances; they stay RESOLUTION_UHD until setup loads or
     * probes real values.
     */
    private static int gMaxResGreatVideo = RESOLUTION_UHD;

    public static int getGreatVideoMaxExportableResMode() {
        return gMaxResGreatVideo;
    }

    public static int getMotionPhotoMaxExportableResMode() {
        return gMaxResMotionPhoto;
    }

    /**
     * Probes at most once per install. The checked flag is written before any probing, so a probe
     * that crashes the process is not retried on the next launch. Later calls skip probing and load
     * the stored limits when present; otherwise the static fields keep RESOLUTION_UHD, their value at
     * process start.
     */
    public static void setup(Context context) {
        // On a later run only the cached limits are loaded; a missing int falls back to
        // RESOLUTION_LOW.
        boolean bIsDeviceInfoChecked = AppConfig.getBooleanConfigValue(context, kAPPCONFIG_DEVICE_INFO_CHECKED, false);
        if(bIsDeviceInfoChecked) {
            if(AppConfig.getBooleanConfigValue(context, kAPPCONFIG_DEVICE_INFO_STORED, false)) {
                gMaxResMotionPhoto = AppConfig.getIntConfigValue(context, kAPPCONFIG_DEVICE_INFO_MP_MAX, RESOLUTION_LOW);
                gMaxResGreatVideo = AppConfig.getIntConfigValue(context, kAPPCONFIG_DEVICE_INFO_GV_MAX, RESOLUTION_LOW);
            }
            return;
        } else {
            AppConfig.setBooleanConfigValue(context, kAPPCONFIG_DEVICE_INFO_CHECKED, true);
        }

        // Stored values take precedence over a fresh probe.
        boolean bIsDeviceInfoStored = AppConfig.getBooleanConfigValue(context, kAPPCONFIG_DEVICE_INFO_STORED, false);
        if(bIsDeviceInfoStored) {
            gMaxResMotionPhoto = AppConfig.getIntConfigValue(context, kAPPCONFIG_DEVICE_INFO_MP_MAX, RESOLUTION_LOW);
            gMaxResGreatVideo = AppConfig.getIntConfigValue(context, kAPPCONFIG_DEVICE_INFO_GV_MAX, RESOLUTION_LOW);
        } else {
            // Motion Photo
            if(checkMotionPhotoRes(DeviceManager.RES_4K)) {
                // Probes run from largest to smallest and stop at the first size whose encoder
                // opens. Each probe creates and releases real codecs, so a 4K-capable device needs
                // only one probe here.
                gMaxResMotionPhoto = RESOLUTION_UHD;
            } else if(checkMotionPhotoRes(DeviceManager.RES_QHD)) {
                gMaxResMotionPhoto = RESOLUTION_QHD;
            } else if(checkMotionPhotoRes(DeviceManager.RES_1080P)) {
                gMaxResMotionPhoto = RESOLUTION_HIGH;
            } else if(checkMotionPhotoRes(DeviceManager.RES_720P)) {
                gMaxResMotionPhoto = RESOLUTION_MEDIUM;
            } else {
                gMaxResMotionPhoto = RESOLUTION_LOW;
            }

            // Great Video
            if(checkGreatVideoRes(context, DeviceManager.RES_4K, VID_FILE_UHD)) {
                // Same cascade, but each step also needs two decoders of the matching sample clip
                // to open alongside the encoder. A failure to copy or read the clip counts as
                // unsupported.
                gMaxResGreatVideo = RESOLUTION_UHD;
            } else if(checkGreatVideoRes(context, DeviceManager.RES_QHD, VID_FILE_QHD)) {
                gMaxResGreatVideo = RESOLUTION_QHD;
            } else if(checkGreatVideoRes(context, DeviceManager.RES_1080P, VID_FILE_FHD)) {
                gMaxResGreatVideo = RESOLUTION_HIGH;
            } else if(checkGreatVideoRes(context, DeviceManager.RES_720P, VID_FILE_HD)) {
                gMaxResGreatVideo = RESOLUTION_MEDIUM;
            } else {
                gMaxResGreatVideo = RESOLUTION_LOW;
            }

            // The stored flag is written last, after both limits.
            AppConfig.setIntConfigValue(context, kAPPCONFIG_DEVICE_INFO_MP_MAX, gMaxResMotionPhoto);
            AppConfig.setIntConfigValue(context, kAPPCONFIG_DEVICE_INFO_GV_MAX, gMaxResGreatVideo);
            AppConfig.setBooleanConfigValue(context, kAPPCONFIG_DEVICE_INFO_STORED, true);
        }

        // Reached only on the probing call, since the checked path returns earlier. Each mode is
        // also sent under a per-mode attribute whose value is the device name; for example, a
        // Great Video limit of 4 yields attribute gv_mode4.
        String deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
        String mode_gv = "mode" + gMaxResGreatVideo;
        String mode_mp = "mode" + gMaxResMotionPhoto;
        String category_gv = "gv_" + mode_gv;
        String category_mp = "mp_" + mode_mp;

        Answers.getInstance().logCustom(new CustomEvent("device_info")
                .putCustomAttribute("motion_photo_max", mode_mp)
                .putCustomAttribute(category_mp, deviceName)
                .putCustomAttribute("great_video_max", mode_gv)
                .putCustomAttribute(category_gv, deviceName));
    }


    /**
     * Runs the probe on demand: one AVC encoder at the given size plus one decoder for srcFile.
     */
    public static boolean checkCanConvertVideo(CGSize size, String srcFile) {
        return checkEncodingCapacity(size, srcFile, 1);
    }

    /**
     * Copies the asset clip into internal storage when it is absent, then probes with two
     * decoders. Any exception, including one from the copy, yields false.
     */
    private static boolean checkGreatVideoRes(Context context, CGSize size, String srcFile) {
        try {
            prepareSampleVideoFile(context, srcFile);
            return checkEncodingCapacity(size, context.getFilesDir() + File.separator + VID_SAMPLE_DIR + File.separator + srcFile, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Probes the encoder alone; srcFile is null because no decoder is opened when decoderCount is
     * 0.
     */
    private static boolean checkMotionPhotoRes(CGSize size) {
        return checkEncodingCapacity(size, null, 0);
    }

    // Checks whether one encoder and decoderCount decoders can be opened at the same time
    private static boolean checkEncodingCapacity(CGSize size, String srcFile, int decoderCount) {
        // Set to true only after the encoder is created, gets an input surface and starts, and,
        // when decoders are requested, after every one of them configures. Any exception leaves it
        // false.
        boolean bSupport = false;
        MediaCodec encoder = null;
        Surface inputSurface = null;
        ArrayList<MediaCodec> decoders = new ArrayList<MediaCodec>();
        VMVideoItem vmVideoItem = null;

        try {
            encoder = VMMediaBase.createVideoEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, (int)size.width, (int)size.height, 30, 1);
            if(encoder == null) {
                if(encoder != null) encoder.release();
                for(int i = 0; i < decoders.size(); i++) {
                    decoders.get(i).release();
                }

                return false;
            }

            inputSurface = encoder.createInputSurface();
            encoder.start();

            if(decoderCount > 0) {
                // The decoders take their MIME type and format from the source clip, so they
                // follow the clip's codec rather than the target size.
                vmVideoItem = VMVideoItem.createForVideo(srcFile);
                vmVideoItem.getMediaFormat().setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

                // Decoders are configured but never started. The first failure ends the loop with
                // fewer entries than decoderCount, which fails the check: with decoderCount 2, if
                // the second configure throws, size is 1 and the result is false.
                for(int i = 0; i < decoderCount; i++) {
                    try {
                        MediaCodec decoder = MediaCodec.createDecoderByType(vmVideoItem.getMimeType());
                        decoder.configure(vmVideoItem.getMediaFormat(), null, null, 0);
                        decoders.add(decoder);
                    }catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                if(decoders.size() == decoderCount) {
                    bSupport = true;
                }
            } else {
                bSupport = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // This cleanup runs on every path, so no codec or surface outlives the probe. The
            // decoders list starts empty, so this loop does nothing when no decoder was made.
            if(encoder != null) encoder.release();
            if(inputSurface != null) inputSurface.release();
            for(int i = 0; i < decoders.size(); i++) {
                decoders.get(i).release();
            }

            if(vmVideoItem != null) vmVideoItem.release();
        }

        return bSupport;
    }

    /**
     * Copies the clip at sample_videos/<filename> in assets into sample_vid under internal files.
     * An existing file is reused as is, with no comparison of contents.
     */
    private static void prepareSampleVideoFile(Context context, String filename) {
        String assetPath = VID_ASSET_DIR + File.separator + filename;
        String dir = context.getFilesDir() + File.separator + VID_SAMPLE_DIR;
        String local = dir + File.separator + filename;

        // create sample dir
        FileUtil.checkAndCreateFolder(dir);

        if(!FileUtil.checkFileExists(local)) {
            FileUtil.copyAssetToLocal(context, assetPath, local);
        }
    }
}
