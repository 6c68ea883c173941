/*
 * Draws a repeating pulse behind the layout's children. startRippleAnimation runs an endless
 * 0-to-1 animator whose frames store the fraction and redraw. onDraw turns that fraction into a
 * circle's radius and opacity, and a non-null animator marks a running ripple.
 */
package com.norribex.meterboxprobes.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norribex.meterboxprobes.R;

/**
 * A RelativeLayout that, while its ripple runs, draws a circle growing from its centre and
 * fading out behind its children, over and over.
 */
public class RippleLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.actionsheet_red));
        // ViewGroups skip onDraw by default; without this the circle would never appear.
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        if (animator != null) {
            // Already running, so no second animator is started.
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws so the next onDraw, finding no animator, leaves the circle out.
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return animator != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null) {
            // Opacity falls as the circle grows: fraction 0 gives alpha 160, 0.5 gives 80, 1 gives
            // 0. The radius reaches half the shorter side, e.g. 50 px for a 200 by 100 view.
            paint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, fraction * Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
