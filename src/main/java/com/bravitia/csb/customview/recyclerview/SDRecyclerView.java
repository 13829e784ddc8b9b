package com.bravitia.csb.customview.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bravitia.csb.customview.recyclerview.interfaces.OnSDMenuItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.SwipeMenuCreator;

/**
 * RecyclerView whose rows can have a swipe menu. The creator and the menu listener are handed to
 * a SwipeMenuAdapter in setAdapter, so set them first. Without a creator it is a plain list.
 */
public class SDRecyclerView extends RecyclerView {

    private SwipeMenuCreator mSwipeMenuCreator;
    private OnSDMenuItemClickListener mSwipeMenuItemClickListener;

    public SDRecyclerView(Context context) {
        this(context, null);
    }

    public SDRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mSwipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(OnSDMenuItemClickListener listener) {
        mSwipeMenuItemClickListener = listener;
    }

    /** No caller listens for item moves, so long press never reorders. */
    public void setLongPressDragEnabled(boolean enabled) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SwipeMenuAdapter) {
            ((SwipeMenuAdapter) adapter).mSwipeMenuCreator = mSwipeMenuCreator;
            ((SwipeMenuAdapter) adapter).mSwipeMenuItemClickListener = mSwipeMenuItemClickListener;
        }
        super.setAdapter(adapter);
    }
}
