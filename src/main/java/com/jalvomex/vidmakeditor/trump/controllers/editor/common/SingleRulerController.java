package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;

/**
 * Base of the screens that edit one value on one ruler, with Reset and Done. Subclasses configure
 * the ruler in onViewBound and get the ruler's gestures as willChangeValue, isChangingValue and
 * didChangeValue.
 */
public abstract class SingleRulerController extends TimedControllerBase {

    @BindView(R.id.view_top_space) protected View mViewTopSpace;
    @BindView(R.id.ruler_value)    protected RulerView mRulerValue;

    /** Height in pixels of the transparent space above the menu; set before the view is bound. */
    protected int mTopSpace = 0;

    public SingleRulerController() {
        super();
    }

    public SingleRulerController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_submenu_single_ruler;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));

        mRulerValue.setDelegate(new RulerView.Delegate() {
            @Override
            public void Ruler_willChangeValue(RulerView ruler, float value) {
                willChangeValue();
            }

            @Override
            public void Ruler_isChangingValue(RulerView ruler, float value) {
                isChangingValue(value);
            }

            @Override
            public void Ruler_didChangeValue(RulerView ruler, float value) {
                didChangeValue(value);
            }
        });
    }

    @Override
    protected void onDestroyView(View view) {
        mRulerValue.destroy();
        super.onDestroyView(view);
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
    }

    @OnClick(R.id.btn_reset)
    protected void onBtnReset() {
    }

    protected void willChangeValue() {
    }

    protected void isChangingValue(float value) {
    }

    protected void didChangeValue(float value) {
    }

    /** The value the ruler shows for the current time, in ruler units. */
    protected float curValue() {
        return 0;
    }
}
