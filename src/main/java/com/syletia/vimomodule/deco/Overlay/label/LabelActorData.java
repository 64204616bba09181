/*
 * Holds the state of a text label overlay (text, font, colour, and the text-region layout read
 * from the asset's info) and renders it through an SWF controller that carries one text unit.
 * applyRepresentation fills the fields from a saved dictionary with fallbacks, initSWFController
 * builds the controller from those fields, and representation writes them back. Setters update the
 * fields at once but reach the text unit only when a controller exists, so values set earlier are
 * picked up when the controller is built.
 */
package com.syletia.vimomodule.deco.Overlay.label;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.flagstone.transform.Movie;
import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.extendedSWF.SWFControllerWithText;
import com.syletia.vimomodule.extendedSWF.SWFTextUnit;
import com.syletia.vimomodule.resourceManager.AssetCacheManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.util.CGSize;

import java.util.ArrayList;

public class LabelActorData extends ActorData {
    public static final String LabelActorKey_Text = "Text";
    /**
     * Horizontal and vertical margins handed to the text unit as ratios in initSWFController.
     */
    public static final float LabelHorizontalMarginRatio = 0.03f;
    public static final float LabelVerticalMarginRatio = 0.06f;
    public static final ColorInfo LabelActor_DefaultColor = ColorInfo.Companion.WHITE();
    /**
     * Layout read from the asset's info in applyRepresentation and passed unchanged to the text
     * unit's constructor.
     */
    protected NSArray mLabelActionFrameList;
    protected CGSize mTextRegionSize;
    protected boolean mIsMasked;
    /**
     * Marks that mText is the placeholder resource rather than text the user entered.
     */
    protected boolean mIsTempText;
    protected ColorInfo mTextColor;
    protected String mFontName;
    protected String mText;

    public String getTextFontName() {
        return mFontName;
    }

    public void setTextFontName(String fontName) {
        mFontName = fontName;
        SWFTextUnit textUnit = getTextUnitAt(0);
        if (textUnit != null) {
            textUnit.setFontName(fontName);
            invalidate();
        }
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // Real text ends the placeholder; the placeholder that callers put back stays temporary.
        mIsTempText = VimoModuleInfo.context.getResources().getString(R.string.editor_common_placeholder).equals(text);
        mText = text;
        SWFTextUnit textUnit = getTextUnitAt(0);
        if (textUnit != null) {
            textUnit.setText(text);
            invalidate();
        }
    }

    public CGSize getTextRegionSize() {
        return mTextRegionSize;
    }

    public boolean isMasked() {
        return mIsMasked;
    }

    public ColorInfo getTextColor() {
        // Returns a copy so callers cannot alter the stored colour.
        return mTextColor.copy();
    }

    public void setTextColor(ColorInfo color) {
        // A colour that is not ARGB is replaced by white, and the text unit receives its own copy.
        mTextColor = (color.isARGB()) ? color.copy() : LabelActor_DefaultColor.copy();

        SWFTextUnit textUnit = getTextUnitAt(0);
        if (textUnit != null) {
            textUnit.setTextColor(mTextColor.copy());
            invalidate();
        }
    }

    public boolean isTempText() {
        return mIsTempText;
    }


    public LabelActorData(NSDictionary representation) {
        super(representation);
    }

    @Override
    public String getDisplayName() {
        return getText();
    }

    @Override
    public void applyRepresentation(NSDictionary assetRepresentation) {
        super.applyRepresentation(assetRepresentation);

        // Label layout, masking and the default font come from the asset's info, looked up by
        // asset name, not from the saved dictionary.
        NSDictionary decoInfo = DecoManagerFacade.assetInfoForName(mAssetName);

        NSArray actionFrameSet = DecoManagerFacade.getLabelActionFrameSet(decoInfo);
        CGSize textRegionSize = DecoManagerFacade.getLabelTextRegionSize(decoInfo);
        boolean isMasked = DecoManagerFacade.getLabelMasked(decoInfo);
        String fontName = DecoManagerFacade.getLabelFontName(decoInfo);

        mLabelActionFrameList = actionFrameSet;
        mTextRegionSize = textRegionSize;
        mIsMasked = isMasked;

        if (assetRepresentation.containsKey("TextColor")) {
            NSDictionary colorDic = (NSDictionary) assetRepresentation.get("TextColor");
            mTextColor = new ColorInfo(colorDic);
        }

        if (assetRepresentation.containsKey("Text")) {
            mText = assetRepresentation.get("Text").toString();
        }

        // Only key presence is checked, so a saved empty FontName, which representation writes
        // when the font is null, is kept instead of falling back to the asset's font.
        if (assetRepresentation.containsKey("FontName")) {
            mFontName = assetRepresentation.get("FontName").toString();
        } else {
            mFontName = fontName;
        }

        // Missing or empty text becomes the placeholder string and is flagged temporary; for
        // example, a saved "" reloads as the placeholder with isTempText true.
        if (mText == null || mText.length() == 0) {
            mText = VimoModuleInfo.context.getResources().getString(R.string.editor_common_placeholder);
            mIsTempText = true;
        }

        // Colour fallback order: saved TextColor, then the second tint colour, then the asset's
        // label text colour, then white, where a colour that reports isNone counts as unset at
        // each step.
        if (mTextColor == null || mTextColor.isNone()) {
            if (getTintColor2() != null && !getTintColor2().isNone()) {
                mTextColor = getTintColor2();
            } else {
                NSDictionary textColorDic = DecoManagerFacade.getLabelTextColor(decoInfo);
                if (textColorDic != null) {
                    mTextColor = new ColorInfo(textColorDic);
                }

                if (mTextColor == null || mTextColor.isNone()) {
                    mTextColor = LabelActor_DefaultColor.copy();
                }
            }
        }
    }

