/*
 * Conductor change handler that slides controller views horizontally. On push, the outgoing view
 * moves right by its own width while the incoming view enters from off the left edge. On pop, the
 * outgoing view moves left and the incoming view enters from the right. The animators are added to
 * one AnimatorSet with no ordering between them, so they run together.
 */
package com.jalvomex.vidmakeditor.trump.controller_change_handlers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler;

public class SlideFromLeftChangeHandler extends AnimatorChangeHandler {

    public SlideFromLeftChangeHandler() { }

    public SlideFromLeftChangeHandler(boolean removesFromViewOnPush) {
        super(removesFromViewOnPush);
    }

    public SlideFromLeftChangeHandler(long duration) {
        super(duration);
    }

    public SlideFromLeftChangeHandler(long duration, boolean removesFromViewOnPush) {
        super(duration, removesFromViewOnPush);
    }

    @Override
    protected Animator getAnimator(ViewGroup container, View fromView, View toView, boolean isPush, boolean toAddedToContainer) {
        AnimatorSet animator = new AnimatorSet();

        if (isPush) {
            if (fromView != null) {
                float translate = fromView.getWidth();
                // With a single value, the animator starts from the view's current translation.
                animator.play(ObjectAnimator.ofFloat(fromView, View.TRANSLATION_X, translate));
            }
            if (toView != null) {
                animator.play(ObjectAnimator.ofFloat(toView, View.TRANSLATION_X, -toView.getWidth(), 0));
            }
        } else {
            if (fromView != null) {
                float translate = -fromView.getWidth();
                animator.play(ObjectAnimator.ofFloat(fromView, View.TRANSLATION_X, translate));
            }
            if (toView != null) {
                // The incoming start is shifted by the outgoing view's current offset: for a width
                // of 1080 and no offset, it starts at 1080 and ends at 0.
                float prevX = fromView != null ? fromView.getTranslationX() : 0;
                animator.play(ObjectAnimator.ofFloat(toView, View.TRANSLATION_X, prevX + toView.getWidth(), 0));
            }
        }

        return animator;
    }

    @Override
    protected void resetFromView(View from) {
        // Clears the slide offset so the view sits in place if it is shown again.
        from.setTranslationX(0);
    }

    @Override
    public ControllerChangeHandler copy() {
        return new SlideFromLeftChangeHandler(getAnimationDuration(), removesFromViewOnPush());
    }

}
