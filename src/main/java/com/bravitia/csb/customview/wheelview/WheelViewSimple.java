/*
 * Draws a list of strings as a vertical wheel whose only position state is mScrollY, in pixels,
 * moved by finger drags, by Scroller flings and by short snap glides. On release, onTouchEvent
 * starts a fling and posts mSettle, which copies the scroller's position each frame and, once the
 * scroller has finished, calls snap. snap either starts a glide to the nearest item and posts
 * mSettle again, or, within a pixel, commits mSelectedIndex and tells the listener. Item height
 * follows text size and padding, so setFontSize and setItemPadding realign mScrollY to the
 * selected index, and onMeasure sizes the view to 2 * offset + 1 items.
 */
package com.bravitia.csb.customview.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: offset rows above and below the selected one, dragged or flung with a
 * finger, settling on an item. The listener hears the selection when it is set and each time the
 * wheel settles. Not cyclic.
 */
public class WheelViewSimple extends View {

    /**
     * Delay between settle frames, about 60 per second.
     */
    private static final long FRAME_MS = 16;

    private List<String> mItems = new ArrayList<String>();
    /**
     * Rows shown above and below the centre; offset 1 gives a view three items tall.
     */
    private int mOffset = 1;
    private int mColumnCount = 1;
    private float mItemPaddingPx;
    private int mSelectItemColor = 0xFF000000;
    private int mUnSelectItemColor = 0xFF999999;
    private int mBGColor = 0xFFDDDDDD;
    private String mBGStyle = "";
    /**
     * Changed only by setSeletion and snap; a drag alone never changes it, only which row gets the
     * selected colour.
     */
    private int mSelectedIndex = 0;
    private OnWheelViewListener mListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drives both the fling after release and the snap glides; mSettle copies its position into
     * mScrollY.
     */
    private final Scroller mScroller;
    /**
     * Obtained on the first touch event and recycled at release or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker mVelocityTracker;
    /** Scroll position in px: item i is centred at i * itemHeight. */
    private float mScrollY = 0;
    /**
     * Y of the previous touch event; each move scrolls by the difference.
     */
    private float mLastY;

