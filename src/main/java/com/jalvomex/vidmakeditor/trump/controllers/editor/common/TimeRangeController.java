package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;

/**
 * Trim submenu base: Done and four buttons that move a range's start or end to its first frame,
 * the play-head or its last frame. Subclasses act on the buttons and enable the two "now" ones.
 */
public abstract class TimeRangeController extends TimedControllerBase {

    @BindView(R.id.view_top_space) protected View mViewTopSpace;
    @BindView(R.id.btn_from_now)   protected View mFromNowBtn;
    @BindView(R.id.btn_to_now)     protected View mUntilNowBtn;

    /** Height in pixels of the transparent space above the menu; set before the view is bound. */
    protected int mTopSpace = 0;

    public TimeRangeController() {
        super();
    }

    public TimeRangeController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_clip_submenu_timerange;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        update();
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
    }

    @OnClick(R.id.btn_from_start)
    protected void onBtnFromStart() {
    }

    @OnClick(R.id.btn_from_now)
    protected void onBtnFromNow() {
    }

    @OnClick(R.id.btn_to_now)
    protected void onBtnToNow() {
    }

    @OnClick(R.id.btn_to_end)
    protected void onBtnToEnd() {
    }
}
