/*
 * Draws a clip's trim control: a body container between left and right handle containers, each
 * handle holding expand and shrink icons. The owner sets exact layout params, which place the
 * three containers. It then attaches pan recognizers to the two handles, toggles the icons, and
 * fades the handles in or out with the show and hide methods. Child views come from the
 * clip_adjust_view layout through view binding, so every method that touches them needs the
 * binding done first.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;
import com.syletia.vimoutil.event.DRPanGestureRecognizer;
import com.syletia.vimoutil.util.DpConverter;

@SuppressWarnings("WeakerAccess")
public class ClipAdjustView extends DRFrameLayout {

    /**
     * Width in pixels of each side handle, converted from 25dp once when the class loads; at
     * density 3 it is 75px.
     */
    public static final int ADJUST_BTN_WIDTH = DpConverter.dpToPx(25);

    /**
     * Fade length in milliseconds for both show and hide; it is not final, so a subclass can
     * assign another value.
     */
    protected long ANIMATION_DURATION = 300;

    // UI Elements
    @BindView(R.id.body_container)
    protected FrameLayout mBodyContainer;
    @BindView(R.id.left_container)
    protected PerformClickFrameLayout mLeftContainer;
    @BindView(R.id.right_container)
    protected PerformClickFrameLayout mRightContainer;

    @BindView(R.id.iv_left_expand)
    protected View mIvLeftExpand;
    @BindView(R.id.iv_right_expand)
    protected View mIvRightExpand;
    @BindView(R.id.iv_left_shrink)
    protected View mIvLeftShrink;
    @BindView(R.id.iv_right_shrink)
    protected View mIvRightShrink;

    public ClipAdjustView(Context context) {
        super(context);
    }

    public ClipAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClipAdjustView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.clip_adjust_view;
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected void getUIReferences() {
    }

    @Override
    protected void addEvent() {
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        super.init(context, attributeSet);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Expects an exact pixel width of at least two handle widths. The negative MATCH_PARENT or
        // WRAP_CONTENT constants, or a narrower width, give negative positions or a negative body
        // width.
        super.setLayoutParams(params);

        mLeftContainer.setX(0.0f);
        // With width 300 and ADJUST_BTN_WIDTH 50: left at 0, body at 50 and 200 wide, right at
        // 250.
        mRightContainer.setX(params.width - ADJUST_BTN_WIDTH);
        mBodyContainer.setX(ADJUST_BTN_WIDTH);

        // The body fills the gap between the handles at full height; at density 3 with width 400
        // the body is 250px wide and the right handle sits at x 325.
        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(params.width - ADJUST_BTN_WIDTH * 2, params.height);
        mBodyContainer.setLayoutParams(bodyParams);
    }

    /**
     * Each handle gets its own recognizer as its touch listener, so left and right drags reach
     * separate handlers.
     */
    public void setAdjustTouchListener(DRPanGestureRecognizer lExpandPGR, DRPanGestureRecognizer rExpandPGR) {
        mLeftContainer.setOnTouchListener(lExpandPGR);
        mRightContainer.setOnTouchListener(rExpandPGR);
    }

    public void updateUI(boolean leftExpandEnabled, boolean rightExpandEnabled, boolean showShrink) {
        // INVISIBLE keeps each icon's space, so toggling does not shift the other icons; a single
        // showShrink flag drives both shrink icons.
        mIvLeftExpand.setVisibility(leftExpandEnabled ? View.VISIBLE : View.INVISIBLE);
        mIvLeftShrink.setVisibility(showShrink ? View.VISIBLE : View.INVISIBLE);
        mIvRightExpand.setVisibility(rightExpandEnabled ? View.VISIBLE : View.INVISIBLE);
        mIvRightShrink.setVisibility(showShrink ? View.VISIBLE : View.INVISIBLE);
    }

    public void showEditMenuWithAnimation(boolean animated) {
        // The handles are made visible before the fade so it can be seen. Alpha is then set to 0
        // because the animators give only an end value and start from the current alpha.
        mLeftContainer.setVisibility(View.VISIBLE);
        mRightContainer.setVisibility(View.VISIBLE);

        if(animated) {
            mLeftContainer.setAlpha(0.0f);
            mRightContainer.setAlpha(0.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially();
            Animator alphaAnimator1 = ObjectAnimator.ofFloat(mLeftContainer, View.ALPHA, 1.0f);
            Animator alphaAnimator2 = ObjectAnimator.ofFloat(mRightContainer, View.ALPHA, 1.0f);
            animatorSet.playTogether(alphaAnimator1, alphaAnimator2);

            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(ANIMATION_DURATION);

            animatorSet.start();
        }
        else {
            mLeftContainer.setAlpha(1.0f);
            mRightContainer.setAlpha(1.0f);
        }
    }

    public void hideEditMenuWithAnimation(boolean animated) {
        if(animated) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially();
            Animator alphaAnimator1 = ObjectAnimator.ofFloat(mLeftContainer, View.ALPHA, 0.0f);
            Animator alphaAnimator2 = ObjectAnimator.ofFloat(mRightContainer, View.ALPHA, 0.0f);
            // Both handles fade together from their current alpha to 0, decelerating, over
            // ANIMATION_DURATION.
            animatorSet.playTogether(alphaAnimator1, alphaAnimator2);

            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(ANIMATION_DURATION);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once faded, the handles become INVISIBLE and alpha returns to 1, so no
                    // leftover transparency carries into the next time they are made visible.
                    mLeftContainer.setVisibility(INVISIBLE);
                    mRightContainer.setVisibility(INVISIBLE);

                    mLeftContainer.setAlpha(1.0f);
                    mRightContainer.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel ends in the same hidden state as a normal finish, so an interrupted
                    // fade never leaves half-transparent handles.
                    mLeftContainer.setVisibility(INVISIBLE);
                    mRightContainer.setVisibility(INVISIBLE);

                    mLeftContainer.setAlpha(1.0f);
                    mRightContainer.setAlpha(1.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animatorSet.start();
        }
        else {
            // Without animation the end state is the same as on the animated path: invisible
            // handles at full alpha.
            mLeftContainer.setVisibility(INVISIBLE);
            mRightContainer.setVisibility(INVISIBLE);

            mLeftContainer.setAlpha(1.0f);
            mRightContainer.setAlpha(1.0f);
        }
    }
}
