/*
 * Adds text and font editing to an overlay actor by delegating to its LabelActorData, which owns
 * the values and the text controller. Each setter writes through to that data and then
 * invalidates, and the data redraws only while the actor's view has a parent.
 */
package com.syletia.vimomodule.deco.Overlay.label;

import android.content.Context;

import com.syletia.vimomodule.deco.Overlay.Actor.Actor;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;

public class LabelActor extends Actor {

    public LabelActor(Context context) {
        super(context);
    }

    public String fontName() {
        return getLabelActorData().getTextFontName();
    }

    public void setFontName(String fontName) {
        if (fontName == null) {
            getLabelActorData().setTextFontName(null);
        } else {
            getLabelActorData().setTextFontName(fontName);
        }
        invalidate();
    }

    public String text() {
        return getLabelActorData().getText();
    }

    public void setText(String text) {
        if (text == null) {
            getLabelActorData().setText(null);
        } else {
            getLabelActorData().setText(text);
        }
        invalidate();
    }

    /**
     * True unless the data still holds the placeholder text, which it flags when its text is empty
     * or equals the placeholder resource.
     */
    public boolean isTextSet() {
        LabelActorData decoData = getLabelActorData();
        return !decoData.isTempText();
    }

    public LabelActorData getLabelActorData() {
        // The deco data must be a LabelActorData or this cast throws.
        return (LabelActorData) this.getDecoData();
    }

    @Override
    public void setDecoData(OverlayDecoData decoData) {
        super.setDecoData(decoData);
        invalidate();
        update();
    }



    @Override
    public void update() {
        super.update();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // A detached view skips the data-side redraw; the base invalidate above has still run.
        if (mView.getParent() == null) return;

        LabelActorData decoData = getLabelActorData();
        decoData.invalidate();
    }

}
