/*
 * Shows a blocking wait screen with a repeating SWF indicator and a description text, and sends
 * back presses to a cancel delegate. The indicator controller is built when the view is bound,
 * started on attach, paused and hidden on detach, and destroyed with the view, so mWaitSWFControl
 * exists only between onViewBound and onDestroyView. Back is always consumed here, and when the
 * base class does not handle it the delegate gets onCancel.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;

public class WaitingController extends TAControllerBase {
    /**
     * Receives the back-press cancel; handleBack does nothing else to close the screen.
     */
    public interface Delegate {
        void onCancel(WaitingController controller);
    }

    // UI Elements
    @BindView(R.id.view_indicator)
    protected SWFView mViewIndicator;
    @BindView(R.id.tv_desc)
    protected TextView mTvDesc;

    // Delegate
    private Delegate mDelegate;

    // Indicator Player
    private SWFController mWaitSWFControl = null;
    private String mDesc;

    public WaitingController(String desc, Delegate delegate) {
        super();
        mDelegate = delegate;
        mDesc = desc;
    }

    /**
     * Restores from a Bundle without a delegate or description, so the label gets a null text and
     * back presses are consumed with no onCancel call.
     */
    public WaitingController(Bundle args) {
        super(args);
    }

    @Override
    public void update() {
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        loadIndicator();
        mTvDesc.setText(mDesc);
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        playIndicator();
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
        stopIndicator();
    }

    @Override
    protected void onDestroyView(View view) {
        if(mWaitSWFControl != null)
            mWaitSWFControl.destroy();
        mWaitSWFControl = null;
        super.onDestroyView(view);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_waiting;
    }

    @Override
    public boolean handleBack() {
        if(super.handleBack())
            return true;

        if(mDelegate != null)
            mDelegate.onCancel(this);

        // Returns true even without a delegate, so back never passes beyond this screen.
        return true;
    }

    public void setMessage(String mgs) {
        // Works only while the view is bound, because mTvDesc is null before onViewBound and after
        // the binding clears it.
        mTvDesc.setText(mgs);
    }

    // ==============================================================================================\
    // utils
    // ==============================================================================================/
    private void loadIndicator() {
        mWaitSWFControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null).withRepeat(true).withTargetView(mViewIndicator);
    }

    private void playIndicator() {
        mViewIndicator.setVisibility(View.VISIBLE);
        if(mWaitSWFControl != null)
            mWaitSWFControl.start();
    }

    private void stopIndicator() {
        if(mWaitSWFControl != null) {
            mWaitSWFControl.pause();
        }
        mViewIndicator.setVisibility(View.INVISIBLE);
    }

}
