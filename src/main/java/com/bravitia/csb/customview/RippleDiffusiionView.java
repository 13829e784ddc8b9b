/*
 * Animates expanding, fading circles centred in the view while running. start() records a start
 * time and posts a runnable that invalidates and reposts itself every frame until stop() clears
 * the flag and removes it. onDraw derives every circle's radius and alpha from the time elapsed
 * since start, so the picture depends only on the clock, not on how many frames ran.
 */
package com.bravitia.csb.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "searching for devices" animation: circles grow from the centre and fade out, a new one
 * every quarter of a cycle, until stop().
 */
public class RippleDiffusiionView extends View {

    /**
     * About 60 redraws per second.
     */
    private static final long FRAME_MS = 16;
    private static final long CYCLE_MS = 2000;
    /**
     * Circles are spaced CYCLE_MS / RINGS = 500 ms apart in their cycle.
     */
    private static final int RINGS = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isFill = true;
    private boolean isRunning = false;
    private long mStartTime;

    /**
     * Reposts itself only while isRunning holds, so clearing the flag ends the loop after at most
     * one more frame.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RippleDiffusiionView(Context context) {
        this(context, null);
    }

    public RippleDiffusiionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
    }

    /**
     * @param fill true draws filled circles, false rings
     */
    public void setFill(boolean fill) {
        isFill = fill;
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void start() {
        // Without this guard a second frame loop would be posted and redraws would double.
        if (isRunning) {
            return;
        }
        isRunning = true;
        mStartTime = System.currentTimeMillis();
        post(mFrame);
    }

    public void stop() {
        isRunning = false;
        removeCallbacks(mFrame);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stopped view draws nothing, so the invalidate in stop() clears the circles.
        if (!isRunning) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Circles grow to the smaller half-dimension, so they stay inside the view.
        float maxRadius = Math.min(cx, cy);
        // The paint's own alpha, which setColor also sets, is the base for the fade. It is
        // restored after the loop so the next frame starts from it again.
        int alpha = mPaint.getAlpha();
        mPaint.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
        long elapsed = System.currentTimeMillis() - mStartTime;
        for (int i = 0; i < RINGS; i++) {
            // Worked example: with elapsed 2300 and i = 1, (2300 + 500) % 2000 = 800, so the phase
            // is 0.4. That circle gets 0.4 of maxRadius and 0.6 of the base alpha.
            float phase = ((elapsed + i * CYCLE_MS / RINGS) % CYCLE_MS) / (float) CYCLE_MS;
            mPaint.setAlpha((int) (alpha * (1 - phase)));
            canvas.drawCircle(cx, cy, maxRadius * phase, mPaint);
        }
        mPaint.setAlpha(alpha);
    }
}
