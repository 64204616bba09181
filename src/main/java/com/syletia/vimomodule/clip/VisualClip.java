/*
 * Holds one main-track clip's source, edit settings and computed timeline ranges, and converts
 * that state to and from a plist dictionary. A new clip is built from an asset id, a path and a
 * kind, and probeMedia reads availability, size, length and audio from the file. A saved clip is
 * rebuilt from its dictionary and only re-probes availability. toSrcTime, toGlobalTime and
 * getAudioGain read mDisplayTimeRange, so that range must be filled in before they are called. The
 * paid-content checks consult the purchase state and the asset catalogues, while copy and
 * restoreFrom duplicate the editable state.
 */
package com.syletia.vimomodule.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.AssetFilterManager;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.GradientItem;
import com.syletia.vimomodule.resourceManager.PatternItem;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.MediaUtil;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.time.CMTimeUtil;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.CGUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

/**
 * One clip of the main track: a photo, video, GIF or blank. It plays a range of its source at a
 * speed, framed by a transform and background, with filter, adjust and audio settings, and it
 * owns the transition at its end (the next clip's start transition is the same object). The time
 * ranges at the bottom are computed by Project.computeVisualClipTimeRange.
 */
public class VisualClip {

    /**
     * Keys shared by representation and the restoring constructor; a key changed in only one of
     * them makes saved clips unreadable.
     */
    private static final String kIDENTIFIER = "Identifier";
    private static final String kTYPE = "Type";
    private static final String kSOURCE_PATH = "SourcePath";
    private static final String kASSET_ID = "AssetID";
    private static final String kORG_SIZE = "OrgSize";
    private static final String kORG_DURATION = "OrgDuration";
    private static final String kHAS_AUDIO = "HasAudio";
    private static final String kSOURCE_TIME_RANGE = "SourceTimeRange";
    private static final String kSPEED = "Speed";
    private static final String kFILTER_NAME = "FilterName";
    private static final String kFILTER_STRENGTH = "FilterStrength";
    private static final String kADJUST = "Adjust";
    private static final String kCROP_RECT = "CropRect";
    private static final String kBG_INFO = "BGInfo";
    private static final String kAUDIO = "Audio";
    private static final String kEND_TRANSITION = "EndTransition";
    private static final String kRECT = "Rect";
    private static final String kTRANSLATE = "Translate";
    private static final String kROTATE = "Rotate";
    private static final String kFLIP = "Flip";

    /**
     * Position, offset, rotation and flip of the clip in the frame. copy builds new objects for
     * all four, so edits to a copy never reach the original.
     */
    public static class Transform {
        /** In project units: the frame is aspect-ratio wide and 1 high. */
        public CGRect mRect = new CGRect();
        public CGPoint mTranslate = CGPoint.CGPointZero();
        /**
         * On save each matrix becomes its nine values through matrixValues, and on restore it is
         * filled back with setValues.
         */
        public Matrix mRotate = new Matrix();
        public Matrix mFlip = new Matrix();

        public Transform copy() {
            Transform transform = new Transform();
            transform.mRect = mRect.copy();
            transform.mTranslate = mTranslate.copy();
            transform.mRotate = new Matrix(mRotate);
            transform.mFlip = new Matrix(mFlip);
            return transform;
        }
    }

    /**
     * Defaults are unmuted, volume 1 and no fades; getAudioGain reads all four fields.
     */
    public static class AudioSettings {
        private static final String kMUTE = "Mute";
        private static final String kVOLUME = "Volume";
        private static final String kFADE_IN = "FadeIn";
        private static final String kFADE_OUT = "FadeOut";

        public boolean mMute;
        public float mVolume = 1.f;
        public boolean mAudioFadeIn;
        public boolean mAudioFadeOut;

        public AudioSettings copy() {
            AudioSettings audio = new AudioSettings();
            audio.mMute = mMute;
            audio.mVolume = mVolume;
            audio.mAudioFadeIn = mAudioFadeIn;
            audio.mAudioFadeOut = mAudioFadeOut;
            return audio;
        }

        NSDictionary representation() {
            NSDictionary dict = new NSDictionary();
            dict.put(kMUTE, mMute);
            dict.put(kVOLUME, mVolume);
            dict.put(kFADE_IN, mAudioFadeIn);
            dict.put(kFADE_OUT, mAudioFadeOut);
            return dict;
        }

