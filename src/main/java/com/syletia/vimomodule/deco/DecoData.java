/*
 * Holds the data every decoration shares and converts it to and from a property-list dictionary.
 * Construction runs init() for defaults, then, when given a dictionary, applyRepresentation() and
 * postInit(); subclasses extend these hooks and representation() with their own keys, so a
 * dictionary written by representation() can be fed back through the constructor,
 * reloadRepresentation() or restoreFromBackup(). Timing lives in mTimeRange, and keyframe calls
 * are forwarded to an ActionFrameContainer that the time-range setters also adjust. The animation
 * state is a pair of in/out bit masks tested with the ANIMATION_ constants.
 */
package com.syletia.vimomodule.deco;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameContainer;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.time.CMTimeUtil;

import java.util.UUID;

/**
 * The base of every decoration: identifier, time range, keyframes (absolute project times),
 * in/out animation bits, layer and plist form. An asset catalogue entry is also a valid
 * representation: keys it lacks keep their defaults.
 */
public abstract class DecoData {
    /**
     * Dictionary keys read by applyRepresentation() and written by representation(); Type is only
     * written, because type() is fixed by each subclass.
     */
    public static final String kIDENTIFIER = "Identifier";
    public static final String kTYPE = "Type";
    public static final String kASSET_NAME = "AssetName";
    public static final String kSUPPORT_TYPE = "SupportType";
    public static final String kDISPLAY_NAME = "DisplayName";
    public static final String kTIME_RANGE = "TimeRange";
    public static final String kACTION_FRAMES = "ActionFrames";
    public static final String kMULTI_ACTION_FRAME = "MultiActionFrame";
    public static final String kANIMATION_STATE = "AnimationState";
    public static final String kLAYER_ID = "LayerID";
    public static final String kPROJECT_PATH = "ProjectPath";

    /** Animation bits of the in and out slots. */
    public static final int ANIMATION_FADE = 1;
    /**
     * The bits combine: a slot holding 3 has both fade and scale set.
     */
    public static final int ANIMATION_SCALE = 2;

    public String mAssetName;

    /**
     * Replaced by a dictionary's Identifier key, so a deco built from a saved representation keeps
     * its saved identity.
     */
    private UUID mIdentifier;
    private CMTimeRange mTimeRange;
    private ActionFrameContainer mActionFrameContainer;
    private boolean mMultiActionFrame;
    /**
     * Always two entries: index 0 holds the in bits, index 1 the out bits.
     */
    private int[] mAnimationState;
    private String mLayerID;
    private String mDisplayName;
    private String mSupportType;
    private String mProjectFolderPath;

    public DecoData() {
        init();
    }

    /**
     * Java runs these overridable calls before a subclass's field initialisers and constructor
     * body, so subclasses must set their defaults in init(); an initialiser would overwrite what
     * applyRepresentation() just read.
     */
    public DecoData(NSDictionary representation) {
        init();
        applyRepresentation(representation);
        postInit();
    }

    protected void init() {
        mIdentifier = UUID.randomUUID();
        mAssetName = "";
        mTimeRange = CMTimeRange.kCMTimeRangeZero();
        mActionFrameContainer = new ActionFrameContainer();
        // Seeds the container with one keyframe so a deco made without a dictionary still has a
        // first frame.
        mActionFrameContainer.setActionFrame(defaultActionFrame());
        mMultiActionFrame = false;
        mAnimationState = new int[]{0, 0};
        mSupportType = "Free";
    }

    /**
     * Builds what depends on the applied representation (SWF controllers and the like).
     */
    protected void postInit() {
    }

    // ---- identity and type

    public UUID identifier() {
        return mIdentifier;
    }

    public void setIdentifier(UUID identifier) {
        mIdentifier = identifier;
    }

    public abstract String type();

    public boolean isType(String type) {
        return type().equals(type);
    }

    public String getLayerID() {
        return mLayerID;
    }

    public void setLayerID(String layerID) {
        mLayerID = layerID;
    }

    // ---- time range

    /**
     * Returns a copy; callers change the deco only through setTimeRange.
     */
    public CMTimeRange getTimeRange() {
        return mTimeRange.copy();
    }

    /**
     * Moves the first keyframe to the new start and drops keyframes outside the range.
     */
    public void setTimeRange(CMTimeRange timeRange) {
        // The range is copied, so later changes to the caller's object do not reach this deco; the
        // container's first and last frames are then moved to the copied start and end.
        mTimeRange = timeRange.copy();
        mActionFrameContainer.setStartFrame(mTimeRange.start.copy());
        mActionFrameContainer.setEndFrame(mTimeRange.getEnd());
    }

