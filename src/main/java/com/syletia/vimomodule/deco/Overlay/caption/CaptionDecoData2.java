/*
 * Holds the data for a caption overlay that adds an optional name text beside the label text when
 * the asset supports names. applyRepresentation first clears every name field, then fills them
 * from the asset info and the saved representation, using fallbacks. initSWFController builds an
 * SWFControllerWithText from a body text unit and, for name-capable assets, a second name unit.
 * After that it swaps out the old controller and records the frame size. The name setters store
 * the value, push it into a text unit and call invalidate. representation nests the name fields
 * under "Caption" so that a copy can restore them.
 */
package com.syletia.vimomodule.deco.Overlay.caption;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.flagstone.transform.Movie;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.extendedSWF.SWFControllerWithText;
import com.syletia.vimomodule.extendedSWF.SWFTextUnit;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.resourceManager.AssetCacheManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CGSize;

import java.util.ArrayList;

/**
 * DecoItem::Overlay::Caption2 Deco을 담은 DecoMetaData class.
 * Caption2에 대한 기본적인 기능 구현한 Class로 Name 텍스트를 지원합니다.
 * @see LabelActorData
 */
public class CaptionDecoData2 extends LabelActorData
{
    /**
     * The name unit uses this margin ratio on both axes, while the body text uses the horizontal
     * and vertical ratios below.
     */
    public static final float CaptionNameMarginRatio = 0.02f;
    public static final float CaptionTextHorizontalMarginRatio = 0.02f;
    public static final float CaptionTextVerticalMarginRatio = 0.15f;

    public static final ColorInfo Caption_DefaultColor = ColorInfo.Companion.WHITE();
    public static final CMTime Caption_DefaultDuration = CMTime.NewWithSeconds(3.0f, 1000000000L);

    /**
     * These indices match the order of getSelectorItemList: "Name" is at 0 and "Text" is at 1.
     */
    public static final int SELECTOR_NAME = 0;
    public static final int SELECTOR_TEXT = 1;
    protected boolean mSupportsName;
    protected NSArray mNameActionFrame;
    protected CGSize mNameRegionSize;
    protected int mNameMaxFontSize;

    protected String mNameText;
    protected String mNameFontName;
    protected ColorInfo mNameColor;
    protected int mTextMaxFontSize;

    public CaptionDecoData2(NSDictionary representation)
    {
        super(representation);
    }

    @Override
    public ActionFrame defaultActionFrame()
    {
        // The default position is centred horizontally, at 0.7 of the height, at time zero.
        CGPoint pos = CGPoint.CGPointMake(0.5f, 0.7f);
        return ActionFrameOverlay.newWithTime(CMTime.kCMTimeZero(), pos, 0.0f, 1.0f, 1.0f);
    }

    public String[] getSelectorItemList()
    {
        // Returns null for assets without name support, since there is nothing to choose between.
        if (this.mSupportsName)
        {
            String[] array = new String[]{"Name", "Text"};
            return array;
        }
        return null;
    }

    public int getTextMaxFontSize()
    {
        return this.mTextMaxFontSize;
    }

    /* Name Caption 지원 여부 */

    public boolean supportsName()
    {
        return this.mSupportsName;
    }

    /* Name Text Region */

    public CGSize getNameRegionSize()
    {
        return this.mNameRegionSize;
    }

    /* Name Text */

    public String getNameText()
    {
        return this.mNameText;
    }

    public void setNameText(String text)
    {
        this.mNameText = text;

        SWFTextUnit nameUnit = getTextUnitAt(SELECTOR_TEXT);
        if (nameUnit != null)
        {
            nameUnit.setText(this.mNameText);
            this.invalidate();
        }
    }

    /* Name Font */
    public String getNameFontName()
    {
        return this.mNameFontName;
    }

    public void setNameFontName(String fontName)
    {
        this.mNameFontName = fontName;
        SWFTextUnit nameUnit = this.getTextUnitAt(SELECTOR_TEXT);
        if (nameUnit != null)
        {
            nameUnit.setFontName(this.mNameFontName);
            this.invalidate();
        }
    }

