/*
 * Draws a 270-degree arc in the middle of the view and turns it once a second while started, with
 * a ValueAnimator feeding the angle and each update redrawing. stopAnimation pauses the spin,
 * detachView also drops the animator so the next start builds a new one, and leaving the window
 * stops it.
 */
package com.priberio.lxwparent.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A turning arc shown while a screenshot thumbnail is on its way (startAnimation/stopAnimation; detachView ends it for good). */
public class LoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float angle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, converted to pixels with the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#2E9BFF"));
    }

    public void startAnimation() {
        // A second start while it is spinning is ignored, so two animators never drive the same
        // angle.
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) animator.cancel();
    }

    public void detachView() {
        stopAnimation();
        animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc's box is a centred square one third of the shorter side; e.g. a 90×60 view gives
        // a 20 px square from (35,20) to (55,40).
        float size = Math.min(getWidth(), getHeight()) / 3f;
        oval.set(getWidth() / 2f - size / 2, getHeight() / 2f - size / 2, getWidth() / 2f + size / 2, getHeight() / 2f + size / 2);
        canvas.drawArc(oval, angle, 270, false, paint);
    }
}