        /**
         * Every key must be present and hold a number; a missing key gives null, and calling
         * boolValue or floatValue on it throws NullPointerException.
         */
        static AudioSettings fromRepresentation(NSDictionary dict) {
            AudioSettings audio = new AudioSettings();
            audio.mMute = ((NSNumber) dict.get(kMUTE)).boolValue();
            audio.mVolume = ((NSNumber) dict.get(kVOLUME)).floatValue();
            audio.mAudioFadeIn = ((NSNumber) dict.get(kFADE_IN)).boolValue();
            audio.mAudioFadeOut = ((NSNumber) dict.get(kFADE_OUT)).boolValue();
            return audio;
        }
    }

    /**
     * Random for each new instance, including the private constructor that copy uses, so a copy
     * never shares the original's identifier.
     */
    public UUID mIdentifier = UUID.randomUUID();
    /**
     * Compared as exact lowercase strings by isVideo, isPhoto, isGIF and isBlank.
     */
    public String mType = "blank";
    public String mSourcePath;
    /**
     * Set by probeMedia only for videos, where it equals mSourcePath.
     */
    public String mVideoPath;
    public String mProjectPath;
    /**
     * Placeholder size that blanks keep; other kinds overwrite it when probed with readInfo.
     */
    public CGSize mOrgSize = CGSize.CGSizeMake(64, 64);
    public CMTime mOrgDuration = CMTime.kCMTimeZero();
    public float mSpeed = 1.f;
    public String mFilterName = "";
    public float mFilterStrength = 1.f;
    public FrameAdjust mAdjust = new FrameAdjust();
    public CGRect mCropRect = CGRect.New(0, 0, 1, 1);
    /**
     * Each clip builds its own BGInfo from the default colour.
     */
    public BGInfo mBgInfo = new BGInfo(VLClipDefs.INSTANCE.getCLIP_BG_DEF());
    public AudioSettings mAudioSettings = new AudioSettings();

    // Runtime values, written by Project.computeVisualClipTimeRange and VisualClipLoader.
    public int mClipIndex;
    public CMTimeRange mDisplayTimeRange = CMTimeRange.kCMTimeRangeZero();
    public CMTimeRange mClipTimeRange = CMTimeRange.kCMTimeRangeZero();
    public CMTimeRange mNoTransitionTimeRange = CMTimeRange.kCMTimeRangeZero();
    /**
     * copy passes this Bitmap reference on, so a clip and its copies share one thumbnail object.
     */
    public Bitmap mFirstThumbnail;

    private long mAssetID = -1;
    /**
     * Not saved; it is set by probeMedia each time a clip is built, and copy passes it on.
     */
    private boolean mAvailable;
    private boolean mHasAudio;
    /**
     * Private so that changes go through setSourceTimeRange, which keeps a photo's or blank's
     * mOrgDuration equal to the range's length.
     */
    private CMTimeRange mSourceTimeRange = CMTimeRange.kCMTimeRangeZero();
    private Transform mTransform = new Transform();
    /**
     * representation writes only the end transition, so after a restore this stays the none
     * transition until setStartTransition is called.
     */
    private VisualClipTransition mStartTransition = VisualClipTransition.createTransitionNone();
    private VisualClipTransition mEndTransition = VisualClipTransition.createTransitionNone();

    private VisualClip() {
    }

    /**
     * kind is "video", "photo", "gif" or "blank". The media is probed for its size, length and
     * audio; a video or GIF plays all of its source, a photo or blank the default photo range.
     */
    public VisualClip(long assetID, String path, String kind) {
        mAssetID = assetID;
        mType = kind;
        // A blank drops its path, so representation writes no SourcePath and info shows no file
        // line.
        mSourcePath = "blank".equals(kind) ? null : path;
        // Probing comes first because the movie branch below reads the mOrgDuration that probing
        // fills in.
        probeMedia(true);
        if (isMovieClip()) {
            mSourceTimeRange = CMTimeRange.Make(CMTime.kCMTimeZero(), mOrgDuration);
        } else {
            // For photos and blanks this also sets mOrgDuration to the configured range's length.
            setSourceTimeRange(VimoModuleConfig.PhotoBlankSourceRange);
        }
    }

