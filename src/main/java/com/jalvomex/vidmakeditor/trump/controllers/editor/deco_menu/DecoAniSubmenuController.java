/*
 * Shows four toggle buttons for a deco's start and end animations: fade in and fade out use
 * animation type 1, and scale up and scale down use type 2. A click never changes the deco itself.
 * Instead it passes the delegate whether the start or end animation is meant, the type, the
 * current state read from the deco, and the opposite state it should switch to. updateState lights
 * each button from the same deco queries. Scale buttons are hidden for template, transition,
 * sound, filter and adjust decos, and sound decos get audio fade titles.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData;
import com.syletia.vimomodule.deco.Overlay.transition.TransitionActorData;
import com.syletia.vimomodule.deco.filter.FxAdjustData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.deco.sound.SoundData;

public class DecoAniSubmenuController extends TimedControllerBase {
    //region Local Types
    public interface Delegate {
        void onFinish(DecoAniSubmenuController oController);
        /**
         * bStart is true for the start animation and false for the end one; nType is 1 for fade
         * and 2 for scale; bOld is the deco's current state and bNew is always its opposite.
         */
        void changeAnimation(DecoAniSubmenuController oController, boolean bStart, int nType, boolean bOld, boolean bNew);
    }
    //endregion

    //region Binding Views
    @BindView(R.id.view_top_space) protected ViewGroup mViewTopSpace;
    /**
     * Set and cleared by DecoAniSubmenuController_ViewBinding.
     */
    @BindView(R.id.btn_fade_in) protected DRImageTextButton2 mBtnFadeIn;
    @BindView(R.id.btn_fade_out) protected DRImageTextButton2 mBtnFadeOut;
    @BindView(R.id.btn_scale_up) protected DRImageTextButton2 mBtnScaleUp;
    @BindView(R.id.btn_scale_down) protected DRImageTextButton2 mBtnScaleDown;
    //endregion

    //region Local Variables
    private int mTopSpace = 0;
    private DecoData mDecoData = null;
    private Delegate mDelegate = null;
    //endregion

    //region Overriding LifeCycle
    /**
     * Invoke when construct this controller programmatically.
     */
    public DecoAniSubmenuController(int topSpace, DecoData decoData, Delegate delegate) {
        mTopSpace = topSpace;
        mDecoData = decoData;
        mDelegate = delegate;
    }

    /**
     * Invoke when reconstruct this controller by system(eg. device rotate, memory pressure).
     */
    public DecoAniSubmenuController(Bundle args) {
        // Only the superclass reads args, so the top space stays 0 and deco data and delegate stay
        // null.
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        //
        // Initialize UI.
        //
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));
        // These deco kinds get no scale animation, so both scale buttons are removed from the
        // layout; any other deco shows them.
        if (mDecoData instanceof TemplateActorData
                || mDecoData instanceof TransitionActorData
                || mDecoData instanceof SoundData
                || mDecoData instanceof FxFilterData
                || mDecoData instanceof FxAdjustData) {
            mBtnScaleUp.setVisibility(View.GONE);
            mBtnScaleDown.setVisibility(View.GONE);
        } else {
            mBtnScaleUp.setVisibility(View.VISIBLE);
            mBtnScaleDown.setVisibility(View.VISIBLE);
        }
        // Sound decos use the audio fade titles; all others use the general fade titles.
        if (mDecoData instanceof SoundData) {
            mBtnFadeIn.setTitle(getResources().getString(R.string.editor_ani_audio_fade_in));
            mBtnFadeOut.setTitle(getResources().getString(R.string.editor_ani_audio_fade_out));
        } else {
            mBtnFadeIn.setTitle(getResources().getString(R.string.editor_ani_fade_in));
            mBtnFadeOut.setTitle(getResources().getString(R.string.editor_ani_fade_out));
        }
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        // Refreshes through update as soon as the view is attached.
        update();
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDecoData = null;
        mDelegate = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // When the superclass does not consume back, it finishes like done and reports the press
        // as handled.
        if (super.handleBack()) return true;

        if (mDelegate != null)
            mDelegate.onFinish(this);

        return true;
    }
    //endregion

    //region onClick Handler
    @OnClick(R.id.btn_done) protected void onBtnDone() {
        // Only the delegate is told; nothing in the deco changes here.
        if (mDelegate != null)
            mDelegate.onFinish(this);
    }

    @OnClick(R.id.btn_fade_in) protected void onBtnFadeIn(DRImageTextButton2 btn) {
        if (mDelegate != null) {
            // Example: with a fade start animation already on, isOn is true and the delegate gets
            // bStart true, type 1, bOld true and bNew false, which is a request to turn it off.
            final int ANI_TYPE = 1;
            boolean isOn = mDecoData.isStartAnimationType(ANI_TYPE);
            mDelegate.changeAnimation(this, true, ANI_TYPE, isOn, !isOn);
        }
    }

    @OnClick(R.id.btn_fade_out) protected void onBtnFadeOut(DRImageTextButton2 btn) {
        if (mDelegate != null) {
            final int ANI_TYPE = 1;
            // Same toggle for the end animation, so bStart is false.
            boolean isOn = mDecoData.isEndAnimationType(ANI_TYPE);
            mDelegate.changeAnimation(this, false, ANI_TYPE, isOn, !isOn);
        }
    }

    @OnClick(R.id.btn_scale_up) protected void onBtnScaleUp(DRImageTextButton2 btn) {
        if (mDelegate != null) {
            // Type 2 is scale; for decos whose scale buttons are gone from the layout, no click
            // reaches this handler.
            final int ANI_TYPE = 2;
            boolean isOn = mDecoData.isStartAnimationType(ANI_TYPE);
            mDelegate.changeAnimation(this, true, ANI_TYPE, isOn, !isOn);
        }
    }

    @OnClick(R.id.btn_scale_down) protected void onBtnScaleDown(DRImageTextButton2 btn) {
        if (mDelegate != null) {
            final int ANI_TYPE = 2;
            // End-side scale toggle, reported with bStart false.
            boolean isOn = mDecoData.isEndAnimationType(ANI_TYPE);
            mDelegate.changeAnimation(this, false, ANI_TYPE, isOn, !isOn);
        }
    }
    //endregion

    //region Public Methods
    @Override
    public void updateState() {
        // Returns before touching the buttons once the view is destroyed.
        if (this.isViewDestroyed()) {
            return;
        }

        super.updateState();

        // Each button is focused exactly when the deco reports that animation, using the same type
        // numbers as the click handlers.
        mBtnFadeIn.setFocus(mDecoData.isStartAnimationType(1));
        mBtnFadeOut.setFocus(mDecoData.isEndAnimationType(1));
        mBtnScaleUp.setFocus(mDecoData.isStartAnimationType(2));
        mBtnScaleDown.setFocus(mDecoData.isEndAnimationType(2));
    }
    //endregion

    //region Overriding TimeControllerBase Methods
    @Override
    protected int layoutResID() {
        // The layout that holds the views bound by the ViewBinding class.
        return R.layout.controller_deco_submenu_ani;
    }
    //endregion
}
