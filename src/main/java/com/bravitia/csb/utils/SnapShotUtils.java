/*
 * Renders views into new ARGB_8888 bitmaps by drawing them onto a Canvas.
 */
package com.bravitia.csb.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pictures of the screen to share.
 */
public class SnapShotUtils {

    /**
     * The whole content of a scroll view, also the part scrolled out of sight.
     */
    public static Bitmap shotScrollView(ViewGroup scrollView) {
        // A scroll view is only as tall as its visible part, so the children's heights are added
        // up to size the bitmap to the full content.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Each side is kept at least 1, since createBitmap throws on a zero width or height, as
        // with a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted white first, so transparent areas of the views come out white, not see-through.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * The activity's window below the status bar.
     */
    public static Bitmap shotWithoutStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar's height.
        int top = Math.max(frame.top, 0);
        int width = Math.max(decorView.getWidth(), 1);
        int height = Math.max(decorView.getHeight() - top, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting up by top puts the decor view's row at top onto row 0 of the bitmap. Example:
        // with top 72 and a view 2000 pixels tall, the bitmap is 1928 high.
        canvas.translate(0, -top);
        decorView.draw(canvas);
        return bitmap;
    }
}
