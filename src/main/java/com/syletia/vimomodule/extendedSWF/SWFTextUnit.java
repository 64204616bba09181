package com.syletia.vimomodule.extendedSWF;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dd.plist.NSArray;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameContainer;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

/**
 * One text box inside an SWF animation (a label's text, a caption's name). The action-frame set
 * places the box per SWF frame: overlay frames whose time is the frame time (frame n at
 * (n - 1)/24 s), whose point is the box centre in SWF pixels, whose width scales the text region,
 * with rotation in degrees and alpha. The text is centred and shrunk to fit the region less the
 * margins; with masking it is clipped to the region.
 */
public class SWFTextUnit {
    private final ActionFrameContainer mActionFrames;
    private final CGSize mTextRegionSize;
    private final boolean mMasked;

    private String mText = "";
    private String mFontName;
    private int mTextColor = 0xFFFFFFFF;
    private float mHorizontalMarginRatio;
    private float mVerticalMarginRatio;

    private StaticLayout mLayout;

    public SWFTextUnit(NSArray actionFrameSet, String fontName, CGSize textRegionSize, boolean masked) {
        mActionFrames = ActionFrameContainer.Factory.createActionFrameContainerFromArchive(actionFrameSet);
        mFontName = fontName;
        mTextRegionSize = textRegionSize != null ? textRegionSize : CGSize.CGSizeMake(0, 0);
        mMasked = masked;
    }

    public void setText(String text) {
        mText = text != null ? text : "";
        mLayout = null;
    }

    public void setFontName(String fontName) {
        mFontName = fontName;
        mLayout = null;
    }

    /**
     * Only an ARGB colour applies.
     */
    public void setTextColor(ColorInfo color) {
        if (color != null && color.isARGB()) {
            mTextColor = color.getArgb();
            mLayout = null;
        }
    }

    public void setMarginRatio(float horizontal, float vertical) {
        mHorizontalMarginRatio = horizontal;
        mVerticalMarginRatio = vertical;
        mLayout = null;
    }

    /**
     * Forces the text to be laid out again on the next draw.
     */
    public void invalidate() {
        mLayout = null;
    }

    /**
     * Draws the text for an SWF frame; matrix maps SWF pixels to the canvas. With flipped the
     * text is mirrored within its box, to read correctly inside a mirrored deco.
     */
    public void draw(Canvas canvas, Matrix matrix, int frameNo, boolean flipped) {
        if (mActionFrames.getCount() == 0 || mTextRegionSize.width <= 0 || mTextRegionSize.height <= 0) return;

        CMTime time = CMTime.New(Math.max(0, frameNo - 1), ActorData.ActorFPS);
        ActionFrame frame = mActionFrames.actionFrame(time, true);
        if (!(frame instanceof ActionFrameOverlay)) return;
        ActionFrameOverlay box = (ActionFrameOverlay) frame;

        StaticLayout layout = layout();
        float halfWidth = mTextRegionSize.width / 2.f;
        float halfHeight = mTextRegionSize.height / 2.f;

        canvas.save();
        canvas.concat(matrix);
        canvas.translate(box.mTransform.mPosition.x, box.mTransform.mPosition.y);
        canvas.rotate(box.mTransform.mRotation);
        canvas.scale(box.mTransform.mWidth, box.mTransform.mWidth);
        if (flipped) canvas.scale(-1.f, 1.f);
        if (mMasked) canvas.clipRect(-halfWidth, -halfHeight, halfWidth, halfHeight);

        layout.getPaint().setAlpha(Math.round(Math.max(0.f, Math.min(1.f, box.mTransform.mAlpha)) * Color.alpha(mTextColor)));
        canvas.translate(-layout.getWidth() / 2.f, -layout.getHeight() / 2.f);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * The largest font size at which every line fits the region less its margins.
     */
    private StaticLayout layout() {
        if (mLayout != null) return mLayout;

        float innerWidth = Math.max(1.f, mTextRegionSize.width * (1.f - 2.f * mHorizontalMarginRatio));
        float innerHeight = Math.max(1.f, mTextRegionSize.height * (1.f - 2.f * mVerticalMarginRatio));

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontManager.shared().getTypeface(mFontName));
        paint.setColor(mTextColor);

        int width = (int) Math.ceil(innerWidth);
        float fontSize = innerHeight;
        StaticLayout layout;
        while (true) {
            paint.setTextSize(fontSize);
            layout = new StaticLayout(mText, paint, width, Layout.Alignment.ALIGN_CENTER, 1.f, 0.f, false);
            boolean fits = layout.getHeight() <= innerHeight;
            for (int i = 0; fits && i < layout.getLineCount(); i++) {
                fits = layout.getLineWidth(i) <= innerWidth && (layout.getLineCount() == 1 || isNewlineBreak(layout, i));
            }
            if (fits || fontSize <= 1.f) break;
            fontSize = Math.max(1.f, fontSize * 0.9f);
        }
        mLayout = layout;
        return layout;
    }

    /**
     * Whether a line ends at a newline of the text (not a wrap the layout added).
     */
    private boolean isNewlineBreak(StaticLayout layout, int line) {
        int end = layout.getLineEnd(line);
        return end >= mText.length() || mText.charAt(end - 1) == '\n';
    }
}
