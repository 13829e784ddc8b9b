/*
 * Reserves a strip on the right and bottom of every cell, then paints those strips light grey
 * under the items, which forms grid lines.
 */
package com.bravitia.csb.customview.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Grid lines: each cell gets a divider of the given width (dp) on its right and bottom.
 */
public class GridViewDecoration extends RecyclerView.ItemDecoration {

    private final int mSize;
    private final Paint mPaint = new Paint();

    public GridViewDecoration(Context context, int sizeDp) {
        // At least 1 px, even when sizeDp converts to 0 or less.
        mSize = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                context.getResources().getDisplayMetrics()));
        mPaint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The space reserved here is exactly the area onDraw fills.
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs mSize past the cell's bottom to fill the corner square where it
            // meets the bottom strip.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom() + mSize, mPaint);
            // The bottom strip spans only the cell's width, because the corner is already drawn by
            // the right strip.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
        }
    }
}
