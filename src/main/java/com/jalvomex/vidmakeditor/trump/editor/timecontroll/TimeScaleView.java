package com.jalvomex.vidmakeditor.trump.editor.timecontroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimoutil.time.CMTimeRange;

/**
 * A view that stands for a time range on a timeline: its width is the range's duration and its x
 * the range's start, both at the shared time/pixel ratio, shifted right by mOffsetX (the timeline's
 * left margin).
 */
public abstract class TimeScaleView extends DRFrameLayout {

    protected float mOffsetX = 0;

    public TimeScaleView(Context context) {
        super(context);
    }

    public TimeScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void addEvent() {
    }

    public abstract CMTimeRange getTimeRange();

    public abstract void setTimeRange(CMTimeRange timeRange);

    public void setOffsetX(float offsetX) {
        mOffsetX = offsetX;
    }

    public float getTotalWidth() {
        return TimePixelConverter.shared().timeToPixel(getTimeRange().duration);
    }

    /** Sizes and places the view on its range. */
    public void updateLayout() {
        int width = Math.round(getTotalWidth());
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (params.width != width) {
            params.width = width;
            setLayoutParams(params);
        }
        setX(mOffsetX + TimePixelConverter.shared().timeToPixel(getTimeRange().start));
    }
}
