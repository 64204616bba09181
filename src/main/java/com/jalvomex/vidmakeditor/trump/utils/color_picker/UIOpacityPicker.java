/*
 * Runs a vertical opacity slider in which the handle's position along the gradient view maps to an
 * alpha from 0 to 255. The geometry is measured once, after the first layout pass. A touch turns
 * its Y coordinate into an opacity, and update moves the handle and tints the gradient with the
 * current color made opaque. A Delegate hears a running value while the finger is down or moving
 * and a final value when it lifts, and each time it gets a copy of the color.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.utils.ColorInfo;

public class UIOpacityPicker extends DRFrameLayout implements IColorPicker {
    /**
     * Callbacks receive a copy of the color, so editing it leaves the picker's own color
     * untouched.
     */
    public interface Delegate {
        void onOpacityChanged(UIOpacityPicker picker, int opacity, ColorInfo color);

        void onOpacityChanging(UIOpacityPicker picker, int opacity, ColorInfo color);
    }

    // Data
    private ColorInfo mCurColor;
    /**
     * Alpha from 0 at the top of the gradient to 255 at the bottom, kept equal to the alpha stored
     * in mCurColor.
     */
    private int mCurOpacity;
    private int mHeight;
    private int mContentHeight;
    /**
     * Half the height left over around the gradient, used as the gradient's top edge when
     * converting between Y and opacity.
     */
    private int mOffsetY;
    /**
     * Subtracted from the computed row so the handle's centre, not its top, sits on the value.
     */
    private int mHandleHalf;

    //Delegate
    private Delegate mDelegate;

    // UI
    @BindView(R.id.view_color_gradient)
    protected View mViewGradient;

    @BindView(R.id.view_position)
    protected View mViewHandle;

    @BindView(R.id.btn_block)
    protected Button mBtnBlock;

    public UIOpacityPicker(Context context) {
        super(context);
    }

    public UIOpacityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOpacityPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIOpacityPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_color_picker_opacity;
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected void getUIReferences() {
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        mCurOpacity = 255;
        mCurColor = ColorInfo.Companion.WHITE();
    }

    @Override
    protected void addEvent() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once limits measuring to the first layout pass; until
                // it runs, every geometry field is zero.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHeight = getHeight();
                mContentHeight = mViewGradient.getHeight();
                mOffsetY = (mHeight - mContentHeight) / 2;
                mHandleHalf = mViewHandle.getHeight() / 2;
                update();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamps the touch to the gradient band, so points above or below it give 0 or 255; e.g.
        // an offset of 10, a content height of 200 and y 110 give 0.5, which rounds to 128.
        mCurOpacity = Math.round(Math.min(Math.max((event.getY() - mOffsetY) / (float) mContentHeight, 0), 1) * 255);
        mCurColor.setOpacity(mCurOpacity);
        update();

        // Every path returns true, so the view keeps receiving the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mDelegate != null) {
                    mDelegate.onOpacityChanging(this, mCurOpacity, mCurColor.copy());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a lift with a single pointer and a delegate reports the final value; any
                // other lift falls through to default.
                if (event.getPointerCount() == 1) {
                    if (mDelegate != null) {
                        mDelegate.onOpacityChanged(this, mCurOpacity, mCurColor.copy());
                        return true;
                    }
                }
            default:
                return true;
        }
    }

    //region Getter & Setter

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the block button's visibility changes: shown when disabled, hidden when enabled.
        mBtnBlock.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setColor(ColorInfo color) {
        // Stores a copy so later edits by the caller don't move the picker, and takes the opacity
        // from that color.
        mCurColor = color.copy();
        mCurOpacity = mCurColor.getOpacity();
        update();
    }

    @Override
    public ColorInfo getColor() {
        return mCurColor.copy();
    }

    public void setOpacity(int opacity) {
        // Used as given, with no clamping to 0..255.
        mCurOpacity = opacity;
        mCurColor.setOpacity(opacity);
        update();
    }

    public int getOpacity() {
        return mCurOpacity;
    }

    //endregion

    public void update() {
        // Opacity
        int y = (int) (mContentHeight * (mCurOpacity / 255f)) + mOffsetY;
        // Continuing the example, opacity 128 gives (int)(200 * 0.502) + 10 = 110, and half the
        // handle height is subtracted to centre the handle there.
        mViewHandle.setY(y - mHandleHalf);

        if (mCurColor.isARGB()) {
            // Setting the top alpha bits tints the gradient with the color at full strength,
            // whatever its opacity.
            int filterColor = mCurColor.getArgb() | 0xff000000;
            mViewGradient.setBackgroundTintList(ColorStateList.valueOf(filterColor));
        }
    }
}
