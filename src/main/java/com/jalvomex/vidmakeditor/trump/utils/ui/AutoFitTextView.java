/*
 * Draws its text as one bitmap made by LabelGenerator.createLabelBitmap, not through normal
 * TextView drawing. The bitmap is cached in mBuffer. Every setter that changes the look sets
 * mBuffer to null and calls invalidate, so the next onDraw rebuilds it from the current text,
 * typeface, line count, colour, padded size, mode and text size. The setters for line count, mode,
 * text colour and text skip this when the value is unchanged. The bitmap is drawn at the padding
 * offset with a paint that filters and anti-aliases.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.syletia.vimoutil.util.LabelGenerator;

public class AutoFitTextView extends AppCompatTextView {
    private static final String LOG_TAG = "AutoFitTextView";

    /**
     * Cached result of createLabelBitmap; null marks it stale, and onDraw then rebuilds it.
     */
    private Bitmap mBuffer = null;
    private Paint mPaint = null;

    /**
     * Line count passed straight to createLabelBitmap; init sets it to -1 again.
     */
    private int mNumOfLines = -1;
    /**
     * Passed unchanged to createLabelBitmap; changing it drops the cached bitmap.
     */
    private int mode = 0;

    public AutoFitTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Only a real change clears the buffer, so setting the same mode again keeps the cached
        // bitmap and causes no redraw.
        if (this.mode != mode) {
            this.mode = mode;
            this.mBuffer = null;
            invalidate();
        }
    }

    public void setNumOfLines(int maxLines) {
        if (mNumOfLines != maxLines) {
            mNumOfLines = maxLines;
            this.mBuffer = null;
            invalidate();
        }
    }

    @Override
    public void setTextColor(int color) {
        if (getCurrentTextColor() != color) {
            super.setTextColor(color);
            this.mBuffer = null;
            invalidate();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Equal text keeps the current bitmap; only different text replaces it and forces a
        // rebuild.
        if (getText().equals(text) == false) {
            super.setText(text, type);
            this.mBuffer = null;
            invalidate();
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        this.mBuffer = null;
        invalidate();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        this.mBuffer = null;
        invalidate();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        this.mBuffer = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is sized from the view's padded area, so any size change makes it stale.
        this.mBuffer = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In the layout editor nothing is drawn at all.
        if (isInEditMode() == false) {
            if (mBuffer == null) {
                // The bitmap is built lazily on the first draw after it was cleared. Its size is
                // the content area: for example, a view 200 wide with 10 padding on each side
                // gives a width of 180.
                mBuffer = LabelGenerator.createLabelBitmap(getText().toString(),
                        getTypeface(),
                        mNumOfLines,
                        getCurrentTextColor(),
                        getWidth() - getPaddingRight() - getPaddingLeft(),
                        getHeight() - getPaddingTop() - getPaddingBottom(),
                        mode,
                        (int) getTextSize());
            }

            // It is drawn at the padding offset, so it fills the same content area it was sized
            // for.
            canvas.drawBitmap(this.mBuffer,
                    getPaddingLeft(),
                    getPaddingTop(),
                    this.mPaint);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        /* Fill Paint Init */
        mPaint = new Paint();
        // Filtering smooths the bitmap if it is scaled when drawn.
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);

        mNumOfLines = -1;
    }
}
