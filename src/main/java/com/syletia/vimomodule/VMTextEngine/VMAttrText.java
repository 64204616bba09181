/*
 * Keeps a string and one style attribute per character, converts both to and from a property-list
 * dictionary, and draws them into a Bitmap. Every edit method keeps mAttributes the same length as
 * mText, which buildLayout relies on to set its spans one character at a time. buildLayout turns
 * the text into a two-step StaticLayout for either the outline or the fill pass. generateRawBitmap
 * draws the stroke layout and then the fill layout on one canvas, offset by the margins.
 * measureSize and measureFitLayout size the text from the fill layout with the same margin
 * arithmetic.
 */
package com.syletia.vimomodule.VMTextEngine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UpdateAppearance;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.util.CGSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Text with a style per character, laid out with StaticLayout and drawn on a Canvas: an outline
 * pass, then the fill pass with the background colour; the shadow goes under the first pass.
 * Background, outline, shadow and font ratio can each be switched off for the whole text. The
 * margins are shares of the drawn size on each side.
 */
public class VMAttrText {
    /**
     * Codes kept in mHorizontalAlignment and saved under HAlignment; any other value lays out
     * centred, as attrAlignmentToLayoutAlignment shows.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /** Font size at which the natural size (actualSize of a text deco) is measured. */
    public static final float BASE_FONT_SIZE = 100.f;
    /** Stroke widths, shadow offsets and radii are in this share of a character's font size. */
    private static final float EFFECT_UNIT = 1.f / 20.f;

    /**
     * Keys of the dictionary that the dictionary constructor reads and representation writes; both
     * sides must use the same names for saved text to load again.
     */
    private static final String kTEXT = "Text";
    private static final String kDEFAULT_ATTRIBUTE = "DefaultAttribute";
    private static final String kATTRIBUTES = "Attributes";
    private static final String kH_ALIGNMENT = "HAlignment";
    private static final String kBG_ENABLED = "BGColorEnabled";
    private static final String kOUTLINE_ENABLED = "OutlineEnabled";
    private static final String kSHADOW_ENABLED = "ShadowEnabled";
    private static final String kFONT_RATIO_ENABLED = "FontRatioEnabled";
    private static final String kMARGIN_RATIO = "MarginRatio";

    /**
     * Result of measureFitLayout: the font size to draw with, and the pixel width and height that
     * size gives, margins included.
     */
    public static class MeasureMetrics {
        public float mFontSize;
        public float mWidth;
        public float mHeight;
    }

    /**
     * Invariant: mAttributes holds exactly one attribute per character of mText, index for index.
     */
    private String mText = "";
    private List<VMTextAttribute> mAttributes = new ArrayList<>();
    private VMTextAttribute mDefaultAttribute;
    private int mHorizontalAlignment = ALIGN_CENTER;
    private boolean mBGColorEnabled;
    private boolean mOutlineEnabled;
    private boolean mShadowEnabled;
    private boolean mFontRatioEnabled;
    /**
     * Fields hold left, top, right and bottom shares, not coordinates; at 0.05 on every side the
     * text itself fills 0.9 of each dimension.
     */
    private RectF mMarginRatio = new RectF(0.05f, 0.05f, 0.05f, 0.05f);

    public VMAttrText(VMTextAttribute defaultAttribute) {
        // The text starts empty with no attributes, so the one-attribute-per-character rule holds
        // from the start.
        mDefaultAttribute = defaultAttribute.copy();
    }

    public VMAttrText(VMAttrText src) {
        mText = src.mText;
        // The setters change attribute objects in place, so each one is passed through copy rather
        // than shared between the two texts.
        for (VMTextAttribute attr : src.mAttributes) mAttributes.add(attr.copy());
        mDefaultAttribute = src.mDefaultAttribute.copy();
        mHorizontalAlignment = src.mHorizontalAlignment;
        mBGColorEnabled = src.mBGColorEnabled;
        mOutlineEnabled = src.mOutlineEnabled;
        mShadowEnabled = src.mShadowEnabled;
        mFontRatioEnabled = src.mFontRatioEnabled;
        mMarginRatio = new RectF(src.mMarginRatio);
    }

