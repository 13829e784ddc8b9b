/*
 * Builds an SDRecyclerView of three alarm-ring rows, each with one right-side swipe menu item,
 * then feeds synthetic touch events to one row. It checks that a tap on a row whose menu is open
 * only closes the menu, firing neither the item nor the menu listener, and that the next tap
 * delivers the item click. Both listeners append to one events list, so order and absence are
 * checked with one comparison. The list is measured and laid out at a fixed 480×800 so rows exist,
 * and the main looper is advanced so menu animations finish.
 */
package com.bravitia.csb.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravitia.csb.R;
import com.bravitia.csb.adapter.AlarmRingAdapter;
import com.bravitia.csb.customview.recyclerview.SDRecyclerView;
import com.bravitia.csb.customview.recyclerview.SwipeMenu;
import com.bravitia.csb.customview.recyclerview.SwipeMenuItem;
import com.bravitia.csb.customview.recyclerview.interfaces.Closeable;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDMenuItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.SwipeMenuCreator;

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
public class SwipeMenuListTest {

    /**
     * Shared by both listeners: "item <position>" or "menu <adapter> <menu> <direction>".
     */
    private final List<String> events = new ArrayList<>();

    /** A list set up as the alarm screens do: creator and menu listener before the adapter. */
    private SDRecyclerView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDRecyclerView rv = new SDRecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // One right menu item 120 px wide and full height; the 200 px swipe below is wider than
        // it.
        rv.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                rightMenu.addMenuItem(new SwipeMenuItem(activity)
                        .setBackgroundDrawable(R.drawable.selector_red)
                        .setImage(R.mipmap.ic_action_delete)
                        .setWidth(120).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        rv.setSwipeMenuItemClickListener(new OnSDMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                // Records the call and closes the menu; the test expects this never to fire, since
                // no menu item is tapped.
                events.add("menu " + adapterPosition + " " + menuPosition + " " + direction);
                closeable.smoothCloseMenu();
            }
        });
        rv.setLongPressDragEnabled(true);
        AlarmRingAdapter adapter = new AlarmRingAdapter(activity, Arrays.asList("a", "b", "c"));
        adapter.setOnItemClickListener(new OnSDItemClickListener() {
            @Override
            public void onItemClick(int position) {
                events.add("item " + position);
            }
        });
        // The adapter is set only after the creator and the menu listener are in place.
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Fixed exact specs give a real layout, so findViewHolderForAdapterPosition(1) finds a
        // holder instead of null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * Down time 0 and y 20 on every event; coordinates are in the row's own space because the
     * event is sent straight to the row. The event is recycled once dispatched.
     */
    private static void touch(View v, int action, float x, long time) {
        MotionEvent e = MotionEvent.obtain(0, time, action, x, 20, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A down at fromX, five evenly spaced moves 20 ms apart, then an up at 120 ms; for 400 to 200
     * the moves land at 360, 320, 280, 240 and 200. One second of idling lets the menu settle open
     * or closed.
     */
    private static void swipe(View row, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, fromX, t);
        for (int i = 1; i <= 5; i++) {
            touch(row, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, t + 20 * i);
        }
        touch(row, MotionEvent.ACTION_UP, toX, t + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapOnOpenRowClosesItInsteadOfClicking() {
        SDRecyclerView rv = list();
        // The middle row, so the item click is expected to report position 1.
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        swipe(row, 400, 200);
        long t = SystemClock.uptimeMillis();
        // A tap at x 50 on the open row's content side.
        touch(row, MotionEvent.ACTION_DOWN, 50, t);
        touch(row, MotionEvent.ACTION_UP, 50, t + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // scrollX back at 0 shows the menu closed, and the empty list shows no click was reported.
        assertEquals(0, row.getScrollX());
        assertEquals(new ArrayList<String>(), events);

        long t2 = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, 50, t2);
        touch(row, MotionEvent.ACTION_UP, 50, t2 + 50);
        shadowOf(Looper.getMainLooper()).idle();
        // With the menu closed, the same tap now reaches the item listener.
        assertEquals(Arrays.asList("item 1"), events);
    }
}
