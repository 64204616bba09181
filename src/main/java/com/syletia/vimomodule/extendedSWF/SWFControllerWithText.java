/*
 * Draws an SWF movie through SWFController and then paints each text unit over the current frame,
 * so text always lands on top of the movie. The flip flag is handed to every unit at draw time.
 * invalidate drops each unit's cached layout, while setFlipped only redraws.
 */
package com.syletia.vimomodule.extendedSWF;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.flagstone.transform.Movie;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFControllerDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * An SWF animation with text boxes drawn over each frame (labels, captions).
 */
public class SWFControllerWithText extends SWFController {
    private final List<SWFTextUnit> mTextUnits;
    private boolean mFlipped;

    public SWFControllerWithText(Movie movie, List<SWFTextUnit> textUnits, SWFControllerDelegate delegate) {
        super(movie, delegate);
        // The list is copied, so later changes to the caller's list do not add or remove units; a
        // null list gives no text.
        mTextUnits = textUnits != null ? new ArrayList<>(textUnits) : new ArrayList<>();
    }

    public SWFTextUnit getTextUnitAt(int index) {
        // An index outside the list gives null instead of throwing.
        return (index >= 0 && index < mTextUnits.size()) ? mTextUnits.get(index) : null;
    }

    /**
     * Lays the text out again and redraws the target view.
     */
    public void invalidate() {
        for (SWFTextUnit unit : mTextUnits) unit.invalidate();
        refresh();
    }

    public void setFlipped(boolean flipped) {
        mFlipped = flipped;
        refresh();
    }

    @Override
    protected void _draw(Canvas canvas, Matrix matrix) {
        super._draw(canvas, matrix);
        for (SWFTextUnit unit : mTextUnits) {
            unit.draw(canvas, matrix, currentFrameNo, mFlipped);
        }
    }
}