    /**
     * Characters without a saved attribute take the default one.
     */
    public VMAttrText(NSDictionary dict) {
        // The default is read first because setText fills every character with copies of it; a
        // missing key gives a plain VMTextAttribute.
        mDefaultAttribute = dict.containsKey(kDEFAULT_ATTRIBUTE) ? new VMTextAttribute((NSDictionary) dict.get(kDEFAULT_ATTRIBUTE)) : new VMTextAttribute();
        setText(dict.containsKey(kTEXT) ? dict.get(kTEXT).toString() : "");
        if (dict.containsKey(kATTRIBUTES)) {
            NSArray attrs = (NSArray) dict.get(kATTRIBUTES);
            // Only the overlap is read: saved attributes past the end of the text are ignored, and
            // characters with none saved keep the default, e.g. "abc" with two saved leaves the
            // third as the default.
            for (int i = 0; i < Math.min(attrs.count(), mAttributes.size()); i++) {
                mAttributes.set(i, new VMTextAttribute((NSDictionary) attrs.objectAtIndex(i)));
            }
        }
        // Without the key the alignment stays centred.
        if (dict.containsKey(kH_ALIGNMENT)) mHorizontalAlignment = ((NSNumber) dict.get(kH_ALIGNMENT)).intValue();
        // A missing key reads as false, so every effect starts off.
        mBGColorEnabled = boolFor(dict, kBG_ENABLED);
        mOutlineEnabled = boolFor(dict, kOUTLINE_ENABLED);
        mShadowEnabled = boolFor(dict, kSHADOW_ENABLED);
        mFontRatioEnabled = boolFor(dict, kFONT_RATIO_ENABLED);
        // Four numbers in left, top, right, bottom order; without the key the 0.05 margins stay.
        if (dict.containsKey(kMARGIN_RATIO)) {
            NSArray m = (NSArray) dict.get(kMARGIN_RATIO);
            mMarginRatio = new RectF(floatAt(m, 0), floatAt(m, 1), floatAt(m, 2), floatAt(m, 3));
        }
    }

    /**
     * The value must be an NSNumber, otherwise the cast throws ClassCastException.
     */
    private static boolean boolFor(NSDictionary dict, String key) {
        return dict.containsKey(key) && ((NSNumber) dict.get(key)).boolValue();
    }

    private static float floatAt(NSArray array, int index) {
        return ((NSNumber) array.objectAtIndex(index)).floatValue();
    }

    public VMAttrText copy() {
        return new VMAttrText(this);
    }

    /**
     * Mirrors the dictionary constructor: it writes every key that constructor reads, with
     * attributes in character order.
     */
    public NSDictionary representation() {
        NSDictionary dict = new NSDictionary();
        dict.put(kTEXT, mText);
        dict.put(kDEFAULT_ATTRIBUTE, mDefaultAttribute.representation());
        NSArray attrs = new NSArray(mAttributes.size());
        for (int i = 0; i < mAttributes.size(); i++) attrs.setValue(i, mAttributes.get(i).representation());
        dict.put(kATTRIBUTES, attrs);
        dict.put(kH_ALIGNMENT, mHorizontalAlignment);
        dict.put(kBG_ENABLED, mBGColorEnabled);
        dict.put(kOUTLINE_ENABLED, mOutlineEnabled);
        dict.put(kSHADOW_ENABLED, mShadowEnabled);
        dict.put(kFONT_RATIO_ENABLED, mFontRatioEnabled);
        NSArray margin = new NSArray(4);
        margin.setValue(0, new NSNumber(mMarginRatio.left));
        margin.setValue(1, new NSNumber(mMarginRatio.top));
        margin.setValue(2, new NSNumber(mMarginRatio.right));
        margin.setValue(3, new NSNumber(mMarginRatio.bottom));
        dict.put(kMARGIN_RATIO, margin);
        return dict;
    }

    // ---- text

    public String getText() {
        return mText;
    }

    /**
     * Every character takes the default attribute.
     */
    public void setText(String text) {
        // Null counts as empty; every character's own style is lost and replaced by the default.
        mText = text != null ? text : "";
        mAttributes = new ArrayList<>(mText.length());
        for (int i = 0; i < mText.length(); i++) mAttributes.add(mDefaultAttribute.copy());
    }

