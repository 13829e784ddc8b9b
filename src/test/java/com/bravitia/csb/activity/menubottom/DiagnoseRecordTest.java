/*
 * Drives DiagnoseRecordActivity, the screen for one doctor visit, against TestServer through the
 * Records helper. Records opens the activity, stores records, lists them back by kind and day, and
 * holds the member and token in use. TYPE 1 with a TEMP extra starts a new visit, while TYPE 2
 * with RECORD_DATE_FLAG and RECORD_DATE opens a stored visit that changes only after the edit
 * button is pressed. Each test acts through clicks and picker results, then waits with
 * TestServer.await until the stored record or a toast shows the outcome. Tests that make endpoints
 * fail restore them in a finally block so later tests see normal answers.
 */
package com.bravitia.csb.activity.menubottom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.http.HttpConstant;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.utils.PreferencesUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.bravitia.csb.activity.menubottom.Records.click;
import static com.bravitia.csb.activity.menubottom.Records.dialogClick;
import static com.bravitia.csb.activity.menubottom.Records.dialogText;
import static com.bravitia.csb.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Doctor-visit records through DiagnoseRecordActivity against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseRecordTest {

    private static Activity newVisit(Records r) {
        // Opens a new visit with the temperature passed as the text 38.20, which the screen must
        // show unchanged.
        return r.open(DiagnoseRecordActivity.class, new Intent().putExtra("TYPE", 1).putExtra("TEMP", "38.20")).get();
    }

    /**
     * Taps one cell of the symptom grid by position. The saved symptom value gives cell i the bit
     * 1 << i.
     */
    private static void symptom(Activity a, int index) {
        ((RecyclerView) a.findViewById(R.id.sdrv_gridview)).getChildAt(index).performClick();
        Records.frame();
    }

    /**
     * Sets the EditText's text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** No symptom is refused; a visit is saved, then edited in place; a second one within 10 minutes is refused. */
    @Test
    public void visitIsSavedThenEdited() {
        final Records r = new Records();
        Activity a = newVisit(r);
        assertEquals("38.20", text(a, R.id.tv_diagnose_temp));
        // Confirming before any symptom is chosen opens the repeat dialog with the diagnose_sympol
        // text. Its confirm button closes the dialog, and the visit stays open for input.
        click(a, R.id.iv_diagnose_confirm);
        assertEquals(a.getString(R.string.diagnose_sympol), dialogText(R.id.tv_nurse_repeat_msg));
        dialogClick(R.id.tv_nurse_repeat_confirm);

        symptom(a, 1);
        symptom(a, 2);
        type(a, R.id.et_diagnose_hospital, "City Hospital");
        type(a, R.id.et_diagnose_doctor, "Dr. Lee");
        type(a, R.id.et_diagnose_result, "flu");
        click(a, R.id.ll_record_text);   // the text page
        Records.frame();
        // The note field lives on the text page, so that page is shown before typing into it.
        type(a, R.id.et_diagnose_text, "fever since morning");
        click(a, R.id.iv_diagnose_confirm);
        // The edit button shows once the screen has taken the save and switched to browsing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_diagnose_edit).getVisibility());
        // The save counts as finished when the member's DIAGNOSE_RECORD_TIME preference starts
        // with today's date; the listing below is read only after that.
        TestServer.await(() -> PreferencesUtils.getString(r.member + "DIAGNOSE_RECORD_TIME", "").startsWith(Records.today()));
        JsonObject saved = r.list("MedicalRecord", Records.today()).get(0).getAsJsonObject();
        // Cells 1 and 2 were tapped: 1 << 1 plus 1 << 2 gives 6.
        assertEquals(2 + 4, saved.get("symptom").getAsInt());
        assertEquals("City Hospital", saved.get("hospital").getAsString());
        assertEquals("38.20", saved.get("temperature").getAsString());
        // The free text is stored inside the remark object, not as a top-level field.
        assertEquals("fever since morning", saved.getAsJsonObject("remark").get("text").getAsString());

        // A visit time in the future is refused and the picker opens again
        click(a, R.id.iv_diagnose_edit);
        a.findViewById(R.id.ll_diagnose_date).performClick();
        // Any year after the current one is a future time. The screen shows record_time_wrong and
        // opens the picker again instead of taking the date.
        Records.pickYear(Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals(a.getString(R.string.record_time_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        type(a, R.id.et_diagnose_doctor, "Dr. Wang");
        click(a, R.id.iv_diagnose_confirm);
        // Waits for the doctor change to reach the server. The count of one that follows shows the
        // edit replaced the visit rather than adding a second.
        TestServer.await(() -> "Dr. Wang".equals(r.list("MedicalRecord", Records.today()).get(0).getAsJsonObject().get("doctor").getAsString()));
        assertEquals(1, r.list("MedicalRecord", Records.today()).size());

        // A second visit opened right after the first on the same day is refused at confirm, even
        // with a symptom chosen. The refusal message ends with ten_second_record_2.
        Activity again = newVisit(r);
        symptom(again, 0);
        click(again, R.id.iv_diagnose_confirm);
        assertTrue(dialogText(R.id.tv_nurse_repeat_msg).endsWith(a.getString(R.string.ten_second_record_2)));
    }

    /**
     * Reads the duration label of one voice-note row. It shows the clip's length while idle and
     * the time played while running.
     */
    private static String label(RecyclerView sounds, int row) {
        return ((TextView) sounds.getChildAt(row).findViewById(R.id.tv_record_sound_duration)).getText().toString();
    }

    /** A past visit with pictures and voice notes: a clip played after another paused starts at its beginning; with one clip deleted and a photo added, the save edits that visit and keeps the rest. */
    @Test
    public void pastVisitKeepsItsPicturesAndVoiceNotesWhenEdited() throws Exception {
        final Records r = new Records();
        Records.shareReady();
        // Uploads 64 zero bytes as an mp3 so the voice notes below carry a URL returned by the
        // server's own upload.
        String clip = HttpManager.getInstance().request().uploadAudio(r.token, MultipartBody.Part.createFormData("audio", "a.mp3",
                RequestBody.create(MediaType.parse("audio/mpeg"), new byte[64]))).execute().body().getData().getUrl();
        // The picture list is stored as one string in list form, and the closing bracket is added
        // where used. So old + "]" is the whole stored value, and old + ", " is the prefix that a
        // further picture extends.
        String old = "[" + TestServer.url() + "files/a.jpg, " + TestServer.url() + "files/b.jpg";
        // Each note text stops at the duration key. Appending 5} and 6} gives two notes of the
        // same clip, 5 and 6 seconds long.
        String note = "{\"url\":\"" + clip + "\",\"create_time\":\"1709605800\",\"duration\":";
        r.record("MedicalRecord", "2024-03-05 10:30", "symptom", "2",
                "remark", "{\"text\":\"\",\"img\":\"" + old + "]\",\"audio\":[" + note + "5}," + note + "6}]}");
        final Activity a = r.open(DiagnoseRecordActivity.class, new Intent().putExtra("TYPE", 2)
                .putExtra("RECORD_DATE_FLAG", "2024-03-05").putExtra("RECORD_DATE", "2024-03-05 10:30:00")).get();
        final RecyclerView sounds = a.findViewById(R.id.sdrv_diagnose_sound);
        // Waits for both rows, because the record is read from the server after the screen opens.
        TestServer.await(() -> sounds.getChildCount() == 2);
        sounds.getChildAt(0).findViewById(R.id.iv_record_sound_start).performClick();
        // Lets clip 0 play until two seconds in, then pauses it.
        TestServer.await(() -> "00:02".equals(label(sounds, 0)));
        sounds.getChildAt(0).findViewById(R.id.iv_record_sound_pause).performClick();
        sounds.getChildAt(1).findViewById(R.id.iv_record_sound_start).performClick();
        // Clip 1 showed its length, 00:06, before playing. Its first label after that must be
        // 00:01, so it starts from its beginning and not from clip 0's paused two seconds.
        TestServer.await(() -> !"00:06".equals(label(sounds, 1)));
        assertEquals("00:01", label(sounds, 1));
        sounds.getChildAt(1).findViewById(R.id.iv_record_sound_stop).performClick();

        click(a, R.id.iv_diagnose_edit);
        ((ViewGroup) ((ViewGroup) sounds.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();   // the row's swipe menu: delete
        assertEquals(1, sounds.getAdapter().getItemCount());
        // Lets the list redraw so row 0 is the remaining clip.
        Records.frame();
        sounds.getChildAt(0).findViewById(R.id.iv_record_sound_start).performClick();   // the clip left plays
        TestServer.await(() -> "00:01".equals(label(sounds, 0)));
        sounds.getChildAt(0).findViewById(R.id.iv_record_sound_stop).performClick();
        // Saving an opened past visit also sets today's DIAGNOSE_RECORD_TIME, which the wait below
        // uses as the sign the save finished.
        click(a, R.id.iv_diagnose_confirm);
        TestServer.await(() -> PreferencesUtils.getString(r.member + "DIAGNOSE_RECORD_TIME", "").startsWith(Records.today()));
        // Still one record on that day, with the pictures untouched and only the 6-second note
        // left in audio.
        assertEquals(1, r.list("MedicalRecord", "2024-03-05").size());
        JsonObject remark = r.list("MedicalRecord", "2024-03-05").get(0).getAsJsonObject().getAsJsonObject("remark");
        assertEquals(old + "]", remark.get("img").getAsString());
        assertEquals(1, remark.getAsJsonArray("audio").size());
        assertEquals(6, remark.getAsJsonArray("audio").get(0).getAsJsonObject().get("duration").getAsInt());

        // a photo added next to the loaded ones is uploaded and saved with them
        click(a, R.id.iv_diagnose_edit);
        // Writes 64 zero bytes as the picked file; this part checks only the URL the upload
        // returns.
        File photo = new File(a.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[64]);
        a.findViewById(R.id.tv_record_picture_add).performClick();
        // Answers the picker that the screen started with a select_result list holding the one
        // path.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // Gives the upload two seconds before the save.
        Records.settle(2000);
        click(a, R.id.iv_diagnose_confirm);
        // Waits until the stored picture string differs from the loaded one. It then expects one
        // new server file appended after the two old ones.
        TestServer.await(() -> !r.list("MedicalRecord", "2024-03-05").get(0).getAsJsonObject().getAsJsonObject("remark").get("img").getAsString().equals(old + "]"));
        String img = r.list("MedicalRecord", "2024-03-05").get(0).getAsJsonObject().getAsJsonObject("remark").get("img").getAsString();
        assertTrue(img, img.startsWith(old + ", " + TestServer.url() + "files/") && img.endsWith(".jpg]"));
    }

    /** When the server fails: a photo that is not uploaded and a visit that is not saved are told, and the visit stays editable; a past visit that can't be read leaves the screen up. */
    @Test
    public void failedUploadAndSaveAreShown() throws Exception {
        Records r = new Records();
        final Activity a = newVisit(r);
        symptom(a, 0);
        File photo = new File(a.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[64]);
        try {
            // Upload, save and record-list requests all answer 500 from here until the finally
            // block.
            TestServer.setFailure(HttpConstant.uploadImg, 500);
            TestServer.setFailure(HttpConstant.editMedicalRecord, 500);
            TestServer.setFailure(HttpConstant.getMedicalRecordList, 500);
            a.findViewById(R.id.tv_record_picture_add).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
            // The failed upload is reported with the feedback_fail_net toast.
            TestServer.await(() -> a.getString(R.string.feedback_fail_net).equals(ShadowToast.getTextOfLatestToast()));
            // Clears the toast so the next wait needs a new one from the failed save, not the
            // upload's.
            ShadowToast.reset();
            click(a, R.id.iv_diagnose_confirm);
            TestServer.await(() -> a.getString(R.string.feedback_fail_net).equals(ShadowToast.getTextOfLatestToast()));
            // The confirm button is still visible, so the visit was not switched to browsing and
            // can be saved again.
            assertEquals(View.VISIBLE, a.findViewById(R.id.iv_diagnose_confirm).getVisibility());

            Activity past = r.open(DiagnoseRecordActivity.class, new Intent().putExtra("TYPE", 2)
                    .putExtra("RECORD_DATE_FLAG", "2024-03-05").putExtra("RECORD_DATE", "2024-03-05 10:30:00")).get();
            // The record list fails, so there is nothing to wait for. A fixed second lets the
            // failure arrive before checking that the screen is still up.
            Records.settle(1000);
            assertEquals(View.VISIBLE, past.findViewById(R.id.iv_diagnose_edit).getVisibility());
        } finally {
            // Passing null removes the forced failure for each path.
            TestServer.setFailure(HttpConstant.uploadImg, null);
            TestServer.setFailure(HttpConstant.editMedicalRecord, null);
            TestServer.setFailure(HttpConstant.getMedicalRecordList, null);
        }
    }

    /** A past visit opens read-only with its fields (not those of an earlier visit that day); back returns to its day; share sends a screenshot. */
    @Test
    public void pastVisitOpensForViewingAndSharing() {
        Records r = new Records();
        // Two visits on one day; the screen must pick the 10:30 one named by RECORD_DATE, not the
        // first of the day.
        r.record("MedicalRecord", "2024-03-05 08:00", "symptom", "1", "hospital", "South Clinic");
        r.record("MedicalRecord", "2024-03-05 10:30", "symptom", "129", "hospital", "North Clinic",
                "remark", "{\"text\":\"rest well\",\"img\":\"[]\",\"audio\":[]}");
        final Activity a = r.open(DiagnoseRecordActivity.class, new Intent().putExtra("TYPE", 2)
                .putExtra("RECORD_DATE_FLAG", "2024-03-05").putExtra("RECORD_DATE", "2024-03-05 10:30:00")).get();
        // The date text is set only once the record has been read from the server.
        TestServer.await(() -> "2024-03-05 10:30".equals(text(a, R.id.tv_diagnose_date)));
        assertEquals("North Clinic", text(a, R.id.et_diagnose_hospital));
        click(a, R.id.ll_record_text);
        Records.frame();
        assertEquals("rest well", text(a, R.id.et_diagnose_text));
        assertEquals("38.20", text(a, R.id.tv_diagnose_temp));
        RecyclerView grid = a.findViewById(R.id.sdrv_gridview);
        // Symptom 129 is 1 + 128, bits 0 and 7, so cells 0 and 7 are drawn in the selected green
        // and the others in grey.
        assertEquals(Color.parseColor("#37C000"), ((TextView) grid.getChildAt(0).findViewById(R.id.tv_diagnose_item_name)).getCurrentTextColor());
        assertEquals(Color.parseColor("#37C000"), ((TextView) grid.getChildAt(7).findViewById(R.id.tv_diagnose_item_name)).getCurrentTextColor());
        symptom(a, 1);   // browse mode: no change
        // Cell 1 stays grey after the tap, so the selection does not change while browsing.
        assertEquals(Color.parseColor("#808080"), ((TextView) grid.getChildAt(1).findViewById(R.id.tv_diagnose_item_name)).getCurrentTextColor());

        Records.shareReady();
        click(a, R.id.iv_diagnose_share);
        // Share first saves a screenshot, reported by the screen_shot_success toast, and then
        // starts a chooser.
        assertEquals(a.getString(R.string.screen_shot_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());

        click(a, R.id.iv_diagnose_back);
        // Back opens FeverRecordActivity on the visit's day, passed as SHOW_DAY, and finishes this
        // screen.
        Intent day = shadowOf(a).getNextStartedActivity();
        assertEquals(FeverRecordActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("2024-03-05", day.getStringExtra("SHOW_DAY"));
        assertTrue(a.isFinishing());
    }

    /** The picture page's button opens the picker; a cancel changes nothing, a picked photo is uploaded with the record; the audio page records. The visit with that photo, in the host's native graphics: it shows, and again from the loader's cache. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAndVoiceNotesAreAttached() throws Exception {
        final Records r = new Records();
        Activity a = newVisit(r);
        a.findViewById(R.id.tv_record_picture_add).performClick();
        // The picker is started for result with request code 100. Every later result in this test
        // is delivered against that same intent.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", picker.intent.getComponent().getClassName());
        // A cancelled pick with no data adds no picture.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        RecyclerView pictures = a.findViewById(R.id.sdrv_diagnose_picture);
        assertEquals(0, pictures.getAdapter().getItemCount());

        File photo = new File(a.getCacheDir(), "photo.jpg");
        // Writes a real 8 by 8 JPEG so it can be decoded under native graphics when the visit is
        // shown later.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertEquals(1, pictures.getAdapter().getItemCount());
        // Gives the first upload two seconds before the same photo is picked again.
        Records.settle(2000);
        // picked again, then deleted: the save keeps one picture
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Records.settle(2000);
        // The second copy is removed by a long click and the dialog's confirm, leaving one picture
        // for the save.
        pictures.getChildAt(1).performLongClick();
        dialogClick(R.id.tv_dialog_confirm);
        assertEquals(1, pictures.getAdapter().getItemCount());
        Records.settle(2000);

        a.findViewById(R.id.tv_record_sound_add).performClick();
        // After one second of recording the dialog counter reads 01. Clicking iv_sound_record then
        // ends recording and closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01", dialogText(R.id.tv_sound_second));
        dialogClick(R.id.iv_sound_record);
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // A save needs a symptom; cell 3 stores the value 8.
        symptom(a, 3);
        click(a, R.id.iv_diagnose_confirm);
        TestServer.await(() -> r.list("MedicalRecord", Records.today()).size() == 1);
        String img = r.list("MedicalRecord", Records.today()).get(0).getAsJsonObject().getAsJsonObject("remark").get("img").getAsString();
        // Exactly one server file URL in list form, so the deleted copy was not saved.
        assertTrue(img, img.matches("\\[http://127\\.0\\.0\\.1:\\d+/files/[^,]+\\.jpg]"));
        // Clears earlier started activities so a null below means this click started none.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.tv_record_picture_add).performClick();   // browse mode: no picker
        assertNull(shadowOf(a).getNextStartedActivity());

        // Opens the saved visit twice in a row. Each time the single picture row must end up
        // holding a decoded BitmapDrawable.
        for (int i = 0; i < 2; i++) {
            Activity visit = r.open(DiagnoseRecordActivity.class, new Intent().putExtra("TYPE", 2)
                    .putExtra("RECORD_DATE_FLAG", Records.today()).putExtra("RECORD_DATE", Records.today() + " 00:00:00")).get();
            final RecyclerView shown = visit.findViewById(R.id.sdrv_diagnose_picture);
            TestServer.await(() -> shown.getChildCount() == 1
                    && ((android.widget.ImageView) shown.getChildAt(0).findViewById(R.id.iv_record)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        }
    }
}
