/*
 * Reserves 1 px under every row and paints it light grey across the list's padded width.
 */
package com.bravitia.csb.customview.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1 px divider under each row.
 */
public class ListViewDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public ListViewDecoration(Context context) {
        mPaint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // One pixel below each row, the same pixel onDraw paints.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Spans the list's width inside its padding, not the row's, so the line is full-width
            // even under narrower rows.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, mPaint);
        }
    }
}
