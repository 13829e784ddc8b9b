/*
 * Holds a row's content as child 0 and a horizontal strip of image buttons as child 1, which is
 * laid out just beyond the right edge. The row's own scrollX, from 0 to the strip's width, brings
 * the strip into view. A horizontal drag past the touch slop scrolls the row and takes the gesture
 * from the RecyclerView; on release a Scroller, stepped by a posted runnable, settles it open or
 * closed. A tap on visible content while open is consumed to close the row. Button clicks report
 * the holder's adapter position, button index and direction to the adapter's listener.
 */
package com.bravitia.csb.customview.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bravitia.csb.customview.recyclerview.interfaces.Closeable;

/**
 * Row wrapper made by SwipeMenuAdapter: the content view, with the right menu laid out just past
 * its right edge. A horizontal drag to the left scrolls the menu into sight; on release the row
 * opens fully or closes. While open, a tap on the content closes it.
 */
class SwipeMenuLayout extends FrameLayout implements Closeable {

    /**
     * About 60 settle steps per second.
     */
    private static final long FRAME_MS = 16;

    private final LinearLayout mMenuView;
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * mDownX and mDownY are where the gesture began, used for the slop test. mLastX is the
     * previous x, used for per-move scroll deltas.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * isDragging means this gesture became a horizontal drag. isCloseOnUp means the down landed on
     * visible content while the row was open, so the gesture only closes the row.
     */
    private boolean isDragging;
    private boolean isCloseOnUp;

    /**
     * Applies the scroller's position and reposts itself until the scroll ends. Callers remove it
     * before starting a new scroll so only one loop runs.
     */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postDelayed(this, FRAME_MS);
            }
        }
    };

    /** The holder of this row, set by the adapter, for the row's current position. */
    RecyclerView.ViewHolder mViewHolder;

    /**
     * The content is added first and the menu second; onLayout relies on that order.
     */
    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final SwipeMenuAdapter adapter) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // The wrapper and the content share the content's height, or WRAP_CONTENT if the content
        // had no params.
        int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        mMenuView = new LinearLayout(context);
        mMenuView.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < menu.mItems.size(); i++) {
            SwipeMenuItem item = menu.mItems.get(i);
            ImageView button = new ImageView(context);
            button.setScaleType(ImageView.ScaleType.CENTER);
            if (item.mBackgroundRes != 0) {
                button.setBackgroundResource(item.mBackgroundRes);
            }
            if (item.mImageRes != 0) {
                button.setImageResource(item.mImageRes);
            }
            // Captured for each button, so its click reports its own index.
            final int menuPosition = i;
            final int direction = menu.mDirection;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.mSwipeMenuItemClickListener != null) {
                        // The position is read at click time, so it reflects moves since the row
                        // was created. mViewHolder is set by the adapter right after construction.
                        adapter.mSwipeMenuItemClickListener.onItemClick(SwipeMenuLayout.this,
                                mViewHolder.getAdapterPosition(), menuPosition, direction);
                    }
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.mWidth, item.mHeight));
        }
        addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        // Worked example: a row 1080 wide with a menu 300 wide puts the menu at 1080 to 1380. At
        // scrollX 300, the content's 300 to 1080 shows on screen with the menu at 780 to 1080.
        getChildAt(0).layout(0, 0, w, h);
        mMenuView.layout(w, 0, w + mMenuView.getMeasuredWidth(), h);
    }

    private int clamp(int x) {
        // Keeps scrollX between closed and fully open. With a menu 300 wide, 350 becomes 300 and
        // -20 becomes 0.
        return Math.max(0, Math.min(x, mMenuView.getMeasuredWidth()));
    }

    private boolean startDrag(float x, float y) {
        // Horizontal only when past the slop and wider than it is tall. Once true it stays true
        // until the gesture ends.
        if (!isDragging && Math.abs(x - mDownX) > mTouchSlop
                && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
            isDragging = true;
            // Stops the RecyclerView from taking the rest of this gesture for vertical scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return isDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                isDragging = false;
                // Takes a down on the still-visible content while open, so the content never sees
                // it. A down on the menu buttons passes through to them.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts, the move is intercepted and the framework cancels the child
                // that had the gesture.
                return startDrag(ev.getX(), ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = ev.getY();
                isDragging = false;
                mScroller.forceFinished(true);
                // Event x ignores this view's scroll, so content is visible only where x < width -
                // scrollX.
                isCloseOnUp = getScrollX() > 0 && x < getWidth() - getScrollX();
                if (!isCloseOnUp) {
                    // Other downs reach the base handling so the row's press and click still work.
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean wasDragging = isDragging;
                if (!isCloseOnUp && startDrag(x, ev.getY())) {
                    if (!wasDragging) {
                        // The first drag move cancels the base handling, dropping the pressed
                        // state and any pending click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Moving left gives a positive delta: with mLastX 500 and x 480, scrollX grows
                    // by 20 and the menu opens further.
                    scrollTo(clamp(getScrollX() + (int) (mLastX - x)), 0);
                } else if (!isCloseOnUp) {
                    super.onTouchEvent(ev);
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // More than half shown opens fully, otherwise the row closes: with a 300 menu,
                    // 160 opens and 150 closes.
                    if (getScrollX() > mMenuView.getMeasuredWidth() / 2) {
                        smoothScrollTo(mMenuView.getMeasuredWidth());
                    } else {
                        smoothCloseMenu();
                    }
                } else if (isCloseOnUp) {
                    smoothCloseMenu();
                } else {
                    // A plain tap finishes in the base handling, so its click fires.
                    super.onTouchEvent(ev);
                }
                isDragging = false;
                isCloseOnUp = false;
                return true;
        }
        // Other actions, such as extra pointers, go to the base handling.
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x) {
        // Removing the old step first keeps a single loop running; the scroll lasts 200 ms from
        // the current position.
        removeCallbacks(mSettle);
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        post(mSettle);
    }

    @Override
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    /** Closes at once, for a row that is recycled. */
    void closeMenu() {
        // Both the animation and its step loop stop first, so a pending step cannot scroll the
        // recycled row back open.
        mScroller.forceFinished(true);
        removeCallbacks(mSettle);
        scrollTo(0, 0);
    }
}
