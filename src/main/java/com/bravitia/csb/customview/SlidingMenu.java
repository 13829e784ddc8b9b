package com.bravitia.csb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * Left drawer. Its one child is a horizontal LinearLayout holding the menu pane first and the
 * content pane second; the menu is as wide as this view less a strip of content that stays in
 * sight, the content as wide as this view. It starts closed and opens and closes only through
 * toggle() and toggleOff(), so horizontal drags stay with the content (its member ViewPager).
 */
public class SlidingMenu extends HorizontalScrollView {

    /** Width of the content strip that stays visible while the menu is open. */
    private int mMenuRightPadding;
    private int mMenuWidth;
    private boolean isOpen = false;
    private boolean isMeasured = false;
    private final Scroller mScroller;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postDelayed(this, 16);
            }
        }
    };

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mScroller = new Scroller(context);
        mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        if (wrapper != null && wrapper.getChildCount() >= 2) {
            mMenuWidth = Math.max(0, width - mMenuRightPadding);
            wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
            wrapper.getChildAt(1).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed || !isMeasured) {
            isMeasured = true;
            mScroller.forceFinished(true);
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void toggleOff() {
        if (isOpen) {
            closeMenu();
        }
    }

    private void openMenu() {
        isOpen = true;
        slideTo(0);
    }

    private void closeMenu() {
        isOpen = false;
        slideTo(mMenuWidth);
    }

    private void slideTo(int x) {
        removeCallbacks(mStep);
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        post(mStep);
    }
}
