/*
 * Shows a value as a strip of ticks, one tick per step, sliding under a centre marker. Touch moves
 * an unsnapped drag value; the drag value is snapped to the nearest step and reported only when
 * the snapped result changes. A fling runs on an OverScroller in pixel units, and computeScroll
 * converts each frame back to a value. valueToPixel and pixelToValue share mMinValue, mStep and
 * mTickSpacing, so the gesture and fling stay in the same scale. mChanging pairs each will call
 * with exactly one did call.
 */
package com.jalvomex.vidmakeditor.trump.utils.ruler_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.jalvomex.vidmakeditor.trump.R;

import java.util.Locale;

/**
 * A horizontal tick ruler that slides under a fixed centre marker. Dragging or flinging it changes
 * the value in steps between min and max; the title and the formatted value are drawn above the
 * ticks. Values set from code (setCurrentValue, setValueRange) report nothing to the delegate; a
 * user gesture reports will, then is (each new step), then did.
 */
public class RulerView extends FrameLayout {
    /**
     * Callbacks come from onTouchEvent and computeScroll, so they run on the UI thread.
     */
    public interface Delegate {
        void Ruler_willChangeValue(RulerView ruler, float value);
        void Ruler_isChangingValue(RulerView ruler, float value);
        void Ruler_didChangeValue(RulerView ruler, float value);
    }

    /**
     * Ticks are counted from mMinValue, so the full-height ticks fall at min, min + 10 steps, and
     * so on.
     */
    private static final int MAJOR_TICK_EVERY = 10;

    private float mMinValue = 0f;
    private float mMaxValue = 100f;
    private float mDefaultValue = 0f;
    private float mStep = 1f;
    private float mCurrentValue = 0f;
    private String mTitle = null;
    private String mValueFormat = "%.1f";

    private Delegate mDelegate;
    /**
     * While true, refresh() only stores values; commitUpdate then draws once.
     */
    private boolean mUpdating = false;

    /**
     * The pixel gap between two neighbouring ticks; one tick is one mStep of value.
     */
    private final float mTickSpacing;
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastX;
    private float mDragValue;          // unsnapped value while dragging or flinging
    /**
     * Set on touch-down and kept through any fling; cleared only by endChange.
     */
    private boolean mChanging = false;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup, so the export screen can fold it like its other option panels; it draws itself.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mTickSpacing = 8 * density;