    /**
     * For live typing: the unchanged start and end keep their attributes, and typed characters
     * take the attribute of the character before them.
     */
    public void updateText(String text) {
        if (text == null) text = "";
        // Example: "hello" to "hallo" gives prefix 1 and suffix 3, so only the new "a" gets a
        // fresh attribute, a copy of the attribute of "h".
        int prefix = 0;
        int max = Math.min(mText.length(), text.length());
        while (prefix < max && mText.charAt(prefix) == text.charAt(prefix)) prefix++;
        int suffix = 0;
        while (suffix < max - prefix && mText.charAt(mText.length() - 1 - suffix) == text.charAt(text.length() - 1 - suffix)) suffix++;

        List<VMTextAttribute> attrs = new ArrayList<>(text.length());
        attrs.addAll(mAttributes.subList(0, prefix));
        // With no unchanged start, typed characters take the default attribute.
        VMTextAttribute typed = prefix > 0 ? mAttributes.get(prefix - 1) : mDefaultAttribute;
        // For a pure deletion this range is empty and nothing is added.
        for (int i = prefix; i < text.length() - suffix; i++) attrs.add(typed.copy());
        // The suffix comes from the tail of the old list, so those characters keep their styles
        // after their indices shift.
        attrs.addAll(mAttributes.subList(mText.length() - suffix, mText.length()));

        mText = text;
        mAttributes = attrs;
    }

    public void insertTextAt(int index, String text, VMTextAttribute attr) {
        // The index is clamped to 0 through the length, so an out-of-range index prepends or
        // appends.
        index = Math.max(0, Math.min(index, mText.length()));
        VMTextAttribute inserted = attr != null ? attr : mDefaultAttribute;
        mText = mText.substring(0, index) + text + mText.substring(index);
        // One copy per new character, inserted at consecutive positions so the list stays aligned
        // with the new text.
        for (int i = 0; i < text.length(); i++) mAttributes.add(index + i, inserted.copy());
    }

    // ---- attributes

    public VMTextAttribute getDefaultAttribute() {
        return mDefaultAttribute;
    }

    public VMTextAttribute getAttributeAt(int index) {
        return mAttributes.get(index);
    }

    private interface AttrSetter {
        void set(VMTextAttribute attr);
    }

    /**
     * A null index list means every character and the default attribute.
     */
    private void apply(List<Integer> indices, AttrSetter setter) {
        // With null the default changes too, so text added later by setText, insertTextAt or
        // updateText follows the new style.
        if (indices == null) {
            setter.set(mDefaultAttribute);
            for (VMTextAttribute attr : mAttributes) setter.set(attr);
        } else {
            for (Integer index : indices) {
                // Indices out of range are skipped without error; a repeated index just sets the
                // same value again.
                if (index >= 0 && index < mAttributes.size()) setter.set(mAttributes.get(index));
            }
        }
    }

    public void setTextColor(List<Integer> indices, ColorInfo color) {
        // copy runs once per attribute inside the lambda, so each character gets its own colour
        // object.
        apply(indices, attr -> attr.mTextColor = color.copy());
    }

    public void setBGColor(List<Integer> indices, ColorInfo color) {
        apply(indices, attr -> attr.mBGColor = color.copy());
    }

    public void setStrokeColor(List<Integer> indices, ColorInfo color) {
        apply(indices, attr -> attr.mStrokeColor = color.copy());
    }

    public void setShadowColor(List<Integer> indices, ColorInfo color) {
        apply(indices, attr -> attr.mShadowColor = color.copy());
    }

    public void setFontScaleAt(List<Integer> indices, float scale) {
        // The scale only changes the layout while font ratio is enabled.
        apply(indices, attr -> attr.mFontScale = scale);
    }

    public void setStrokeWidth(List<Integer> indices, float width) {
        // Widths, offsets and radii count in EFFECT_UNIT of the font size: width 2 at size 100
        // strokes 10 px.
        apply(indices, attr -> attr.mStrokeWidth = width);
    }

    public void setShadowOffset(List<Integer> indices, float x, float y) {
        apply(indices, attr -> {
            attr.mShadowOffsetX = x;
            attr.mShadowOffsetY = y;
        });
    }

    public void setShadowRadius(List<Integer> indices, float radius) {
        apply(indices, attr -> attr.mShadowRadius = radius);
    }

    public void setFontNameAt(List<Integer> indices, String fontName) {
        // A null name makes buildLayout use the default attribute's font for that character.
        apply(indices, attr -> attr.mFontName = fontName);
    }

