/*
 * Represents an audio clip. The constructor briefly opens a MediaExtractor to select the file's
 * audio track and read its MediaFormat, then releases the extractor. The item stays valid only if
 * the format has channel count, MIME type and sample rate. The sample-rate and channel getters
 * read from that stored format.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.items;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.syletia.vimoutil.MediaUtil;

public class VMAudioItem extends VMMediaItem
{
    public VMAudioItem(String filePath)
    {
        super(TypeDef.AUDIO_ITEM);
        this.mFilePath = filePath;

        // On failure prepareExtractor has already cleared mIsValid, and mMediaFormat stays null.
        if(prepareExtractor())
        {
            // The format must be read before releaseExtractor, because release sets mExtractor to
            // null.
            mMediaFormat = mExtractor.getTrackFormat(mTrackIndex);
            releaseExtractor();

            if(mMediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) &&
               mMediaFormat.containsKey(MediaFormat.KEY_MIME) &&
               mMediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) )
            {
                this.mMimetype = mMediaFormat.getString(MediaFormat.KEY_MIME);
            }
            else
                this.mIsValid = false;
        }
    }

    /**
     * Scales the sample rate by speed and truncates the result: 44100 × 1.5 gives 66150.
     */
    public int getEffectiveSampleRate()
    {
        return (int)(getSampleRate() * getSpeedScale());
    }

    public int getSampleRate()
    {
        return mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    public int getChannelCount()
    {
        return mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    @Override
    public boolean prepareExtractor()
    {
        // Reuses an extractor that is already open instead of opening a second one.
        if(mExtractor != null) return true;
        super.prepareExtractor();

        try
        {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(mFilePath);
            // Selects the audio track on the extractor; -1 means the file has none.
            mTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(mExtractor);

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
            // The extractor may have been created before setDataSource threw, so it is released
            // here.
            if(mExtractor != null)
                mExtractor.release();
            mExtractor = null;
            return false;
        }
    }
}
