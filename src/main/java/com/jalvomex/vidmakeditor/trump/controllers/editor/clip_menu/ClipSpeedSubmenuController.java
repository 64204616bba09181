/*
 * Runs the clip speed submenu, where five preset buttons and a ruler both edit one selected speed.
 * That speed starts from the clip's mSpeed, or 1.0 when there is no clip. onViewBound tags each
 * button with its preset and wires the ruler. Button taps and ruler drags update mSelectedSpeed,
 * refresh the highlighted preset and report to the Delegate, and updateState re-reads the clip
 * when the host asks. Done and Back only tell the Delegate to finish, and nothing here writes the
 * speed back into the clip.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;

public class ClipSpeedSubmenuController
        extends TimedControllerBase
        implements IClipSubmenuController {

    /**
     * Callbacks to the host: changing fires on every ruler movement and carries no value, changed
     * carries the settled speed from a ruler release or a preset tap, and finish comes from Done
     * or Back.
     */
    public interface Delegate {
        void onClipSpeed_changingSpeed(ClipSpeedSubmenuController ctrler);
        void onClipSpeed_changedSpeed(ClipSpeedSubmenuController ctrler, float speed);
        void onClipSpeed_finish(ClipSpeedSubmenuController ctrler);
    }

    @BindView(R.id.view_top_space)
    protected View mViewTopSpace;
    /**
     * Height given to the spacer view at the top of the layout when onViewBound runs.
     */
    private int mTopSpace;

    @BindView(R.id.btn_speed0_2x)
    protected DRImageTextButton2 mSpeedBtn1;

    @BindView(R.id.btn_speed0_5x)
    protected DRImageTextButton2 mSpeedBtn2;

    @BindView(R.id.btn_speed1x)
    protected DRImageTextButton2 mSpeedBtn3;

    @BindView(R.id.btn_speed2x)
    protected DRImageTextButton2 mSpeedBtn4;

    @BindView(R.id.btn_speed4x)
    protected DRImageTextButton2 mSpeedBtn5;

    private static final float SPEED_1 = 0.2f;
    private static final float SPEED_2 = 0.5f;
    private static final float SPEED_3 = 1.0f;
    private static final float SPEED_4 = 2.0f;
    private static final float SPEED_5 = 4.0f;
    /**
     * Indexed in step with mSpeedBtns: entry i is the speed of button i, so both arrays must keep
     * the same order and length.
     */
    private static final float[] SPEED_LIST = {SPEED_1, SPEED_2, SPEED_3, SPEED_4, SPEED_5};
    private DRImageTextButton2[] mSpeedBtns;

    @BindView(R.id.ruler_speed) protected RulerView mRulerSpeed;

    private static final float DEFAULT_SPEED = 1.0f;


    protected VisualClip mVisualClip;
    private Delegate mDelegate = null;
    /**
     * The speed currently shown, which can differ from the clip's mSpeed until the host acts on a
     * changed callback and calls updateState.
     */
    private float mSelectedSpeed = 1.0f;


    public ClipSpeedSubmenuController(int topSpace, VisualClip visualClip, Delegate delegate) {
        mVisualClip = visualClip;
        mDelegate = delegate;

        // Read here so the ruler and the preset highlight open at the clip's current speed.
        mSelectedSpeed = getCurrentSpeed();

        mTopSpace = topSpace;
    }
    public ClipSpeedSubmenuController(Bundle bundle) {
        super(bundle);
    }


    @Override
    protected int layoutResID() { return R.layout.controller_clip_submenu_speed; }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));

        // Listed in the same order as SPEED_LIST so the loop below pairs each button with its
        // preset.
        mSpeedBtns = new DRImageTextButton2[]{
                mSpeedBtn1,
                mSpeedBtn2,
                mSpeedBtn3,
                mSpeedBtn4,
                mSpeedBtn5,
        };
        for (int i = 0; i < mSpeedBtns.length; i++) {
            // Stores the preset as a boxed Float, which onBtnSpeedNx casts back when the button is
            // tapped.
            mSpeedBtns[i].setUserInfo(SPEED_LIST[i]);
        }

        // The ruler spans the module's speed limits with 1.0 as its default mark, then moves to
        // the speed read in the constructor.
        mRulerSpeed.setValueRange(VimoModuleConfig.CLIP_SPEED_MIN, VimoModuleConfig.CLIP_SPEED_MAX, DEFAULT_SPEED, VimoModuleConfig.CLIP_SPEED_STEP);
        mRulerSpeed.setCurrentValue(mSelectedSpeed);
        final ClipSpeedSubmenuController controller = this;
        mRulerSpeed.setDelegate(new RulerView.Delegate() {
            @Override
            public void Ruler_willChangeValue(RulerView ruler, float newValue) {}
            @Override
            public void Ruler_isChangingValue(RulerView ruler, float newValue) {
                // While the user drags, the selection and highlight follow the ruler, but the
                // Delegate learns only that a change is under way.
                mSelectedSpeed = newValue;
                updateBtns();
                if(mDelegate != null)
                    mDelegate.onClipSpeed_changingSpeed(controller);
            }
            @Override
            public void Ruler_didChangeValue(RulerView ruler, float newValue) {
                mSelectedSpeed = newValue;
                updateBtns();
                if (mDelegate != null)
                    mDelegate.onClipSpeed_changedSpeed(controller, mSelectedSpeed);
            }
        });
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        update();
    }

    @Override
    protected void onDestroyView(View view) {
        mRulerSpeed.destroy();

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mVisualClip = null;

        super.onDestroy();
    }

    /**
     * Always returns true, so Back is consumed even when no Delegate is set.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }

        if (mDelegate != null)
            mDelegate.onClipSpeed_finish(this);

        return true;
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if (mDelegate != null)
            mDelegate.onClipSpeed_finish(this);
    }

    @OnClick({R.id.btn_speed0_2x, R.id.btn_speed0_5x, R.id.btn_speed1x, R.id.btn_speed2x, R.id.btn_speed4x})
    protected void onBtnSpeedNx(DRImageTextButton2 btn) {
        if (!isInteractionEnabled()) {
            return;
        }
        // While locked, the check above ignores another preset tap that arrives during the
        // Delegate call; the lock is released at the end on both paths.
        lockInteraction();

        float newSpeed = (Float) btn.getUserInfo();
        // Tapping the preset that is already selected does nothing, so no duplicate changed
        // callback is sent.
        if (mSelectedSpeed != newSpeed) {
            mSelectedSpeed = newSpeed;
            if (mDelegate != null) {
                mDelegate.onClipSpeed_changedSpeed(this, mSelectedSpeed);
            }

            // Also moves the ruler to the preset; for example, tapping 2x sets the ruler to 2.0
            // and highlights only that button.
            updateInternal();
        }

        unlockInteraction();
    }

    @Override
    public void setVisualClip(VisualClip visualClip) {
        mVisualClip = visualClip;
    }

    @Override
    public VisualClip getVisualClip() {
        return mVisualClip;
    }

    @Override
    public void updateState() {
        if (isViewDestroyed()) {
            return;
        }

        super.updateState();

        // Discards any selection the host has not yet applied and shows the clip's current speed
        // again.
        mSelectedSpeed = getCurrentSpeed();
        updateInternal();
    }

    private float getCurrentSpeed() {
        return mVisualClip != null ? mVisualClip.mSpeed : DEFAULT_SPEED;
    }

    private void updateInternal() {
        if (isViewDestroyed()) {
            return;
        }

        updateBtns();
        mRulerSpeed.setCurrentValue(mSelectedSpeed);
    }

    private void updateBtns() {
        for (int i = 0; i < mSpeedBtns.length; i++) {
            // Uses exact float comparison, so a ruler value of 1.0 highlights the 1x button while
            // 1.05 leaves all five unfocused.
            mSpeedBtns[i].setFocus(mSelectedSpeed == SPEED_LIST[i]);
        }
    }

}
