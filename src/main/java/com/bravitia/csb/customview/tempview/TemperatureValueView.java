package com.bravitia.csb.customview.tempview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The temperature as a liquid level: a white wave whose surface stands at progress percent
 * (0-100) of the view's height, drawn over TemperatureIndicateView's scale.
 */
public class TemperatureValueView extends View {

    private static final long FRAME_MS = 40;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private double mProgress = 0;
    private float mPhase = 0;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mPhase += 0.15f;
            invalidate();
            if (isShown() && mProgress > 0) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public TemperatureValueView(Context context) {
        this(context, null);
    }

    public TemperatureValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(110, 255, 255, 255));
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param progress fill level, 0 (empty) to 100 (full)
     */
    public void setProgress(double progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        removeCallbacks(mFrame);
        post(mFrame);
    }

    /**
     * @return the height in px of the wave surface above the bottom of the view (0 before layout)
     */
    public int getWaveHeight() {
        return (int) (getHeight() * mProgress / 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress <= 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float level = h - getWaveHeight();
        float amplitude = Math.min(12, h / 40f);
        mPath.reset();
        mPath.moveTo(0, h);
        for (int x = 0; x <= w; x += 8) {
            mPath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w * 1.5 + mPhase));
        }
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
