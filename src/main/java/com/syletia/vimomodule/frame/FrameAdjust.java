/*
 * Holds one keyframe's colour adjustments (brightness, contrast, saturation, hue, shadows,
 * highlights, vibrance, temperature and tint) plus an apply amount, layered on the shared
 * FrameProperties state. Fields start at the declared defaults. interpolate blends them between
 * two keyframes, and the archive methods save and load them in a property-list dictionary under
 * the string keys below. isIdentity compares every field with its default, so callers can use
 * needApply to skip an unchanged adjustment. Each override calls the superclass first, so shared
 * state is handled before the adjustment fields.
 */
package com.syletia.vimomodule.frame;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.syletia.vimoutil.interpolation.CGInterpolation;

public class FrameAdjust extends FrameProperties {

    /**
     * These are declared ranges and defaults. No method in this class clamps a field to its
     * bounds, so out-of-range values pass through interpolate and archiving unchanged.
     */
    public static final float BRIGHTNESS_MIN = -100.f;
    public static final float BRIGHTNESS_MAX = 100.f;
    public static final float BRIGHTNESS_DEFAULT = 0.f;

    public static final float CONTRAST_MIN = -100.f;
    public static final float CONTRAST_MAX = 100.f;
    public static final float CONTRAST_DEFAULT = 0.f;

    public static final float SATURATION_MIN = -100.f;
    public static final float SATURATION_MAX = 100.f;
    public static final float SATURATION_DEFAULT = 0.f;

    public static final float HUE_MIN = -180.f;
    public static final float HUE_MAX = 180.f;
    public static final float HUE_DEFAULT = 0.f;

    public static final float SHADOWS_MIN = -100.f;
    public static final float SHADOWS_MAX = 100.f;
    public static final float SHADOWS_DEFAULT = 0.f;

    public static final float HIGHLIGHT_MIN = -100.f;
    public static final float HIGHLIGHT_MAX = 100.f;
    public static final float HIGHLIGHT_DEFAULT = 0.f;

    public static final float VIBRANCE_MIN = -100.f;
    public static final float VIBRANCE_MAX = 100.f;
    public static final float VIBRANCE_DEFAULT = 0.f;

    public static final float TINT_MIN = -100.f;
    public static final float TINT_MAX = 100.f;
    public static final float TINT_DEFAULT = 0.f;

    /**
     * Temperature uses its own scale, 1000 to 12000, with a non-zero default of 5000. A
     * temperature of 0 therefore makes isIdentity return false.
     */
    public static final float TEMPERATURE_MIN = 1000.f;
    public static final float TEMPERATURE_MAX = 12000.f;
    public static final float TEMPERATURE_DEFAULT = 5000.f;
    public static final float TEMPERATURE_UNIT = 100.f;

    /**
     * Apply defaults to its maximum of 100, not zero, so isIdentity treats an apply of 0 as a
     * change.
     */
    public static final float APPLY_MIN = 0.f;
    public static final float APPLY_MAX = 100.f;
    public static final float APPLY_DEFAULT = 100.f;

    /**
     * These keys are shared by archiveTo, archive and unarchiveFrom. unarchiveFrom needs all ten
     * present, so renaming one stops previously written archives from loading.
     */
    public static final String kADJUST_BRIGHTNESS = "brightness";
    public static final String kADJUST_CONTRAST = "contrast";
    public static final String kADJUST_HIGHLIGHTS = "highlights";
    public static final String kADJUST_SHADOWS = "shadows";
    public static final String kADJUST_SATURATION = "saturation";
    public static final String kADJUST_HUE = "hue";
    public static final String kADJUST_VIBRANCE = "vibrance";
    public static final String kADJUST_TEMPERATURE = "temperature";
    public static final String kADJUST_TINT = "tint";
    public static final String kADJUST_APPLY = "apply";

    public float mBrightness;
    public float mContrast;
    public float mSaturation;
    public float mHue;
    public float mShadows;
    public float mHighlights;
    public float mVibrance;
    public float mTemperature;
    public float mTint;

    public float mApply;

    public FrameAdjust(){
        super();
        initAdjust();
    }