        mTickPaint.setColor(0xff8a8a8a);
        mTickPaint.setStrokeWidth(1 * density);
        mMarkerPaint.setColor(0xff26c0bb);
        mMarkerPaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
        mTitlePaint.setColor(0xffb0b0b0);
        mTitlePaint.setTextAlign(Paint.Align.LEFT);
        mTitlePaint.setTextSize(12 * density);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
            mMinValue = a.getFloat(R.styleable.RulerView_ruler_min, mMinValue);
            mMaxValue = a.getFloat(R.styleable.RulerView_ruler_max, mMaxValue);
            // When ruler_default is absent it falls back to the min value read just above, not to
            // the field's 0.
            mDefaultValue = a.getFloat(R.styleable.RulerView_ruler_default, mMinValue);
            mStep = a.getFloat(R.styleable.RulerView_ruler_step, mStep);
            if (a.hasValue(R.styleable.RulerView_ruler_format)) mValueFormat = a.getString(R.styleable.RulerView_ruler_format);
            mTitle = a.getString(R.styleable.RulerView_ruler_title);
            a.recycle();
        }
        // The value is clamped to the range from the attributes but not snapped to the step.
        mCurrentValue = clamp(mDefaultValue);
        mScroller = new OverScroller(context);
    }

    // =====================================
    // Configuration
    // =====================================
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Keeps the current value, clamped to the new range. */
    public void setValueRange(float min, float max, float defaultValue, float step) {
        mMinValue = Math.min(min, max);
        mMaxValue = Math.max(min, max);
        // Every value-to-pixel conversion divides by mStep, so a zero or negative step is replaced
        // by 1.
        mStep = step > 0 ? step : 1f;
        mDefaultValue = clamp(defaultValue);
        // The current value is only clamped to the new range, not snapped to the new step.
        mCurrentValue = clamp(mCurrentValue);
        refresh();
    }

    public void setCurrentValue(float value) {
        // Stops a running fling so that computeScroll no longer moves the value.
        mScroller.forceFinished(true);
        mCurrentValue = clamp(value);
        mDragValue = mCurrentValue;
        refresh();
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }

    public void setTitle(String title) {
        mTitle = title;
        refresh();
    }

    /** A printf format for the value, e.g. "%.0f%%". */
    public void setValueFormat(String format) {
        mValueFormat = format;
        refresh();
    }

    /** Changes until commitUpdate are drawn once. */
    public void beginUpdate() {
        mUpdating = true;
    }

    public void commitUpdate() {
        mUpdating = false;
        update();
    }

    public void update() {
        invalidate();
    }

    public void destroy() {
        mDelegate = null;
        mScroller.forceFinished(true);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void refresh() {
        // Every setter draws through here, which lets beginUpdate and commitUpdate batch several
        // changes into one draw.
        if (!mUpdating) update();
    }

    // =====================================
    // Values
    // =====================================
    private float clamp(float value) {
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    private float snap(float value) {
        // Example with min 0 and step 0.1: 0.34 gives 3.4 steps, which rounds to 3, and 3 * 0.1 is
        // then rounded to 0.3.
        float steps = Math.round((clamp(value) - mMinValue) / mStep);
        // rounding to 1/10000 drops float noise such as 0.30000001
        return clamp(Math.round((mMinValue + steps * mStep) * 10000f) / 10000f);
    }

    private String formattedValue() {
        try {
            // Locale.ENGLISH keeps a dot as the decimal mark on every device. A format that does
            // not fit a float, such as "%d", throws, and the plain number is drawn instead.
            return String.format(Locale.ENGLISH, mValueFormat, mCurrentValue);
        } catch (RuntimeException e) {
            return String.valueOf(mCurrentValue);
        }
    }

    // =====================================
    // Touch
    // =====================================
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so a disabled ruler lets its parent have
        // the touch.
        if (!isEnabled()) return false;
        // The tracker is created at the start of each gesture and released on UP or CANCEL.
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                // Stops a scrolling parent from taking over the horizontal drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = event.getX();
                mDragValue = mCurrentValue;
                // During a fling mChanging is still true, so touching down again does not send a
                // second will call.
                beginChange();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                mLastX = event.getX();
                // The sign is flipped, so moving the finger left raises the value and the higher
                // ticks come under the marker.
                moveBy(-dx);
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getXVelocity();
                releaseTracker();
                // Releases slower than 50 dp per second end the change at once; faster ones hand
                // over to the fling.
                if (Math.abs(velocity) > 50 * getResources().getDisplayMetrics().density) {
                    int start = valueToPixel(mDragValue);
                    // The velocity is negated to match moveBy's direction, and the pixel bounds of
                    // min and max stop the fling at the ends of the range.
                    mScroller.fling(start, 0, -velocity, 0, valueToPixel(mMinValue), valueToPixel(mMaxValue), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    endChange();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseTracker();
                endChange();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // With no fling running, computeScroll does nothing, so no callbacks are sent.
        if (mScroller.isFinished()) return;
        if (mScroller.computeScrollOffset()) {
            mDragValue = pixelToValue(mScroller.getCurrX());
            setChangingValue(snap(mDragValue));
            // The did call is made on the frame where the fling ends, after that frame's value has
            // been reported.
            if (mScroller.isFinished()) endChange();
            else postInvalidateOnAnimation();
        }
    }

    private void moveBy(float pixels) {
        // Example: at density 2 the spacing is 16 px; with step 1, a 32 px move changes the drag
        // value by 2.
        mDragValue = clamp(mDragValue + pixels / mTickSpacing * mStep);
        setChangingValue(snap(mDragValue));
    }

    private void beginChange() {
        if (mChanging) return;
        mChanging = true;
        if (mDelegate != null) mDelegate.Ruler_willChangeValue(this, mCurrentValue);
    }

    private void setChangingValue(float value) {
        // If the snapped value has not changed, only a redraw happens: the ticks follow mDragValue
        // smoothly, but nothing is reported.
        if (value == mCurrentValue) {
            invalidate();
            return;
        }
        mCurrentValue = value;
        invalidate();
        if (mDelegate != null) mDelegate.Ruler_isChangingValue(this, mCurrentValue);
    }

    private void endChange() {
        if (!mChanging) return;
        mChanging = false;
        // The drag value is reset to the snapped result, so the ticks settle exactly on the shown
        // value.
        mDragValue = mCurrentValue;
        invalidate();
        if (mDelegate != null) mDelegate.Ruler_didChangeValue(this, mCurrentValue);
    }

    private void releaseTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int valueToPixel(float value) {
        // Example with min 0, step 0.5 and spacing 16 px: value 3 is 6 steps, so it sits at 96 px.
        return Math.round((value - mMinValue) / mStep * mTickSpacing);
    }

    private float pixelToValue(int pixel) {
        return mMinValue + pixel / mTickSpacing * mStep;
    }

    // =====================================
    // Drawing
    // =====================================
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2f;
        float textBase = mTextPaint.getTextSize() + getPaddingTop();
        float tickBottom = height - getPaddingBottom();
        // Ticks start 6 dp below the text baseline. In a short view they are capped at tickBottom,
        // so tickHeight is never negative.
        float tickTop = Math.min(textBase + 6 * getResources().getDisplayMetrics().density, tickBottom);
        float tickHeight = tickBottom - tickTop;

        // ticks: the tick of value v sits at centerX + (v - current) / step * spacing
        float shown = mChanging ? mDragValue : mCurrentValue;
        int stepCount = Math.round((mMaxValue - mMinValue) / mStep);
        // Example: 320 px wide, spacing 16, min 0, step 1, shown 5. Then 5 - 10 = -5, one more is
        // subtracted to give -6, and the result is raised to 0.
        int first = Math.max(0, (int) Math.floor((shown - mMinValue) / mStep - centerX / mTickSpacing) - 1);
        // In the same example last is at most 0 + 20 + 3 = 23, which covers the whole width plus a
        // margin, and never goes past the final step.
        int last = Math.min(stepCount, first + (int) (width / mTickSpacing) + 3);
        for (int i = first; i <= last; i++) {
            float x = centerX + (mMinValue + i * mStep - shown) / mStep * mTickSpacing;
            float h = (i % MAJOR_TICK_EVERY == 0) ? tickHeight : tickHeight * 0.5f;
            canvas.drawLine(x, tickBottom - h, x, tickBottom, mTickPaint);
        }

        // the default value's mark and the centre marker
        float defaultX = centerX + (mDefaultValue - shown) / mStep * mTickSpacing;
        canvas.drawCircle(defaultX, tickTop - 2 * getResources().getDisplayMetrics().density, 2 * getResources().getDisplayMetrics().density, mMarkerPaint);
        canvas.drawLine(centerX, tickTop, centerX, tickBottom, mMarkerPaint);

        canvas.drawText(formattedValue(), centerX, textBase, mTextPaint);
        if (mTitle != null) {
            // The title is drawn at the left padding, on the same baseline as the centred value.
            canvas.drawText(mTitle, getPaddingLeft(), textBase, mTitlePaint);
        }
    }
}
