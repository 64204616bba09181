/*
 * A keyframe for an overlay that adds a FrameTransform to the base time and value. The transform's
 * fields are written directly into the frame's own dictionary rather than a nested one, and they
 * are read back from that same dictionary. frame() converts the frame's time into a count at a
 * timescale of 24.
 */
package com.syletia.vimomodule.frame;

import com.dd.plist.NSDictionary;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGPoint;

public class ActionFrameOverlay extends ActionFrame {
    public FrameTransform mTransform;

    public ActionFrameOverlay(ActionFrameOverlay actionFrame) {
        super(actionFrame);
        mTransform = (FrameTransform)actionFrame.mTransform.copy();
    }

    /**
     * Builds a frame with value 1.0 at a copy of the given time. Its transform is made from a new
     * point built from center, together with the given scales and rotation.
     */
    public static ActionFrameOverlay newWithTime(CMTime time, CGPoint center, float xScale, float yScale, float rotation) {
        ActionFrameOverlay frame = new ActionFrameOverlay(time.copy(), 1.0f);
        frame.mTransform = new FrameTransform(new CGPoint(center), xScale, yScale, rotation);

        return frame;
    }

    public ActionFrameOverlay() {
        mTransform = new FrameTransform();
    }

    public ActionFrameOverlay(CMTime aTime, float aValue) {
        super(aTime, aValue);
        mTransform = new FrameTransform();
    }

    public ActionFrameOverlay(NSDictionary dict) {
        super(dict);
        // The transform is read from the same dictionary as the base fields, which matches
        // archiveTo in representation.
        mTransform = new FrameTransform(dict);
    }

    @Override
    public void interpolate(int curve, int subCurve, ActionFrame aStart, ActionFrame aEnd, CMTime time) {
        super.interpolate(curve, subCurve, aStart, aEnd, time);

        // These casts require both neighbours to be ActionFrameOverlay.
        ActionFrameOverlay start = (ActionFrameOverlay)aStart;
        ActionFrameOverlay end = (ActionFrameOverlay)aEnd;

        float startTime = (CMTime.Sub(time, aStart.mTime)).getSeconds();
        float duration = (CMTime.Sub(aEnd.mTime, aStart.mTime)).getSeconds();

        mTransform.interpolate(curve, subCurve, start.mTransform, end.mTransform, startTime, duration);
    }

    public NSDictionary representation() {
        NSDictionary dict = super.representation();
        mTransform.archiveTo(dict);

        return dict;
    }

    public ActionFrame copy() {
        return new ActionFrameOverlay(this);
    }

    /**
     * Rescales mTime to a timescale of 24 using the default rounding method, then narrows the
     * resulting value to an int.
     */
    public int frame() {
        CMTime time = CMTime.CMTimeConvertScale(mTime, 24L, CMTime.kCMTimeRoundingMethod_Default);
        return (int)time.value;
    }

    public String getType() {
        return "overlay";
    }
}
