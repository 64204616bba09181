/*
 * Video-type clip with four kinds: video file, still image, GIF and blank fill. Each factory
 * creates the item and calls the matching init method, which first resets the shared fields with
 * initDefault. Only the video kind opens an extractor, which it uses to read the MIME type and
 * resolution before releasing it. The image kind holds a Bitmap that can be set only after
 * initWithImage, and the blank kind holds a copy of its fill info.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.items;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimoutil.MediaUtil;
import com.syletia.vimoutil.util.CGSize;

public class VMVideoItem extends VMMediaItem
{
    /**
     * Stored in mSubType to pick which init path applies and whether prepareExtractor opens a
     * file.
     */
    public static final int SUB_TYPE_NONE   = 0x00;
    public static final int SUB_TYPE_VIDEO  = 0x01;
    public static final int SUB_TYPE_IMAGE  = 0x02;
    public static final int SUB_TYPE_GIF    = 0x03;
    public static final int SUB_TYPE_BLANK  = 0x04;

    private CGSize mResolution;

    private Bitmap mImage;

    /**
     * Size limit given for images; initDefault resets it to zero for the other kinds.
     */
    private CGSize          mMaxSize;

    private BGInfo          mFillInfo;


    /**
     * Opens the file once during init; check isValid afterwards to see whether a video track was
     * found.
     */
    public static VMVideoItem createForVideo(String filePath)
    {
        VMVideoItem ret = new VMVideoItem();
        ret.initWithVideo(filePath);
        return ret;
    }

    public static VMVideoItem createForImage(String filePath, CGSize maxSize)
    {
        VMVideoItem ret = new VMVideoItem();
        ret.initWithImage(filePath, maxSize);
        return ret;
    }

    public static VMVideoItem createForGIF(String filePath)
    {
        VMVideoItem ret = new VMVideoItem();
        ret.initWithGIF(filePath);
        return ret;
    }

    public static VMVideoItem createForBlank(BGInfo fillInfo)
    {
        VMVideoItem ret = new VMVideoItem();
        ret.initWithFillInfo(fillInfo);
        return ret;
    }

    public VMVideoItem()
    {
        super(TypeDef.VIDEO_ITEM);
    }

    /**
     * If no video track is found, mIsValid becomes false and the MIME type and resolution are not
     * set.
     */
    public void initWithVideo(String filePath)
    {
        initDefault();

        this.mSubType = SUB_TYPE_VIDEO;
        this.mFilePath = filePath;

        if(prepareExtractor())
        {
            mMediaFormat = mExtractor.getTrackFormat(mTrackIndex);
            // The format is read first because releasing sets mExtractor to null.
            releaseExtractor();

            this.mMimetype = mMediaFormat.getString(MediaFormat.KEY_MIME);
            this.mResolution = new CGSize(mMediaFormat.getInteger (MediaFormat.KEY_WIDTH), mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT) );
        }
    }

    public void initWithImage(String filePath, CGSize maxSize)
    {
        initDefault();

        this.mSubType = SUB_TYPE_IMAGE;
        this.mFilePath = filePath;

        this.mMaxSize = maxSize;
    }

    public void initWithGIF(String filePath)
    {
        initDefault();
        this.mSubType = SUB_TYPE_GIF;
        this.mFilePath = filePath;
    }

    public void initWithFillInfo(BGInfo fillInfo)
    {
        initDefault();

        this.mSubType = SUB_TYPE_BLANK;
        // Calls copy() on the argument, so fillInfo must not be null.
        this.mFillInfo = fillInfo.copy();
    }

    /**
     * Resets only the kind-specific and extractor fields; time ranges, speed and validity are left
     * as they were.
     */
    public void initDefault()
    {
        mSubType = SUB_TYPE_NONE;
        mFilePath = null;

        this.mMaxSize = CGSize.kZero();
        this.mImage = null;

        this.mFillInfo = null;

        this.mExtractor = null;
        this.mMediaFormat = null;
        this.mTrackIndex = -1;
    }


    public boolean isImage()
    {
        return this.mSubType == SUB_TYPE_IMAGE;
    }

    /**
     * Returns null for any kind other than image, even if a bitmap was stored earlier.
     */
    public Bitmap getImage()
    {
        return this.isImage() ? this.mImage : null;
    }
    /**
     * Ignored unless the kind is image, so call it after initWithImage.
     */
    public void setImage(Bitmap image)
    {
        if(!this.isImage()) return;
        this.mImage = image;
    }

    public BGInfo getFillInfo()
    {
        return this.mFillInfo;
    }
    public void setFillInfo(BGInfo fill)
    {
        this.mFillInfo = fill.copy();
    }

    public CGSize getMaxSizeConstraint()
    {
        return this.mMaxSize;
    }

    @Override
    public void release()
    {
        // Drops the bitmap reference before the base class releases the extractor and user data.
        mImage = null;
        super.release();
    }

    @Override
    public boolean prepareExtractor()
    {
        // Image, GIF, blank and uninitialized items have no file to extract, so they report
        // success without opening anything.
        if(this.mSubType != SUB_TYPE_VIDEO)
            return true;

        if(mExtractor != null) return true;
        super.prepareExtractor();

        try
        {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(mFilePath);
            // Selects the video track; -1 means the file has none.
            mTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(mExtractor);

            if(mTrackIndex == -1)
            {
                mIsValid = false;
                mExtractor.release();
                mExtractor = null;
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mIsValid = false;
            // The extractor may already exist if setDataSource threw, so it is released here.
            if(mExtractor != null)
                mExtractor.release();
            mExtractor = null;
            return false;
        }
    }

    @Override
    public void print()
    {
        // Logs the display start and end in seconds and the sub-type number.
        Log.d("vmlog", "{ video item\n displayTime = (" + this.getDisplayTimeRange().start.getSeconds() + ", " + this.getDisplayTimeRange().getEnd().getSeconds() + ")" + "\n subType:" + this.mSubType + "\n}\n");
    }
}
