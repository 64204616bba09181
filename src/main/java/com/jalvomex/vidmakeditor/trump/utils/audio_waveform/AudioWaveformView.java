/*
 * Draws a waveform as vertical lines one UNIT_WIDTH thick and UNIT_DISTANCE apart, either rising
 * from the bottom (histogram) or mirrored about the centre (symmetric). The caller supplies the
 * data, the clip's time range, a speed and a visible rect; until all of data, range and rect are
 * set, onDraw draws nothing. Bar positions snap to a grid of absolute timeline pixels, and each
 * bar's time comes from TimePixelConverter, scaled by speed, to look up its power.
 */
package com.jalvomex.vidmakeditor.trump.utils.audio_waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.DpConverter;

public class AudioWaveformView extends View {

    public static final int MODE_HISTOGRAM = 0;
    public static final int MODE_SYMMETRIC = 1;

    private AudioWaveformData mWaveformData = null;
    private CMTimeRange mTimeRange = null;
    /**
     * Multiplies timeline times before lookup; at 2.0 each bar covers twice as much waveform time.
     */
    private float mSpeed = 1.0f;
    /**
     * Only its left edge and width are used, to place the grid and to bound the loop.
     */
    private Rect mVisibleRect;

    /**
     * Public and read at each draw, so a change shows on the next redraw.
     */
    public int mColor = Color.WHITE;
    public int mMode = MODE_SYMMETRIC;

    private static final int UNIT_WIDTH = DpConverter.dpToPx(1);
    private static final int UNIT_DISTANCE = DpConverter.dpToPx(2);

    public AudioWaveformView(Context context) {
        super(context);

        init();
    }

    public AudioWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AudioWaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public AudioWaveformView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {

    }

    public void setWaveformData(AudioWaveformData waveformData) {
        this.mWaveformData = waveformData;
    }

    public void setTimeRange(CMTimeRange timeRange) {
        // The range is copied, so later changes to the caller's object do not move the bars; a
        // null range throws here.
        this.mTimeRange = timeRange.copy();
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    public void setVisibleRect(Rect visibleRect) {
        // Stored by reference, so later edits to the caller's Rect reach the next draw.
        this.mVisibleRect = visibleRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // validate
        if (mWaveformData == null || mTimeRange == null || mVisibleRect == null) {
            return;
        }

        // get view info
        int height = getHeight();
        Rect visibleRect = this.mVisibleRect;

        // align the first sample to the unit grid of the whole timeline
        int clipStartX = Math.round(TimePixelConverter.shared().timeToPixel(mTimeRange.start));
        int absoluteX = visibleRect.left + clipStartX;
        int alignedX = absoluteX / UNIT_DISTANCE * UNIT_DISTANCE;
        int startX = alignedX - absoluteX;
        int endX = visibleRect.width() + Math.abs(startX);
        float startTimeInMilli = TimePixelConverter.shared().pixelToTime(alignedX).getMilliseconds() * mSpeed;
        // If UNIT_DISTANCE spans 40 ms of timeline at speed 1.5, each bar covers 60 ms of
        // waveform.
        float sampleStepInMilli = TimePixelConverter.shared().pixelToTime(UNIT_DISTANCE).getMilliseconds() * mSpeed;

        // setup paint
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setStrokeWidth(UNIT_WIDTH);

        // clear with background color
        Drawable background = this.getBackground();
        // Only a ColorDrawable background is repainted; any other background is drawn over with
        // transparent, which leaves the pixels unchanged.
        if ( background instanceof ColorDrawable ) {
            int backColor = ((ColorDrawable) background).getColor();
            canvas.drawColor(backColor);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }

        // draw path by mode
        mWaveformData.selectLevel(Math.round(sampleStepInMilli));
        if (mMode == MODE_HISTOGRAM) {
            // histogram
            float fPower;
            int barHeight, barStartY, barEndY;

            // x and time advance together, one UNIT_DISTANCE and one step per bar, so each line
            // matches its time slice.
            while (startX < endX) {
                fPower = mWaveformData.getPowerLevelf(Math.round(startTimeInMilli), Math.round(sampleStepInMilli));
                barHeight = (int)((float)height * fPower);
                // At least 1 px, so silent spans still show a line; with height 100 and power 0.3
                // the bar runs from y 100 up to y 70.
                barHeight = Math.max(barHeight, 1);
                barStartY = height;
                barEndY = barStartY - barHeight;

                canvas.drawLine(startX, barStartY, startX, barEndY, paint);

                startX += UNIT_DISTANCE;
                startTimeInMilli += sampleStepInMilli;
            }
        } else if (mMode == MODE_SYMMETRIC) {
            // symmetric
            float fPower;
            int barHeight, barStartY, barEndY;
            int centerY = height / 2;

            while (startX < endX) {
                fPower = mWaveformData.getPowerLevelf(Math.round(startTimeInMilli), Math.round(sampleStepInMilli));
                barHeight = (int)(fPower * centerY);
                // With height 100, centerY is 50; power 0.3 gives 15, so the line runs from y 35
                // to y 65.
                barHeight = Math.max(barHeight, 1);
                barStartY = centerY - barHeight;
                barEndY = centerY + barHeight;

                canvas.drawLine(startX, barStartY, startX, barEndY, paint);

                startX += UNIT_DISTANCE;
                startTimeInMilli += sampleStepInMilli;
            }
        }
    }
}
