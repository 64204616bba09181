/*
 * Describes the transition between two clips as a type name and a duration. Setting the type looks
 * up its TransitionInfo in TransitionManager, and that info decides the rest: a NONE resource type
 * forces a zero duration, and the overlap flag and before ratio decide how much of the duration
 * each neighbouring clip gives up. setType must run before setDuration and before every method
 * that reads the info; the factory methods and copy() keep that order. representation() and
 * createWithRepresentation use the same Type and Duration keys, so one reads back what the other
 * writes.
 */
package com.syletia.vimomodule.clip.transition;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.syletia.vimomodule.resourceManager.TransitionInfo;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeUtil;


public class VisualClipTransition {

    /**
     * Key names for the dictionary representation
     */
    public static String VisualTransitionKey_Type = "Type";
    public static String VisualTransitionKey_Duration = "Duration";

    /**
     * Start of the transition on the global timeline, read only by normalizedPos. copy() does not
     * carry it over, so a copy starts at zero.
     */
    public CMTime mStartTime = CMTime.kCMTimeZero();
    private TransitionInfo mTransInfo = null;

    public String mType;
    public CMTime mDuration;

    public static VisualClipTransition createTransitionNone()
    {
        return VisualClipTransition.createWithType("transition_none", CMTime.kCMTimeZero());
    }

    static public VisualClipTransition createWithType(String aType)
    {
        // Created at zero first; resetDuration then swaps in the info's default for JSON and SWF
        // types, and every other type keeps zero.
        VisualClipTransition aTrans = VisualClipTransition.createWithType(aType, CMTime.kCMTimeZero());
        aTrans.resetDuration();      //! reset duration
        return aTrans;
    }

    static public VisualClipTransition createWithType(String aType, CMTime aDuration)
    {
        VisualClipTransition aTrans = new VisualClipTransition();
        aTrans.setType(aType);
        aTrans.setDuration(aDuration);
        return aTrans;
    }

    static public VisualClipTransition createWithRepresentation(NSDictionary aDic )
    {
        String            aType = aDic.get(VisualTransitionKey_Type).toString();
        CMTime            aDuration = CMTimeUtil.arrayToTime((NSArray)aDic.get(VisualTransitionKey_Duration));

        return VisualClipTransition.createWithType(aType, aDuration);
    }

    public String getType() { return mType; }

    public void setType(String aType) {
        mType = aType;

        mTransInfo = TransitionManager.INSTANCE.getTransitionInfoByName(aType);
        // Runs on every type change, so switching to a NONE type drops any earlier duration.
        if(mTransInfo.getResourceType().equals("NONE")) {
            mDuration = CMTime.kCMTimeZero();
        }
    }

    public CMTime getDuration()
    {
        return mDuration;
    }

    public void setDuration(CMTime aDuration)
    {
        // For a NONE type the given value is ignored; otherwise a copy of it is stored, not the
        // caller's object.
        if(mTransInfo.getResourceType().equals("NONE")) {
            mDuration = CMTime.kCMTimeZero();
        }
        else {
            mDuration = aDuration.copy();
        }
    }

    public boolean isNone()
    {
        return mTransInfo.getResourceType().equals("NONE");
    }

    public boolean isResourceSWF()
    {
        return mTransInfo.getResourceType().equals("SWF");
    }

    public boolean isResourceJSON()
    {
        return mTransInfo.getResourceType().equals("JSON");
    }

    public TransitionInfo getTransitionInfo()
    {
        return mTransInfo;
    }

    public boolean overlap()
    {
        return mTransInfo.getRequireClipOverlap();
    }

    public CMTime overlapDuration() {
        return overlap() ? mDuration : CMTime.kCMTimeZero();
    }

    public CMTime overlapHalfDuration() {
        return CMTime.MulByFloat64(overlapDuration(), 0.5f);
    }

    /**
     * The duration is split by the info's before ratio: 1.5 s with a ratio of 0.3 gives 0.45 s
     * before and 1.05 s after.
     */
    public CMTime beforeDuration() {
        return CMTime.MulByFloat64(mDuration, mTransInfo.getBeforeRatio());
    }

    public CMTime afterDuration() {
        return CMTime.MulByFloat64(mDuration, 1.0f - mTransInfo.getBeforeRatio());
    }

    /**
     * An overlapping transition uses its full duration in both clips; otherwise each clip holds
     * only its own part of the split.
     */
    public CMTime durationInBeforeClip() {
        return (overlap() ? mDuration : beforeDuration());
    }

    public CMTime durationInAfterClip() {
        return (overlap() ? mDuration : afterDuration());
    }

    /**
     * For display, an overlap is shown half on each side, so 1.5 s appears as 0.75 s in each clip.
     */
    public CMTime uiDurationInBeforeClip() {
        return (overlap() ? overlapHalfDuration() : beforeDuration());
    }

    public CMTime uiDurationInAfterClip() {
        return (overlap() ? overlapHalfDuration() : afterDuration());
    }

    /**
     * Position of the given time within the transition, clamped to [0, 1].
     */
    public float normalizedPos(CMTime aGlobalTime)
    {
        // A zero duration returns 0 instead of dividing by zero. Otherwise, with a start of 10 s
        // and a duration of 2 s, 11 s gives 0.5, 9 s clamps to 0 and 13 s clamps to 1.
        float aDuration = mDuration.getSeconds();
        if(aDuration == 0.0f)
            return 0.0f;

        float aPos = (aGlobalTime.getSeconds() - mStartTime.getSeconds()) / aDuration;
        return Math.min(Math.max(aPos, 0.0f), 1.0f);
    }

    public VisualClipTransition copy() {

        VisualClipTransition aCopy = new VisualClipTransition();
        // Type comes before duration because setDuration reads the info that setType loads.
        aCopy.setType(mType);
        aCopy.setDuration(mDuration);

        return aCopy;
    }

    /**
     * Whether the transition resource is available on the current device.
     */
    public boolean isAvailable()
    {
        return mTransInfo.isAvailable();
    }

    public NSDictionary representation()
    {
        NSDictionary aRet = new NSDictionary();
        aRet.put(VisualTransitionKey_Type, mType);

        NSArray aDuration = CMTimeUtil.timeToArray(mDuration);
        aRet.put(VisualTransitionKey_Duration, aDuration);

        return aRet;
    }

    private void resetDuration()
    {
        // Resource types other than the three listed match no case and keep their current
        // duration.
        switch (mTransInfo.getResourceType()) {
            case "NONE":
                mDuration = CMTime.kCMTimeZero();
                break;
            case "JSON":
            case "SWF":
                mDuration = CMTime.NewWithSeconds(mTransInfo.getDefaultDuration());
                break;
        }
    }
}