    /**
     * Restores a saved clip; whether its file is still there is probed again.
     */
    public VisualClip(NSDictionary rep) {
        // Every key but SourcePath is required; a missing one gives null and the first cast or
        // call on it throws.
        mIdentifier = UUID.fromString(rep.get(kIDENTIFIER).toString());
        mType = rep.get(kTYPE).toString();
        mSourcePath = rep.containsKey(kSOURCE_PATH) ? rep.get(kSOURCE_PATH).toString() : null;
        mAssetID = ((NSNumber) rep.get(kASSET_ID)).longValue();
        mOrgSize = CGUtil.sizeFromNSArray((NSArray) rep.get(kORG_SIZE));
        mOrgDuration = CMTimeUtil.arrayToTime((NSArray) rep.get(kORG_DURATION));
        mHasAudio = ((NSNumber) rep.get(kHAS_AUDIO)).boolValue();
        NSArray range = (NSArray) rep.get(kSOURCE_TIME_RANGE);
        // The range is saved as a pair of time arrays, start then duration, in the order
        // representation writes them.
        mSourceTimeRange = CMTimeRange.Make(CMTimeUtil.arrayToTime((NSArray) range.objectAtIndex(0)), CMTimeUtil.arrayToTime((NSArray) range.objectAtIndex(1)));
        mSpeed = ((NSNumber) rep.get(kSPEED)).floatValue();
        mFilterName = rep.get(kFILTER_NAME).toString();
        mFilterStrength = ((NSNumber) rep.get(kFILTER_STRENGTH)).floatValue();
        mAdjust = new FrameAdjust((NSDictionary) rep.get(kADJUST));
        mCropRect = CGUtil.rectFromNSArray((NSArray) rep.get(kCROP_RECT));
        mBgInfo = new BGInfo((NSDictionary) rep.get(kBG_INFO));
        mAudioSettings = AudioSettings.fromRepresentation((NSDictionary) rep.get(kAUDIO));
        mEndTransition = VisualClipTransition.createWithRepresentation((NSDictionary) rep.get(kEND_TRANSITION));
        mTransform.mRect = CGUtil.rectFromNSArray((NSArray) rep.get(kRECT));
        mTransform.mTranslate = CGUtil.pointFromNSArray((NSArray) rep.get(kTRANSLATE));
        // setValues takes the nine floats that matrixValues wrote.
        mTransform.mRotate.setValues(CGUtil.floatsFromNSArray((NSArray) rep.get(kROTATE)));
        mTransform.mFlip.setValues(CGUtil.floatsFromNSArray((NSArray) rep.get(kFLIP)));
        // With readInfo false the saved size, length and audio flag stay; only availability is
        // re-probed, and a video also gets its mVideoPath here.
        probeMedia(false);
    }

    /**
     * Runtime values (index, time ranges, thumbnail, availability, video and project paths) and
     * the start transition are not written.
     */
    public NSDictionary representation() {
        NSDictionary dict = new NSDictionary();
        dict.put(kIDENTIFIER, mIdentifier.toString());
        dict.put(kTYPE, mType);
        if (mSourcePath != null) dict.put(kSOURCE_PATH, mSourcePath);
        dict.put(kASSET_ID, mAssetID);
        dict.put(kORG_SIZE, CGUtil.sizeToNSArray(mOrgSize));
        dict.put(kORG_DURATION, CMTimeUtil.timeToArray(mOrgDuration));
        dict.put(kHAS_AUDIO, mHasAudio);
        NSArray range = new NSArray(2);
        range.setValue(0, CMTimeUtil.timeToArray(mSourceTimeRange.start));
        range.setValue(1, CMTimeUtil.timeToArray(mSourceTimeRange.duration));
        dict.put(kSOURCE_TIME_RANGE, range);
        dict.put(kSPEED, mSpeed);
        // A null filter name is saved as an empty string, which isFilterPaid then finds no
        // catalogue entry for.
        dict.put(kFILTER_NAME, mFilterName != null ? mFilterName : "");
        dict.put(kFILTER_STRENGTH, mFilterStrength);
        dict.put(kADJUST, mAdjust.archive());
        dict.put(kCROP_RECT, CGUtil.rectToNSArray(mCropRect));
        dict.put(kBG_INFO, mBgInfo.representation());
        dict.put(kAUDIO, mAudioSettings.representation());
        dict.put(kEND_TRANSITION, mEndTransition.representation());
        dict.put(kRECT, CGUtil.rectToNSArray(mTransform.mRect));
        dict.put(kTRANSLATE, CGUtil.pointToNSArray(mTransform.mTranslate));
        dict.put(kROTATE, CGUtil.floatsToNSArray(matrixValues(mTransform.mRotate)));
        dict.put(kFLIP, CGUtil.floatsToNSArray(matrixValues(mTransform.mFlip)));
        return dict;
    }

