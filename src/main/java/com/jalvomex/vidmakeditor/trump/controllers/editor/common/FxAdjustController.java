/*
 * Base screen for editing the ten values of a FrameAdjust, using one ruler and a row of option
 * buttons. Subclasses provide the FrameAdjust through frameAdjustRef and the lock state through
 * isLocked, and they receive edits through willChangeValue, onValueChanging and onValueChanged.
 * Each option button carries its MODE_ constant as a view tag. A tap stores that constant in
 * mCurrentOption and calls update(). Ruler movements write into the field that mCurrentOption
 * selects, refresh the button labels and then notify the subclass. Reset clears the whole
 * FrameAdjust and reports MODE_ALL. The helpers dereference frameAdjustRef() without a null check,
 * so a subclass must return a non-null object before the ruler or buttons are used.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLTextButtonWithSub;
import com.syletia.vimomodule.frame.FrameAdjust;

import java.util.Locale;

public class FxAdjustController extends TimedControllerBase {

    /**
     * Values 0x01 to 0x0A serve both as button tags and as selectors in the switches below.
     * MODE_ALL is attached to no button; it appears only in reset notifications and is ignored by
     * the setter and the ruler helpers.
     */
    protected static final int MODE_APPLY_RATIO = 0x01;
    protected static final int MODE_BRIGHTNESS  = 0x02;
    protected static final int MODE_CONTRAST    = 0x03;
    protected static final int MODE_SATURATION  = 0x04;
    protected static final int MODE_HUE         = 0x05;
    protected static final int MODE_HIGHLIGHT   = 0x06;
    protected static final int MODE_SHADOWS     = 0x07;
    protected static final int MODE_VIBRANCE    = 0x08;
    protected static final int MODE_TEMPERATURE = 0x09;
    protected static final int MODE_TINT        = 0x0A;

    protected static final int MODE_ALL         = 0xFF;

    /////////////////////////////////////////////////
    // IBOutlet Views
    /////////////////////////////////////////////////
    @BindView(R.id.view_top_space) protected ViewGroup       mViewTopSpace;
    @BindView(R.id.btn_done)       protected Button          mBtnDone;
    @BindView(R.id.btn_reset)      protected DRImageTextButton2 mBtnReset;
    @BindView(R.id.container_lock_menu) protected FrameLayout mLockContainer;

    @BindView(R.id.btn_apply_ratio) protected VLTextButtonWithSub mBtnApplyRatio;
    @BindView(R.id.btn_brightness)  protected VLTextButtonWithSub mBtnBrightness ;
    @BindView(R.id.btn_contrast)    protected VLTextButtonWithSub mBtnContrast;
    @BindView(R.id.btn_saturation)  protected VLTextButtonWithSub mBtnSaturation;
    @BindView(R.id.btn_hue)         protected VLTextButtonWithSub mBtnHue;
    @BindView(R.id.btn_highlight)   protected VLTextButtonWithSub mBtnHighlight;
    @BindView(R.id.btn_shadows)     protected VLTextButtonWithSub mBtnShadows;
    @BindView(R.id.btn_vibrance)    protected VLTextButtonWithSub mBtnVibrance;
    @BindView(R.id.btn_temperature) protected VLTextButtonWithSub mBtnTemperature;
    @BindView(R.id.btn_tint)        protected VLTextButtonWithSub mBtnTint;

    /**
     * Filled in onViewBound and used only for the focus loop in updateBtnState. Highlight and
     * shadows appear in a different order here than in the tag list, which has no effect on that
     * loop.
     */
    protected VLTextButtonWithSub[] mBtnList;

    @BindView(R.id.ruler_adjust_option) protected RulerView mRulerAdjust;

    //////////////////////////////////////////////////
    // IVars
    //////////////////////////////////////////////////
    protected int mTopSpace = 0;
    /**
     * The no-argument constructor starts at MODE_APPLY_RATIO. The Bundle constructor leaves it at
     * 0, which matches no case, so the setter and ruler helpers do nothing until an option button
     * is tapped.
     */
    protected int mCurrentOption;

    public FxAdjustController() {
        super();
        mCurrentOption = MODE_APPLY_RATIO;
    }

    public FxAdjustController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_submenu_adjust;
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);

        // Replaces the spacer's layout params with LinearLayout ones of full width and height
        // mTopSpace, for example 0 px by default, which collapses the spacer.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTopSpace));

        mBtnList = new VLTextButtonWithSub[] {
                mBtnApplyRatio,
                mBtnBrightness,
                mBtnContrast,
                mBtnSaturation,
                mBtnHue,
                mBtnShadows,
                mBtnHighlight,
                mBtnVibrance,
                mBtnTemperature,
                mBtnTint
        };

        // The tags are boxed Integers, which onBtnAdjustOption and updateBtnState cast back to
        // read the option.
        mBtnApplyRatio.setTag(MODE_APPLY_RATIO);
        mBtnBrightness.setTag(MODE_BRIGHTNESS);
        mBtnContrast.setTag(MODE_CONTRAST);
        mBtnSaturation.setTag(MODE_SATURATION);
        mBtnHue.setTag(MODE_HUE);
        mBtnHighlight.setTag(MODE_HIGHLIGHT);
        mBtnShadows.setTag(MODE_SHADOWS);
        mBtnVibrance.setTag(MODE_VIBRANCE);
        mBtnTemperature.setTag(MODE_TEMPERATURE);
        mBtnTint.setTag(MODE_TINT);

        mRulerAdjust.setDelegate(new RulerView.Delegate() {
            @Override
            public void Ruler_willChangeValue(@NonNull RulerView view, float value) {
                willChangeValue();
            }

            @Override
            public void Ruler_isChangingValue(@NonNull RulerView view, float value) {
                // Each step applies the same order: write the value into the selected field,
                // refresh the reset state, focus and labels, then report to the subclass with the
                // current option.
                FrameAdjust adjust = frameAdjustRef();
                setCurrentOption(adjust, value);
                updateBtnState();
                onValueChanging(mCurrentOption, adjust, value);
            }

            @Override
            public void Ruler_didChangeValue(@NonNull RulerView view, float value) {
                // Same sequence as while dragging, but the final value goes to onValueChanged
                // instead of onValueChanging.
                FrameAdjust adjust = frameAdjustRef();
                setCurrentOption(adjust, value);
                updateBtnState();
                onValueChanged(mCurrentOption, adjust, value);
            }
        });
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);

        update();
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // The ruler is released before the base class tears the view down, while mRulerAdjust is
        // still bound.
        mRulerAdjust.destroy();
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /////////////////////////////////////////////////
    // Event Callbacks
    /////////////////////////////////////////////////

    @OnClick(R.id.btn_reset)
    protected void onBtnReset() {
        // The subclass is told before the reset happens. The ruler is then reloaded from the reset
        // values, and the change is reported with MODE_ALL and a value of 0, since every field
        // changed at once.
        willChangeValue();

        FrameAdjust adjust = frameAdjustRef();
        adjust.reset();
        updateRulerState();
        updateBtnState();
        onValueChanged(MODE_ALL, adjust, 0.0f);
    }

    @OnClick({
            R.id.btn_apply_ratio,
            R.id.btn_brightness,
            R.id.btn_contrast,
            R.id.btn_saturation,
            R.id.btn_hue,
            R.id.btn_highlight,
            R.id.btn_shadows,
            R.id.btn_vibrance,
            R.id.btn_temperature,
            R.id.btn_tint
    })
    protected void onBtnAdjustOption(@NonNull View view)
    {
        // Only the ten option buttons route here, and each was tagged in onViewBound, so the cast
        // always finds an Integer.
        mCurrentOption = (Integer)view.getTag();
        update();
    }

    /////////////////////////////////////////////////
    // UI event callbacks
    /////////////////////////////////////////////////

    protected void onValueChanging(int whatChanged, @NonNull FrameAdjust param, float value) {
    }

    protected void onValueChanged(int whatChanged, @NonNull FrameAdjust param, float value) {
    }

    protected void willChangeValue() {
    }

    /////////////////////////////////////////////////
    // Subclass overriding
    /////////////////////////////////////////////////

    protected FrameAdjust frameAdjustRef() {
        // The base class has no FrameAdjust; subclasses must override this, because
        // updateBtnState, updateRulerState, updateRulerValue and the ruler callbacks all
        // dereference its result.
        return null;
    }

    protected boolean isLocked() {
        return false;
    }

    /////////////////////////////////////////////////
    // Local Methods
    /////////////////////////////////////////////////

    @OnClick(R.id.btn_done)
    protected void onBtnDone()
    {
    }

    @OnClick(R.id.btn_cancel)
    protected void onBtnCancel()
    {
    }

    @OnClick(R.id.btn_lock)
    protected void onBtnLock()
    {
    }

    public void updateLockedUI() {
        // Returns early once the view is destroyed, because the bound views are no longer
        // available.
        if (isViewDestroyed()) {
            return;
        }

        boolean hasLock = isLocked();

        // A locked state shows the lock container and hides done; an unlocked state does the
        // reverse.
        mLockContainer.setVisibility(hasLock ? View.VISIBLE : View.GONE);
        mBtnDone.setVisibility(hasLock ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the ruler value into the field for the current option. MODE_ALL, 0 and any unknown
     * option write nothing.
     */
    private void setCurrentOption(@NonNull FrameAdjust adjust, float value) {
        switch (mCurrentOption) {
            case MODE_APPLY_RATIO:
                adjust.mApply = value;
                break;

            case MODE_BRIGHTNESS:
                adjust.mBrightness = value;
                break;

            case MODE_CONTRAST:
                adjust.mContrast = value;
                break;

            case MODE_SATURATION:
                adjust.mSaturation = value;
                break;

            case MODE_HUE:
                adjust.mHue = value;
                break;

            case MODE_HIGHLIGHT:
                adjust.mHighlights = value;
                break;

            case MODE_SHADOWS:
                adjust.mShadows = value;
                break;

            case MODE_VIBRANCE:
                adjust.mVibrance = value;
                break;

            case MODE_TEMPERATURE:
                adjust.mTemperature = value;
                break;

            case MODE_TINT:
                adjust.mTint = value;
                break;

            case MODE_ALL:
            default:
                break;
        }
    }

    protected void updateBtnState() {
        FrameAdjust adjust = frameAdjustRef();

        // Reset is enabled only while the FrameAdjust differs from identity, so it greys out again
        // right after a reset.
        mBtnReset.setEnabled(!adjust.isIdentity());

        for (VLTextButtonWithSub btn : mBtnList) {
            // Casting to Integer and comparing with an int unboxes the tag, so this compares
            // values rather than object references.
            btn.setFocus(((Integer)btn.getTag() == mCurrentOption));
        }

        // Locale.ENGLISH keeps ASCII digits regardless of device locale. "%.0f" rounds half up, so
        // mApply 75.4 shows "75%" and a brightness of -12.6 shows "-13".
        mBtnApplyRatio.setMainText(String.format(Locale.ENGLISH, "%.0f%%", adjust.mApply));
        mBtnBrightness.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mBrightness));
        mBtnContrast.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mContrast));
        mBtnSaturation.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mSaturation));
        mBtnHue.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mHue));
        mBtnHighlight.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mHighlights));
        mBtnShadows.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mShadows));
        mBtnVibrance.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mVibrance));
        mBtnTemperature.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mTemperature));
        mBtnTint.setMainText(String.format(Locale.ENGLISH, "%.0f", adjust.mTint));
    }

    protected void updateRulerState() {
        FrameAdjust adjust = frameAdjustRef();
        int r;
        // Defaults shared by most options are a range of -100 to 100, a default of 0, a step of 1
        // and whole numbers. The cases below override only what differs.
        float minVal=-100.0f;
        float defVal=0.0f;
        float maxVal=100.0f;
        float stepVal=1.0f;
        String fmt="%.0f";
        float value;
        switch (mCurrentOption) {
            // Apply ratio runs from 0 to 100, defaults to 100 and is shown as a percentage, for
            // example 80 is shown as "80%".
            case MODE_APPLY_RATIO: {
                r = R.string.editor_filter_adjust_apply_ratio;
                value = adjust.mApply;
                minVal=0.0f;
                maxVal=100.0f;
                fmt="%.0f%%";
                defVal=100.0f;
            }
            break;

            case MODE_BRIGHTNESS:
                r = R.string.editor_filter_adjust_brightness;
                value = adjust.mBrightness;
                break;

            case MODE_CONTRAST:
                r = R.string.editor_filter_adjust_contrast;
                value = adjust.mContrast;
                break;

            case MODE_SATURATION:
                r = R.string.editor_filter_adjust_saturation;
                value = adjust.mSaturation;
                break;

            case MODE_HUE: {
                r = R.string.editor_filter_adjust_hue;
                value = adjust.mHue;
                // Hue widens the range to plus or minus 180 and keeps the default 0 and step 1.
                minVal=-180.f;
                maxVal=180.0f;
            }
            break;

            case MODE_HIGHLIGHT: {
                r = R.string.editor_filter_adjust_highlights;
                value = adjust.mHighlights;
            }
            break;

            case MODE_SHADOWS:
                r = R.string.editor_filter_adjust_shadows;
                value = adjust.mShadows;
                break;

            case MODE_VIBRANCE:
                r = R.string.editor_filter_adjust_vibrance;
                value = adjust.mVibrance;
                break;

            case MODE_TEMPERATURE: {
                r = R.string.editor_filter_adjust_temperature;
                value = adjust.mTemperature;
                // Temperature uses its own scale, 1000 to 12000 with a default of 5000 and steps
                // of 100, so a value of 6500 sits 15 steps above the default.
                minVal=1000.0f;
                maxVal=12000.0f;
                defVal=5000.0f;
                stepVal=100.0f;
            }
            break;

            case MODE_TINT:
                r = R.string.editor_filter_adjust_tint;
                value = adjust.mTint;
                break;

            case MODE_ALL:
            default:
                // MODE_ALL and unknown options return before touching the ruler, so r and value
                // are only read when a case has assigned them.
                return;
        }

        // Format, title and range are all set before the current value, within one begin/commit
        // pair.
        mRulerAdjust.beginUpdate();
        mRulerAdjust.setValueFormat(fmt);
        mRulerAdjust.setTitle(getResources().getString(r));
        mRulerAdjust.setValueRange(minVal, maxVal, defVal, stepVal);
        mRulerAdjust.setCurrentValue(value);
        mRulerAdjust.commitUpdate();
    }

    /**
     * Updates only the ruler's value and leaves the title, format and range as updateRulerState
     * last set them. It therefore suits changes where the selected option stays the same.
     */
    protected void updateRulerValue() {
        FrameAdjust adjust = frameAdjustRef();

        float value;
        switch (mCurrentOption) {
            case MODE_APPLY_RATIO:
                value = adjust.mApply;
                break;

            case MODE_BRIGHTNESS:
                value = adjust.mBrightness;
                break;

            case MODE_CONTRAST:
                value = adjust.mContrast;
                break;

            case MODE_SATURATION:
                value = adjust.mSaturation;
                break;

            case MODE_HUE:
                value = adjust.mHue;
                break;

            case MODE_HIGHLIGHT:
                value = adjust.mHighlights;
                break;

            case MODE_SHADOWS:
                value = adjust.mShadows;
                break;

            case MODE_VIBRANCE:
                value = adjust.mVibrance;
                break;

            case MODE_TEMPERATURE:
                value = adjust.mTemperature;
                break;

            case MODE_TINT:
                value = adjust.mTint;
                break;

            case MODE_ALL:
            default:
                // Returns without touching the ruler when no single option is selected.
                return;
        }

        mRulerAdjust.setCurrentValue(value);
    }
}
