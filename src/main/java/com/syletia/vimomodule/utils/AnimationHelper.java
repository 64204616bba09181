/*
 * Builds ObjectAnimators for rotation, y position or uniform scale. Each starts from the view's
 * current property value rather than a fixed origin. All three hand the animator to one start
 * routine, which sets the duration, attaches the optional listener and starts it.
 */
package com.syletia.vimomodule.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Short property animations from a view's current value to a target value.
 */
public class AnimationHelper {

    public static void animationRotation(View view, float toDegrees, long durationMs, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), toDegrees), durationMs, listener);
    }

    /**
     * Animates the view's y, its top within the parent.
     */
    public static void animationYPos(View view, float toY, long durationMs, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "y", view.getY(), toY), durationMs, listener);
    }

    public static void scaleAnimation(View view, float toScale, long durationMs, Animator.AnimatorListener listener) {
        // Both axes run in one AnimatorSet, so the listener fires once for the pair and
        // setDuration applies to both children.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), toScale),
                ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), toScale));
        start(set, durationMs, listener);
    }

    private static void start(Animator animator, long durationMs, Animator.AnimatorListener listener) {
        animator.setDuration(durationMs);
        // A null listener is skipped; the animation still runs.
        if (listener != null) animator.addListener(listener);
        animator.start();
    }
}
