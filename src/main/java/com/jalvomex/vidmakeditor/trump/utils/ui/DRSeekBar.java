/*
 * SeekBar that works in an offset range. setMinMax sets the platform max to max minus min,
 * setProgress subtracts min, and both getCurrentProgress and the relayed onProgressChanged add it
 * back. For example, min 10 and max 50 give a platform max of 40; setProgress(25) stores 15, which
 * is reported as 25. The view sets itself as the platform listener and passes each event on to the
 * caller's listener.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DRSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private SeekBar.OnSeekBarChangeListener mSeekListener = null;

    /**
     * Used only to work out the platform max; min is 0 until setMinMax is called.
     */
    private int mMax;
    private int mMin;

    public DRSeekBar(Context context) {
        super(context);
    }

    public DRSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DRSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this before setProgress, because setProgress subtracts the min stored here.
     */
    public void setMinMax(int min, int max) {
        this.mMax = max;
        this.mMin = min;

        super.setMax(this.mMax - this.mMin);
    }

    @Override
    public synchronized void setProgress (int progress) {
        super.setProgress(progress - this.mMin);
    }

    @Override
    public void setOnSeekBarChangeListener (OnSeekBarChangeListener l) {
        this.mSeekListener = l;

        // A null listener also removes this view as the relay, so no events are handled.
        if (mSeekListener != null) {
            super.setOnSeekBarChangeListener(this);
        } else {
            super.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.mSeekListener != null) {
            // The raw progress is shifted back into the caller's range before it is passed on.
            this.mSeekListener.onProgressChanged(seekBar, progress + this.mMin, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.mSeekListener != null) {
            this.mSeekListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.mSeekListener != null) {
            this.mSeekListener.onStopTrackingTouch(seekBar);
        }
    }

    public int getCurrentProgress() {
        // getProgress itself is not overridden and still returns the raw offset value.
        return super.getProgress() + mMin;
    }
}
