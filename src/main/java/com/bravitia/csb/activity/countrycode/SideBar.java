/*
 * Draws the 27 LETTERS in equal horizontal bands over the view's height and maps a touch's y
 * position to a band index. That index is kept in choose, which paints the letter red on the next
 * draw. ACTION_UP or ACTION_CANCEL resets it and hides the dialog TextView. The listener and the
 * dialog are both optional, and they are updated only when the touched band changes.
 */
package com.bravitia.csb.activity.countrycode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z and # index. Touching a letter shows it in the given TextView and reports it to
 * the listener.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * -1 means no letter is pressed; any other value is an index into LETTERS.
     */
    private int choose = -1;
    private final Paint paint = new Paint( );

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice; for example, a 540-pixel bar gives 20 pixels per
        // letter.
        float singleHeight = (float) getHeight( ) / LETTERS.length;
        paint.setAntiAlias(true);
        // The text size is 80% of the smaller of slice height and view width, so each letter fits
        // both ways.
        paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth( ) * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
            float x = (getWidth( ) - paint.measureText(LETTERS[i])) / 2;
            // The baseline sits 20% of a slice above the slice's bottom. With 20-pixel slices,
            // index 0 is drawn at y 16 and centred horizontally.
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: on a 540-pixel bar, y 100 gives 100 / 540 * 27 = 5, which is "F". A touch at or
        // below the bottom gives 27 or more, and the range check below ignores it.
        int c = (int) (event.getY( ) / getHeight( ) * LETTERS.length);
        if (event.getAction( ) == MotionEvent.ACTION_UP || event.getAction( ) == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            choose = c;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        // Redraws on every event so the red highlight follows choose, including its reset.
        invalidate( );
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
