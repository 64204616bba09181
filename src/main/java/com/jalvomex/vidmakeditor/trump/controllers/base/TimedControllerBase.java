/*
 * Keeps a current timeline position as a CMTime for controllers that follow playback time. update
 * refreshes the base state, then re-applies the stored time through updateToTime, which subclasses
 * can override to react.
 */
package com.jalvomex.vidmakeditor.trump.controllers.base;

import android.os.Bundle;

import com.syletia.vimoutil.time.CMTime;

public abstract class TimedControllerBase extends TAControllerBase {

    protected CMTime      mCurrentTime;

    public TimedControllerBase() {
        super();
        // Only this constructor starts at zero; the Bundle constructor leaves mCurrentTime null
        // until a time is set.
        mCurrentTime = CMTime.kCMTimeZero();
    }

    public TimedControllerBase(Bundle extras) {
        super(extras);
    }

    public void setCurrentTime(CMTime currentTime) {
        // Stores the result of copy(), not the argument itself.
        mCurrentTime = currentTime.copy();
    }

    public CMTime getCurrentTime() {
        return mCurrentTime;
    }

    public void updateToTime(CMTime time) {
        mCurrentTime = time.copy();
    }

    public void update() {
        // Returns early so updateToTime is not called on a destroyed view.
        if (isViewDestroyed()) return;

        super.update();
        updateToTime(mCurrentTime);
    }
}
