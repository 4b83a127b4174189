/*
 * Drives the add-event screen the way a user reaches it. Each test starts from the main screen's
 * add button and waits for the three spinners to load from the backend. It then fills fields, taps
 * send and checks the toast, the snackbar and the events the backend holds. send finds the send
 * button by its place right after the poster button, choosePoster answers the picker with a real
 * PNG file, and pickDate works the date dialog, so the form's layout and dialogs must stay as they
 * are. The backend starts with six events, so one successful send makes seven.
 */
package com.belvodor.chitika;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvodor.chitika.activities.AddEventActivity;
import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.appconstants.AppController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEventTest extends Screens {

    private AddEventActivity activity;

    /**
     * Opens the screen with the very intent that MainActivity starts from the add button, so the
     * button's listener must start AddEventActivity. The wait ends only when all three spinners
     * reach their full counts; position 0 of each means nothing chosen, as
     * eachMissingFieldIsReportedInOrder shows.
     */
    @Before
    public void openFromTheAddButton() throws Exception {
        startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.fabAddEvent.performClick();
        activity = Robolectric.buildActivity(AddEventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Idle.until(() -> spinner(R.id.spinner_event_type).getCount() == 8 && spinner(R.id.spinner_locations).getCount() == 5
                && spinner(R.id.spinner_organisers).getCount() == 4);
    }

    private Spinner spinner(int id) {
        return (Spinner) activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The send button is taken as the view right after btn_choose in the same parent, so moving it
     * in the layout breaks every test that sends. Returns the latest toast's text.
     */
    private String send() {
        Button choose = (Button) activity.findViewById(R.id.btn_choose);
        ViewGroup form = (ViewGroup) choose.getParent();
        form.getChildAt(form.indexOfChild(choose) + 1).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Writes a real 8x8 PNG so the screen can decode the file it reads. With the read permission
     * granted, the choose button starts a picker for a result, and the test answers it with
     * RESULT_OK and the file's Uri.
     */
    private void choosePoster() throws Exception {
        File poster = File.createTempFile("poster", ".png");
        try (FileOutputStream out = new FileOutputStream(poster)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_choose).performClick();
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(poster)));
    }

    private void fillInAllButThePickers() throws Exception {
        spinner(R.id.spinner_locations).setSelection(2);
        spinner(R.id.spinner_organisers).setSelection(3);
        spinner(R.id.spinner_event_type).setSelection(5);
        type(R.id.input_title, "Book Club");
        type(R.id.input_price, "15");
        type(R.id.input_description, "Reading together");
        choosePoster();
    }

    /**
     * Focusing the date field opens the date dialog; the month is passed straight from Calendar,
     * which counts months from 0 just as DatePickerDialog does.
     */
    private void pickDate(Calendar day) throws Exception {
        activity.findViewById(R.id.input_date).requestFocus();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.settle(20);
    }

    /**
     * Newly added events are expected at the end of the array; an empty array makes getJSONObject
     * throw JSONException.
     */
    private static JSONObject last(JSONArray events) throws Exception {
        return events.getJSONObject(events.length() - 1);
    }

    @Test
    public void aFullFormSendsThePosterAndTheEventAndClearsTheForm() throws Exception {
        // A notice dialog is already showing on entry; pressing its neutral button sets the stored
        // first-event value to 1.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Idle.settle(20);
        assertEquals(1, AppController.getInstance().getPrefManager().getFirstEvent());

        spinner(R.id.spinner_locations).setSelection(1);
        spinner(R.id.spinner_organisers).setSelection(1);
        spinner(R.id.spinner_event_type).setSelection(1);
        // The spinners are chosen but there is no title, so the send is refused, and after
        // settling the backend still holds its original six events.
        assertEquals("Check event title length", send());
        Idle.settle(200);
        assertEquals(6, backend.events().length());

        // With the permission denied, the choose button requests exactly READ_EXTERNAL_STORAGE.
        shadowOf(activity).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_choose).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        fillInAllButThePickers();

        // The date is first set 30 days ahead, then re-picked at 10 days ahead (30 - 20) once both
        // times are set.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 30);
        pickDate(day);
        activity.findViewById(R.id.input_start_time).requestFocus();
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(17, 5);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.input_end_time).requestFocus();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(19, 0);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Minutes are zero-padded: hour 17 and minute 5 show as "17:05".
        assertEquals("17:05", text(R.id.input_start_time));
        // an earlier day than the one picked is still a valid date
        day.add(Calendar.DAY_OF_YEAR, -20);
        pickDate(day);

        send();
        Idle.until(() -> backend.events().length() == 7 && !last(backend.events()).getString("media_link").isEmpty());
        JSONObject added = last(backend.events());
        assertEquals("Book Club", added.getString("title"));
        // Formats the same Calendar, which now holds the second picked day, as a four-digit year
        // and two-digit month and day, the yyyy-MM-dd text the backend stores.
        assertEquals(String.format("%1$tY-%1$tm-%1$td", day), added.getString("date"));
        assertEquals("Levy Park", added.getString("location_name"));
        assertEquals("Community Friends", added.getString("organiser_name"));
        assertEquals("Community", added.getString("type"));
        // An empty title shows the form has been reset; by then the poster button's text and the
        // location spinner are back to their starting values too.
        Idle.until(() -> text(R.id.input_title).isEmpty());
        assertEquals("Event added", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals("Choose poster", text(R.id.btn_choose));
        assertEquals(0, spinner(R.id.spinner_locations).getSelectedItemPosition());
    }

    @Test
    public void withTheServerDownRetryIsOfferedAndSendsAgain() throws Exception {
        // The date and times are typed in directly rather than picked, and the form accepts them
        // the same way.
        fillInAllButThePickers();
        type(R.id.input_date, "2030-01-02");
        type(R.id.input_start_time, "10:00");
        type(R.id.input_end_time, "12:00");
        // Stopping the backend only after the spinners have loaded means that only the send fails.
        backend.stop();
        send();
        Idle.until(() -> activity.findViewById(R.id.snackbar_action) != null);
        assertEquals("Event could not be added", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        startBackend();
        // The snackbar's action sends the same form again, and the backend then holds a seventh
        // event.
        activity.findViewById(R.id.snackbar_action).performClick();
        Idle.until(() -> backend.events().length() == 7);
        assertEquals("Book Club", last(backend.events()).getString("title"));
    }

    /**
     * Fixes the order in which missing fields are checked: each send reports only the first
     * problem, and fixing it moves the message on to the next field.
     */
    @Test
    public void eachMissingFieldIsReportedInOrder() throws Exception {
        assertEquals("Choose event location", send());
        spinner(R.id.spinner_locations).setSelection(1);
        assertEquals("Choose organiser", send());
        spinner(R.id.spinner_organisers).setSelection(1);
        assertEquals("Choose event type", send());
        spinner(R.id.spinner_event_type).setSelection(1);
        assertEquals("Check event title length", send());
        // A 38-character title gets the same length message as an empty one.
        type(R.id.input_title, "A title longer than thirty-two letters");
        assertEquals("Check event title length", send());
        type(R.id.input_title, "Book Club");
        assertEquals("Enter price", send());
        type(R.id.input_price, "15");
        assertEquals("Select event poster", send());
        choosePoster();
        assertEquals("Choose event date", send());
        type(R.id.input_date, "2030-01-02");
        assertEquals("Choose start time", send());
        type(R.id.input_start_time, "10:00");
        assertEquals("Choose end time", send());
        type(R.id.input_end_time, "12:00");
        // With everything but the description filled in, an empty description is the last thing
        // refused.
        assertEquals("Check event description length", send());
    }
}