    /**
     * Reposts itself every frame while the scroller runs; once the scroller has finished, snap
     * either starts a new glide and posts this again or ends the chain by committing the
     * selection.
     */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // Returns false once finished, leaving mScrollY where the last frame put it.
            if (mScroller.computeScrollOffset()) {
                mScrollY = mScroller.getCurrY();
                invalidate();
            }
            if (!mScroller.isFinished()) {
                postDelayed(this, FRAME_MS);
            } else {
                snap();
            }
        }
    };

    public WheelViewSimple(Context context) {
        this(context, null);
    }

    public WheelViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        // Centred text lets onDraw pass half the width as the x of every item.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Defaults are 18 sp text and 8 dp padding.
        setFontSize(18);
        setItemPadding(8);
    }

    public WheelViewSimple setOffset(int offset) {
        // Only layout depends on offset: the measured height is 2 * offset + 1 items.
        mOffset = offset;
        requestLayout();
        return this;
    }

    /** Number of wheels side by side; a wheel without a fixed width takes its share of the screen. */
    public WheelViewSimple setColumnCount(int count) {
        // Kept at 1 or more, so onMeasure never divides by zero.
        mColumnCount = Math.max(1, count);
        requestLayout();
        return this;
    }

    /** @param padding dp above and below each item's text */
    public WheelViewSimple setItemPadding(int padding) {
        mItemPaddingPx = dp(TypedValue.COMPLEX_UNIT_DIP, padding);
        // Item height has changed, so the scroll is recomputed to keep the selected item centred:
        // with index 3, a height going from 40 to 50 px moves mScrollY from 120 to 150.
        mScrollY = mSelectedIndex * getItemHeight();
        requestLayout();
        return this;
    }

    /** @param size text size in sp */
    public WheelViewSimple setFontSize(int size) {
        mTextPaint.setTextSize(dp(TypedValue.COMPLEX_UNIT_SP, size));
        // Same realignment as setItemPadding, since line height follows text size.
        mScrollY = mSelectedIndex * getItemHeight();
        requestLayout();
        return this;
    }

    public WheelViewSimple setSelectItemColor(int color) {
        mSelectItemColor = color;
        invalidate();
        return this;
    }

    public WheelViewSimple setUnSelectItemColor(int color) {
        mUnSelectItemColor = color;
        invalidate();
        return this;
    }

    public WheelViewSimple setItems(List<String> items) {
        // Null becomes an empty list, on which nothing is drawn and touches are refused.
        mItems = items == null ? new ArrayList<String>() : items;
        invalidate();
        return this;
    }

    public WheelViewSimple setSeletion(int index) {
        // Out-of-range indexes are ignored; with an empty list every index is, so items must be
        // set first.
        if (index < 0 || index >= mItems.size()) {
            return this;
        }
        // Stops any fling or glide; an mSettle already posted then finds the scroller finished and
        // calls snap, which lands on this index and notifies the listener. Without a pending
        // settle this method does not notify.
        mScroller.forceFinished(true);
        mSelectedIndex = index;
        mScrollY = index * getItemHeight();
        invalidate();
        return this;
    }

    /** @param color colour of the selection band */
    public WheelViewSimple setBGColor(int color) {
        mBGColor = color;
        invalidate();
        return this;
    }

    /** @param style "full" fills the selection band, anything else draws its two edges */
    public WheelViewSimple setBGStyle(String style) {
        mBGStyle = style;
        invalidate();
        return this;
    }

    /** Sets the listener and reports the current selection to it at once. */
    public WheelViewSimple setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
        // Nothing is reported while the list is empty.
        notifySelected();
        return this;
    }

    /**
     * Converts a value in the given unit (dp or sp here) to pixels for this screen.
     */
    private float dp(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    private float getItemHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Line height plus padding above and below: a 24 px line with 10 px padding gives 44 px.
        return (fm.descent - fm.ascent) + 2 * mItemPaddingPx;
    }

    private void notifySelected() {
        // Skips the call when the index is past the end, as with an empty list.
        if (mListener != null && mSelectedIndex < mItems.size()) {
            mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact width, the screen width is shared by the columns: 1080 px over 3
        // columns gives 360 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : getResources().getDisplayMetrics().widthPixels / mColumnCount;
        // Rounded up so a fractional item height never clips the last row: 44 px items with offset
        // 1 give 132 px.
        int height = (int) Math.ceil(getItemHeight() * (mOffset * 2 + 1));
        // resolveSize lets the parent's limit win over these wished sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = getItemHeight();
        // The selection band is one item tall, centred vertically.
        float centerY = getHeight() / 2f;
        mBGPaint.setColor(mBGColor);
        if ("full".equals(mBGStyle)) {
            mBGPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, centerY - ih / 2, getWidth(), centerY + ih / 2, mBGPaint);
        } else {
            mBGPaint.setStrokeWidth(2);
            canvas.drawLine(0, centerY - ih / 2, getWidth(), centerY - ih / 2, mBGPaint);
            canvas.drawLine(0, centerY + ih / 2, getWidth(), centerY + ih / 2, mBGPaint);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Moves the baseline so glyphs are centred on a given y: ascent -20 and descent 5 give a
        // baseline 7.5 px below it.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // The row closest to the centre gets the selected colour, even mid-drag before snap
        // commits it.
        int nearest = Math.round(mScrollY / ih);
        // One extra row on each side so a row partly scrolled in at an edge is drawn.
        for (int i = nearest - mOffset - 1; i <= nearest + mOffset + 1; i++) {
            if (i < 0 || i >= mItems.size()) {
                continue;
            }
            mTextPaint.setColor(i == nearest ? mSelectItemColor : mUnSelectItemColor);
            // Item i sits at centerY + i * ih - mScrollY, so with ih 44 and mScrollY 88 item 2 is
            // at the centre.
            canvas.drawText(mItems.get(i), getWidth() / 2f, centerY + i * ih - mScrollY + baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            // Refused, so an empty wheel leaves the gesture to other views.
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The finger takes over from any fling or glide at the current position.
                mScroller.forceFinished(true);
                removeCallbacks(mSettle);
                mLastY = event.getY();
                // Keeps parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up (y falling) raises mScrollY and brings later items to the
                // centre; clamp keeps it between the first and last item.
                mScrollY = clamp(mScrollY + mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; negated below because a downward finger (positive velocity)
                // must lower mScrollY.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                // Recycled and cleared so the next gesture obtains a fresh tracker.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Fling bounds are the scroll positions of the first and last item; mSettle
                // follows the fling and snaps when it stops.
                mScroller.fling(0, (int) mScrollY, 0, -velocity, 0, 0, 0,
                        (int) ((mItems.size() - 1) * getItemHeight()));
                post(mSettle);
                break;
        }
        return true;
    }

    private float clamp(float y) {
        // Range is 0 to (size - 1) * item height: 5 items of 44 px give 0 to 176.
        return Math.max(0, Math.min(y, (mItems.size() - 1) * getItemHeight()));
    }

    /** Glides to the nearest item; when there, takes it as the selection and reports it. */
    private void snap() {
        float ih = getItemHeight();
        // Clamped first so the index stays within the list: mScrollY 100 with ih 44 gives 2.27, so
        // index 2 and target 88.
        int index = Math.round(clamp(mScrollY) / ih);
        float target = index * ih;
        // A pixel or more away: glide for 200 ms, then mSettle calls snap again, repeating until
        // within a pixel.
        if (Math.abs(target - mScrollY) >= 1) {
            mScroller.startScroll(0, (int) mScrollY, 0, Math.round(target - mScrollY), 200);
            post(mSettle);
            return;
        }
        // Drops any sub-pixel remainder so the item is exactly centred.
        mScrollY = target;
        mSelectedIndex = index;
        invalidate();
        // Called at every settle, even when the index is unchanged.
        notifySelected();
    }

    /**
     * Receives the selected index and item; a concrete class whose onSelected does nothing, so
     * that subclasses can call super.
     */
    public static class OnWheelViewListener {
        /**
         * Does nothing by default; override it to receive the selection.
         */
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
