/*
 * Displays a text decoration by rendering its styled text to a bitmap and stretching that bitmap
 * over the deco view. OverlayDeco's layout pass sizes the view first, then renderIfNeeded() reads
 * the resulting layout width and redraws only when a relayout was requested or that width changed,
 * which keeps repeated update() and invalidate() calls cheap.
 */
package com.syletia.vimomodule.deco.Overlay.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.utils.ColorInfo;

/**
 * Shows a text deco as a bitmap of its styled text, rendered at the view's width.
 */
public class TextDeco extends OverlayDeco {
    /** The layout changed: render the bitmap again on the next invalidate or update. */
    public static final int DRAW_MODE_RELAYOUT = 1;

    protected ImageView mImageView;
    /**
     * Starts at relayout so the first render always happens; set to 0 after each render.
     */
    private int mDrawMode = DRAW_MODE_RELAYOUT;
    /**
     * The width of the last render; a change in layout width triggers a new bitmap even outside
     * relayout mode.
     */
    private int mRenderedWidth;

    public TextDeco(Context context) {
        super(context);
    }

    public TextDecoData getTextData() {
        return (TextDecoData) getDecoData();
    }

    public void setDrawMode(int drawMode) {
        mDrawMode = drawMode;
    }

    @Override
    public void setDecoData(OverlayDecoData decoData) {
        // Stored first so getTextData() returns the new data during the update() and invalidate()
        // below.
        super.setDecoData(decoData);

        if (mImageView != null) {
            mDecoView.removeView(mImageView);
            mImageView = null;
        }
        if (decoData == null) return;

        mImageView = new ImageView(mContext);
        // FIT_XY with match-parent size stretches the bitmap to whatever size update() gave the
        // view.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        mDecoView.addView(mImageView);

        mDrawMode = DRAW_MODE_RELAYOUT;
        update();
        invalidate();
    }

    @Override
    public void update() {
        // Runs the layout first, so the layout params read during rendering carry the new width.
        super.update();
        renderIfNeeded();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        renderIfNeeded();
    }

    private void renderIfNeeded() {
        if (mImageView == null || getTextData() == null) return;
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        // Before any layout pass sets a positive width, the base font size serves as the width.
        int width = (lp != null && lp.width > 0) ? lp.width : Math.round(VMAttrText.BASE_FONT_SIZE);
        if (mDrawMode != DRAW_MODE_RELAYOUT && width == mRenderedWidth) return;

        VMAttrText attrText = getTextData().mAttrText;
        // Renders at the font size measureFitLayout() returns for this width, on a transparent
        // background at scale 1.
        Bitmap bitmap = attrText.generateRawBitmap(attrText.measureFitLayout(width).mFontSize, ColorInfo.Companion.TRANSPARENT(), 1.f);
        mImageView.setImageBitmap(bitmap);
        mRenderedWidth = width;
        mDrawMode = 0;
    }
}