    public void enableBGColor(boolean enable) {
        mBGColorEnabled = enable;
    }

    public boolean isBGColorEnabled() {
        return mBGColorEnabled;
    }

    public void enableOutline(boolean enable) {
        mOutlineEnabled = enable;
    }

    public boolean isOutlineEnabled() {
        return mOutlineEnabled;
    }

    public void enableShadow(boolean enable) {
        mShadowEnabled = enable;
    }

    public boolean isShadowEnabled() {
        return mShadowEnabled;
    }

    public void enableFontRatio(boolean enable) {
        mFontRatioEnabled = enable;
    }

    public boolean isFontRatioEnabled() {
        return mFontRatioEnabled;
    }

    // ---- alignment

    public int getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(int alignment) {
        mHorizontalAlignment = alignment;
    }

    /**
     * ALIGN_NORMAL and ALIGN_OPPOSITE follow paragraph direction, so in right-to-left text left
     * and right swap sides.
     */
    public static Layout.Alignment attrAlignmentToLayoutAlignment(int alignment) {
        switch (alignment) {
            case ALIGN_LEFT: return Layout.Alignment.ALIGN_NORMAL;
            case ALIGN_RIGHT: return Layout.Alignment.ALIGN_OPPOSITE;
            default: return Layout.Alignment.ALIGN_CENTER;
        }
    }

    public static int layoutAlignmentToAttrAlignment(Layout.Alignment alignment) {
        switch (alignment) {
            case ALIGN_NORMAL: return ALIGN_LEFT;
            case ALIGN_OPPOSITE: return ALIGN_RIGHT;
            default: return ALIGN_CENTER;
        }
    }

    // ---- layout and rendering

    public void setMarginRatio(RectF marginRatio) {
        // A new RectF is stored, so later changes to the caller's rectangle do not move the
        // margins.
        mMarginRatio = new RectF(marginRatio);
    }

    /**
     * The drawn size, margins included, at a font size.
     */
    public CGSize measureSize(float fontSize) {
        StaticLayout layout = buildLayout(fontSize, PASS_FILL);
        return new CGSize(contentWidth(layout) / horizontalShare(), layout.getHeight() / verticalShare());
    }

    /**
     * The font size at which the drawn text, margins included, is widthPx wide.
     */
    public MeasureMetrics measureFitLayout(int widthPx) {
        CGSize base = measureSize(BASE_FONT_SIZE);
        MeasureMetrics metrics = new MeasureMetrics();
        // Size is taken as linear in font size, so one measurement at 100 sets the ratio: base
        // width 200 for 500 px gives scale 2.5, font 250, and the height scales the same. A zero
        // width, as for empty text, keeps scale 1.
        float scale = base.width > 0.f ? widthPx / base.width : 1.f;
        metrics.mFontSize = BASE_FONT_SIZE * scale;
        metrics.mWidth = widthPx;
        metrics.mHeight = base.height * scale;
        return metrics;
    }

