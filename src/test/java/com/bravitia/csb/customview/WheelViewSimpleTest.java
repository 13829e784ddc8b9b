/*
 * Checks WheelViewSimple's selection callback: set up through its builder-style chain before any
 * layout, it reports the initial selection at once, and a slow drag reports the item the wheel
 * settles on. The wheel is measured with unspecified specs so it picks its own size, and the test
 * treats a fifth of that height as one row when planning the drag. Time is advanced on the main
 * looper so the settling scroll finishes before the callback list is checked.
 */
package com.bravitia.csb.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravitia.csb.customview.wheelview.WheelViewSimple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewSimpleTest {

    /**
     * Two seconds of simulated time is enough for the wheel to finish settling.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void wheelReportsInitialSelectionThenTheItemADragSettlesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelViewSimple wheel = new WheelViewSimple(activity);
        final List<String> selected = new ArrayList<>();
        // The chain as MemberInfoActivity.selectSex and WheelViewUtils call it, before layout.
        wheel.setOffset(2).setColumnCount(2).setItemPadding(8).setFontSize(18)
                .setSelectItemColor(0xFFFF0000).setUnSelectItemColor(0xFF0000FF)
                .setItems(Arrays.asList("00", "01", "02", "03", "04", "05", "06"))
                .setSeletion(1).setBGColor(0xFF00ff00).setBGStyle("full")
                .setOnWheelViewListener(new WheelViewSimple.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // Calls the listener's own onSelected before recording.
                        super.onSelected(selectedIndex, item);
                        selected.add(selectedIndex + ":" + item);
                    }
                });
        // The callback has already fired for the initial selection, during the chain and before
        // layout.
        assertEquals(Arrays.asList("1:01"), selected);

        activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED on both axes lets the wheel choose its own size from its items, font size
        // and padding.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = wheel.getMeasuredHeight();
        layout(wheel, wheel.getMeasuredWidth(), height);
        float item = height / 5f;
        // Drag up by two and a third rows, slowly (no fling): it settles two rows on.
        long t = 1000;
        // Starts 10 px above the bottom edge so the down lands inside the wheel.
        float y = height - 10;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 7; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 200 * i, MotionEvent.ACTION_MOVE, 50, y - item * i / 3, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 3000, MotionEvent.ACTION_UP, 50, y - item * 7 / 3, 0));
        idle();
        assertEquals(Arrays.asList("1:01", "3:03"), selected);
    }
}
