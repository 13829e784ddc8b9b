/*
 * Clips the ImageView's own drawing to a rounded rectangle the size of the view. The path is
 * rebuilt from the current size on each draw, with a corner radius fixed at 8 dp in pixels.
 */
package com.bravitia.csb.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that clips its picture to a rounded rectangle (avatars).
 */
public class RoundRectImageView extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8 dp radius is converted to pixels once, for the display the view was created on.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so a resized view clips to its new bounds.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // save/restore limits the clip to super.onDraw, so it does not stay on the canvas
        // afterwards.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
