/*
 * A keyframe that pairs a time with a float value, and subclasses add more state to it. A frame
 * can be built from a plist dictionary, copied, interpolated between two neighbouring keyframes at
 * a given time, and written back to a dictionary. The "type" entry written into that dictionary is
 * what lets the container's factory pick the right subclass when reading it back.
 */
package com.syletia.vimomodule.frame;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.syletia.vimoutil.interpolation.CGInterpolation;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeUtil;

public class ActionFrame {
    public static final String kTIME = "time";
    public static final String kVALUE = "value";
    public static final String kTYPE = "type";

    public CMTime mTime;
    public float mValue;

    public ActionFrame(ActionFrame actionFrame) {
        // Uses the time's copy() instead of sharing the source frame's time object.
        mTime = actionFrame.mTime.copy();
        mValue = actionFrame.mValue;
    }

    public ActionFrame() {
        mTime = CMTime.kCMTimeZero();
        mValue = 1.0f;
    }

    public ActionFrame(CMTime time, float value) {
        mTime = time;
        mValue = value;
    }

    /**
     * A missing "time" falls back to zero and a missing "value" to 1.0, the same as the
     * no-argument constructor. The value is parsed from its string form because representation
     * writes it as a string.
     */
    public ActionFrame(NSDictionary dict) {
        if (dict.containsKey(kTIME)) {
            mTime = CMTimeUtil.arrayToTime((NSArray)dict.get(kTIME));
        }
        else {
            mTime = CMTime.kCMTimeZero();
        }

        if (dict.containsKey(kVALUE)) {
            mValue = Float.valueOf(dict.get(kVALUE).toString());
        }
        else {
            mValue = 1.0f;
        }
    }

    public void interpolate(int curve, int subCurve, ActionFrame aStart, ActionFrame aEnd, CMTime time) {
        mTime = time;

        // start is the seconds elapsed since aStart, and duration is the span between the two
        // keyframes. For example, keyframes at 2 s and 6 s sampled at 3 s give start 1 and
        // duration 4.
        float start     = (CMTime.Sub(time, aStart.mTime)).getSeconds();
        float duration  = (CMTime.Sub(aEnd.mTime, aStart.mTime)).getSeconds();

        mValue = CGInterpolation.INSTANCE.interpolate(curve, subCurve, aStart.mValue, aEnd.mValue, start, duration);
    }

    public ActionFrame copy() {
        return new ActionFrame(this);
    }

    public NSDictionary representation() {
        NSDictionary dict = new NSDictionary();

        dict.put(kTIME, CMTimeUtil.timeToArray(mTime));
        dict.put(kVALUE, String.valueOf(mValue));
        dict.put(kTYPE, getType());

        return dict;
    }

    /**
     * Subclasses override this, and the returned string must match a case in the container
     * factory's switch.
     */
    public String getType() {
        return "default";
    }
}
