/*
 * Folds or unfolds a view by animating its layout height from its current height to a target
 * height over 180 ms.
 */
package com.telvevo.app.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Folds a view away by animating its height to 0, and unfolds it back to a given height.
 */
public class AnimationUtils {

    public static void invisibleAnimator(View view) {
        animateHeight(view, view.getHeight(), 0);
    }

    public static void visibleAnimator(View view, int height) {
        animateHeight(view, view.getHeight(), height);
    }

    private static void animateHeight(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(180);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the new height into the layout params and sets them again,
                // which requests a new layout; the view must already have layout params.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
