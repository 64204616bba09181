/*
 * Base for Conductor controllers: onCreateView inflates the subclass's layoutResID layout, binds
 * view fields with ButterKnife, then calls the onViewBound hook. onDestroyView cancels pending
 * Handler work, re-enables interaction and unbinds. Static helpers forward navigation to the
 * shared gMainRouter and do nothing while it is null. Each controller also keeps a string-keyed
 * tag map and an interaction flag that callers can lock, optionally with a timed unlock posted to
 * the Handler.
 */
package com.jalvomex.vidmakeditor.trump.controllers.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.util.HashMap;
import java.util.Map;

public abstract class ControllerBase extends Controller {
    /**
     * Unit is milliseconds, as taken by lockInteractionForDuration.
     */
    public static final long DEFAULT_INTERACTION_LOCK_DURATION = 100;  //# milliseconds
    /**
     * Every static helper below checks this for null, so navigation calls are ignored until it is
     * set.
     */
    public static Router gMainRouter;

    // for interaction
    private boolean   mTouchEnabled   = true;                   // touch
    /**
     * Read through isInteractionEnabled; the lock methods below flip it.
     */
    private boolean   mIsInteractive  = true;                   // for enabling screen interaction.

    /**
     * Set to null in onDestroy, after which setTag and getTag do nothing and return null.
     */
    private Map<String, Object> mTagMap    = null;
    private Unbinder mUnbinder                      = null;

    /**
     * Made with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * built the controller.
     */
    private Handler mHandler = null;

    public static void pushControllerOnMainRouter(RouterTransaction t) {
        if (gMainRouter != null) gMainRouter.pushController(t);
    }

    public static void replaceTopControllerOnMainRouter(RouterTransaction t) {
        if (gMainRouter != null) gMainRouter.replaceTopController(t);
    }

    public static void popCurrentControllerFromMainRouter() {
        if (gMainRouter != null) gMainRouter.popCurrentController();
    }

    public static void popControllersToTagFromMainRouter(String tag) {
        popControllersToTagFromMainRouter(tag, null);
    }

    public static void popControllersToTagFromMainRouter(String tag, ControllerChangeHandler tc) {
        if (gMainRouter != null) gMainRouter.popToTag(tag, tc);
    }

    public static void popToRootInMainRouter() {
        if (gMainRouter != null) gMainRouter.popToRoot();
    }

    /*********************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************/

    public ControllerBase() {
        super();

        mTagMap = new HashMap<String, Object>();
        mHandler = new Handler();
    }

    public ControllerBase(Bundle extras) {
        super(extras);
        mTagMap = new HashMap<String, Object>();
        mHandler = new Handler();
    }

    /*********************************************************************************
     *
     * LIFECYCLE
     *
     *********************************************************************************/

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; Conductor attaches the returned view itself.
        View layout = inflater.inflate(layoutResID(), container, false);

        // Binding comes before onViewBound so subclasses see their bound fields there.
        mUnbinder = ButterKnife.bind(this, layout);
        onViewBound(layout);

        return layout;
    }

    protected void onViewBound(View layout) {
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        if (mHandler != null) {
            // Drops any pending timed unlock; interaction is then re-enabled directly so a
            // recreated view does not start locked.
            mHandler.removeCallbacksAndMessages(null);
        }
        enableInteraction(true);

        // Relies on onCreateView having set the unbinder for this view.
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mTagMap = null;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();
    }

    public void update() {
        if (isViewDestroyed()) {
            return;
        }

        updateState();
    }

    public void updateState() {
    }

    public boolean isViewDestroyed() {
        // Any one of three conditions is enough: controller destroyed or being destroyed, no view,
        // or no activity.
        boolean isControllerDestroyed = this.isDestroyed() || this.isBeingDestroyed();
        boolean isViewNull = this.getView() == null;
        boolean isActivityNull = this.getActivity() == null;
        return (isControllerDestroyed || isViewNull || isActivityNull);
    }

    public void setTag(String key, Object tag) {
        if (key != null && mTagMap != null) {
            // A null value removes the key; a null key is ignored.
            if (tag != null) {
                mTagMap.put(key, tag);
            } else {
                mTagMap.remove(key);
            }
        }
    }

    public Object getTag(String key) {
        if (key != null && mTagMap != null) return mTagMap.get(key);
        else                                return null;
    }

    public boolean isInteractionEnabled() {
        return mIsInteractive;
    }

    public void enableInteraction(boolean enableInteraction) {
        mIsInteractive = enableInteraction;
    }

    /**
     * Returns the previous state: true means this caller took the lock, false means it was already
     * locked.
     */
    public synchronized boolean lockInteraction() {
        boolean wasEnabled = isInteractionEnabled();
        enableInteraction(false);
        return wasEnabled;
    }

    /**
     * Example with duration 100: the first call returns true and schedules an unlock 100 ms later;
     * a second call within that time returns false and schedules nothing.
     */
    public synchronized boolean lockInteractionForDuration(long duration) {
        boolean wasEnabled = isInteractionEnabled();
        enableInteraction(false);

        // only the call that actually took the lock schedules the unlock
        if (wasEnabled) {
            mHandler.postDelayed(() -> enableInteraction(true), duration);
        }

        return wasEnabled;
    }

    /**
     * Does not cancel a pending timed unlock, which still runs when due.
     */
    public synchronized void unlockInteraction() {
        enableInteraction(true);
    }

    /**
     * Layout inflated by onCreateView for each subclass.
     */
    protected abstract int layoutResID();
}
