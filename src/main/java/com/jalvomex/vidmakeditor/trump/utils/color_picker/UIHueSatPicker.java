/*
 * Picks a hue and a saturation from one gradient image. Horizontal position sets saturation,
 * reversed so the left edge is full saturation, and vertical position sets hue from 0 to 360
 * degrees. The image size is read once after the first layout pass and used to map touches and to
 * place two handle views. Touch drags report through onHueSatChanging, and finger lift reports
 * through onHueSatChanged. The gradient bitmap is built once and shared by every instance through
 * a static field.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;

public class UIHueSatPicker extends DRFrameLayout {

    @BindView(R.id.iv_huesat)           protected ImageView mIvHueSat;
    @BindView(R.id.view_hue_position)   protected View mViewHandleHue;
    @BindView(R.id.view_sat_position)   protected View mViewHandleSat;

    /**
     * Image size and offset in pixels, captured in onGlobalLayout. All stay 0 until that first
     * layout, so update() places both handles at 0 before then.
     */
    private float mWidth, mHeight;
    private float mHandleThickness;
    private float mHandleMarginX, mHandleMarginY;

    /**
     * Hue in degrees from 0 to 360, and saturation from 0 to 1.
     */
    private float mCurHue;
    private float mCurSat;

    private Delegate mDelegate;
    public void setDelegate(Delegate delegate) { mDelegate = delegate; }

    /**
     * onHueSatChanging fires on touch down and during a drag, and onHueSatChanged fires on
     * release.
     */
    public interface Delegate {
        void onHueSatChanging(UIHueSatPicker sender, float hue, float sat);
        void onHueSatChanged(UIHueSatPicker sender, float hue, float sat);
    }

    public UIHueSatPicker(Context context) {
        super(context);
    }

    public UIHueSatPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIHueSatPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIHueSatPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_color_picker_huesat;
    }

    @Override
    protected void getUIReferences() { }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        mCurHue = 0.f;
        mCurSat = 0.f;
        mIvHueSat.setImageBitmap(generateHSVBitmap());
    }

    @Override
    protected void addEvent() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so sizes are read only once; a later resize of the
                // image does not update them.
                UIHueSatPicker.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mWidth = mIvHueSat.getWidth();
                mHeight = mIvHueSat.getHeight();
                mHandleThickness = mViewHandleHue.getHeight();
                mHandleMarginX = mIvHueSat.getX();
                mHandleMarginY = mIvHueSat.getY();
                // Repositions the handles for any hue or saturation set before layout, when the
                // sizes were still 0.
                update();
            }
        });

        mIvHueSat.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Takes a 200 px wide and 360 px tall image touched at x = 50, y = 90. This gives
                // sat 0.25, stored as 0.75 after the reversal below, and hue 0.25, stored as 90
                // degrees.
                float sat = event.getX() / mWidth;
                float hue = event.getY() / mHeight;
                // Touches dragged outside the image are clamped to its edges rather than rejected.
                sat = Math.min(Math.max(sat, 0.f), 1.f);
                hue = Math.min(Math.max(hue, 0.f), 1.f);
                mCurSat = 1.f - sat;
                mCurHue = hue * 360.0f;
                update();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:   //On Touch Down
                    case MotionEvent.ACTION_MOVE:   //On Touch Drag
                        if (mDelegate != null) mDelegate.onHueSatChanging(UIHueSatPicker.this, mCurHue, mCurSat);
                        break;

                    case MotionEvent.ACTION_UP: //On Touch Up
                        // Only a release with a single pointer down commits the change; a lift in
                        // a multi-touch gesture is ignored.
                        if (event.getPointerCount() == 1 && mDelegate != null)
                            mDelegate.onHueSatChanged(UIHueSatPicker.this, mCurHue, mCurSat);
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }

        });
    }


    /**
     * Does not call the delegate; only touch input reports changes.
     */
    public void setHueSat(float hue, float sat) {
        mCurHue = hue;
        mCurSat = sat;
        update();
    }

    public float getHue() {
        return mCurHue;
    }

    public float getSat() {
        return mCurSat;
    }

    public void update() {
        // Converts the values back to pixel positions with the touch formulas reversed. With width
        // 200, margin 10 and saturation 0.75, this gives 200 × 0.25 + 10 = 60.
        int sat = Math.round((mWidth * (1.0f-mCurSat)) +  mHandleMarginX);
        int hue = Math.round((mHeight) * (mCurHue/360) + mHandleMarginY);
        // Clamps so the handle stays inside the image. Both axes use the hue handle's height as
        // the thickness, giving 200 + 10 − 4 = 206 at most for a 4 px handle.
        mViewHandleSat.setX(Math.min(sat, mWidth + mHandleMarginX - mHandleThickness));
        mViewHandleHue.setY(Math.min(hue, mHeight + mHandleMarginY - mHandleThickness));
    }

    private static Bitmap gHSBitmap = null;
    private static Bitmap generateHSVBitmap()
    {
        // Later calls return the cached bitmap, so all pickers share one image.
        if(gHSBitmap != null) return gHSBitmap;

        float[] hsv = new float[3];
        hsv[0] = 0.0f;
        hsv[1] = 1.0f;
        hsv[2] = 1.0f;

        int w = 256;
        int h = 360;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint();
        paint.setStrokeWidth(1);

        // Column i sets saturation 1 − i/255, so column 0 is fully saturated and column 255 is
        // grey. Row j is hue j degrees at full value, which matches the touch mapping once the
        // bitmap is scaled.
        for (int i = 0; i < w; ++i)
        {
            for (int j = 0; j < h; ++j)
            {
                hsv[0] = j;
                hsv[1] = 1.0f - i / ((float) (w - 1));
                paint.setColor(Color.HSVToColor(255, hsv));
                // Draws one point per pixel, 256 × 360 = 92,160 draw calls, on the first call
                // only.
                canvas.drawPoint(i, j, paint);
            }
        }

        gHSBitmap = bmp;
        return gHSBitmap;
    }
}