    /**
     * Keyframes keep their times here, so some may lie outside the new range until they are moved,
     * for example with shiftActionFrame().
     */
    public void updateTimeRangeWithoutDropActionFrames(CMTimeRange timeRange) {
        mTimeRange = timeRange.copy();
    }

    public boolean containsTime(CMTime time) {
        return mTimeRange.containsTime(time);
    }

    public void shiftActionFrame(CMTime delta) {
        mActionFrameContainer.shiftTime(delta);
    }

    // ---- keyframes

    public ActionFrame defaultActionFrame() {
        return new ActionFrame(CMTime.kCMTimeZero(), 1.0f);
    }

    public ActionFrame firstActionFrame() {
        return mActionFrameContainer.getFrameAtIndex(0);
    }

    public int actionFrameCount() {
        return mActionFrameContainer.getCount();
    }

    public ActionFrame actionFrameAt(int index) {
        return mActionFrameContainer.getFrameAtIndex(index);
    }

    public void clearActionFrames() {
        mActionFrameContainer.clearActionFrames();
    }

    /**
     * Inserts the frame, or replaces the one at the same time.
     */
    public void setActionFrame(ActionFrame actionFrame) {
        mActionFrameContainer.setActionFrame(actionFrame);
    }

    public void removeActionFrameAtTime(CMTime time) {
        mActionFrameContainer.removeFrame(time);
    }

    public ActionFrame genActionFrame(CMTime time, boolean linear) {
        return mActionFrameContainer.actionFrame(time, linear);
    }

    /**
     * With keyframes off only the first frame counts.
     */
    public ActionFrame genActionFrameProper(CMTime time) {
        // The multi-keyframe flag is passed as genActionFrame's linear argument.
        return genActionFrame(time, getMultiActionFrame());
    }

    public boolean getMultiActionFrame() {
        return mMultiActionFrame;
    }

    public void setMultiActionFrame(boolean multiActionFrame) {
        mMultiActionFrame = multiActionFrame;
    }

    // ---- animation

    /**
     * {in bits, out bits}, a copy.
     */
    public int[] getAnimationState() {
        return mAnimationState.clone();
    }

    public boolean isStartAnimationType(int type) {
        // Tests the in slot with a bitwise AND: with the slot at 3, ANIMATION_SCALE (2) gives 3 &
        // 2 = 2, so true; passing a combined mask is true when any of its bits is set.
        return (mAnimationState[0] & type) != 0;
    }

    public boolean isEndAnimationType(int type) {
        return (mAnimationState[1] & type) != 0;
    }

    public int getStartAnimationType() {
        return mAnimationState[0];
    }

    public void setStartAnimationType(int bits) {
        mAnimationState[0] = bits;
    }

    public int getEndAnimationType() {
        return mAnimationState[1];
    }

    public void setEndAnimationType(int bits) {
        mAnimationState[1] = bits;
    }

    public CMTime defaultAnimationDuration() {
        return VimoModuleConfig.ACTOR_ANI_DURATION_CMTIME.copy();
    }

    // ---- display and availability

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getSupportType() {
        return mSupportType;
    }

    public void setSupportType(String supportType) {
        mSupportType = supportType;
    }

    public boolean isAvailable() {
        // The answer depends on both the subclass's type() and the support type, which init() sets
        // to "Free".
        return IAPProduct.shared().isAssetAvailableV2(type(), mSupportType);
    }

