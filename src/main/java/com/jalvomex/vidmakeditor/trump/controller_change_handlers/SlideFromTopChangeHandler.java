/*
 * Conductor change handler that animates only one view vertically. On push, the incoming view
 * drops in from one height above its place. On pop, the outgoing view rises by its height. The
 * other view stays still in both cases.
 */
package com.jalvomex.vidmakeditor.trump.controller_change_handlers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler;

import java.util.ArrayList;
import java.util.List;

public class SlideFromTopChangeHandler extends AnimatorChangeHandler {

    public SlideFromTopChangeHandler() { }

    public SlideFromTopChangeHandler(boolean removesFromViewOnPush) {
        super(removesFromViewOnPush);
    }

    public SlideFromTopChangeHandler(long duration) {
        super(duration);
    }

    public SlideFromTopChangeHandler(long duration, boolean removesFromViewOnPush) {
        super(duration, removesFromViewOnPush);
    }

    @Override
    protected Animator getAnimator(ViewGroup container, View fromView, View toView, boolean isPush, boolean toAddedToContainer) {
        AnimatorSet animatorSet = new AnimatorSet();

        // At most one animator is added, hence capacity 1. When the needed view is null, the set
        // plays with an empty list.
        List<Animator> animators = new ArrayList<>(1);

        if (isPush && toView != null) {
            animators.add(ObjectAnimator.ofFloat(toView, View.TRANSLATION_Y, -toView.getHeight(), 0));
        } else if (!isPush && fromView != null) {
            animators.add(ObjectAnimator.ofFloat(fromView, View.TRANSLATION_Y, -fromView.getHeight()));
        }

        animatorSet.playTogether(animators);

        return animatorSet;
    }


    @Override
    public ControllerChangeHandler copy() {
        // The copy keeps the duration and the removal setting, so it behaves like this handler.
        return new SlideFromTopChangeHandler(getAnimationDuration(), removesFromViewOnPush());
    }

    @Override
    protected void resetFromView(View from) {

    }
}
