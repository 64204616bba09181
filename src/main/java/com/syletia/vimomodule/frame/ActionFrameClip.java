/*
 * A keyframe for a clip that adds a transform, a crop rectangle and an adjust on top of the base
 * time and value. Each of the three is read from its own dictionary key, falling back to the
 * no-argument default when the key is absent. All three are interpolated with the same curve,
 * start offset and duration as the value, and they are written back under the same keys with
 * "clip" as the type.
 */
package com.syletia.vimomodule.frame;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.syletia.vimoutil.interpolation.CGInterpolation;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.CGUtil;

public class ActionFrameClip extends ActionFrame {
    private static final String kTRANSFORM  = "transform";
    private static final String kCROP_RECT  = "crop_rect";
    private static final String kADJUST     = "adjust";

    public FrameTransform mTransform;
    public CGRect mCropRect;
    public FrameAdjust mAdjust;

    public ActionFrameClip(ActionFrameClip actionFrame) {
        // All three members are taken through copy(), so this frame does not share them with the
        // source frame.
        super(actionFrame);
        mTransform = (FrameTransform)actionFrame.mTransform.copy();
        mCropRect = actionFrame.mCropRect.copy();
        mAdjust = (FrameAdjust)actionFrame.mAdjust.copy();
    }

    public ActionFrameClip() {
        mTransform = new FrameTransform();
        // This is the same crop default the dictionary constructor uses when "crop_rect" is
        // absent.
        mCropRect = CGRect.New(0.0f, 0.0f, 1.0f, 1.0f);
        mAdjust = new FrameAdjust();
    }

    public ActionFrameClip(CMTime time, float value, FrameTransform transform, CGRect crop, FrameAdjust adjust) {
        super(time, value);
        // The arguments are copied, so the caller can keep changing its own transform, crop and
        // adjust afterwards without affecting this frame.
        this.mTransform = (FrameTransform)transform.copy();
        this.mCropRect = crop.copy();
        this.mAdjust = (FrameAdjust)adjust.copy();
    }

    public ActionFrameClip(NSDictionary dict) {
        // Because every key falls back to a default, an archive that lacks the clip keys still
        // loads as a clip with the default transform, crop and adjust.
        super(dict);

        if (dict.containsKey(kTRANSFORM))
            mTransform = new FrameTransform((NSDictionary)dict.get(kTRANSFORM));
        else
            mTransform = new FrameTransform();

        if (dict.containsKey(kCROP_RECT))
            mCropRect = CGUtil.rectFromNSArray((NSArray)dict.get(kCROP_RECT));
        else
            mCropRect = CGRect.New(0.0f, 0.0f, 1.0f, 1.0f);

        if (dict.containsKey(kADJUST))
            mAdjust = new FrameAdjust((NSDictionary)dict.get(kADJUST));
        else
            mAdjust = new FrameAdjust();
    }

    public void interpolate(int curve, int subCurve, ActionFrame aStart, ActionFrame aEnd, CMTime time) {
        super.interpolate(curve, subCurve, aStart, aEnd, time);

        // These casts require both neighbours to be ActionFrameClip.
        ActionFrameClip start = (ActionFrameClip)aStart;
        ActionFrameClip end = (ActionFrameClip)aEnd;

        float startTime = (CMTime.Sub(time, aStart.mTime)).getSeconds();
        float duration = (CMTime.Sub(aEnd.mTime, aStart.mTime)).getSeconds();

        mTransform.interpolate(curve, subCurve, start.mTransform, end.mTransform, startTime, duration);
        // The crop is replaced by a new rectangle returned from CGInterpolation, while the
        // transform and adjust are interpolated in place on this frame's own objects.
        mCropRect = CGInterpolation.INSTANCE.interpolateRect(curve, subCurve, start.mCropRect, end.mCropRect, startTime, duration);
        mAdjust.interpolate(curve, subCurve, start.mAdjust, end.mAdjust, startTime, duration);
    }

    public NSDictionary representation() {
        NSDictionary dict = super.representation();

        dict.put(kTRANSFORM, mTransform.archive());
        // The crop is stored as an array and is read back through CGUtil.rectFromNSArray in the
        // dictionary constructor.
        dict.put(kCROP_RECT, CGUtil.rectToNSArray(mCropRect));
        dict.put(kADJUST, mAdjust.archive());

        return dict;
    }

    public ActionFrame copy() {
        return new ActionFrameClip(this);
    }

    public String getType() {
        return "clip";
    }

  }
