package com.syletia.vimomodule.deco.Overlay;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CGSize;

/**
 * A deco drawn over the frame. Its keyframes carry a FrameTransform in frame coordinates: the
 * centre in 0..1, the width as a fraction of the frame width, the height following from the
 * deco's aspect ratio.
 */
public abstract class OverlayDecoData extends DecoData {
    public static final String kTINT_COLOR2 = "TintColor2";
    public static final String kYFLIP = "YFlip";

    /** Share of the frame a new deco covers along its longer side. */
    public static final float INITIAL_FIT_RATIO = 0.7f;

    // No field initialisers here: DecoData's constructor applies the representation before they
    // would run, and they would overwrite it. init() sets the defaults.
    protected boolean mIsValid;
    private ColorInfo mTintColor2;
    private boolean mYFlip;

    public OverlayDecoData() {
        super();
    }

    public OverlayDecoData(NSDictionary representation) {
        super(representation);
    }

    @Override
    protected void init() {
        super.init();
        mIsValid = true;
    }

    @Override
    public ActionFrame defaultActionFrame() {
        return ActionFrameOverlay.newWithTime(CMTime.kCMTimeZero(), CGPoint.CGPointMake(0.5f, 0.5f), 0.0f, 1.0f, 1.0f);
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Width over height of the deco's content at a time.
     */
    public float aspectRatio(CMTime time) {
        CGSize size = actualSize();
        return (size != null && size.height > 0.f) ? size.width / size.height : 1.f;
    }

    public CGSize actualSize() {
        return CGSize.CGSizeMake(1.f, 1.f);
    }

    public ColorInfo getTintColor2() {
        return mTintColor2;
    }

    public void setTintColor2(ColorInfo tintColor2) {
        mTintColor2 = tintColor2 != null ? tintColor2.copy() : null;
    }

    public boolean isYFlip() {
        return mYFlip;
    }

    public void setYFlip(boolean yFlip) {
        mYFlip = yFlip;
    }

    public boolean canResizeAspect() {
        return false;
    }

    public boolean canResizeFree() {
        return false;
    }

    public boolean canRotate() {
        return false;
    }

    /**
     * Centres the first keyframe and sizes it to cover about 70 % of the frame along the deco's
     * longer side, for a frame of the given width/height ratio.
     */
    public void setupInitialActionFrameWithAspectRatio(float mediaAspectRatio) {
        ActionFrameOverlay frame = (ActionFrameOverlay) firstActionFrame();
        float decoAspectRatio = aspectRatio(getTimeRange().start);
        frame.mTransform.mPosition = CGPoint.CGPointMake(0.5f, 0.5f);
        frame.mTransform.mWidth = INITIAL_FIT_RATIO * Math.min(1.f, decoAspectRatio / mediaAspectRatio);
        frame.mTransform.mAspectRatio = decoAspectRatio;
    }

    @Override
    public void applyRepresentation(NSDictionary representation) {
        super.applyRepresentation(representation);
        if (representation == null) return;

        if (representation.containsKey(kTINT_COLOR2)) {
            mTintColor2 = new ColorInfo((NSDictionary) representation.get(kTINT_COLOR2));
        }
        if (representation.containsKey(kYFLIP)) {
            mYFlip = ((NSNumber) representation.get(kYFLIP)).boolValue();
        }
    }

    @Override
    public NSDictionary representation() {
        NSDictionary dict = super.representation();
        if (mTintColor2 != null) dict.put(kTINT_COLOR2, mTintColor2.representation());
        dict.put(kYFLIP, mYFlip);
        return dict;
    }
}
