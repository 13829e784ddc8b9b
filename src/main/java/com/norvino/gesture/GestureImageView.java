/*
 * Shows a picture fitted and centred in the view and lets gestures zoom and pan it through a
 * second matrix layered on that fit. mBaseMatrix holds the fit, recomputed on each new drawable or
 * size change. mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is their product, which
 * the view draws. Every gesture changes mSuppMatrix and then calls applyMatrix, which pulls the
 * picture back into view. onTouchEvent feeds both detectors and decides on each event whether the
 * parent may take the touch stream.
 */
package com.norvino.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for a full-screen preview page: the picture is fitted to the view, pinch and
 * double tap zoom it (1x to 4x), a drag pans it while zoomed, and a single tap is a click.
 * Horizontal drags that the picture cannot follow (not zoomed, or at its edge) are left to the
 * parent ViewPager.
 */
public class GestureImageView extends ImageView {

    /**
     * Upper bound of the zoom in mSuppMatrix, relative to the fitted size; zoomBy clamps to it.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * Scratch array for Matrix.getValues, reused so getScale allocates nothing.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix, which
        // applyMatrix relies on.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A scale above 1.01 counts as zoomed, which leaves room for float drift; a double
                // tap then returns to the fit, otherwise it zooms 2x around the tap, clamped by
                // zoomBy.
                if (getScale() > 1.01f) {
                    mSuppMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning is skipped during a pinch so the two gestures don't fight; dx and dy are
                // the previous position minus the current one, hence the negation to follow the
                // finger.
                if (!mScaleDetector.isInProgress()) {
                    mSuppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fit-centre the picture and drop any zoom. */
    private void fit() {
        Drawable d = getDrawable();
        // The null check covers calls from ImageView's constructor, which can set the drawable
        // before this class's field initializers have run; a zero width or intrinsic size gives no
        // rectangle to fit.
        if (mSuppMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        // Keeps the resulting zoom within 1 to MAX_SCALE: at zoom 3, a factor of 2 becomes 4/3
        // (zoom 4) and 0.2 becomes 1/3 (zoom 1).
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        mSuppMatrix.postScale(factor, factor, x, y);
        applyMatrix();
    }

    /** Keeps the picture on screen (centred where smaller than the view) and draws it. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // These are the picture's bounds as drawn; the shift computed from them is added to
        // mSuppMatrix, so the draw matrix has to be rebuilt afterwards.
        mDrawMatrix.mapRect(mRect);
        mSuppMatrix.postTranslate(correction(mRect.left, mRect.right, getWidth()),
                correction(mRect.top, mRect.bottom, getHeight()));
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float correction(float start, float end, int size) {
        // Per axis, a picture smaller than the view is centred, e.g. bounds 0..540 in a 1080 view
        // shift by 270; a larger one with a gap at an edge is pulled flush, e.g. a left edge at
        // 100 shifts by -100.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    /** Whether the zoomed picture can still move horizontally in the direction of dx (finger motion). */
    private boolean canPan(float dx) {
        Drawable d = getDrawable();
        if (d == null || getScale() <= 1.01f) {
            return false;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Uses mDrawMatrix as last applied; the 1 px margin keeps a picture resting flush at an
        // edge from counting as pannable.
        mDrawMatrix.mapRect(mRect);
        return dx > 0 ? mRect.left < -1 : mRect.right > getWidth() + 1;
    }

    private float mDownX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                // On down, a zoomed picture claims the stream so the pager doesn't start a swipe.
                getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move decides again: two fingers, or a picture that can still follow the
                // finger, keep the stream; otherwise the parent may intercept and turn the page.
                getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1
                        || canPan(event.getX() - mDownX));
                break;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
