/*
 * Hosts three interchangeable colour pickers (palette, HSV, RGB), shows one at a time, and keeps a
 * single current colour in sync between them and a readout. Each mode button and each picker is
 * tagged with the same MODES value, and update() uses those tags to decide focus and visibility.
 * Child pickers report edits through one shared delegate, which stores the colour, refreshes the
 * readout and forwards it to mDelegate. The other pickers only receive the new colour when
 * update() or setColor runs updateColor.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.syletia.vimomodule.utils.ColorInfo;

import java.util.Locale;

public class UIColorPickerView extends DRFrameLayout implements IColorPicker {

    /**
     * Used as view tags, so a button and the picker it opens are matched by comparing tags.
     */
    private enum MODES { MODE_PALETTE, MODE_HSV, MODE_RGB };
    private MODES mCurrentMode;

    @BindView(R.id.btn_palette)         protected DRImageTextButton2 mBtnPalette;
    @BindView(R.id.btn_hsv)             protected DRImageTextButton2 mBtnHSV;
    @BindView(R.id.btn_rgb)             protected DRImageTextButton2 mBtnRGB;
    private DRImageTextButton2[] mButtons;

    @BindView(R.id.view_current_color)  protected View mViewCurrentColor;
    @BindView(R.id.tv_color_argb)       protected TextView mTvColorARGB;
    @BindView(R.id.tv_color_hex)        protected TextView mTvColorHex;

    @BindView(R.id.ctr_palette_mode)    protected UIColorPickerPalette mPickerPalette;
    @BindView(R.id.ctr_hsv_mode)        protected UIColorPickerHSV mPickerHSV;
    @BindView(R.id.ctr_rgb_mode)        protected UIColorPickerRGB mPickerRGB;
    /**
     * Holds the same three picker objects as mPickers, typed as IColorPicker so setColor can be
     * called on each.
     */
    private IColorPicker[] mPickers2;
    private ViewGroup[] mPickers;


    private ColorInfo mDefaultColor;
    private ColorInfo mCurrentColor;
    private IColorPickerDelegate mDelegate;

    public UIColorPickerView(Context context) {
        super(context);
    }

    public UIColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_color_picker_view;
    }

    @Override
    protected void getUIReferences() { }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Runs before the field reads below; the bound views must already be set, because init
        // dereferences them.
        super.init(context, attrs);
        mCurrentMode = MODES.MODE_PALETTE;
        mCurrentColor = ColorInfo.Companion.WHITE();
        mDefaultColor = ColorInfo.Companion.WHITE();

        mButtons = new DRImageTextButton2[] { mBtnPalette, mBtnHSV, mBtnRGB };
        mBtnPalette.setTag(MODES.MODE_PALETTE);
        mBtnHSV.setTag(MODES.MODE_HSV);
        mBtnRGB.setTag(MODES.MODE_RGB);

        mPickers = new ViewGroup[]{ mPickerPalette, mPickerHSV, mPickerRGB };
        mPickerPalette.setTag(MODES.MODE_PALETTE);
        mPickerHSV.setTag(MODES.MODE_HSV);
        mPickerRGB.setTag(MODES.MODE_RGB);

        mPickers2 = new IColorPicker[]{ mPickerPalette, mPickerHSV, mPickerRGB };
        // Shows the palette picker, hides the other two, and pushes the white starting colour to
        // every picker.
        update();
    }

    @Override
    protected void addEvent() {
        final UIColorPickerView me = this;
        // One delegate is shared by all three pickers, so an edit in any mode updates the same
        // mCurrentColor. It stores a copy from color.copy() and hands mDelegate a second copy, so
        // this view reports itself as the picker, not the child.
        IColorPickerDelegate colorDelegate = new IColorPickerDelegate() {
            @Override
            public void onColorChanging(IColorPicker picker, ColorInfo color) {
                mCurrentColor = color.copy();
                // Only the readout is refreshed here; the hidden pickers catch up when the mode
                // changes and update() calls updateColor.
                displayColor();
                if(mDelegate != null)
                    mDelegate.onColorChanging(me, mCurrentColor.copy() );
            }

            @Override
            public void onColorChanged(IColorPicker picker, ColorInfo color) {
                mCurrentColor = color.copy();
                displayColor();
                if(mDelegate != null)
                    mDelegate.onColorChanged(me, mCurrentColor.copy() );
            }

        };
        mPickerPalette.setDelegate(colorDelegate);
        mPickerRGB.setDelegate(colorDelegate);
        mPickerHSV.setDelegate(colorDelegate);
    }

    @OnClick({R.id.btn_palette, R.id.btn_hsv, R.id.btn_rgb})
    protected void onBtnMode(View sender) {
        // The tag set in init is the mode this button selects; clicking the active mode returns
        // early and changes nothing.
        MODES mode = (MODES)sender.getTag();
        if(mCurrentMode == mode) return;
        mCurrentMode = mode;
        update();
    }

    public void setDelegate(IColorPickerDelegate delegate) {
        mDelegate = delegate;
    }

    public void setDefaultColor(ColorInfo color) {
        mDefaultColor = color.copy();
        // Only the palette picker takes a default colour; the HSV and RGB pickers never receive
        // it.
        mPickerPalette.setDefaultColor(mDefaultColor);
    }

    public ColorInfo getDefaultColor() {
        return mDefaultColor.copy();
    }

    @Override
    public void setColor(ColorInfo color) {
        // Pushes the colour to all pickers and the readout but does not call mDelegate itself.
        mCurrentColor = color.copy();
        updateColor();
    }

    @Override
    public ColorInfo getColor() {
        return mCurrentColor.copy();
    }

    public void enableOpacity(boolean enable) {
        mPickerPalette.enableOpacity(enable);
        mPickerHSV.enableOpacity(enable);
        mPickerRGB.enableOpacity(enable);
    }

    public void update() {

        for(int i = 0; i < mButtons.length; ++i)
            mButtons[i].setFocus(mCurrentMode == mButtons[i].getTag());

        for(int i = 0; i < mPickers.length; ++i) {
            boolean visible = mCurrentMode == mPickers[i].getTag();
            // INVISIBLE rather than GONE keeps each hidden picker's layout space, so switching
            // modes does not resize the view.
            mPickers[i].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        updateColor();
    }

    private void updateColor() {
        mPickerPalette.setDefaultColor(mDefaultColor);
        for(int i = 0; i < mPickers2.length; ++i)
            mPickers2[i].setColor(mCurrentColor);
        displayColor();
    }

    private void displayColor() {
        // When isARGB() is false, the labels and swatch keep whatever they last showed.
        if(mCurrentColor.isARGB()) {
            // Alpha 255, red 0, green 128 and blue 64 gives "A255  R000  G128  B064";
            // Locale.ENGLISH keeps ASCII digits whatever the device locale.
            String colorStrARGB = String.format(Locale.ENGLISH, "A%03d  R%03d  G%03d  B%03d",
                    mCurrentColor.getAlpha(), mCurrentColor.getRed(), mCurrentColor.getGreen(), mCurrentColor.getBlue());
            // "%08X" prints the int as eight unsigned hex digits, so 0xFF008040 shows as
            // "FF008040" even though the int is negative.
            String colorStrHex = String.format(Locale.ENGLISH, "%08X", mCurrentColor.getArgb());

            mTvColorARGB.setText(colorStrARGB);
            mTvColorHex.setText(colorStrHex);
            mViewCurrentColor.setBackgroundColor(mCurrentColor.getArgb());
        }
    }

}
