/*
 * Base media clip holding its type, validity flag, file path, an optional MediaExtractor and
 * format, a source time range and a display time range, a speed scale and user data. timeInSource
 * maps a time on the display timeline to a time in the source file, and seekToTime uses that
 * mapping to position the extractor. The base prepareExtractor opens nothing; subclasses open the
 * extractor there and release it again. release frees both the extractor and the user data.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.items;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class describes a compact representation of a preset Audio or Video track and stores time.
 */
public class VMMediaItem
{
    public enum TypeDef
    {
        VIDEO_ITEM,
        AUDIO_ITEM
    }

    /**
     * Orders items by display start, the same key VMMediaTrack uses when inserting.
     */
    public static Comparator<VMMediaItem> ItemComparator = new Comparator<VMMediaItem>()
    {
        @Override
        public int compare(VMMediaItem lhs, VMMediaItem rhs)
        {
            return CMTime.Compare( lhs.getDisplayTimeRange().start, rhs.getDisplayTimeRange().start );
        }
    };

    /**
     * Printed as the item id by the track's debug output.
     */
    public int      mDebugID;
    private static int mDebugIDSeed = 0;

    /**
     * Zero unless a subclass sets it; VMVideoItem stores its SUB_TYPE constants here.
     */
    public int      mSubType;

    private UUID        mIdentifier;

    protected  TypeDef  mType;
    protected  boolean  mIsValid;               // There must be no error while extracting the media file.
    protected  String   mFilePath;              // The path of the media item.
    protected  String   mMimetype;

    protected  MediaExtractor   mExtractor;
    protected  MediaFormat      mMediaFormat;
    /**
     * -1 means no track has been selected.
     */
    protected  int              mTrackIndex;

    protected  CMTimeRange      mSourceTimeRange;       // SourceTimeRange of this MediaItem
    /**
     * Microsecond value of the source range start, cached by setSourceTimeRange.
     */
    protected  long             mSourceStartTimeUs;     // MediaExtractor's start reference time for this MediaItem

    protected  CMTimeRange      mDisplayTimeRange;
    protected  long             mDisplayStartTimeUs;

    /**
     * Multiplies elapsed display time to get elapsed source time; the default 1.0 maps the two one
     * to one.
     */
    protected   float           mSpeedScale;           // Scalar factor
    private     Map<String, Object> mUserData;


    public VMMediaItem(TypeDef type)
    {
        mIdentifier     = UUID.randomUUID();

        this.mType      = type;
        this.mIsValid   = true;
        this.mFilePath  = null;
        this.mMimetype  = null;
        this.mExtractor = null;
        this.mTrackIndex= -1;

        this.mSpeedScale= 1.0f;

        this.mUserData  = new HashMap<>();
    }

    public UUID getIdentifier()
    {
        return mIdentifier;
    }

    public TypeDef getType()
    {
        return mType;
    }

    public boolean isValid()
    {
        return mIsValid;
    }

    public String getFilePath()
    {
        return mFilePath;
    }

    public MediaExtractor getExtractor()
    {
        return mExtractor;
    }

    public MediaFormat getMediaFormat()
    {
        return mMediaFormat;
    }

    public String getMimeType()
    {
        return mMimetype;
    }

    public float getSpeedScale()
    {
        return mSpeedScale;
    }
    public void setSpeedScale(float scale)
    {
        this.mSpeedScale = scale;
    }

    public CMTimeRange getSourceTimeRange()
    {
        return this.mSourceTimeRange;
    }
    /**
     * Stores the result of copy() instead of the caller's object, and caches its start in
     * microseconds.
     */
    public void setSourceTimeRange(CMTimeRange sourceTimeRange)
    {
        this.mSourceTimeRange = sourceTimeRange.copy();
        this.mSourceStartTimeUs = (long) (this.mSourceTimeRange.start.getMicroseconds());
    }

    public long getSourceStartTimeUs() { return this.mSourceStartTimeUs; }

    public CMTimeRange getDisplayTimeRange()
    {
        return this.mDisplayTimeRange;
    }
    /**
     * Same storage and caching as setSourceTimeRange, applied to the display range.
     */
    public void setDisplayTimeRange(CMTimeRange displayTimeRange)
    {
        this.mDisplayTimeRange = displayTimeRange.copy();
        this.mDisplayStartTimeUs = (long) (this.mDisplayTimeRange.start.getMicroseconds() );
    }

    public long getDisplayStartTimeUs() { return this.mDisplayStartTimeUs; }

    /**
     * Does nothing without an open extractor. The target is converted to source seconds, then to
     * microseconds, and the seek lands on the previous sync sample, so decoding can start from a
     * keyframe at or before it.
     */
    public void seekToTime(CMTime time)
    {
        if(this.mExtractor == null) return;

        time = this.timeInSource(time);
        mExtractor.seekTo((long)(time.getSeconds() * 1E06F), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

    }

    public boolean advanceFrame()
    {
        return mExtractor != null && mExtractor.advance();
    }

    public long getSampleTime()
    {
        return mExtractor != null ? mExtractor.getSampleTime() : 0;
    }

    public void release()
    {
        if(mExtractor != null)
        {
            mExtractor.release();
            mExtractor = null;
        }
        mUserData.clear();
    }

    /**
     * Computes (t − display start) × speed + source start. With display start 10s, source start
     * 2s, speed 2 and t = 13s, the result is 3×2 + 2 = 8s. Both ranges must be set before this
     * runs.
     */
    public CMTime timeInSource(CMTime t)
    {
        // Compute the sourceTime
        t = CMTime.Sub(t, this.mDisplayTimeRange.start);
        t = CMTime.MulByFloat64(t, this.mSpeedScale);
        t = CMTime.Add(t, this.mSourceTimeRange.start);

        return t;
    }

    /**
     * Null keys or values are dropped silently.
     */
    public void putUserData(String key, Object value)
    {
        if(key != null && value != null)
            this.mUserData.put(key, value);
    }
    public Object getUserData(String key)
    {
        return key != null ? this.mUserData.get(key) : null;
    }
    /**
     * Since nulls are never stored, a null key gives false.
     */
    public boolean containsUserData(String key)
    {
        return this.mUserData.containsKey(key);
    }

    /**
     * Unlike release, this keeps the user data.
     */
    public void releaseExtractor()
    {
        if(mExtractor != null)
        {
            mExtractor.release();
            mExtractor = null;
        }
    }

    /**
     * The base item has no extractor to open and reports success; subclasses call it before
     * opening their own.
     */
    public boolean prepareExtractor()
    {
        return true;
    }

    ///////////////////////////////////////////
    // For debugging purpose

    public void print()
    {
    }
}
