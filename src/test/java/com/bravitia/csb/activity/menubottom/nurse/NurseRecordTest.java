/*
 * Robolectric tests that drive the nursing-record screen and its six item screens, with a Records
 * helper supplying a fresh user, member and server data for each test. A test opens the record
 * screen, taps grid cells with item, and builds the item screen the record screen started (open).
 * It then acts on that screen and hands the result back with back before checking marks, saved
 * server records or local reminder rows. Completion of a save is detected by polling the
 * preference keyed by member id plus NURSE_RECORD_TIME. Failures injected through
 * TestServer.setFailure are global, so each test clears them in a finally block.
 */
package com.bravitia.csb.activity.menubottom.nurse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.menubottom.Records;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.NurseRecordList;
import com.bravitia.csb.utils.PreferencesUtils;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.bravitia.csb.activity.menubottom.Records.click;
import static com.bravitia.csb.activity.menubottom.Records.dialogClick;
import static com.bravitia.csb.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nursing records: NurseRecordActivity and its item screens, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class NurseRecordTest {

    /**
     * Adds TYPE 1 and a TEMP extra to the member id and name that Records.open already puts in;
     * records saved from this screen are looked up under today's date.
     */
    private static Activity newRecord(Records r) {
        return r.open(NurseRecordActivity.class, new Intent().putExtra("TYPE", 1).putExtra("TEMP", "38.20")).get();
    }

    /**
     * The index is a child position among the laid-out cells, so it must be a cell that is
     * currently attached; the frame afterwards lets the grid rebind its marks.
     */
    private static void item(Activity nurse, int index) {
        ((RecyclerView) nurse.findViewById(R.id.gv_nurse_record)).getChildAt(index).performClick();
        Records.frame();
    }

    /**
     * A cell counts as marked only when its name text has exactly this opaque colour; any other
     * colour reads as unmarked.
     */
    private static boolean marked(Activity nurse, int index) {
        View cell = ((RecyclerView) nurse.findViewById(R.id.gv_nurse_record)).getChildAt(index);
        return ((TextView) cell.findViewById(R.id.tv_nurse_item_name)).getCurrentTextColor() == 0xFF37C000;
    }

    /** Opens the item screen the record screen started, as the system would. */
    private static <T extends Activity> T open(Activity nurse, Class<T> screen) {
        // Records.started consumes started intents as it searches, so skipped ones are gone for
        // later calls; if no matching screen was started, this returns null and the next line
        // throws.
        ShadowActivity.IntentForResult started = Records.started(nurse, screen);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands the item screen's result back to the record screen. */
    private static void back(Activity nurse, Activity item) {
        // The item screen's finish is still pending on the main looper after a click, so
        // isFinishing is only checked after a frame has run.
        Records.frame();
        assertTrue(item.isFinishing());
        // The item's own intent stands in for the request the record screen made, so the record
        // screen matches the result to the item it started.
        shadowOf(nurse).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        Records.frame();
    }

    /** A future time is refused; rest, water with reminder, juice, pills are saved with one reminder row. */
    @Test
    public void nursingActionsAreSavedWithTheirReminders() throws Exception {
        final Records r = new Records();
        Activity nurse = newRecord(r);
        // Picking next year puts the record time in the future; the screen answers with a toast
        // and leaves the picker open, so the test closes it itself.
        click(nurse, R.id.ll_nurse_date);
        Records.pickYear(Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals(nurse.getString(R.string.record_time_wrong), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        // Cell 0 opens no item screen; tapping it marks it directly, unlike cells 1, 2 and 4
        // below.
        item(nurse, 0);
        item(nurse, 1);
        Activity water = open(nurse, DrinkWaterActivity.class);
        click(water, R.id.iv_water_full);
        // Turning the switch on shows the reminder row, which is the reminder later expected as
        // the single water row in the database.
        click(water, R.id.iv_water_switch);
        assertEquals(View.VISIBLE, water.findViewById(R.id.ll_water_remind).getVisibility());
        click(water, R.id.iv_water_back);
        back(nurse, water);
        item(nurse, 1);   // reopened and left as it is, the water keeps its reminder time
        water = open(nurse, DrinkWaterActivity.class);
        click(water, R.id.iv_water_back);
        back(nurse, water);
        item(nurse, 2);
        Activity juice = open(nurse, FruitJuiceActivity.class);
        click(juice, R.id.iv_fruit_back);
        back(nurse, juice);
        // The pills screen needs a drug name before it will close; the first back below shows a
        // dialog instead of finishing.
        item(nurse, 4);
        Activity pills = open(nurse, TakePillsActivity.class);
        click(pills, R.id.iv_pills_back);   // no drug name: asked, and continue editing
        dialogClick(R.id.tv_dialog_continue);
        assertFalse(pills.isFinishing());
        ((EditText) pills.findViewById(R.id.et_pills_name)).setText("Ibuprofen");
        click(pills, R.id.iv_pills_back);
        back(nurse, pills);
        // Pills counts as chosen only once a name was given and the screen finished normally.
        assertTrue(marked(nurse, 4));

        click(nurse, R.id.iv_nurse_confim);
        // The preference value begins with the save date, so waiting for today's prefix means the
        // save answer has arrived.
        TestServer.await(() -> PreferencesUtils.getString(r.member + "NURSE_RECORD_TIME", "").startsWith(Records.today()));
        JsonObject saved = r.list("NursingRecord", Records.today()).get(0).getAsJsonObject();
        // Each cell contributes 1 shifted by its index: cells 0, 1, 2 and 4 give 1 + 2 + 4 + 16 =
        // 23; cooling (8), injection (32) and infusion (64) were never chosen.
        assertEquals(1 + 2 + 4 + 16, saved.get("nursing_type").getAsInt());
        JsonObject detail = saved.getAsJsonObject("nursing_detail");
        assertEquals(2, detail.getAsJsonObject("water").get("cup").getAsInt());
        assertTrue(detail.getAsJsonObject("water").get("alarm").getAsBoolean());
        assertEquals(1, detail.getAsJsonObject("juice").get("cup").getAsInt());
        assertEquals("Ibuprofen", detail.getAsJsonObject("drug").get("drug_name").getAsString());
        // Juice never had its switch turned on, so exactly one row, the water one, may be toggled
        // on.
        List<RecentRemind> reminds = DbManagers.getInstance().queryRecentRemind(r.member);
        int on = 0;
        for (RecentRemind remind : reminds)
            if (remind.isRemainToogle()) {
                on++;
                assertEquals("water", remind.getRemainFlag());
                assertFalse(remind.getRemainTime().isEmpty());
            }
        assertEquals(1, on);
    }

    /** "Other" cooling needs its text (empty unticks it); the chosen methods go back as bits. */
    @Test
    public void otherCoolingMethodNeedsItsText() throws Exception {
        Records r = new Records();
        Activity nurse = newRecord(r);
        item(nurse, 3);
        Activity cool = open(nurse, PhysicsCoolActivity.class);
        // The third method opens a text dialog; confirming it empty leaves no text and, per the
        // test's title, unticks that method.
        click(cool, R.id.iv_physics_third);
        dialogClick(R.id.tv_physics_cool_confirm);
        assertEquals("", text(cool, R.id.tv_physics_other));
        click(cool, R.id.iv_physics_third);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_physics_cool)).setText("foot bath");
        dialogClick(R.id.tv_physics_cool_confirm);
        // With text present the confirm closes the dialog, unlike the empty attempt above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("foot bath", text(cool, R.id.tv_physics_other));
        click(cool, R.id.iv_physics_switch);
        assertEquals(cool.getString(R.string.physical_cool_time), text(cool, R.id.tv_physics_remind_message));
        click(cool, R.id.iv_physics_back);
        JSONObject result = new JSONObject(shadowOf(cool).getResultIntent().getStringExtra("cooling"));
        // 5 is bit 1 plus bit 4, the latter from the third method ticked here; the test never
        // clicked the first method, so bit 1 comes from the screen's starting state.
        assertEquals(1 + 4, result.getInt("type"));
        assertEquals("foot bath", result.getString("other_text"));
        assertTrue(result.getBoolean("alarm"));
        back(nurse, cool);
        assertTrue(marked(nurse, 3));
    }

    /** An injection without a drug name is abandoned and its item unmarked (so is a cancelled photo); an infusion with a name is kept. */
    @Test
    public void injectionWithoutDrugIsAbandoned() throws Exception {
        Records r = new Records();
        Activity nurse = newRecord(r);
        item(nurse, 5);
        Activity injection = open(nurse, TakeInjectionActivity.class);
        click(injection, R.id.iv_injection_back);
        // Abandoning ends the screen with RESULT_CANCELED, and the record screen must leave cell 5
        // unmarked.
        dialogClick(R.id.tv_dialog_abandon);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(injection).getResultCode());
        back(nurse, injection);
        assertFalse(marked(nurse, 5));
        nurse.findViewById(R.id.tv_record_picture_add).performClick();   // the picker cancelled: no data
        // A cancelled picker delivers null data; the record screen has to survive that without
        // adding a picture.
        shadowOf(nurse).receiveResult(Records.started(nurse, ImageSelectorActivity.class).intent, Activity.RESULT_CANCELED, null);

        item(nurse, 6);
        Activity infusion = open(nurse, TransfusionActivity.class);
        ((EditText) infusion.findViewById(R.id.et_transfusion_name)).setText("Saline");
        click(infusion, R.id.iv_transfusion_switch);
        assertEquals(infusion.getString(R.string.transfusion_time), text(infusion, R.id.tv_transfusion_remind_message));
        click(infusion, R.id.iv_transfusion_back);
        // The infusion screen returns its entry as a JSON string under the infusion key.
        assertEquals("Saline", new JSONObject(shadowOf(infusion).getResultIntent().getStringExtra("infusion")).getString("drug_name"));
        back(nurse, infusion);
        assertTrue(marked(nurse, 6));
    }

    /** A past record opens read-only; edit hands its details to the item screen; share sends a screenshot. */
    @Test
    public void pastRecordOpensForViewingEditingAndSharing() {
        Records r = new Records();
        // nursing_type 2 is the bit of cell 1 (water), so only the water cell should show as
        // marked once loaded.
        r.record("NursingRecord", "2024-03-06 07:45", "nursing_type", "2", "remark", "{\"text\":\"slept\",\"img\":\"[]\",\"audio\":[]}",
                "nursing_detail", "{\"water\":{\"cup\":2,\"timestamp\":" + Records.seconds("2024-03-06 07:40") + ",\"alarm\":false}}");
        // TYPE 2 with a day and a time opens an existing record, which the screen fetches from the
        // server for that day.
        final Activity nurse = r.open(NurseRecordActivity.class, new Intent().putExtra("TYPE", 2)
                .putExtra("RECORD_DATE_FLAG", "2024-03-06").putExtra("RECORD_DATE", "2024-03-06 07:45:00")).get();
        // The record arrives asynchronously; the date label filling in shows the load finished,
        // and the following frame applies the cell marks.
        TestServer.await(() -> "2024-03-06 07:45".equals(text(nurse, R.id.tv_nurse_date)));
        Records.frame();
        assertTrue(marked(nurse, 1));
        item(nurse, 1);   // browse mode: nothing opens
        assertNull(Records.started(nurse, DrinkWaterActivity.class));

        // Each test has its own storage folder, so the share's screenshot file needs these paths
        // reset before it is written.
        Records.shareReady();
        click(nurse, R.id.iv_nurse_share);
        assertEquals(nurse.getString(R.string.screen_shot_success), ShadowToast.getTextOfLatestToast());

        // Edit mode is what lets a cell tap open its item screen; the same tap before this started
        // nothing.
        click(nurse, R.id.iv_nurse_edit);
        item(nurse, 1);
        Activity water = open(nurse, DrinkWaterActivity.class);
        // The saved detail travels to the item screen as a serializable extra, and the screen
        // shows the entry's own 07:40 timestamp rather than the record's 07:45.
        NurseRecordList.DataBean.RecordListBean.NursingDetailBean detail = (NurseRecordList.DataBean.RecordListBean.NursingDetailBean)
                water.getIntent().getSerializableExtra("NurseRecordChild");
        assertEquals(2, detail.getWater().getCup());
        assertEquals("2024-03-06", text(water, R.id.tv_water_date));
        assertEquals("07:40", text(water, R.id.tv_water_time));
    }

    /** The six item screens (water, juice, cooling, pills, injection, infusion): result key, switch's hours after the record time, ids. */
    private static final Class<?>[] ITEMS = {DrinkWaterActivity.class, FruitJuiceActivity.class, PhysicsCoolActivity.class,
            TakePillsActivity.class, TakeInjectionActivity.class, TransfusionActivity.class};
    /**
     * Result extra names, index-aligned with ITEMS and with the keys of the server's
     * nursing_detail object.
     */
    private static final String[] KEYS = {"water", "juice", "cooling", "drug", "injection", "infusion"};
    /**
     * The reminder the switch sets is the entry time plus these hours; e.g. water with an entry at
     * 13:59 gets 14:59, and 23 puts an injection's reminder 23 hours after its entry.
     */
    private static final int[] HOURS = {1, 2, 1, 4, 23, 23};
    /** switch, back, record time row, reminder row, record time, reminder time */
    private static final int[][] IDS = {
            {R.id.iv_water_switch, R.id.iv_water_back, R.id.ll_water_time, R.id.ll_water_remind, R.id.tv_water_time, R.id.tv_water_remind_time},
            {R.id.iv_fruit_switch, R.id.iv_fruit_back, R.id.ll_fruit_time, R.id.ll_fruit_remind, R.id.tv_fruit_time, R.id.tv_fruit_remind_time},
            {R.id.iv_physics_switch, R.id.iv_physics_back, R.id.ll_physics_time, R.id.ll_physics_remind, R.id.tv_physics_time, R.id.tv_physics_remind_time},
            {R.id.iv_pills_switch, R.id.iv_pills_back, R.id.ll_pills_time, R.id.ll_pills_remind_time, R.id.tv_pills_time, R.id.tv_pills_remind_time},
            {R.id.iv_injection_switch, R.id.iv_injection_back, R.id.ll_injection_time, R.id.ll_injection_remind_time, R.id.tv_injection_time, R.id.tv_injection_remind_time},
            {R.id.iv_transfusion_switch, R.id.iv_transfusion_back, R.id.ll_transfusion_time, R.id.ll_transfusion_remind_time, R.id.tv_transfusion_time, R.id.tv_transfusion_remind_time}};

    /** Item screen i of a loaded record (as the server's list gives it) whose entry was made at the given second. */
    private static Activity loadedItem(Records r, int i, long seconds, String more) {
        // One template carries every field any item screen reads (cup, type, other_text,
        // drug_name, timestamp), so it serves all six; more must begin with a comma.
        String entry = "{\"cup\":1,\"type\":2,\"other_text\":\"\",\"drug_name\":\"A\",\"timestamp\":" + seconds + more + "}";
        // Only the key of screen i is filled; Gson turns it into the same bean type the record
        // screen passes in edit mode, and the raw class array makes this an unchecked cast.
        return r.open((Class<? extends Activity>) ITEMS[i], new Intent().putExtra("NurseRecordChild", new com.google.gson.Gson().fromJson(
                "{\"" + KEYS[i] + "\":" + entry + "}", NurseRecordList.DataBean.RecordListBean.NursingDetailBean.class))).get();
    }

    private static JSONObject result(Activity item, int i) throws Exception {
        // Throws if the screen finished without a result intent or without a string under its key.
        return new JSONObject(shadowOf(item).getResultIntent().getStringExtra(KEYS[i]));
    }

    /** Sets a time picker's hour and minute and confirms. */
    private static void pickHM(int hour, int minute) {
        // Depends on the dialog's layout: its second row holds the hour and minute pickers in that
        // order, and the first row's third child is the confirm button.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.NumberPicker) ((android.view.ViewGroup) root.getChildAt(1)).getChildAt(0)).setValue(hour);
        ((android.widget.NumberPicker) ((android.view.ViewGroup) root.getChildAt(1)).getChildAt(1)).setValue(minute);
        ((android.view.ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    /** Waits out the last minutes of an hour, so a test's "later this hour" stays ahead. */
    private static void earlyInTheHour() throws InterruptedException {
        // Minute within the hour of the current epoch time, from 0 to 59.
        long minute = System.currentTimeMillis() / 60000 % 60;
        // From minute 57 it sleeps until about minute 1 of the next hour, e.g. 58 gives (61 - 58)
        // = 3 minutes, so the six screens, each with 310 ms click waits, finish before the :59
        // reminder is past.
        if (minute >= 57) Thread.sleep((61 - minute) * 60000);
    }

    /** Switched on, a reminder later in this hour is today's, also after a picked reminder rolled to tomorrow and the switch went off. */
    @Test
    public void switchedOnReminderLaterThisHourIsToday() throws Exception {
        Records r = new Records();
        earlyInTheHour();
        // The last minute of the current hour; with earlyInTheHour done first it is still ahead of
        // now.
        String remind = Records.today() + " " + new java.text.SimpleDateFormat("HH").format(new java.util.Date()) + ":59";
        for (int i = 0; i < ITEMS.length; i++) {
            // Placing the entry HOURS[i] before the target makes the switch's default reminder
            // land exactly on remind.
            Activity item = loadedItem(r, i, Records.seconds(remind) - HOURS[i] * 3600, "");
            click(item, IDS[i][0]);
            click(item, IDS[i][3]);
            // 00:00 is already past today, so the picked reminder moves to tomorrow.
            pickHM(0, 0);
            // Switching off and on again must recompute the reminder from the entry time rather
            // than keep the picked tomorrow value.
            click(item, IDS[i][0]);
            click(item, IDS[i][0]);
            click(item, IDS[i][1]);
            assertEquals(KEYS[i], remind, result(item, i).getString("remainTime"));
        }
    }

    /** A past record takes a time of day later than now; a reminder picked on it is today's, not on the record's day. */
    @Test
    public void pastRecordTakesALaterTimeAndTodaysReminder() throws Exception {
        Records r = new Records();
        earlyInTheHour();
        for (int i = 0; i < ITEMS.length; i++) {
            // The entry lies on a past day, so both the record time and the reminder below are
            // picked on that day's entry.
            Activity item = loadedItem(r, i, Records.seconds("2024-03-06 07:40"), "");
            click(item, IDS[i][0]);
            click(item, IDS[i][3]);
            pickHM(23, 59);
            click(item, IDS[i][2]);
            pickHM(23, 58);
            assertEquals(KEYS[i], "23:58", text(item, IDS[i][4]));
            click(item, IDS[i][1]);
            // The reminder takes today's date, not 2024-03-06, even though the entry belongs to
            // that day.
            assertEquals(KEYS[i], Records.today() + " 23:59", result(item, i).getString("remainTime"));
        }
    }

    /** A loaded entry with its alarm on keeps its reminder time; a loaded cooling keeps its methods (2: not the first). */
    @Test
    public void loadedEntryKeepsItsReminderAndMethods() throws Exception {
        Records r = new Records();
        for (int i = 0; i < ITEMS.length; i++) {
            // With alarm true and a remainTime loaded, the screen must show and return that time
            // as it is, without recomputing it from HOURS.
            Activity item = loadedItem(r, i, Records.seconds("2024-03-06 07:40"), ",\"alarm\":true,\"remainTime\":\"2024-03-06 08:40\"");
            assertEquals(KEYS[i], "08:40", text(item, IDS[i][5]));
            click(item, IDS[i][1]);
            JSONObject result = result(item, i);
            assertTrue(result.getBoolean("alarm"));
            assertEquals(KEYS[i], "2024-03-06 08:40", result.getString("remainTime"));
            // The template's type 2 must come back unchanged, without the first method's bit 1
            // being added.
            if (i == 2) assertEquals(2, result.getInt("type"));
        }
    }

    private static Activity loaded(Records r, String day) {
        // Opens a past day's record at 07:45 for this member; the screen loads it from the server
        // asynchronously.
        return r.open(NurseRecordActivity.class, new Intent().putExtra("TYPE", 2)
                .putExtra("RECORD_DATE_FLAG", day).putExtra("RECORD_DATE", day + " 07:45:00")).get();
    }

    /** Picks new pictures (local files) with the picture page's button. */
    private static void pick(Activity nurse, String... names) throws Exception {
        // Each file is written with its name as its content so the paths exist when the screen
        // uploads them.
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(new File(nurse.getCacheDir(), name).getPath());
            Files.write(new File(nurse.getCacheDir(), name).toPath(), name.getBytes());
        }
        nurse.findViewById(R.id.tv_record_picture_add).performClick();
        // Delivers what the image selector returns: RESULT_OK with the chosen paths under
        // select_result.
        shadowOf(nurse).receiveResult(Records.started(nurse, ImageSelectorActivity.class).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** A loaded record saved again keeps its id, picture, clip and details; a picked time, pictures added (one deleted again) and a deleted clip are saved to it. */
    @Test
    public void loadedRecordIsSavedInPlace() throws Exception {
        final Records r = new Records();
        // A picture already on the test server; it is used as both the image and the clip so the
        // record loads with one of each.
        String old = TestServer.url() + "files/old.jpg";
        r.record("NursingRecord", "2024-03-06 07:45", "nursing_type", "2", "remark", "{\"img\":\"[" + old + "]\",\"audio\":[{\"url\":\"" + old
                + "\",\"create_time\":\"1709700000\",\"duration\":3}]}", "nursing_detail", "{\"water\":{\"cup\":2,\"timestamp\":1709700000,\"alarm\":false}}");
        final Activity nurse = loaded(r, "2024-03-06");
        TestServer.await(() -> "2024-03-06 07:45".equals(text(nurse, R.id.tv_nurse_date)));
        click(nurse, R.id.iv_nurse_edit);
        // Saving straight after entering edit mode must update this record, not add a second one.
        click(nurse, R.id.iv_nurse_confim);
        // Any non-empty value means the first save answered; the preference starts empty for this
        // new member.
        TestServer.await(() -> !PreferencesUtils.getString(r.member + "NURSE_RECORD_TIME", "").isEmpty());
        JsonArray day = r.list("NursingRecord", "2024-03-06");
        assertEquals(1, day.size());
        JsonObject remark = day.get(0).getAsJsonObject().getAsJsonObject("remark");
        assertEquals("[" + old + "]", remark.get("img").getAsString());
        assertEquals(1, remark.getAsJsonArray("audio").size());
        assertEquals(2, day.get(0).getAsJsonObject().getAsJsonObject("nursing_detail").getAsJsonObject("water").get("cup").getAsInt());

        click(nurse, R.id.iv_nurse_edit);
        click(nurse, R.id.ll_nurse_date);
        // Picking 2023 moves the record to another day; its date is read back so the test can
        // query that day.
        Records.pickYear(2023);
        final String picked = text(nurse, R.id.tv_nurse_date).substring(0, 10);
        pick(nurse, "a.jpg", "b.jpg");
        // Uploads run in the background; the real-time wait lets both finish before the new
        // pictures are laid out.
        Records.settle(1500);
        Records.frame();
        ((RecyclerView) nurse.findViewById(R.id.sdrv_diagnose_picture)).getChildAt(1).performLongClick();
        dialogClick(R.id.tv_dialog_confirm);
        Records.settle(1500);
        ViewGroup clip = (ViewGroup) ((RecyclerView) nurse.findViewById(R.id.sdrv_diagnose_sound)).getChildAt(0);
        ((ViewGroup) clip.getChildAt(1)).getChildAt(0).performClick();   // its swipe menu's delete
        click(nurse, R.id.iv_nurse_confim);
        TestServer.await(() -> r.list("NursingRecord", picked).size() == 1);
        // The old day is now empty, showing the record was moved rather than copied.
        assertEquals(0, r.list("NursingRecord", "2024-03-06").size());
        remark = r.list("NursingRecord", picked).get(0).getAsJsonObject().getAsJsonObject("remark");
        // The old picture stays first, followed by exactly one uploaded picture, served as a .jpg
        // from the test server's files path.
        assertTrue(remark.toString(), remark.get("img").getAsString().matches("\\[" + Pattern.quote(old) + ", http://127\\.0\\.0\\.1:\\d+/files/[^,]+\\.jpg]"));
        assertEquals(0, remark.getAsJsonArray("audio").size());
    }

    /** A save the server answers with an error status, or not at all, is reported and the screen stays in edit mode. */
    @Test
    public void failedSaveStaysInEditMode() {
        Records r = new Records();
        final Activity nurse = newRecord(r);
        // 500 is an error status; 0 is the failure setting the test's title describes as no answer
        // at all.
        for (int status : new int[]{500, 0}) {
            ShadowToast.reset();
            TestServer.setFailure("/App/v1_0/NursingRecord/editRecord", status);
            try {
                click(nurse, R.id.iv_nurse_confim);
                // The confirm button showing again means the screen stayed in, or returned to,
                // edit mode after the failure.
                TestServer.await(() -> nurse.findViewById(R.id.iv_nurse_confim).getVisibility() == View.VISIBLE);
            } finally {
                // Cleared in finally so a failed wait cannot leave the failure set for the next
                // round or the next test.
                TestServer.setFailure("/App/v1_0/NursingRecord/editRecord", null);
            }
            assertEquals(nurse.getString(R.string.feedback_fail_net), ShadowToast.getTextOfLatestToast());
        }
        // Neither attempt may have stored a record on the server.
        assertEquals(0, r.list("NursingRecord", Records.today()).size());
    }

    /** A record list or a picture upload answered with an error status leaves the screen as it was. */
    @Test
    public void failedLoadOrUploadIsSurvived() throws Exception {
        Records r = new Records();
        // Both failures are set before any screen opens, so the past record's load and the new
        // picture's upload both meet them.
        TestServer.setFailure("/App/v1_0/NursingRecord/getRecordList", 500);
        TestServer.setFailure("/App/v1_0/Common/uploadImg", 500);
        try {
            Activity past = loaded(r, "2024-03-06");
            Activity nurse = newRecord(r);
            pick(nurse, "a.jpg");
            Records.settle(1500);
            // With the load refused, the date label keeps its empty starting text.
            assertEquals("", text(past, R.id.tv_nurse_date));
            // After the failed upload the picture list still holds one item.
            assertEquals(1, ((RecyclerView) nurse.findViewById(R.id.sdrv_diagnose_picture)).getAdapter().getItemCount());
        } finally {
            TestServer.setFailure("/App/v1_0/NursingRecord/getRecordList", null);
            TestServer.setFailure("/App/v1_0/Common/uploadImg", null);
        }
    }

    private static String shown(RecyclerView clips, int row) {
        return ((TextView) clips.getChildAt(row).findViewById(R.id.tv_record_sound_duration)).getText().toString();
    }

    /** With one clip paused, another clip plays from its start. */
    @Test
    public void anotherClipPlaysFromItsStart() throws Exception {
        Records r = new Records();
        Records.shareReady();
        // A synchronous upload through the app's own HTTP client gives a clip URL that the test
        // server can actually serve.
        String url = HttpManager.getInstance().request().uploadAudio(r.token, MultipartBody.Part.createFormData("audio", "a.mp3",
                RequestBody.create(null, new byte[]{1}))).execute().body().getData().getUrl();
        String clip = "{\"url\":\"" + url + "\",\"create_time\":\"1709700000\",\"duration\":9}";
        // Two clips share one URL and a stated duration of 9 seconds, which the rows show as 00:09
        // before playing.
        r.record("NursingRecord", "2024-03-06 07:45", "remark", "{\"audio\":[" + clip + "," + clip + "]}");
        final Activity nurse = loaded(r, "2024-03-06");
        final RecyclerView clips = nurse.findViewById(R.id.sdrv_diagnose_sound);
        TestServer.await(() -> clips.getChildCount() == 2);
        clips.getChildAt(0).findViewById(R.id.iv_record_sound_start).performClick();
        // Playback of row 0 has reached two seconds before it is paused.
        TestServer.await(() -> "00:02".equals(shown(clips, 0)));
        clips.getChildAt(0).findViewById(R.id.iv_record_sound_pause).performClick();
        clips.getChildAt(1).findViewById(R.id.iv_record_sound_start).performClick();
        // Row 1 leaving its 00:09 total shows it started; 00:01 rather than 00:02 shows it counted
        // from its own start, not from row 0's paused position.
        TestServer.await(() -> !"00:09".equals(shown(clips, 1)));
        assertEquals("00:01", shown(clips, 1));
    }
}