    /**
     * Copies all ten adjustment fields from src. A null src falls back to the defaults, though the
     * null is still passed to the superclass constructor.
     */
    public FrameAdjust(FrameAdjust src){
        super(src);
        if(src != null){
            mBrightness = src.mBrightness;
            mContrast = src.mContrast;
            mSaturation = src.mSaturation;
            mHue = src.mHue;
            mShadows = src.mShadows;
            mHighlights = src.mHighlights;
            mVibrance = src.mVibrance;
            mTemperature = src.mTemperature;
            mTint = src.mTint;
            mApply = src.mApply;
        }else{
            initAdjust();
        }
    }

    /**
     * Only the superclass constructor runs here, and initAdjust is not called. Any adjustment
     * values come from whatever that constructor does with the archive.
     */
    public FrameAdjust(NSDictionary archive){
      super(archive);
    }

    public void reset(){
        initAdjust();
    }

    /**
     * This is true whenever at least one field differs from its default, even by a tiny float
     * amount.
     */
    public boolean needApply(){
        return !isIdentity();
    }

    /**
     * Uses exact float equality on all ten fields. For example, brightness 0, temperature 5000 and
     * apply 100 (with the rest at default) returns true; changing apply to 99.9 alone makes it
     * false.
     */
    public boolean isIdentity(){
        if(mBrightness == FrameAdjust.BRIGHTNESS_DEFAULT &&
                mContrast == FrameAdjust.CONTRAST_DEFAULT &&
                mSaturation == FrameAdjust.SATURATION_DEFAULT &&
                mHue == FrameAdjust.HUE_DEFAULT &&
                mShadows == FrameAdjust.SHADOWS_DEFAULT &&
                mHighlights == FrameAdjust.HIGHLIGHT_DEFAULT &&
                mVibrance == FrameAdjust.VIBRANCE_DEFAULT &&
                mTemperature == FrameAdjust.TEMPERATURE_DEFAULT &&
                mTint == FrameAdjust.TINT_DEFAULT &&
                mApply == FrameAdjust.APPLY_DEFAULT){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Shared by the no-argument constructor, reset, a null copy source and a null archive, so
     * those four paths all produce the same default state.
     */
    private void initAdjust(){
        mBrightness = FrameAdjust.BRIGHTNESS_DEFAULT;
        mContrast = FrameAdjust.CONTRAST_DEFAULT;
        mSaturation = FrameAdjust.SATURATION_DEFAULT;
        mShadows = FrameAdjust.SHADOWS_DEFAULT;
        mHighlights = FrameAdjust.HIGHLIGHT_DEFAULT;
        mHue = FrameAdjust.HUE_DEFAULT;
        mVibrance = FrameAdjust.VIBRANCE_DEFAULT;
        mTemperature = FrameAdjust.TEMPERATURE_DEFAULT;
        mTint = FrameAdjust.TINT_DEFAULT;
        mApply = FrameAdjust.APPLY_DEFAULT;
    }

    /**
     * Works only when both keyframes are FrameAdjust. Otherwise nothing changes, including the
     * superclass state. Each field is blended independently with the same frame span, spf and
     * ratio.
     */
    @Override
    public void interpolate(int startFrame, int endFrame, FrameProperties start, FrameProperties end, float spf, float ratio){
        if(start instanceof FrameAdjust && end instanceof FrameAdjust){
            super.interpolate(startFrame, endFrame, start, end, spf, ratio);
            FrameAdjust startAdjust = (FrameAdjust)start;
            FrameAdjust endAdjust = (FrameAdjust)end;
            this.mBrightness = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mBrightness, endAdjust.mBrightness, spf, ratio);
            this.mContrast = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mContrast, endAdjust.mContrast, spf, ratio);
            this.mSaturation = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mSaturation, endAdjust.mSaturation, spf, ratio);
            this.mHue = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mHue, endAdjust.mHue, spf, ratio);
            this.mShadows = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mShadows, endAdjust.mShadows, spf, ratio);
            this.mHighlights = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mHighlights, endAdjust.mHighlights, spf, ratio);
            this.mVibrance = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mVibrance, endAdjust.mVibrance, spf, ratio);
            this.mTemperature = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mTemperature, endAdjust.mTemperature, spf, ratio);
            this.mTint = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mTint, endAdjust.mTint, spf, ratio);
            this.mApply = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startAdjust.mApply, endAdjust.mApply, spf, ratio);
        }
    }

    /**
     * Goes through the copy constructor, so the result has the same runtime type and field values
     * as this object.
     */
    @Override
    public FrameProperties copy(){
        return new FrameAdjust(this);
    }

    /**
     * Writes the same ten entries as archive(), but into a dictionary the caller supplies. Both
     * methods must stay in step with unarchiveFrom's keys.
     */
    @Override
    public void archiveTo(NSDictionary archive){
        super.archiveTo(archive);
        archive.put(kADJUST_BRIGHTNESS, Float.valueOf(mBrightness));
        archive.put(kADJUST_CONTRAST, Float.valueOf(mContrast));
        archive.put(kADJUST_SATURATION, Float.valueOf(mSaturation));
        archive.put(kADJUST_SHADOWS, Float.valueOf(mShadows));
        archive.put(kADJUST_HIGHLIGHTS, Float.valueOf(mHighlights));
        archive.put(kADJUST_HUE, Float.valueOf(mHue));
        archive.put(kADJUST_VIBRANCE, Float.valueOf(mVibrance));
        archive.put(kADJUST_TEMPERATURE, Float.valueOf(mTemperature));
        archive.put(kADJUST_TINT, Float.valueOf(mTint));
        archive.put(kADJUST_APPLY, Float.valueOf(mApply));
    }

    /**
     * Builds on the dictionary returned by the superclass, then adds the ten adjustment entries to
     * it.
     */
    @Override
    public NSDictionary archive() {
        NSDictionary archive = super.archive();
        archive.put(kADJUST_BRIGHTNESS, Float.valueOf(mBrightness));
        archive.put(kADJUST_CONTRAST, Float.valueOf(mContrast));
        archive.put(kADJUST_SATURATION, Float.valueOf(mSaturation));
        archive.put(kADJUST_SHADOWS, Float.valueOf(mShadows));
        archive.put(kADJUST_HIGHLIGHTS, Float.valueOf(mHighlights));
        archive.put(kADJUST_HUE, Float.valueOf(mHue));
        archive.put(kADJUST_VIBRANCE, Float.valueOf(mVibrance));
        archive.put(kADJUST_TEMPERATURE, Float.valueOf(mTemperature));
        archive.put(kADJUST_TINT, Float.valueOf(mTint));
        archive.put(kADJUST_APPLY, Float.valueOf(mApply));
        return archive;
    }

    /**
     * The superclass is restored first. A null archive resets the adjustment fields to their
     * defaults instead of reading them.
     */
    @Override
    public void unarchiveFrom(NSDictionary archive){
        super.unarchiveFrom(archive);
         if(archive != null){
             // Every key is required. A missing entry makes get return null, and floatValue then
             // throws a NullPointerException; an entry that is not an NSNumber fails the cast.
             mBrightness = ((NSNumber)archive.get(kADJUST_BRIGHTNESS)).floatValue();
             mContrast = ((NSNumber)archive.get(kADJUST_CONTRAST)).floatValue();
             mSaturation = ((NSNumber)archive.get(kADJUST_SATURATION)).floatValue();
             mHue = ((NSNumber)archive.get(kADJUST_HUE)).floatValue();
             mShadows = ((NSNumber)archive.get(kADJUST_SHADOWS)).floatValue();
             mHighlights = ((NSNumber)archive.get(kADJUST_HIGHLIGHTS)).floatValue();
             mVibrance = ((NSNumber)archive.get(kADJUST_VIBRANCE)).floatValue();
             mTemperature = ((NSNumber)archive.get(kADJUST_TEMPERATURE)).floatValue();
             mTint = ((NSNumber)archive.get(kADJUST_TINT)).floatValue();
             mApply = ((NSNumber)archive.get(kADJUST_APPLY)).floatValue();
         }else{
             initAdjust();
         }
    }
}
