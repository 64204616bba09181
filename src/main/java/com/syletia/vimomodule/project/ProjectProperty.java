/*
 * Holds a project's output settings (aspect ratio type, background color, transition type and
 * duration, photo duration and Ken Burns flag) and converts them to and from an NSDictionary.
 * Static maps turn an aspect-ratio code into a label and a width-to-height ratio. The no-argument
 * constructor starts from built-in defaults and overlays a user-default plist in the app files
 * directory, which makeToDefault writes and resetToDefault deletes. equals compares field values,
 * using CMTime.Compare for the two durations.
 */
package com.syletia.vimomodule.project;

import android.graphics.Color;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeUtil;
import com.syletia.vimoutil.util.PlistUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProjectProperty
{
    // 16:9 == 1.77777 == 1280 x 720
    public static final int ASPECT_RATIO_SQUARE = 0;
    public static final int ASPECT_RATIO_WIDE = 1;
    public static final int ASPECT_RATIO_PORTRAIT = 2;
    /**
     * ORIGINAL and NONE have no map entries, so they get the fallback label "" and ratio 1.0f.
     */
    public static final int ASPECT_RATIO_ORIGINAL = 3;
    public static final int ASPECT_RATIO_INSTA45 = 4;
    public static final int ASPECT_RATIO_CINEMA185 = 5;
    public static final int ASPECT_RATIO_CINEMA2 = 6;
    public static final int ASPECT_RATIO_CINEMA235 = 7;
    public static final int ASPECT_RATIO_NONE = -1;

    public static final String ASPECT_RATIO_WIDE_STRING = "16 : 9";
    /**
     * Each value is width divided by height: 16/9 = 1.7777778, 9/16 = 0.5625, 4/5 = 0.80.
     */
    public static final float ASPECT_RATIO_WIDE_VALUE = 1.7777778f;
    public static final String ASPECT_RATIO_PORTRAIT_STRING = "9 : 16";
    public static final float ASPECT_RATIO_PORTRAIT_VALUE = 0.5625f;
    public static final String ASPECT_RATIO_SQUARE_STRING = "1 : 1";
    public static final float ASPECT_RATIO_SQUARE_VALUE = 1.0f;
    public static final String ASPECT_RATIO_INSTA45_STRING = "4 : 5";
    public static final float ASPECT_RATIO_INSTA45_VALUE = 0.80f;
    public static final String ASPECT_RATIO_CINEMA185_STRING = "1.85 : 1";
    public static final float ASPECT_RATIO_CINEMA185_VALUE = 1.85f;
    public static final String ASPECT_RATIO_CINEMA2_STRING = "2 : 1";
    public static final float ASPECT_RATIO_CINEMA2_VALUE = 2.0f;
    public static final String ASPECT_RATIO_CINEMA235_STRING = "2.35 : 1";
    public static final float ASPECT_RATIO_CINEMA235_VALUE = 2.35f;


    /**
     * Filled once in the static block below and only read afterwards, keyed by the ASPECT_RATIO_*
     * codes.
     */
    private static Map<Integer, String> gMapAspectRatioString;
    private static Map<Integer, Float> gMapAspectRatioValue;

    public static final String kPROPERTY_ASPECT_RATIO = "AspectRatio";
    public static final String kPROPERTY_BG_COLOR = "BGColor";
    public static final String kPROPERTY_TRANSITION_TYPE = "TransitionType";
    public static final String kPROPERTY_TRANSITION_DURATION = "TransitionDuration";
    public static final String kPROPERTY_PHOTO_DURATION = "PhotoDuration";
    public static final String kPROPERTY_PHOTO_KENBURN_ENABLE = "PhotoKenBurnEnable";

    public int mAspectRatioType;
    public ColorInfo mBgColor;
    public String mTransitionType;
    public CMTime mTransitionDuration;
    public CMTime mPhotoDuration;
    public boolean mPhotoKenBurnEnable = false;

    /**
     * Resolved inside the app files directory by userDefaultPropertyPath.
     */
    private static final String USER_DEFAULT_PLIST = "UserDefaultProperty.plist";

    static
    {
        gMapAspectRatioString = new HashMap<Integer, String>();
        gMapAspectRatioValue = new HashMap<Integer, Float>();

        gMapAspectRatioString.put(ASPECT_RATIO_SQUARE, ASPECT_RATIO_SQUARE_STRING);
        gMapAspectRatioString.put(ASPECT_RATIO_WIDE, ASPECT_RATIO_WIDE_STRING);
        gMapAspectRatioString.put(ASPECT_RATIO_PORTRAIT, ASPECT_RATIO_PORTRAIT_STRING);
        gMapAspectRatioString.put(ASPECT_RATIO_INSTA45, ASPECT_RATIO_INSTA45_STRING);
        gMapAspectRatioString.put(ASPECT_RATIO_CINEMA185, ASPECT_RATIO_CINEMA185_STRING);
        gMapAspectRatioString.put(ASPECT_RATIO_CINEMA2, ASPECT_RATIO_CINEMA2_STRING);
        gMapAspectRatioString.put(ASPECT_RATIO_CINEMA235, ASPECT_RATIO_CINEMA235_STRING);

        gMapAspectRatioValue.put(ASPECT_RATIO_SQUARE, ASPECT_RATIO_SQUARE_VALUE);
        gMapAspectRatioValue.put(ASPECT_RATIO_WIDE, ASPECT_RATIO_WIDE_VALUE);
        gMapAspectRatioValue.put(ASPECT_RATIO_PORTRAIT, ASPECT_RATIO_PORTRAIT_VALUE);
        gMapAspectRatioValue.put(ASPECT_RATIO_INSTA45, ASPECT_RATIO_INSTA45_VALUE);
        gMapAspectRatioValue.put(ASPECT_RATIO_CINEMA185, ASPECT_RATIO_CINEMA185_VALUE);
        gMapAspectRatioValue.put(ASPECT_RATIO_CINEMA2, ASPECT_RATIO_CINEMA2_VALUE);
        gMapAspectRatioValue.put(ASPECT_RATIO_CINEMA235, ASPECT_RATIO_CINEMA235_VALUE);
    }

    /**
     * Unlisted codes, including ORIGINAL and NONE, return an empty string instead of null.
     */
    public static String aspectRatioStringForType(int aspectRatioType)
    {
        String value = gMapAspectRatioString.get(aspectRatioType);
        if (value != null)
        {
            return value;
        }
        else
        {
            return "";
        }
    }

    /**
     * Unlisted codes return 1.0f, the same as square, so the result alone cannot tell them apart.
     */
    public static float aspectRatioValueForType(int aspectRatioType)
    {
        Float value = gMapAspectRatioValue.get(aspectRatioType);
        if (value != null)
        {
            return value.floatValue();
        }
        else
        {
            return 1.0f;
        }
    }

    /**
     * init runs first, so when the user-default file is absent or reads as null,
     * applyRepresentation returns at once and the built-in defaults stay.
     */
    public ProjectProperty()
    {
        init();

        String propertyFilePath = userDefaultPropertyPath();
        NSDictionary plist = (NSDictionary) PlistUtil.loadPlist(propertyFilePath);
        applyRepresentation(plist);
    }

    /**
     * A null representation keeps the built-in defaults.
     */
    public ProjectProperty(NSDictionary representation)
    {
        init();
        applyRepresentation(representation);
    }

    /**
     * Color and both durations go through copy() instead of sharing the source references; the
     * source's color and durations must be non-null.
     */
    public ProjectProperty(ProjectProperty property)
    {
        mAspectRatioType = property.mAspectRatioType;
        mBgColor = property.mBgColor.copy();
        mTransitionType = property.mTransitionType;
        mTransitionDuration = property.mTransitionDuration.copy();
        mPhotoDuration = property.mPhotoDuration.copy();
        mPhotoKenBurnEnable = property.mPhotoKenBurnEnable;
    }

    /**
     * Built-in defaults: wide 16:9, white background, "transition_none", a 1.5 s transition and a
     * 5.0 s photo duration, both at timescale 1000000000.
     */
    private void init()
    {
        mAspectRatioType = ASPECT_RATIO_WIDE;
        mBgColor = new ColorInfo(Color.WHITE);
        mTransitionType = "transition_none";
        mTransitionDuration =  CMTime.NewWithSeconds(1.5f, 1000000000);
        mPhotoDuration = CMTime.NewWithSeconds(5.0f, 1000000000);
        mPhotoKenBurnEnable = false;
    }


    /**
     * Needs VimoModuleInfo.context to be set before any ProjectProperty is built with the
     * no-argument constructor or these methods are called.
     */
    private String userDefaultPropertyPath()
    {
        String propPath = VimoModuleInfo.context.getFilesDir().getPath() + File.separator + USER_DEFAULT_PLIST;
        return propPath;
    }

    /**
     * 현재 프로젝트 속성 설정을 사용자가 설정한 값으로 저장한다.
     */
    public void makeToDefault()
    {
        // Saved as an XML plist in the shape representation() builds, so later no-argument
        // constructions read it back. IO errors are printed and swallowed.
        try
        {
            NSDictionary rep = representation();
            String propertyFilePath = userDefaultPropertyPath();
            PropertyListParser.saveAsXML(rep, new File(propertyFilePath));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * applyRepresentation(null) returns at once, so this instance keeps its current values; only
     * properties built later fall back to the built-in defaults.
     */
    public void resetToDefault()
    {
        String propertyFilePath = userDefaultPropertyPath();

        // remove user-default property file
        FileUtil.removeFilePath(propertyFilePath);

        // apply default representation
        applyRepresentation(null);
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof ProjectProperty))
        {
            return false;
        }

        ProjectProperty right = (ProjectProperty) other;

        if (this.mAspectRatioType != right.mAspectRatioType)
        {
            return false;
        }
        // Color equality is delegated to ColorInfo.equals.
        if (!this.mBgColor.equals(right.mBgColor))
        {
            return false;
        }
        if (!this.mTransitionType.equals(right.mTransitionType))
        {
            return false;
        }
        // CMTime 은 값으로 비교한다.
        if (CMTime.Compare(this.mTransitionDuration, right.mTransitionDuration) != 0)
        {
            return false;
        }
        if (this.mPhotoKenBurnEnable != right.mPhotoKenBurnEnable)
        {
            return false;
        }
        if (CMTime.Compare(this.mPhotoDuration, right.mPhotoDuration) != 0)
        {
            return false;
        }

        return true;
    }

    public ProjectProperty copy()
    {
        return new ProjectProperty(this);
    }

    /**
     * Every key read below must be present; a missing aspect ratio, transition type or Ken Burns
     * value throws from the cast or toString.
     */
    protected void applyRepresentation(NSDictionary rep)
    {
        if (rep == null)
        {
            return;
        }

        NSArray transitionDurationArray = (NSArray) rep.get(kPROPERTY_TRANSITION_DURATION);
        NSArray photoDurationArray = (NSArray) rep.get(kPROPERTY_PHOTO_DURATION);

        mAspectRatioType = ((NSNumber) rep.get(kPROPERTY_ASPECT_RATIO)).intValue();
        mBgColor = new ColorInfo(Color.WHITE);
        mTransitionType = rep.get(kPROPERTY_TRANSITION_TYPE).toString();
        mTransitionDuration = CMTimeUtil.arrayToTime(transitionDurationArray);
        mPhotoDuration = CMTimeUtil.arrayToTime(photoDurationArray);
        mPhotoKenBurnEnable = ((NSNumber) rep.get(kPROPERTY_PHOTO_KENBURN_ENABLE)).boolValue();
    }

    /**
     * Durations are stored as arrays through CMTimeUtil.timeToArray, the form applyRepresentation
     * reads back with arrayToTime.
     */
    public NSDictionary representation()
    {
        NSDictionary rep = new NSDictionary();

        rep.put(kPROPERTY_ASPECT_RATIO, mAspectRatioType);
        rep.put(kPROPERTY_BG_COLOR, mBgColor.representation());
        rep.put(kPROPERTY_TRANSITION_TYPE, mTransitionType);
        rep.put(kPROPERTY_TRANSITION_DURATION, CMTimeUtil.timeToArray(mTransitionDuration));
        rep.put(kPROPERTY_PHOTO_DURATION, CMTimeUtil.timeToArray(mPhotoDuration));
        rep.put(kPROPERTY_PHOTO_KENBURN_ENABLE, mPhotoKenBurnEnable);

        return rep;
    }
}