    @Override
    protected void initSWFController() {
        try {
            Movie movie = AssetCacheManager.INSTANCE.getMovieForAssetPath(assetPath);

            // Exactly one text unit is built, which is why the setters address index 0.
            SWFTextUnit textUnit = new SWFTextUnit(mLabelActionFrameList, mFontName, mTextRegionSize, mIsMasked);
            textUnit.setTextColor(mTextColor);
            textUnit.setText(this.getText());
            textUnit.setFontName(this.getTextFontName());
            textUnit.setMarginRatio(LabelHorizontalMarginRatio, LabelVerticalMarginRatio);

            ArrayList<SWFTextUnit> textUnits = new ArrayList<>();
            textUnits.add(textUnit);
            SWFControllerWithText newController = new SWFControllerWithText(movie, textUnits, null);
            // The previous controller is stopped and destroyed only once the new one is built.
            if (swfController != null) {
                swfController.stop();
                swfController.destroy();
            }
            swfController = newController;
            // Passes the current second tint colour back through its setter once the new
            // controller is in place.
            setTintColor2(getTintColor2());
        } catch (Exception e) {
            // On failure the previous controller, actualSize, mAspectRatio and the flip are left unchanged.
            e.printStackTrace();
            return;
        }

        // Size and aspect ratio come from the new controller's frame; for example, a 640x360 frame
        // gives 640/360, about 1.78.
        this.actualSize = CGSize.CGSizeMake(swfController.getFrameWidth(), swfController.getFrameHeight());
        this.mAspectRatio = this.actualSize.width / this.actualSize.height;

        ((SWFControllerWithText) swfController).setFlipped(isYFlip());
    }

    @Override
    public NSDictionary representation() {
        NSDictionary representation = super.representation();

        // Null text and font are saved as empty strings; on reload, empty text turns back into the
        // placeholder.
        representation.put(LabelActorKey_Text, mText != null ? mText : "");
        representation.put("FontName", mFontName != null ? mFontName : "");

        if (mTextColor != null) {
            representation.put("TextColor", mTextColor.representation());
        }

        return representation;
    }


    @Override
    public boolean isYFlip() {
        return super.isYFlip();
    }

    @Override
    public void setYFlip(boolean YFlip) {
        // The flip is stored in the base first, then pushed to the controller if one exists.
        super.setYFlip(YFlip);

        SWFControllerWithText controller = getSWFControllerWithText();
        if (controller != null) {
            controller.setFlipped(isYFlip());
        }
    }

    /**
     * Does nothing until initSWFController has built a controller.
     */
    public void invalidate() {
        SWFControllerWithText controller = getSWFControllerWithText();
        if (controller != null) {
            controller.invalidate();
        }
    }


    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public DecoData copy() {
        // Copies by a round trip through the dictionary, which re-runs applyRepresentation and its
        // asset lookups; the layer ID is set separately.
        LabelActorData copy = new LabelActorData(representation());
        copy.setLayerID(getLayerID());
        return copy;
    }

    protected SWFControllerWithText getSWFControllerWithText() {
        // Null both when no controller exists and when it is of another type.
        if (swfController != null && swfController instanceof SWFControllerWithText) {
            return (SWFControllerWithText) swfController;
        }
        return null;
    }

    protected SWFTextUnit getTextUnitAt(int index) {
        SWFControllerWithText controller = getSWFControllerWithText();
        if (controller != null) {
            return controller.getTextUnitAt(index);
        }
        return null;
    }

    @Override
    public String type() {
        return "label";
    }
}
