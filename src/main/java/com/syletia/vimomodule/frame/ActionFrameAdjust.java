/*
 * A keyframe that adds a FrameAdjust to the base time and value. The adjust is interpolated
 * alongside the value with the same curve and timing, and it is archived under "filter_adjust".
 */
package com.syletia.vimomodule.frame;

import com.dd.plist.NSDictionary;
import com.syletia.vimoutil.time.CMTime;

public class ActionFrameAdjust extends ActionFrame {
    public static String kADJUST = "filter_adjust";

    public FrameAdjust mAdjust;

    public ActionFrameAdjust(ActionFrameAdjust actionFrame) {
        super(actionFrame);
        // Takes the adjust through copy() instead of sharing the source frame's object.
        mAdjust = (FrameAdjust)actionFrame.mAdjust.copy();
    }

    /**
     * The implicit super() call gives time zero and value 1.0.
     */
    public ActionFrameAdjust() {
        mAdjust = new FrameAdjust();
    }

    public ActionFrameAdjust(CMTime time, float value) {
        super(time, value);
        mAdjust = new FrameAdjust();
    }

    public ActionFrameAdjust(NSDictionary dict) {
        super(dict);

        if (dict.containsKey(kADJUST))
            mAdjust = new FrameAdjust((NSDictionary)dict.get(kADJUST));
        else
            mAdjust = new FrameAdjust();
    }

    @Override
    public void interpolate(int curve, int subCurve, ActionFrame aStart, ActionFrame aEnd, CMTime time) {
        super.interpolate(curve, subCurve, aStart, aEnd, time);

        // These casts require both neighbours to be ActionFrameAdjust; any other frame type throws
        // ClassCastException here. The start offset and duration are recomputed exactly as the
        // base class computes them.
        ActionFrameAdjust start      = (ActionFrameAdjust)aStart;
        ActionFrameAdjust end        = (ActionFrameAdjust)aEnd;

        float startTime     = (CMTime.Sub(time, aStart.mTime)).getSeconds();
        float duration      = (CMTime.Sub(aEnd.mTime, aStart.mTime)).getSeconds();

        mAdjust.interpolate(curve, subCurve, start.mAdjust, end.mAdjust, startTime, duration);
    }

    @Override
    public NSDictionary representation() {
        NSDictionary dict = super.representation();

        dict.put(kADJUST, mAdjust.archive());
        return dict;
    }

    @Override
    public ActionFrame copy() {
        return new ActionFrameAdjust(this);
    }

    @Override
    public String getType() {
        // This equals the value of kADJUST, so the same string serves as both the archive key and
        // the type that the factory maps to this class.
        return "filter_adjust";
    }
}
