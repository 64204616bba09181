/*
 * Edits the FrameAdjust of a deco's adjust frame at the player's current time, using the
 * FxAdjustController UI. On each changing or changed value, the frame's mAdjust is replaced with
 * the FrameAdjust the superclass passes in, the frame is stored with setActionFrame, and the
 * delegate is told. The controller counts as locked while the deco is not available. Done and lock
 * finish with true; cancel and back finish with false and, when locked, first clear all of the
 * deco's action frames.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;

import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.FxAdjustController;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameAdjust;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimoutil.time.CMTime;

public class DecoAdjustSubmenuController extends FxAdjustController {
    //region Local Types
    public interface Delegate {
        /**
         * bResetDecoData is true from done and lock, and false from cancel and back.
         */
        void onFinish(DecoAdjustSubmenuController oController, boolean bResetDecoData);
        void willChangeValue(DecoAdjustSubmenuController oController);
        void changingValue(DecoAdjustSubmenuController oController, ActionFrame oActionFrame);
        void changedValue(DecoAdjustSubmenuController oController, ActionFrame oActionFrame);
    }
    //endregion

    //region Local Variables
    private DecoData mDecoData = null;
    private ComplexPlayerController mPlayer = null;
    private Delegate mDelegate = null;
    //endregion

    //region Overriding LifeCycle
    /**
     * Invoke when construct this controller programmatically.
     */
    public DecoAdjustSubmenuController(int topSpace, DecoData decoData, ComplexPlayerController player, Delegate delegate) {
        mTopSpace = topSpace;
        mDecoData = decoData;
        mPlayer = player;
        mDelegate = delegate;
    }

    /**
     * Invoke when reconstruct this controller by system(eg. device rotate, memory pressure).
     */
    public DecoAdjustSubmenuController(Bundle args) {
        // Only the superclass reads args, so deco data, player and delegate are null after this
        // constructor.
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mDecoData = null;
        mPlayer  = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) return true;

        // Back does the same as cancel, so an unconsumed back press finishes with false.
        onBtnCancel();
        return true;
    }
    //endregion

    //region onClick Handler
    @Override
    protected void onBtnDone() {
        super.onBtnDone();
        if (mDelegate != null)
            mDelegate.onFinish(this, true);
    }

    @Override
    protected void onBtnCancel() {
        super.onBtnCancel();

        // Cancelling while locked removes every action frame from the deco before the delegate is
        // told.
        if (isLocked()) {
            mDecoData.clearActionFrames();
        }

        if (mDelegate != null)
            mDelegate.onFinish(this, false);
    }

    @Override
    protected void onBtnLock() {
        super.onBtnLock();

        if (mDelegate != null)
            mDelegate.onFinish(this, true);
    }

    @Override
    protected void onBtnReset() {
        // The delegate is told before the superclass resets, so it sees the values as they were.
        willChangeValue();
        super.onBtnReset();
    }
    //endregion

    //region Delegate Handler
    @Override
    protected void willChangeValue() {
        super.willChangeValue();

        if (mDelegate != null)
            mDelegate.willChangeValue(this);
    }

    @Override
    protected void onValueChanging(int index, FrameAdjust oldAdjust, float newValue) {
        super.onValueChanging(index, oldAdjust, newValue);

        // The frame's mAdjust becomes the FrameAdjust passed as oldAdjust; index and newValue are
        // handled only by the superclass.
        setChangedValue(oldAdjust);
        if (mDelegate != null)
            mDelegate.changingValue(this, curActionFrame());
    }

    @Override
    protected void onValueChanged(int index, FrameAdjust oldAdjust, float newValue) {
        super.onValueChanged(index, oldAdjust, newValue);

        setChangedValue(oldAdjust);
        if (mDelegate != null)
            mDelegate.changedValue(this, curActionFrame());
    }
    //endregion

    //region TimedControllerBase Methods
    @Override
    public void updateToTime(CMTime tCurTime) {
        // Stops before the button and ruler refresh once the view is gone.
        if (this.isViewDestroyed()) {
            return;
        }

        super.updateToTime(tCurTime);
        // The superclass time update runs first, then the buttons and the ruler value are
        // refreshed for the new time.
        updateBtnState();
        updateRulerValue();
    }

    @Override
    public void updateState() {
        // Same guard as updateToTime; updateState also refreshes the ruler state and the locked
        // UI.
        if (this.isViewDestroyed()) {
            return;
        }

        super.updateState();
        updateBtnState();
        updateRulerState();
        updateLockedUI();
    }
    //endregion

    //region Local Methods
    protected void setChangedValue(FrameAdjust changedVal) {
        // The deco must produce ActionFrameAdjust frames, or the cast in curActionFrame throws
        // ClassCastException.
        ActionFrameAdjust curActionFrame = curActionFrame();
        curActionFrame.mAdjust = changedVal;
        mDecoData.setActionFrame(curActionFrame);
    }

    @Override
    protected FrameAdjust frameAdjustRef() {
        // The superclass reads the adjust values from here, taken from the frame under the
        // playhead.
        ActionFrameAdjust curActionFrame = curActionFrame();
        return curActionFrame.mAdjust;
    }

    protected ActionFrameAdjust curActionFrame() {
        return (ActionFrameAdjust)mDecoData.genActionFrameProper(mPlayer.getCurrentTime());
    }

    @Override
    protected boolean isLocked() {
        // Locked exactly when the deco reports that it is not available.
        return !mDecoData.isAvailable();
    }
    //endregion
}