    /**
     * Android's Matrix gives its values as a row-major 3×3 array of nine floats.
     */
    private static float[] matrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Sets mAvailable from the file. With readInfo the size, length and audio track are taken
     * from it too.
     */
    private void probeMedia(boolean readInfo) {
        // Cleared first, so a missing file or any early return in the probe helpers leaves the
        // clip unavailable.
        mAvailable = false;
        // A blank has no file and counts as available.
        if (isBlank()) {
            if (readInfo) mOrgSize = CGSize.CGSizeMake(64, 64);
            mAvailable = true;
        } else if (isPhoto()) {
            // A null result from getPhotoInfo counts as unavailable.
            MediaUtil.MediaInfo info = MediaUtil.getPhotoInfo(mSourcePath);
            mAvailable = info != null && info.mAvailable;
            if (mAvailable && readInfo) mOrgSize = info.mSize.copy();
        } else if (isGIF()) {
            probeGIF(readInfo);
        } else if (isVideo()) {
            // Set before probing, even when the file then proves missing.
            mVideoPath = mSourcePath;
            probeVideo(readInfo);
        }
    }

    private void probeVideo(boolean readInfo) {
        // A missing file leaves the clip unavailable and keeps the size, length and audio flag it
        // had.
        if (mSourcePath == null || !new File(mSourcePath).isFile()) return;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mSourcePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Without a duration, width and height the clip stays unavailable; finally still
            // releases the retriever on this return.
            if (duration == null || width == null || height == null) return;
            mAvailable = true;
            if (readInfo) {
                // A rotation of 90 or 270 swaps the sides: a 1920×1080 video tagged 90 gets an
                // mOrgSize of 1080×1920, while 0 or 180 keeps the order.
                boolean rotated = rotation != null && (Integer.parseInt(rotation) % 180) != 0;
                int w = Integer.parseInt(width);
                int h = Integer.parseInt(height);
                mOrgSize = rotated ? CGSize.CGSizeMake(h, w) : CGSize.CGSizeMake(w, h);
                // Milliseconds times 1,000,000 on the TIME_SCALE_NANO scale: 2500 ms becomes the
                // value 2,500,000,000.
                mOrgDuration = CMTime.New(Long.parseLong(duration) * 1000000L, VimoModuleConfig.TIME_SCALE_NANO);
                // The retriever gives the string "yes" when an audio track is present; any other
                // value, null included, counts as no audio.
                mHasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            }
        } catch (Exception e) {
            // Parse and retriever errors are only printed; the clip keeps whatever state was set
            // before the throw.
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The GIF's size and the sum of its frame delays (a delay of 0 counts as the default delay).
     */
    private void probeGIF(boolean readInfo) {
        if (mSourcePath == null || !new File(mSourcePath).isFile()) return;
        try {
            // The whole file is read into memory once and used by both the header parser and the
            // decoder.
            byte[] data = Files.readAllBytes(new File(mSourcePath).toPath());
            GifHeader header = new GifHeaderParser().setData(data).parseHeader();
            // A header status other than STATUS_OK, or no frames, leaves the clip unavailable.
            if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) return;
            mAvailable = true;
            // Restoring a saved clip stops here, so the saved size and length are kept.
            if (!readInfo) return;

            StandardGifDecoder decoder = new StandardGifDecoder(new NoBitmapProvider(), header, ByteBuffer.wrap(data));
            long totalMs = 0;
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                int delay = decoder.getDelay(i);
                // Delays of 100, 0 and 50 give 150 ms plus one GIF_DEFAULT_FRAME_DELAY.
                totalMs += delay > 0 ? delay : VimoModuleConfig.GIF_DEFAULT_FRAME_DELAY;
            }
            mOrgSize = CGSize.CGSizeMake(header.getWidth(), header.getHeight());
            mOrgDuration = CMTime.New(totalMs * 1000000L, VimoModuleConfig.TIME_SCALE_NANO);
        } catch (Exception e) {
            e.printStackTrace();
            mAvailable = false;
        }
    }

    /** Buffers for the Glide decoder; only frame delays are read here, so frames are never decoded. */
    private static class NoBitmapProvider implements GifDecoder.BitmapProvider {
        @Override public Bitmap obtain(int width, int height, Bitmap.Config config) { return Bitmap.createBitmap(width, height, config); }
        @Override public void release(Bitmap bitmap) { }
        @Override public byte[] obtainByteArray(int size) { return new byte[size]; }
        @Override public void release(byte[] bytes) { }
        @Override public int[] obtainIntArray(int size) { return new int[size]; }
        @Override public void release(int[] array) { }
    }

    // ---- type queries

    public boolean isVideo() {
        // The string literal is the receiver of equals, so a null mType yields false, not an
        // exception.
        return "video".equals(mType);
    }

    public boolean isPhoto() {
        return "photo".equals(mType);
    }

    public boolean isGIF() {
        return "gif".equals(mType);
    }

    public boolean isBlank() {
        return "blank".equals(mType);
    }

    /**
     * Video and GIF clips keep the length read from the file; photos and blanks take theirs from
     * the source range.
     */
    public boolean isMovieClip() {
        return isVideo() || isGIF();
    }

    public boolean available() {
        return mAvailable;
    }

    /**
     * True for any type other than "blank", unknown type strings included.
     */
    public boolean hasSourceFile() {
        return !isBlank();
    }

    /**
     * Only videos can report audio; GIFs, photos and blanks never do.
     */
    public boolean canContainAudio() {
        return isVideo() && mHasAudio;
    }

    // ---- source and duration

    public String getSourcePath() {
        return mSourcePath;
    }

    public long getAssetID() {
        return mAssetID;
    }

    public CGSize getOrgSize() {
        return mOrgSize;
    }

    public CMTimeRange getSourceTimeRange() {
        // Returns a copy, so editing it changes nothing until it is passed to setSourceTimeRange.
        return mSourceTimeRange.copy();
    }

    /**
     * A photo or blank has no length of its own: its length becomes the range's.
     */
    public void setSourceTimeRange(CMTimeRange range) {
        // A photo given a 3 s range gets an mOrgDuration of 3 s, while a video keeps its file
        // length.
        mSourceTimeRange = range.copy();
        if (isPhoto() || isBlank()) {
            mOrgDuration = range.duration.copy();
        }
    }

    /**
     * Both getters return the live mOrgDuration object itself.
     */
    public CMTime getDuration() {
        return mOrgDuration;
    }

    public CMTime fullDuration() {
        return mOrgDuration;
    }

    /**
     * How long the clip plays on the timeline: source length over speed.
     */
    public CMTime getSpeedScaledDuration() {
        // A 6 s source range plays for 3 s at speed 2 and for 12 s at speed 0.5.
        return CMTime.MulByFloat64(mSourceTimeRange.duration, 1.f / mSpeed);
    }

    /**
     * A fraction of 0.5 on that 3 s result gives 1.5 s.
     */
    public CMTime getSpeedScaledDuration(float fraction) {
        return CMTime.MulByFloat64(getSpeedScaledDuration(), fraction);
    }

    // ---- transitions (live objects, shared with the neighbouring clips)

    public VisualClipTransition getStartTransition() {
        // The same object is the previous clip's end transition, so changes to it show on both
        // clips.
        return mStartTransition;
    }

    public void setStartTransition(VisualClipTransition transition) {
        mStartTransition = transition;
    }

    public VisualClipTransition getEndTransition() {
        return mEndTransition;
    }

    public void setEndTransition(VisualClipTransition transition) {
        mEndTransition = transition;
    }

    // ---- transform (the getters return live objects that the resize screen edits)

    public CGRect getRect() {
        return mTransform.mRect;
    }

    public void setRect(CGRect rect) {
        // The setter stores a copy, while getRect hands out the live rectangle.
        mTransform.mRect = rect.copy();
    }

    public Matrix getRotation() {
        return mTransform.mRotate;
    }

    public Matrix getFlip() {
        return mTransform.mFlip;
    }

    public CGPoint getTranslate() {
        return mTransform.mTranslate;
    }

    public void setTranslate(CGPoint translate) {
        mTransform.mTranslate = translate.copy();
    }

    public Transform getTransform() {
        // Unlike getRect, getRotation, getFlip and getTranslate, this returns a detached copy.
        return mTransform.copy();
    }

    public void setTransform(Transform transform) {
        mTransform = transform.copy();
    }

    // ---- timeline

    public CMTime getClipStartTime() {
        // Read from mClipTimeRange, which is only valid once the timeline ranges have been
        // computed.
        return mClipTimeRange.start;
    }

    public CMTime getClipEndTime() {
        return mClipTimeRange.getEnd();
    }

    /**
     * One frame inside the clip range, so a seek there lands in this clip.
     */
    public CMTime getClipStartTimeWithMargin() {
        // The margin goes inward at both ends: added to the start here, taken off the end below.
        return CMTime.Add(mClipTimeRange.start, VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME);
    }

    public CMTime getClipEndTimeWithMargin() {
        return CMTime.Sub(mClipTimeRange.getEnd(), VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME);
    }

    /**
     * Maps a timeline time into the source: with source start 3 s, display start 10 s and speed 2,
     * global 11 s gives 3 + (11 − 10) × 2 = 5 s.
     */
    public CMTime toSrcTime(CMTime globalTime) {
        return CMTime.Add(mSourceTimeRange.start, CMTime.MulByFloat64(CMTime.Sub(globalTime, mDisplayTimeRange.start), mSpeed));
    }

    /**
     * The inverse of toSrcTime: with the same numbers, source 5 s gives 10 + (5 − 3) / 2 = 11 s.
     */
    public CMTime toGlobalTime(CMTime srcTime) {
        return CMTime.Add(mDisplayTimeRange.start, CMTime.MulByFloat64(CMTime.Sub(srcTime, mSourceTimeRange.start), 1.f / mSpeed));
    }

    /**
     * The volume, with the fades: each lasts 2.5 s or half the clip, whichever is shorter.
     */
    public float getAudioGain(CMTime globalTime) {
        // Muting returns 0 before the volume or the fades are read.
        if (mAudioSettings.mMute) return 0.f;
        float gain = mAudioSettings.mVolume;
        // A 4 s display range caps the fade at 2 s, and a range shorter than twice the sound
        // constant shortens both fades.
        float fade = Math.min(VimoModuleConfig.SOUND_ANI_DURATION_CMTIME.getSeconds(), mDisplayTimeRange.halfDuration().getSeconds());
        // A zero-length display range skips the fades, so the divisions below never divide by
        // zero.
        if (fade <= 0.f) return gain;
        if (mAudioSettings.mAudioFadeIn) {
            // With volume 0.8 and a 2 s fade, 0.5 s after the start the factor is 0.25, giving
            // 0.2; times before the start clamp to 0.
            gain *= Math.max(0.f, Math.min(1.f, CMTime.Sub(globalTime, mDisplayTimeRange.start).getSeconds() / fade));
        }
        if (mAudioSettings.mAudioFadeOut) {
            // Measured back from the range's end and clamped to [0, 1] the same way, so both fades
            // can lower one short clip.
            gain *= Math.max(0.f, Math.min(1.f, CMTime.Sub(mDisplayTimeRange.getEnd(), globalTime).getSeconds() / fade));
        }
        return gain;
    }

    // ---- paid content

    private static boolean allFeatures() {
        // Owning the all-features product unlocks every paid item checked below except an
        // unavailable end transition.
        return IAPProduct.shared().isProductAvailable(IAPProduct.IAP_ALL_FEATURES);
    }

    /**
     * The name must first be known to the filter manager, so an empty or unknown name never counts
     * as paid.
     */
    private boolean isFilterPaid() {
        return AssetFilterManager.shared().checkFilterName(mFilterName)
                && "Paid".equals(AssetCommonAccess.getSupportType(AssetFilterManager.shared().assetInfoForName(mFilterName)));
    }

    /**
     * A blur is paid, a gradient or pattern as its catalogue item says, a plain colour is free.
     */
    private boolean isBackgroundPaid() {
        // A blur background counts as paid without any catalogue lookup.
        if (mBgInfo.isBlur()) return true;
        ColorInfo fill = mBgInfo.getFillInfo();
        if (fill == null) return false;
        if (fill.isGradient()) {
            // A gradient or pattern whose name isn't in the catalogue counts as free.
            GradientItem item = ColorManager2.INSTANCE.getGradientItemWithName(fill.getGradientInfo().getIdentifier());
            return item != null && "Paid".equals(item.getSupportType());
        }
        if (fill.isPattern()) {
            PatternItem item = ColorManager2.INSTANCE.getPatternItemWithName(fill.getPatternName());
            return item != null && "Paid".equals(item.getSupportType());
        }
        return false;
    }

    public boolean containsPaidItems() {
        // An unavailable end transition counts as paid even with the all-features purchase; after
        // that check, any adjust that isn't the identity also counts.
        if (!mEndTransition.isAvailable()) return true;
        if (allFeatures()) return false;
        return isFilterPaid() || isBackgroundPaid() || !mAdjust.isIdentity();
    }

    /**
     * Puts every unavailable item back to its free default.
     */
    public void removePaidItems() {
        if (!mEndTransition.isAvailable()) {
            // Reset to the none transition with zero length; the same object is the next clip's
            // start transition, so that side changes too.
            mEndTransition.setType("transition_none");
            mEndTransition.setDuration(CMTime.kCMTimeZero());
        }
        // Once purchased, the filter, background and adjust are left as they are.
        if (allFeatures()) return;
        if (isFilterPaid()) {
            mFilterName = "";
            mFilterStrength = 1.f;
        }
        if (isBackgroundPaid()) {
            // A fresh default background, the same as a new clip gets.
            mBgInfo = new BGInfo(VLClipDefs.INSTANCE.getCLIP_BG_DEF());
        }
        if (!mAdjust.isIdentity()) {
            // Reset in place, so the same FrameAdjust object stays in mAdjust.
            mAdjust.reset();
        }
    }

    // ---- copy

    /**
     * A deep copy under a new identifier (a split adds it to the same project).
     */
    public VisualClip copy() {
        // The private constructor gives the copy a fresh random identifier.
        VisualClip clip = new VisualClip();
        // The type is set before restoreFrom, which checks it to decide whether the source range
        // sets mOrgDuration.
        clip.mType = mType;
        clip.mSourcePath = mSourcePath;
        clip.mVideoPath = mVideoPath;
        clip.mProjectPath = mProjectPath;
        clip.mAssetID = mAssetID;
        clip.mAvailable = mAvailable;
        clip.mHasAudio = mHasAudio;
        clip.mOrgSize = mOrgSize.copy();
        clip.mOrgDuration = mOrgDuration.copy();
        clip.mFirstThumbnail = mFirstThumbnail;
        // The original's mOrgDuration copied above is kept for videos and GIFs and replaced by the
        // range's length for photos and blanks.
        clip.restoreFrom(this);
        clip.mClipIndex = mClipIndex;
        clip.mDisplayTimeRange = mDisplayTimeRange.copy();
        clip.mClipTimeRange = mClipTimeRange.copy();
        clip.mNoTransitionTimeRange = mNoTransitionTimeRange.copy();
        // The copy gets its own transition objects, so it shares none with the original's
        // neighbours until the caller links it in.
        clip.mStartTransition = mStartTransition.copy();
        clip.mEndTransition = mEndTransition.copy();
        return clip;
    }

    /**
     * Takes every editable value of src; the identifier and the transitions (restored on their
     * own) stay.
     */
    public void restoreFrom(VisualClip src) {
        // Identifier, type, file, availability and transitions are not taken from src.
        mSourceTimeRange = src.mSourceTimeRange.copy();
        if (isPhoto() || isBlank()) mOrgDuration = mSourceTimeRange.duration.copy();
        mSpeed = src.mSpeed;
        mFilterName = src.mFilterName;
        mFilterStrength = src.mFilterStrength;
        // A new FrameAdjust is built from src's, so src and this clip don't hold one adjust
        // object.
        mAdjust = new FrameAdjust(src.mAdjust);
        mCropRect = src.mCropRect.copy();
        mBgInfo = src.mBgInfo.copy();
        mAudioSettings = src.mAudioSettings.copy();
        mTransform = src.mTransform.copy();
    }

    /**
     * Type, file, resolution and length, one per line, for the info dialog.
     */
    public String info() {
        // Labels come from the static context, which must be set before this is called.
        Context context = VimoModuleInfo.context;
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.clip_info_type)).append(": ").append(mType).append('\n');
        if (mSourcePath != null) {
            sb.append(context.getString(R.string.clip_info_file)).append(": ").append(new File(mSourcePath).getName()).append('\n');
        }
        sb.append(context.getString(R.string.clip_info_resolution)).append(": ")
                .append(Math.round(mOrgSize.width)).append(" x ").append(Math.round(mOrgSize.height)).append('\n');
        sb.append(context.getString(R.string.clip_info_duration)).append(": ")
                .append(String.format(Locale.US, "%.1f s", getSpeedScaledDuration().getSeconds()));
        return sb.toString();
    }
}
