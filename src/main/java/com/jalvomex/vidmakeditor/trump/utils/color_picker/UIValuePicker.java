/*
 * Runs a vertical slider that maps a touch position to a float from 0 at the top of the gradient
 * to 1 at the bottom. The geometry is measured once, after the first layout. Touches then move the
 * handle and report the value to a Delegate, while setValue and setColor redraw from outside. The
 * color is kept opaque and applied as a multiply filter on the gradient's background, so the
 * gradient shows that hue.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.utils.ColorInfo;

public class UIValuePicker extends DRFrameLayout implements IColorPicker {

    public interface Delegate {
        void onValueChanged(UIValuePicker picker, float value);

        void onValueChanging(UIValuePicker picker, float value);
    }

    // Data
    private ColorInfo mCurColor;
    /**
     * Position along the gradient, between 0 and 1 when it comes from a touch.
     */
    private float mCurValue;
    private int mHeight;
    private int mContentHeight;
    /**
     * Half the height left over around the gradient, used as its top edge in both conversions.
     */
    private int mOffsetY;
    private int mHandleHalf;

    // Delegate
    private Delegate mDelegate;

    // UI
    @BindView(R.id.view_color_gradient)
    protected View mViewGradient;

    @BindView(R.id.view_position)
    protected View mViewHandle;

    public UIValuePicker(Context context) {
        super(context);
    }

    public UIValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIValuePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_color_picker_value;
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
        mCurColor = ColorInfo.Companion.WHITE();
        mCurValue = 0f;
    }

    @Override
    protected void addEvent() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once limits measuring to the first layout pass; until
                // then the content height and offsets are zero.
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
        // Clamps to the gradient band; e.g. an offset of 10, a content height of 200 and y 60 give
        // 0.25, and a point outside the band gives 0 or 1.
        mCurValue = Math.min(Math.max((event.getY() - mOffsetY) / (float) mContentHeight, 0), 1);
        // Only the handle moves during a touch, since the gradient's color does not depend on the
        // value.
        updateHandle();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mDelegate != null) {
                    mDelegate.onValueChanging(this, mCurValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a single-pointer lift with a delegate reports the final value; other lifts
                // fall through to default.
                if (event.getPointerCount() == 1) {
                    if (mDelegate != null) {
                        mDelegate.onValueChanged(this, mCurValue);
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

    public void setValue(float value) {
        // Not clamped, so a value outside 0..1 places the handle beyond the gradient.
        mCurValue = value;
        update();
    }

    public float getValue() {
        return mCurValue;
    }

    @Override
    public void setColor(ColorInfo color) {
        mCurColor = color.copy();
        // Alpha is forced to 255, so the picker works with the hue alone and getColor returns this
        // opaque copy.
        mCurColor.setOpacity(255);
        updateColor();
    }

    @Override
    public ColorInfo getColor() {
        return mCurColor.copy();
    }

    //endregion

    private void update() {
        updateHandle();
        updateColor();
    }

    private void updateHandle() {
        // With the example above, 0.25 gives 50 + 10 = 60, and half the handle height is
        // subtracted to centre the handle there.
        int y = (int) (mContentHeight * mCurValue) + mOffsetY;
        mViewHandle.setY(y - mHandleHalf);
    }

    private void updateColor() {
        if (mCurColor.isARGB()) {
            int value = mCurColor.getArgb();
            int filterColor = value | 0xff000000;
            // Multiplies the background drawable by the opaque color; a non-ARGB color leaves
            // whatever filter was set before.
            mViewGradient.getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}