    public boolean isValid() {
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean allowOverlap() {
        return false;
    }

    public String getProjectFolderPath() {
        return mProjectFolderPath;
    }

    public void setProjectFolderPath(String projectFolderPath) {
        mProjectFolderPath = projectFolderPath;
    }

    // ---- representation

    /**
     * Keys present in the dictionary replace the current values; absent keys keep them.
     */
    public void applyRepresentation(NSDictionary representation) {
        // A null dictionary changes nothing; the constructor still runs postInit() afterwards.
        if (representation == null) return;

        if (representation.containsKey(kIDENTIFIER)) {
            // UUID.fromString throws IllegalArgumentException when the stored string is not a
            // UUID.
            mIdentifier = UUID.fromString(representation.get(kIDENTIFIER).toString());
        }
        if (representation.containsKey(kASSET_NAME)) {
            mAssetName = representation.get(kASSET_NAME).toString();
        }
        if (representation.containsKey(kSUPPORT_TYPE)) {
            mSupportType = representation.get(kSUPPORT_TYPE).toString();
        }
        if (representation.containsKey(kDISPLAY_NAME)) {
            mDisplayName = representation.get(kDISPLAY_NAME).toString();
        }
        if (representation.containsKey(kLAYER_ID)) {
            mLayerID = representation.get(kLAYER_ID).toString();
        }
        if (representation.containsKey(kPROJECT_PATH)) {
            mProjectFolderPath = representation.get(kPROJECT_PATH).toString();
        }
        if (representation.containsKey(kTIME_RANGE)) {
            // Element 0 is the start and element 1 the duration, the order representation()
            // writes; a value of another plist type makes the cast throw ClassCastException.
            NSArray range = (NSArray) representation.get(kTIME_RANGE);
            mTimeRange = CMTimeRange.Make(CMTimeUtil.arrayToTime((NSArray) range.objectAtIndex(0)),
                    CMTimeUtil.arrayToTime((NSArray) range.objectAtIndex(1)));
        }
        if (representation.containsKey(kACTION_FRAMES)) {
            ActionFrameContainer container = ActionFrameContainer.Factory.createActionFrameContainerFromArchive((NSArray) representation.get(kACTION_FRAMES));
            // An empty archive is given the default keyframe so firstActionFrame() has a frame to
            // return.
            if (container.getCount() == 0) {
                container.setActionFrame(defaultActionFrame());
            }
            mActionFrameContainer = container;
        }
        if (representation.containsKey(kMULTI_ACTION_FRAME)) {
            mMultiActionFrame = ((NSNumber) representation.get(kMULTI_ACTION_FRAME)).boolValue();
        }
        if (representation.containsKey(kANIMATION_STATE)) {
            NSArray state = (NSArray) representation.get(kANIMATION_STATE);
            // Both slots are replaced together; the array needs at least two numbers.
            mAnimationState = new int[]{((NSNumber) state.objectAtIndex(0)).intValue(), ((NSNumber) state.objectAtIndex(1)).intValue()};
        }
    }

    /**
     * Builds a new dictionary on each call. ProjectPath is read by applyRepresentation() but not
     * written here, so a deco rebuilt from this dictionary has a project folder only if one is set
     * separately.
     */
    public NSDictionary representation() {
        NSDictionary dict = new NSDictionary();
        dict.put(kIDENTIFIER, mIdentifier.toString());
        dict.put(kTYPE, type());
        // A null asset name is written as an empty string, and a null display name or layer ID is
        // left out, so reading the dictionary back keeps those fields' current values.
        dict.put(kASSET_NAME, mAssetName != null ? mAssetName : "");
        dict.put(kSUPPORT_TYPE, mSupportType);
        if (mDisplayName != null) dict.put(kDISPLAY_NAME, mDisplayName);
        if (mLayerID != null) dict.put(kLAYER_ID, mLayerID);
        NSArray range = new NSArray(2);
        range.setValue(0, CMTimeUtil.timeToArray(mTimeRange.start));
        range.setValue(1, CMTimeUtil.timeToArray(mTimeRange.duration));
        dict.put(kTIME_RANGE, range);
        dict.put(kACTION_FRAMES, mActionFrameContainer.representation());
        dict.put(kMULTI_ACTION_FRAME, mMultiActionFrame);
        NSArray state = new NSArray(2);
        state.setValue(0, new NSNumber(mAnimationState[0]));
        state.setValue(1, new NSNumber(mAnimationState[1]));
        dict.put(kANIMATION_STATE, state);
        return dict;
    }

    /**
     * Applies the dictionary and rebuilds what depends on it (undo, template change).
     */
    public void reloadRepresentation(NSDictionary representation) {
        applyRepresentation(representation);
        postInit();
    }

    /**
     * Restores a backed-up state in place; the deco keeps its identifier.
     */
    public void restoreFromBackup(NSDictionary representation) {
        // The dictionary may carry a different Identifier, which reloadRepresentation() would
        // apply; saving and restoring it keeps the deco's identity.
        UUID identifier = mIdentifier;
        reloadRepresentation(representation);
        mIdentifier = identifier;
    }

    public abstract DecoData copy();

    public String description() {
        // Start and end are printed in seconds, the end taken from the time range.
        return type() + " " + mAssetName + " " + mIdentifier + " [" + mTimeRange.start.getSeconds() + ", " + mTimeRange.getEnd().getSeconds() + "]";
    }

    public void release() {
    }

    public void removeCacheData() {
    }
}
