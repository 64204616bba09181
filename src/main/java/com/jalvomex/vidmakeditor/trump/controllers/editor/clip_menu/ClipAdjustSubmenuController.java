/*
 * The base class brackets each ruler change with willChangeValue, onValueChanging and
 * onValueChanged. This subclass snapshots the clip's adjust at the start and passes that snapshot
 * to the delegate at the end. The done, lock and cancel buttons each close the submenu through
 * onClipAdjust_finish: done and lock report applied as true, cancel reports false. Lock state is
 * recomputed after each finished change, because it depends on whether the adjust is still the
 * identity.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.os.Bundle;

import com.jalvomex.vidmakeditor.trump.controllers.editor.common.FxAdjustController;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimoutil.time.CMTime;

/**
 * Adjust submenu for one VisualClip. The ruler writes straight into the clip's FrameAdjust; each
 * finished change reports the adjust from before it, so the clip already holds the new values.
 */
public class ClipAdjustSubmenuController extends FxAdjustController implements IClipSubmenuController {

    public interface Delegate {
        void onClipAdjust_changing(ClipAdjustSubmenuController sender);
        void onClipAdjust_changed(ClipAdjustSubmenuController sender, FrameAdjust oldAdjust);
        void onClipAdjust_requestIAP(ClipAdjustSubmenuController sender, String productId);
        void onClipAdjust_finish(ClipAdjustSubmenuController sender, boolean applied);
    }

    /**
     * frameAdjustRef, isLocked and willChangeValue dereference this, so it must be set before the
     * ruler is used. onDestroy nulls it.
     */
    protected VisualClip mVisualClip;
    private Delegate mDelegate = null;
    /** The clip's adjust when the current change began. */
    private FrameAdjust mAdjustBefore = null;

    public ClipAdjustSubmenuController(int topSpace, VisualClip targetClip, Delegate delegate) {
        super();
        mTopSpace = topSpace;
        mVisualClip = targetClip;
        mDelegate = delegate;
    }

    /**
     * This path leaves the clip and delegate null. setVisualClip must supply the clip, and
     * delegate callbacks are skipped while the delegate is null.
     */
    public ClipAdjustSubmenuController(Bundle args) {
        super(args);
    }

    @Override
    protected void onDestroy() {
        mVisualClip = null;
        mDelegate = null;
        super.onDestroy();
    }

    /** Back is always consumed and acts as cancel. */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) return true;
        onBtnCancel();
        return true;
    }

    @Override
    protected void onBtnDone() {
        super.onBtnDone();
        if (mDelegate != null) mDelegate.onClipAdjust_finish(this, true);
    }

    @Override
    protected void onBtnLock() {
        super.onBtnLock();
        if (mDelegate != null) {
            mDelegate.onClipAdjust_requestIAP(this, IAPProduct.IAP_ALL_FEATURES);
            // After requesting the purchase, the submenu also closes as applied.
            mDelegate.onClipAdjust_finish(this, true);
        }
    }

    /** Cancelling while locked resets the adjust, so an unpurchased adjustment does not stay on the clip. */
    @Override
    protected void onBtnCancel() {
        super.onBtnCancel();
        // The reset runs before the finish callback, so the delegate sees the clip already reset.
        if (isLocked()) onBtnReset();
        if (mDelegate != null) mDelegate.onClipAdjust_finish(this, false);
    }

    @Override
    protected void willChangeValue() {
        super.willChangeValue();
        // A copy is taken because the ruler keeps writing into this same mAdjust object.
        mAdjustBefore = (FrameAdjust) mVisualClip.mAdjust.copy();
    }

    @Override
    protected void onValueChanging(int whatChanged, FrameAdjust param, float value) {
        super.onValueChanging(whatChanged, param, value);
        if (mDelegate != null) mDelegate.onClipAdjust_changing(this);
    }

    @Override
    protected void onValueChanged(int whatChanged, FrameAdjust param, float value) {
        super.onValueChanged(whatChanged, param, value);
        // If no snapshot exists because willChangeValue was not called, a copy of param is
        // reported instead. Clearing the snapshot makes the next change take a fresh one.
        FrameAdjust before = mAdjustBefore != null ? mAdjustBefore : (FrameAdjust) param.copy();
        mAdjustBefore = null;
        // A change can move the adjust to or away from the identity, which flips isLocked.
        updateLockedUI();
        if (mDelegate != null) mDelegate.onClipAdjust_changed(this, before);
    }

    @Override
    protected FrameAdjust frameAdjustRef() {
        return mVisualClip.mAdjust;
    }

    /** Adjustments are paid: any change from the identity is locked without the all-features product. */
    @Override
    protected boolean isLocked() {
        // With an identity adjust, nothing is locked even without the purchase. Any non-identity
        // value is locked until the all-features product is available.
        return !mVisualClip.mAdjust.isIdentity() && !IAPProduct.shared().isProductAvailable(IAPProduct.IAP_ALL_FEATURES);
    }

    @Override
    public void updateToTime(CMTime time) {
        // The menu can receive time updates after its views are gone, so it returns early.
        if (isViewDestroyed()) return;
        super.updateToTime(time);
        updateBtnState();
        updateRulerValue();
    }

    @Override
    public void updateState() {
        if (isViewDestroyed()) return;
        super.updateState();
        updateBtnState();
        updateRulerState();
        updateLockedUI();
    }

    @Override
    public void setVisualClip(VisualClip visualClip) {
        mVisualClip = visualClip;
    }

    @Override
    public VisualClip getVisualClip() {
        return mVisualClip;
    }
}
