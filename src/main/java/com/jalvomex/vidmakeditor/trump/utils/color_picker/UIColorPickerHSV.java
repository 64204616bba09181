/*
 * Combines hue/saturation, value and opacity sub-pickers into one HSV colour picker. mHSV holds
 * hue, saturation and value, and mCurColor the resulting colour with alpha. Each sub-picker's
 * callback updates that state, rebuilds mCurColor with the opacity picker's alpha, refreshes the
 * sub-pickers that depend on it and then reports a copy to the IColorPickerDelegate. setColor goes
 * the other way: it converts an ARGB colour to HSV and pushes it to all three sub-pickers through
 * update.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.utils.ColorInfo;

public class UIColorPickerHSV extends DRFrameLayout implements IColorPicker {

    @BindView(R.id.picker_hue_sat)
    protected UIHueSatPicker mPickerHueSat;

    @BindView(R.id.picker_value)
    protected UIValuePicker mPickerValue;

    @BindView(R.id.picker_opacity)
    protected UIOpacityPicker mPickerOpacity;

    private ColorInfo mCurColor;
    /**
     * Android HSV layout: hue in degrees 0 to 360, saturation and value 0 to 1.
     */
    private float[] mHSV;
    private IColorPickerDelegate mDelegate;

    public UIColorPickerHSV(Context context) {
        super(context);
    }

    public UIColorPickerHSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIColorPickerHSV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIColorPickerHSV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_color_picker_hsv;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Starts as white: hue 0, saturation 0, value 1 at alpha 255, which is 0xFFFFFFFF.
        this.mHSV = new float[3];
        this.mHSV[0] = 0.0f;
        this.mHSV[1] = 0.0f;
        this.mHSV[2] = 1.0f;
        this.mCurColor = new ColorInfo(Color.HSVToColor(255, this.mHSV));

        update();
    }

    @Override
    protected void getUIReferences() {

    }

    @Override
    protected void addEvent() {
        // Inside the anonymous delegates, this is the delegate, so the outer picker is captured
        // here to pass as the sender.
        final UIColorPickerHSV me = this;

        this.mPickerHueSat.setDelegate(new UIHueSatPicker.Delegate() {
            @Override
            public void onHueSatChanging(UIHueSatPicker picker, float hue, float sat) {
                // State is updated before notifying, so the delegate receives the new colour.
                applyHSChange(hue, sat);

                if (mDelegate != null)
                    mDelegate.onColorChanging(me, mCurColor.copy());
            }

            @Override
            public void onHueSatChanged(UIHueSatPicker picker, float hue, float sat) {
                applyHSChange(hue, sat);

                if (mDelegate != null)
                    mDelegate.onColorChanged(me, mCurColor.copy());
            }
        });

        this.mPickerValue.setDelegate(new UIValuePicker.Delegate() {
            @Override
            public void onValueChanging(UIValuePicker picker, float value) {
                applyValueChange(value);

                if (mDelegate != null)
                    mDelegate.onColorChanging(me, mCurColor.copy());
            }

            @Override
            public void onValueChanged(UIValuePicker picker, float value) {
                applyValueChange(value);

                if (mDelegate != null)
                    mDelegate.onColorChanged(me, mCurColor.copy());
            }
        });

        // Sets the chosen opacity on mCurColor and forwards the opacity picker's colour. Later hue
        // or value changes pick up the new alpha through getOpacity.
        this.mPickerOpacity.setDelegate(new UIOpacityPicker.Delegate() {
            @Override
            public void onOpacityChanging(UIOpacityPicker picker, int opacity, ColorInfo colorInfo) {
                mCurColor.setOpacity(opacity);
                if (mDelegate != null)
                    mDelegate.onColorChanging(me, colorInfo.copy());
            }

            @Override
            public void onOpacityChanged(UIOpacityPicker picker, int opacity, ColorInfo colorInfo) {
                mCurColor.setOpacity(opacity);
                if (mDelegate != null)
                    mDelegate.onColorChanged(me, colorInfo.copy());
            }
        });
    }

    public void setDelegate(IColorPickerDelegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void setColor(ColorInfo colorInfo) {
        this.mCurColor = colorInfo.copy();

        if (this.mCurColor.isARGB()) {
            Color.RGBToHSV(this.mCurColor.getRed(), this.mCurColor.getGreen(), this.mCurColor.getBlue(), this.mHSV);

            update();
        }
    }

    @Override
    public ColorInfo getColor() {
        return this.mCurColor.copy();
    }

    public void enableOpacity(boolean isEnabled) {
        this.mPickerOpacity.setEnabled(isEnabled);
    }

    /**
     * Pushes mHSV and mCurColor's opacity to all three sub-pickers without notifying the delegate.
     */
    public void update() {
        // update hue, sat picker
        this.mPickerHueSat.setHueSat(this.mHSV[0], this.mHSV[1]);

        // update value picker
        float[] hsv = new float[3];
        hsv[0] = this.mHSV[0];
        hsv[1] = this.mHSV[1];
        // The value picker gets the current hue and saturation at full brightness, e.g. (120, 0.5,
        // 0.2) gives it the colour of (120, 0.5, 1).
        hsv[2] = 1.0f;
        int color = Color.HSVToColor(255, hsv);
        ColorInfo valueColor = new ColorInfo(color);

        this.mPickerValue.setColor(valueColor);
        this.mPickerValue.setValue(this.mHSV[2]);

        // update opacity picker
        this.mPickerOpacity.setOpacity(this.mCurColor.getOpacity());
    }

    /**
     * Alpha comes from the opacity picker, not mCurColor; the hue/sat picker is not written back,
     * as it produced these values.
     */
    private void applyHSChange(float hue, float sat) {
        this.mHSV[0] = hue;
        this.mHSV[1] = sat;

        int color = Color.HSVToColor(this.mPickerOpacity.getOpacity(), this.mHSV);
        this.mCurColor = new ColorInfo(color);

        // update value picker
        float[] hsv = new float[3];
        hsv[0] = this.mHSV[0];
        hsv[1] = this.mHSV[1];
        hsv[2] = 1.0f;
        int color2 = Color.HSVToColor(255, hsv);
        ColorInfo valueColor = new ColorInfo(color2);

        this.mPickerValue.setColor(valueColor);

        // update opacity picker
        this.mPickerOpacity.setColor(this.mCurColor);
    }

    /**
     * Value does not change the value picker's colour or the hue/sat picker, so only the opacity
     * picker is refreshed.
     */
    private void applyValueChange(float value) {
        this.mHSV[2] = value;

        int color = Color.HSVToColor(this.mPickerOpacity.getOpacity(), this.mHSV);
        this.mCurColor =  new ColorInfo(color);

        // update opacity picker
        this.mPickerOpacity.setColor(this.mCurColor);
    }
}