    public int getNameMaxFontSize()
    {
        return this.mNameMaxFontSize;
    }

    /* Name Text Color */

    public ColorInfo getNameColor()
    {
        // mNameColor stays null when names are unsupported, so NONE is returned then; otherwise a
        // copy is returned so callers cannot change the stored colour.
        return this.supportsName() ? this.mNameColor.copy() : ColorInfo.Companion.NONE();
    }

    public void setNameColor(ColorInfo color)
    {
        // A non-ARGB colour falls back to white, and a copy is stored rather than the caller's
        // object.
        this.mNameColor = color.isARGB() ? color.copy() : Caption_DefaultColor.copy();

        SWFTextUnit nameUnit = this.getTextUnitAt(SELECTOR_TEXT);
        if (nameUnit != null)
        {
            nameUnit.setTextColor(this.mNameColor);
            this.invalidate();
        }
    }

    @Override
    public String getDisplayName()
    {
        // Example: name "Host" and text "Hello" give "Host:Hello".
        if (this.mSupportsName)
        {
            StringBuilder name = new StringBuilder();
            name.append(getNameText());
            name.append(":");
            name.append(getText());
            return name.toString();
        }
        return getText();
    }

    /* Layer timeline에 추가한 경우 DecoData의 기본 세팅 */

    @Override
    public void setupInitialActionFrameWithAspectRatio(float mediaAspectRatio)
    {
        super.setupInitialActionFrameWithAspectRatio(mediaAspectRatio);

        // 위치 overwrite
        float transformHeight = this.aspectRatio(this.getTimeRange().start);
        // The first action frame must be an ActionFrameOverlay for this cast to succeed.
        ActionFrameOverlay actuAF = (ActionFrameOverlay) this.firstActionFrame();

        final float width = actuAF.mTransform.mWidth;
        actuAF.mTransform.mPosition.x = 0.5f;
        // Centre x, with y measured up from the bottom edge 1.0 by half the deco's height (in
        // frame heights: the width over the deco's ratio, times the frame's ratio) plus a 0.03
        // margin. Example: width 0.4, deco ratio 2.0, square frame give y = 1 - 0.1 - 0.03 = 0.87.
        actuAF.mTransform.mPosition.y = 1.0f - ((width * 0.5f) * mediaAspectRatio / transformHeight) - 0.03f;

    }

    @Override
    public void applyRepresentation(NSDictionary representation)
    {
        super.applyRepresentation(representation);

        NSDictionary assetInfo = DecoManagerFacade.assetInfoForName(this.mAssetName);

        this.mSupportsName = DecoManagerFacade.getCaptionSupportsName(assetInfo);

        this.mTextMaxFontSize = DecoManagerFacade.getCaptionTextMaxFontSize(assetInfo);

        // for EDIT
        this.mNameActionFrame = null;
        // Name fields are cleared before the support check, so reapplying a representation for an
        // asset without names leaves no stale values behind.
        this.mNameRegionSize = null;
        this.mNameMaxFontSize = 0;

        // for ACTOR
        this.mNameText = null;
        this.mNameFontName = null;
        this.mNameColor = null;

        // supports name
        if (this.mSupportsName)
        {
            this.mNameActionFrame = DecoManagerFacade.getCaptionNameActionFrameSet(assetInfo);
            this.mNameRegionSize = DecoManagerFacade.getCaptionNameRegionSize(assetInfo);
            this.mNameMaxFontSize = DecoManagerFacade.getCaptionNameMaxFontSize(assetInfo);

            // A missing name text becomes an empty string rather than null.
            this.mNameText = DecoManagerFacade.getCaptionNameText(representation);

            if(this.mNameText == null)
                this.mNameText = "";

            this.mNameFontName = DecoManagerFacade.getCaptionNameFont(representation);
            // The representation's font is used first, with the asset's default font as the
            // fallback.
            if (this.mNameFontName == null)
                this.mNameFontName = DecoManagerFacade.getCaptionNameFont(assetInfo);

            NSDictionary nameColor = DecoManagerFacade.getCaptionNameColor(representation);
            if (nameColor == null)
                nameColor = DecoManagerFacade.getCaptionNameColor(assetInfo);

            // The colour is likewise taken from the representation first, then from the asset,
            // with white given to ColorInfo as its default.
            this.mNameColor = new ColorInfo(nameColor, Caption_DefaultColor.copy());
        }

    }

