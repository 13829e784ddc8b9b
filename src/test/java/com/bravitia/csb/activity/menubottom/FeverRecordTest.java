/*
 * Checks FeverRecordActivity, the day's temperature chart, and FeverRecordListActivity, the list
 * of days, against TestServer. twoDays stores readings and records for two days through Records,
 * and chart opens the chart screen and waits until its loading view is gone. The touch and tapRow
 * helpers send raw motion events to the chart view inside chart_ct, either to pan it or to hit its
 * rows of record markers. curve reads the screen's private chartData field by reflection to see
 * which readings of a day are plotted. Failing endpoints are set for one test only and cleared in
 * its finally block.
 */
package com.bravitia.csb.activity.menubottom;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.http.HttpConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravitia.csb.activity.menubottom.Records.click;
import static com.bravitia.csb.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fever chart and the list of days against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeverRecordTest {

    /** Two days of readings; each has a doctor visit, the newer one also a nursing record (water). */
    private static Records twoDays() {
        // The newer day's highest reading, 39.1, is what the day list later shows as 39.10. The
        // older day has no nursing record, so its row hides the nursing count.
        Records r = new Records();
        r.readings("2024-03-01 20:00", 37.1, 37.4, 37.9);
        r.record("MedicalRecord", "2024-03-01 20:01", "symptom", "2");
        r.readings("2024-03-02 09:00", 38.0, 38.4, 38.9, 39.1, 38.7, 38.2);
        r.record("MedicalRecord", "2024-03-02 09:02", "symptom", "2");
        r.record("NursingRecord", "2024-03-02 09:04", "nursing_type", "2", "nursing_detail", "{}");
        return r;
    }

    /**
     * Waits on the loading view because the chart's data comes from the server after the screen
     * opens.
     */
    private static Activity chart(Records r, Intent extras) {
        final Activity a = r.open(FeverRecordActivity.class, extras).get();
        TestServer.await(() -> a.findViewById(R.id.ll_fever_record_loading).getVisibility() == View.GONE);
        return a;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps along a row of icons above the plot until a tap opens a screen. */
    private static Intent tapRow(Activity a, float rowDp) {
        // The chart view is the first child of the chart_ct frame.
        View chart = ((FrameLayout) a.findViewById(R.id.chart_ct)).getChildAt(0);
        float dp = a.getResources().getDisplayMetrics().density;
        // Cleared first so an activity started before this call is not taken as the tap's result.
        shadowOf(a).clearNextStartedActivities();
        // Steps two pixels at a time from 36 dp to 34 dp short of the right edge, tapping at the
        // row's height. It stops at the first tap that starts an activity; null means none did.
        for (float x = 36 * dp; x < chart.getWidth() - 34 * dp; x += 2) {
            touch(chart, MotionEvent.ACTION_DOWN, x, rowDp * dp);
            touch(chart, MotionEvent.ACTION_UP, x, rowDp * dp);
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    /** The newest day opens with its markers; a tap on one opens the record behind it. */
    @Test
    public void newestDayShowsItsMarkersThatOpenTheirRecords() {
        Records r = twoDays();
        Activity a = chart(r, null);
        assertEquals("2024.03.02", text(a, R.id.tv_fever_record_date));
        // The chart opens on the newest day and toasts its time span, which starts at 1 hour.
        assertEquals("1小时", ShadowToast.getTextOfLatestToast());

        // The row at 28 dp holds the doctor-visit markers and the row at 60 dp the nursing
        // markers. Each intent carries the record's time with seconds added, plus its day.
        Intent diagnose = tapRow(a, 28);
        assertEquals(DiagnoseRecordActivity.class.getName(), diagnose.getComponent().getClassName());
        assertEquals("2024-03-02 09:02:00", diagnose.getStringExtra("RECORD_DATE"));
        assertEquals("2024-03-02", diagnose.getStringExtra("RECORD_DATE_FLAG"));
        assertEquals(2, diagnose.getIntExtra("TYPE", 0));
        Intent nurse = tapRow(a, 60);
        assertEquals("com.bravitia.csb.activity.menubottom.nurse.NurseRecordActivity", nurse.getComponent().getClassName());
        assertEquals("2024-03-02 09:04:00", nurse.getStringExtra("RECORD_DATE"));
    }

    /** The readings of the given day on the chart now shown. */
    private static java.util.List<Object> curve(Activity a, String day) {
        java.util.List<Object> values = new java.util.ArrayList<>();
        // Keeps only points with a temperature whose timestamp falls on the given day.
        // DateFormat.format accepts either a Date or a Number of milliseconds for that timestamp.
        for (java.util.Map<String, Object> point : org.robolectric.util.ReflectionHelpers.<java.util.List<java.util.Map<String, Object>>>getField(a, "chartData"))
            if (point != null && point.get("temperature") != null && day.equals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(point.get("timestamp"))))
                values.add(point.get("temperature"));
        return values;
    }

    /** A drag pans back into the older day, and up goes there too: each shows its own curve and visit; the zoom buttons step the span and stop at the ends; up and down walk the days. */
    @Test
    public void zoomAndDayButtonsMoveAroundTheChart() {
        Activity a = chart(twoDays(), null);
        View chart = ((FrameLayout) a.findViewById(R.id.chart_ct)).getChildAt(0);
        // Dragging right from x 60 to 280 in 20-pixel moves pans back into the older day, so the
        // header switches to it.
        touch(chart, MotionEvent.ACTION_DOWN, 60, 200);
        for (int x = 80; x <= 280; x += 20)
            touch(chart, MotionEvent.ACTION_MOVE, x, 200);
        touch(chart, MotionEvent.ACTION_UP, 280, 200);
        assertEquals("2024.03.01", text(a, R.id.tv_fever_record_date));
        // Waits for that day's three readings to be plotted, then Down returns to the newer day's
        // six.
        TestServer.await(() -> curve(a, "2024-03-01").size() == 3);
        click(a, R.id.iv_fever_record_down);
        assertEquals("2024.03.02", text(a, R.id.tv_fever_record_date));
        TestServer.await(() -> curve(a, "2024-03-02").size() == 6);

        final Activity b = chart(twoDays(), null);
        click(b, R.id.iv_fever_record_up);
        assertEquals("2024.03.01", text(b, R.id.tv_fever_record_date));
        TestServer.await(() -> curve(b, "2024-03-01").size() == 3);
        // The older day's curve holds exactly its three readings, in time order.
        assertEquals("[37.1, 37.4, 37.9]", curve(b, "2024-03-01").toString());
        Intent visit = tapRow(b, 28);
        assertEquals("2024-03-01 20:01:00", visit.getStringExtra("RECORD_DATE"));
        // dragged on until the newer day's visit shows beside the older day: it opens on its own day
        View chartB = ((FrameLayout) b.findViewById(R.id.chart_ct)).getChildAt(0);
        // A leftward drag of 100 pixels keeps the header on the older day but brings the newer
        // day's visit marker into the row. Tapping that marker opens the visit with its own day as
        // RECORD_DATE_FLAG.
        touch(chartB, MotionEvent.ACTION_DOWN, 200, 200);
        for (int x = 180; x >= 100; x -= 20)
            touch(chartB, MotionEvent.ACTION_MOVE, x, 200);
        touch(chartB, MotionEvent.ACTION_UP, 100, 200);
        assertEquals("2024.03.01", text(b, R.id.tv_fever_record_date));
        visit = tapRow(b, 28);
        assertEquals("2024-03-02 09:02:00", visit.getStringExtra("RECORD_DATE"));
        assertEquals("2024-03-02", visit.getStringExtra("RECORD_DATE_FLAG"));

        // Zoom-in is disabled at the shortest span, 1 hour. One zoom-out gives 4 hours, four more
        // reach 24 hours, and there zoom-out is disabled.
        assertFalse(a.findViewById(R.id.iv_fever_record_zoom_big).isEnabled());
        click(a, R.id.iv_fever_record_zoom_small);
        TestServer.await(() -> "4小时".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.iv_fever_record_zoom_big).isEnabled());
        for (int i = 0; i < 4; i++)
            click(a, R.id.iv_fever_record_zoom_small);
        TestServer.await(() -> "24小时".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.iv_fever_record_zoom_small).isEnabled());

        // Down on the newest day leaves the day unchanged, and on the oldest day Up is no longer
        // clickable.
        click(a, R.id.iv_fever_record_down);   // already the newest day
        assertEquals("2024.03.02", text(a, R.id.tv_fever_record_date));
        click(a, R.id.iv_fever_record_up);
        assertEquals("2024.03.01", text(a, R.id.tv_fever_record_date));
        assertFalse(a.findViewById(R.id.iv_fever_record_up).isClickable());
        // Clears the toast so the final wait needs a new 24-hour toast after the day change. This
        // shows the span is kept across days.
        ShadowToast.reset();
        click(a, R.id.iv_fever_record_down);
        assertEquals("2024.03.02", text(a, R.id.tv_fever_record_date));
        // the day's chart is built before the next test starts
        TestServer.await(() -> "24小时".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The day list counts each day's records; a row opens the chart on that day. No data: empty. */
    @Test
    public void dayListOpensTheChartOfADay() {
        Records r = twoDays();
        Activity a = chart(r, null);
        // Tapping the date opens the day list and finishes the chart screen.
        click(a, R.id.tv_fever_record_date);
        Intent listIntent = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        // The list is built from the captured intent, so it runs with the extras the chart sent.
        final Activity list = org.robolectric.Robolectric.buildActivity(FeverRecordListActivity.class, listIntent).setup().get();
        final android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.sdrv_history_record);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.ll_empty_data).getVisibility());
        View newest = rows.getChildAt(0);
        // Rows are newest first. The counts come from the day's records, and the temperature is
        // the day's highest reading with two decimals.
        assertEquals("共1条诊断记录", row(newest, R.id.tv_history_record_diagnose));
        assertEquals("共1条护理记录", row(newest, R.id.tv_history_record_nurse));
        assertEquals("39.10", row(newest, R.id.tv_history_record_temp));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_history_record_nurse).getVisibility());

        // A row click starts the chart with SHOW_DAY, and a chart opened with that intent lands on
        // that day.
        rows.getChildAt(1).performClick();
        Intent day = shadowOf(list).getNextStartedActivity();
        assertEquals("2024-03-01", day.getStringExtra("SHOW_DAY"));
        Activity older = chart(r, day);
        assertEquals("2024.03.01", text(older, R.id.tv_fever_record_date));

        // With nothing recorded, the list shows its empty-data view.
        final Activity empty = new Records().open(FeverRecordListActivity.class, null).get();
        TestServer.await(() -> empty.findViewById(R.id.ll_empty_data).getVisibility() == View.VISIBLE);
    }

    /** When the server answers 500: the chart opens on today with what the phone holds, and the day list shows none. */
    @Test
    public void serverErrorsLeaveChartAndDayListUp() {
        Records r = new Records();
        // These four endpoints answer 500 until the finally block.
        String[] paths = {HttpConstant.getHistoryByDay, HttpConstant.getMemberTemperList, HttpConstant.getMedicalRecordList, HttpConstant.getNurseRecordList};
        try {
            for (String path : paths)
                TestServer.setFailure(path, 500);
            Activity a = chart(r, null);
            // With every request failing, the chart still opens, on the current date.
            assertEquals(new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()), text(a, R.id.tv_fever_record_date));
            final Activity list = r.open(FeverRecordListActivity.class, null).get();
            TestServer.await(() -> list.findViewById(R.id.ll_empty_data).getVisibility() == View.VISIBLE);
        } finally {
            for (String path : paths)
                TestServer.setFailure(path, null);
        }
    }

    /** Share saves a screenshot of the chart and hands it to the share sheet. */
    @Test
    public void shareSendsAScreenshotOfTheChart() {
        Records.shareReady();
        Activity a = chart(twoDays(), null);
        click(a, R.id.iv_fever_record_share);
        // The screenshot is written to share.jpg in Constants.SD_FOLDER before the chooser starts.
        // The chooser wraps an ACTION_SEND intent carrying the file as EXTRA_STREAM.
        assertTrue(new java.io.File(Constants.SD_FOLDER + "share.jpg").length() > 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Returns the text of one TextView inside a list row.
     */
    private static String row(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
