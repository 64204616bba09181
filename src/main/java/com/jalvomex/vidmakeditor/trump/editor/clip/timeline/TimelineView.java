/*
 * Fills a clip's row with equal-width thumbnail tiles laid side by side, sized from the clip's
 * original aspect ratio and the row height. Every layout-params change runs update, which adds
 * tiles until the row width is covered and drops tiles that start past the right edge. It then
 * paints each tile from the clip: a fill color, pattern or gradient icon for blank clips, and the
 * clip's first thumbnail otherwise. mVisualClip must be set before params with a positive size
 * arrive. All children are ThumbnailView tiles, which the casts rely on.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.util.CGSize;

public class TimelineView extends DRFrameLayout {

    public VisualClip mVisualClip;

    /**
     * Tile size from the last update; when the size changes, every tile is discarded and rebuilt
     * at the new size.
     */
    protected CGSize mThumbnailSize;

    @Override
    protected boolean hasLayoutResource() {
        return false;
    }

    public TimelineView(Context context) {
        super(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.clip_timeline_view;
    }

    @Override
    protected void getUIReferences() {

    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    @Override
    protected void addEvent() {

    }

    @Override
    public void destroy() {
        releaseAllThumbnailViews();

        super.destroy();
    }

    /**
     * Any resize rebuilds the tiles through update, so ClipView only has to set new params.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        update();
    }

    /**
     * Drops every tile so update rebuilds the whole row from scratch.
     */
    public void reload() {
        releaseAllThumbnailViews();

        update();
    }

    protected void update() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Until the view has a positive size there is nothing to tile, and the clip is not read.
        if (params == null || params.width <= 0 || params.height <= 0) {
            return;
        }

        CGSize videoSize = CGSize.CGSizeMake(mVisualClip.mOrgSize.width, mVisualClip.mOrgSize.height);
        CGSize oldSize = mThumbnailSize;
        // Tile width keeps the source aspect ratio at the row height: a 1920 x 1080 clip in a 60
        // px row gets 106 px tiles.
        mThumbnailSize = CGSize.CGSizeMake((int) (videoSize.width * params.height / videoSize.height), params.height);
        if (oldSize != null && (oldSize.width != mThumbnailSize.width || oldSize.height != mThumbnailSize.height)) {
            releaseAllThumbnailViews();
        }

        int currPosX;
        // Starts after the tiles already present, so growing the row only appends tiles. A 300 px
        // row with 106 px tiles gets tiles at 0, 106 and 212, and the last one overhangs the edge.
        for (currPosX = (int) (mThumbnailSize.width * getChildCount()); currPosX < params.width; currPosX += (int) mThumbnailSize.width) {
            ThumbnailView thumbnailView = new ThumbnailView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) mThumbnailSize.width, (int) mThumbnailSize.height);
            layoutParams.leftMargin = currPosX;
            layoutParams.topMargin = 0;
            thumbnailView.setLayoutParams(layoutParams);

            addView(thumbnailView);
        }

        // Walks back from the last tile and removes each one whose left edge lies past the row
        // width. Shrinking a five-tile row to 300 px removes the tiles at 424 and 318 and keeps
        // three.
        for (int i = getChildCount() - 1, endPosX = (int) (mThumbnailSize.width * i); params.width < endPosX; i--, endPosX -= (int) mThumbnailSize.width) {
            ThumbnailView thm = (ThumbnailView) getChildAt(i);
            removeViewAt(i);
            thm.destroy();
        }

        // Blank clips show their background fill. An ARGB fill clears the image and uses the color
        // as the background, while patterns and gradients show their catalog icon over a
        // transparent background.
        if (mVisualClip.isBlank()) {
            for (int i = 0; i < getChildCount(); i++) {
                ThumbnailView child = (ThumbnailView) getChildAt(i);

                if (mVisualClip.mBgInfo.isFill()) {
                    ColorInfo colorInfo = mVisualClip.mBgInfo.getFillInfo();
                    if (colorInfo.isARGB()) {
                        child.setThumbnail(null);
                        child.setBackgroundColor(colorInfo.getArgb());
                    } else if (colorInfo.isPattern()) {
                        child.setImageResource(ColorManager2.INSTANCE.getPatternItemWithName(colorInfo.getPatternName()).getIconResID());
                        child.setBackgroundColor(Color.TRANSPARENT);
                    } else if (colorInfo.isGradient()) {
                        child.setImageResource(ColorManager2.INSTANCE.getGradientItemWithName(colorInfo.getGradientInfo().getIdentifier()).getIconResID());
                        child.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        } else {
            // Non-blank clips repeat the same first thumbnail in every tile.
            for (int i = 0; i < getChildCount(); i++) {
                ThumbnailView child = (ThumbnailView) getChildAt(i);
                child.setThumbnail(mVisualClip.mFirstThumbnail);
            }
        }
    }

    private void releaseAllThumbnailViews() {
        // Each tile is destroyed before all the children are detached at once.
        for (int i = 0; i < getChildCount(); i++) {
            ThumbnailView child = (ThumbnailView) getChildAt(i);
            child.destroy();
        }
        removeAllViews();
    }
}