    /* Load SWFController */

    @Override
    protected void initSWFController()
    {
        try
        {
            // swfController 생성
            Movie newMovie = AssetCacheManager.INSTANCE.getMovieForAssetPath(this.assetPath);

            // The body text unit is added first and the name unit second, so their list positions
            // are 0 and 1.
            ArrayList<SWFTextUnit> textUnitList = new ArrayList<>();

            // textUnit 0
            SWFTextUnit unit = new SWFTextUnit(this.mLabelActionFrameList, this.mFontName, this.mTextRegionSize, false);
            unit.setTextColor(this.mTextColor);
            unit.setText(this.getText());
            unit.setFontName(this.getTextFontName());
            // The body text uses a 0.02 horizontal margin and a 0.15 vertical margin.
            unit.setMarginRatio(CaptionTextHorizontalMarginRatio, CaptionTextVerticalMarginRatio);
            textUnitList.add(unit);

            // textUnit1 name
            if (this.mSupportsName)
            {
                // The name unit takes its own action frames, font and region, all read from the
                // asset in applyRepresentation.
                SWFTextUnit nameUnit = new SWFTextUnit(this.mNameActionFrame, this.mNameFontName, this.mNameRegionSize, false);
                nameUnit.setText(this.mNameText);
                nameUnit.setTextColor(this.mNameColor);
                nameUnit.setFontName(this.mNameFontName);
                nameUnit.setMarginRatio(CaptionNameMarginRatio, CaptionNameMarginRatio);
                textUnitList.add(nameUnit);
            }

            // The new controller is fully built before the old one is touched.
            SWFControllerWithText newSWFController = new SWFControllerWithText(newMovie, textUnitList, null);
            if (this.swfController != null)
            {
                // The old controller is stopped and destroyed only once the new one is built.
                this.swfController.stop();
                this.swfController.destroy();
            }
            this.swfController = newSWFController;

            // Tint Color
            this.setTintColor2(this.getTintColor2());

        } catch (Exception e)
        {
            // On failure the method returns before the size block, so the old controller,
            // actualSize and mAspectRatio keep their previous values.
            e.printStackTrace();
            return;
        }


        // Actual size
        this.actualSize = CGSize.CGSizeMake(this.swfController.getFrameWidth(), this.swfController.getFrameHeight());
        // The aspect ratio is width over height; for example, 800x200 gives 4.0.
        this.mAspectRatio = this.actualSize.width / this.actualSize.height;

    }

    /* Representation */

    @Override
    public NSDictionary representation()
    {
        NSDictionary representation = super.representation();

        // Only non-null name fields are written, and only for name-capable assets, into a nested
        // "Caption" dictionary.
        if (this.mSupportsName)
        {

            NSDictionary decoData = new NSDictionary();

            if (this.mNameColor != null)
            {
                NSDictionary nameColorRepresentation = this.mNameColor.representation();
                decoData.put("NameTextColor", nameColorRepresentation);
            }

            if (this.mNameFontName != null)
                decoData.put("NameFontName", this.mNameFontName);

            if (this.mNameText != null)
                decoData.put("NameText", this.mNameText);

            representation.put("Caption", decoData);
        }


        return representation;
    }

    @Override
    public DecoData copy()
    {
        // The copy is rebuilt from representation, so the name text, font and colour carry over;
        // the layer ID is set explicitly.
        CaptionDecoData2 newCaptionDecoData2 = new CaptionDecoData2(this.representation());

        newCaptionDecoData2.setLayerID(this.getLayerID());

        return newCaptionDecoData2;
    }

    @Override
    public String type()
    {
        // Reports "caption" here, whereas the superclass chain up to ActorData reports "sticker".
        return "caption";
    }
}