    /**
     * Draws the text at fontSize x scale onto a bitmap of its drawn size, filled with bgColor.
     */
    public Bitmap generateRawBitmap(float fontSize, ColorInfo bgColor, float scale) {
        float size = fontSize * scale;
        // The stroke layout is built only with the outline on; it has the same text and metrics
        // but stroke-style spans.
        StaticLayout strokeLayout = mOutlineEnabled ? buildLayout(size, PASS_STROKE) : null;
        StaticLayout fillLayout = buildLayout(size, PASS_FILL);

        // Same sizing as measureSize, rounded up and at least 1 px, since createBitmap rejects
        // zero sizes.
        int width = Math.max(1, (int) Math.ceil(contentWidth(fillLayout) / horizontalShare()));
        int height = Math.max(1, (int) Math.ceil(fillLayout.getHeight() / verticalShare()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without a usable colour the new ARGB_8888 bitmap stays transparent.
        if (bgColor != null && bgColor.isARGB()) canvas.drawColor(bgColor.getArgb());

        // The origin moves by the left and top shares of the full bitmap; the right and bottom
        // margins are the space left over.
        canvas.translate(width * mMarginRatio.left, height * mMarginRatio.top);
        // The stroke is drawn first, so the fill covers the inner half of the outline.
        if (strokeLayout != null) strokeLayout.draw(canvas);
        fillLayout.draw(canvas);
        return bitmap;
    }

    private float horizontalShare() {
        // The 0.1 floor keeps the divisor positive when the margins add up to 1 or more, and
        // limits the size to ten times the text.
        return Math.max(0.1f, 1.f - mMarginRatio.left - mMarginRatio.right);
    }

    private float verticalShare() {
        return Math.max(0.1f, 1.f - mMarginRatio.top - mMarginRatio.bottom);
    }

    private static float contentWidth(StaticLayout layout) {
        float width = 0.f;
        // Widest line, not getWidth, which only returns the width the layout was given.
        for (int i = 0; i < layout.getLineCount(); i++) width = Math.max(width, layout.getLineWidth(i));
        return width;
    }

    private static final int PASS_STROKE = 0;
    private static final int PASS_FILL = 1;

    /**
     * Lines break only at newlines: the text is laid out once unbounded to find its widest line,
     * then at that width so the alignment applies.
     */
    private StaticLayout buildLayout(float fontSize, int pass) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        // The default font sets the base paint; FontSpan overrides it per character.
        paint.setTypeface(typefaceFor(mDefaultAttribute.mFontName));

        SpannableStringBuilder text = new SpannableStringBuilder(mText);
        for (int i = 0; i < mAttributes.size(); i++) {
            VMTextAttribute attr = mAttributes.get(i);
            // Each span covers one character and is exclusive at both ends, so it does not spread
            // to text around it.
            text.setSpan(new FontSpan(typefaceFor(attr.mFontName != null ? attr.mFontName : mDefaultAttribute.mFontName)), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // RelativeSizeSpan multiplies the paint size: scale 1.5 at 100 draws at 150.
            if (mFontRatioEnabled) text.setSpan(new RelativeSizeSpan(attr.mFontScale), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new PassSpan(pass, attr), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Layout.Alignment alignment = attrAlignmentToLayoutAlignment(mHorizontalAlignment);
        // A width of Integer.MAX_VALUE / 4 is effectively unbounded, so only newlines break lines;
        // alignment does not matter in this measuring pass.
        StaticLayout unbounded = new StaticLayout(text, paint, Integer.MAX_VALUE / 4, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
        // The final width is the widest line, so shorter lines are placed within it by the chosen
        // alignment.
        int width = Math.max(1, (int) Math.ceil(contentWidth(unbounded)));
        return new StaticLayout(text, paint, width, alignment, 1.f, 0.f, false);
    }

    private static Typeface typefaceFor(String fontName) {
        // A null result falls back to Typeface.DEFAULT, so a font name that is not found still
        // draws.
        Typeface typeface = FontManager.shared().getTypeface(fontName);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    /**
     * The typeface is set for both measuring and drawing, so per-character fonts change widths as
     * well as glyphs.
     */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        FontSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }
    }

    /**
     * Colours one character for the outline or the fill pass.
     */
    private class PassSpan extends CharacterStyle implements UpdateAppearance {
        /**
         * The class is not static so it reads the outer enable flags when drawing.
         */
        private final int mPass;
        private final VMTextAttribute mAttr;

        PassSpan(int pass, VMTextAttribute attr) {
            mPass = pass;
            mAttr = attr;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // One unit is 1/20 of the paint's text size: 5 px at size 100.
            float unit = paint.getTextSize() * EFFECT_UNIT;
            if (mPass == PASS_STROKE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(mAttr.mStrokeWidth * unit);
                paint.setColor(mAttr.mStrokeColor.getArgb());
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mAttr.mTextColor.getArgb());
                // bgColor paints behind each character's own advance, and only in the fill pass.
                if (mBGColorEnabled) paint.bgColor = mAttr.mBGColor.getArgb();
            }
            // The shadow goes on whichever pass is drawn first, so with an outline it lies under
            // both passes.
            boolean shadowPass = mOutlineEnabled ? mPass == PASS_STROKE : mPass == PASS_FILL;
            if (mShadowEnabled && shadowPass) {
                // The radius has a floor of 0.5 because setShadowLayer removes the shadow when the
                // radius is 0.
                paint.setShadowLayer(Math.max(0.5f, mAttr.mShadowRadius * unit), mAttr.mShadowOffsetX * unit, mAttr.mShadowOffsetY * unit, mAttr.mShadowColor.getArgb());
            }
        }
    }
}
