/*
 * Holds one character's text style: four colours, a font scale, stroke and shadow sizes, and an
 * optional font name. Each has a fixed default: white text on a transparent background, black
 * stroke and shadow, and every size 1. A style is built empty, copied field by field, or read from
 * a plist dictionary, and representation writes back the same keys, so a dictionary round trip
 * keeps every value.
 */
package com.syletia.vimomodule.VMTextEngine;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.syletia.vimomodule.utils.ColorInfo;

/**
 * The style of one character of a VMAttrText. Stroke width, shadow offsets and shadow radius are
 * in units of a twentieth of the character's font size, so they scale with the text.
 */
public class VMTextAttribute {
    /**
     * Plist keys shared by the dictionary constructor and representation; a value is only found
     * again on reading if both use the same string.
     */
    private static final String kTEXT_COLOR = "TextColor";
    private static final String kBG_COLOR = "BGColor";
    private static final String kSTROKE_COLOR = "StrokeColor";
    private static final String kSHADOW_COLOR = "ShadowColor";
    private static final String kFONT_SCALE = "FontScale";
    private static final String kSTROKE_WIDTH = "StrokeWidth";
    private static final String kSHADOW_OFFSET_X = "ShadowOffsetX";
    private static final String kSHADOW_OFFSET_Y = "ShadowOffsetY";
    private static final String kSHADOW_RADIUS = "ShadowRadius";
    private static final String kFONT_NAME = "FontName";

    public ColorInfo mTextColor = ColorInfo.Companion.WHITE();
    public ColorInfo mBGColor = ColorInfo.Companion.TRANSPARENT();
    public ColorInfo mStrokeColor = ColorInfo.Companion.BLACK();
    public ColorInfo mShadowColor = ColorInfo.Companion.BLACK();
    public float mFontScale = 1.f;
    public float mStrokeWidth = 1.f;
    public float mShadowOffsetX = 1.f;
    public float mShadowOffsetY = 1.f;
    public float mShadowRadius = 1.f;
    /**
     * Null by default; representation then leaves the key out, so reading that dictionary back
     * keeps it null.
     */
    public String mFontName;

    public VMTextAttribute() {
    }

    public VMTextAttribute(VMTextAttribute src) {
        // The colours go through ColorInfo.copy, so later edits to this style's colours leave src
        // alone; the floats and the font name are plain assignments.
        mTextColor = src.mTextColor.copy();
        mBGColor = src.mBGColor.copy();
        mStrokeColor = src.mStrokeColor.copy();
        mShadowColor = src.mShadowColor.copy();
        mFontScale = src.mFontScale;
        mStrokeWidth = src.mStrokeWidth;
        mShadowOffsetX = src.mShadowOffsetX;
        mShadowOffsetY = src.mShadowOffsetY;
        mShadowRadius = src.mShadowRadius;
        mFontName = src.mFontName;
    }

    /**
     * Missing keys keep the defaults.
     */
    public VMTextAttribute(NSDictionary dict) {
        // Each colour entry must itself be a dictionary, or the cast throws ClassCastException.
        if (dict.containsKey(kTEXT_COLOR)) mTextColor = new ColorInfo((NSDictionary) dict.get(kTEXT_COLOR));
        if (dict.containsKey(kBG_COLOR)) mBGColor = new ColorInfo((NSDictionary) dict.get(kBG_COLOR));
        if (dict.containsKey(kSTROKE_COLOR)) mStrokeColor = new ColorInfo((NSDictionary) dict.get(kSTROKE_COLOR));
        if (dict.containsKey(kSHADOW_COLOR)) mShadowColor = new ColorInfo((NSDictionary) dict.get(kSHADOW_COLOR));
        // Each read passes the field's current default as the fallback, so a missing key leaves
        // that size at 1.
        mFontScale = floatFor(dict, kFONT_SCALE, mFontScale);
        mStrokeWidth = floatFor(dict, kSTROKE_WIDTH, mStrokeWidth);
        mShadowOffsetX = floatFor(dict, kSHADOW_OFFSET_X, mShadowOffsetX);
        mShadowOffsetY = floatFor(dict, kSHADOW_OFFSET_Y, mShadowOffsetY);
        mShadowRadius = floatFor(dict, kSHADOW_RADIUS, mShadowRadius);
        if (dict.containsKey(kFONT_NAME)) mFontName = dict.get(kFONT_NAME).toString();
    }

    /**
     * Returns def when the key is absent; a value that is present but isn't an NSNumber makes the
     * cast throw.
     */
    private static float floatFor(NSDictionary dict, String key, float def) {
        return dict.containsKey(key) ? ((NSNumber) dict.get(key)).floatValue() : def;
    }

    public VMTextAttribute copy() {
        return new VMTextAttribute(this);
    }

    public NSDictionary representation() {
        NSDictionary dict = new NSDictionary();
        dict.put(kTEXT_COLOR, mTextColor.representation());
        dict.put(kBG_COLOR, mBGColor.representation());
        dict.put(kSTROKE_COLOR, mStrokeColor.representation());
        dict.put(kSHADOW_COLOR, mShadowColor.representation());
        dict.put(kFONT_SCALE, mFontScale);
        dict.put(kSTROKE_WIDTH, mStrokeWidth);
        dict.put(kSHADOW_OFFSET_X, mShadowOffsetX);
        dict.put(kSHADOW_OFFSET_Y, mShadowOffsetY);
        dict.put(kSHADOW_RADIUS, mShadowRadius);
        if (mFontName != null) dict.put(kFONT_NAME, mFontName);
        return dict;
    }
}
