/*
 * Draws a translucent white band whose position follows one repeating ValueAnimator. Each
 * animation frame stores the animated fraction in progress and calls invalidate, and onDraw turns
 * that fraction into the band's place. play creates the animator only once and starts it again on
 * later calls. Leaving the window cancels the animator, and after that onDraw draws nothing until
 * play runs again.
 */
package com.telvevo.app.views.scanView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanning indicator of the clean screen: once play() is called, a light band sweeps down
 * over the view again and again until the view leaves the window.
 */
public class ScanView extends View {

    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private float progress = 0;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // Alpha 80 out of 255, so the band is faint over whatever is drawn beneath it.
        paint.setAlpha(80);
    }

    public void play() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Calling start on an animator that is already running restarts it from 0.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once the animator is cancelled, isRunning is false, so a later redraw shows no band.
        if (animator != null && animator.isRunning()) {
            float band = getHeight() / 6f;
            // The band's bottom edge runs from 0 to height plus band, so the band starts fully
            // above the top and ends fully below the bottom. For example, with height 600 the band
            // is 100, and at progress 0.5 it spans 250 to 350.
            float y = (getHeight() + band) * progress;
            canvas.drawRect(0, y - band, getWidth(), y, paint);
        }
    }
}
