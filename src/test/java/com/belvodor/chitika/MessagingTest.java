/*
 * Feeds data messages to ChitikaMessaging in the way the messaging intent delivers them, then
 * checks the notifications posted, what tapping them opens, and the dialogs MainActivity shows for
 * them. Each message type is looked up under its own notification id, so messages of different
 * types must not replace one another. A tap is simulated by reading the intent saved in a
 * PendingIntent's shadow; MainActivity is then built with that intent to check its dialog and link
 * handling. The token refresh service is checked against the pref manager.
 */
package com.belvodor.chitika;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belvodor.chitika.activities.DetailsActivity;
import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.services.ChitikaInstanceID;
import com.belvodor.chitika.services.ChitikaMessaging;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends Screens {

    /**
     * Notification ids looked up per message type; a test fails if the service posts a type under
     * a different id.
     */
    private static final int A = 1738, G = 1739, E = 1740, L = 1741;

    /** Delivers a data message to the messaging service as the messaging host does. */
    private static void deliver(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The arguments are read in key and value pairs, so an odd count throws on the missing
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // create followed by startCommand runs the service's start path once for this single
        // intent.
        Robolectric.buildService(ChitikaMessaging.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent tap(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    private static String event() throws Exception {
        // The coordinates from event() are replaced here, and the map action's geo URI checked on
        // the later line uses these replaced values.
        return event("9", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", "").put("coordinates", "-15.41,28.28").toString();
    }

    @Test
    public void eachTypeBecomesANotificationThatOpensItsScreen() throws Exception {
        deliver("messagetype", "g", "message", "Hello", "text", "News", "content", "Welcome to Chitika");
        deliver("messagetype", "l", "message", "Tickets", "text", "On sale", "content", "Buy early", "link", "https://tickets.example/jazz");
        deliver("messagetype", "e", "message", "Tonight", "text", "Jazz Night", "event", event());
        // The newest message must not take over the notifications of the other types
        deliver("messagetype", "A", "message", "Airtime", "text", "Free airtime", "content", "Dial now", "airtime", "1234");

        Notification generic = notifications().getNotification(G);
        assertEquals("Hello", generic.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News", generic.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Airtime", notifications().getNotification(A).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tonight", notifications().getNotification(E).extras.getString(Notification.EXTRA_TITLE));

        // Tapping the event notification opens DetailsActivity with the event's fields in its
        // bundle.
        Intent details = tap(notifications().getNotification(E).contentIntent);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Jazz Night", details.getBundleExtra("bundle").getString("title"));

        // intentCount is static and carries over between activity instances, so it is reset before
        // the two MainActivity starts that the final check counts.
        MainActivity.intentCount = 0;
        Robolectric.buildActivity(MainActivity.class, tap(generic.contentIntent)).setup();
        assertEquals("Welcome to Chitika", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Intent link = tap(notifications().getNotification(L).contentIntent);
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buy early", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the link; settle gives the posted start time to run before the
        // started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.settle(20);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://tickets.example/jazz", opened.getDataString());
        assertEquals(2, MainActivity.intentCount);
    }

    @Test
    public void eventsNotifyOnlyWhileHighlightsAreOnAndAMessageWithoutTypeIsDropped() throws Exception {
        AppController.getInstance().getPrefManager().setHighlights(false);
        deliver("messagetype", "e", "message", "Tonight", "text", "Jazz Night", "event", event());
        deliver("message", "No type", "text", "Nothing");
        // A size of 0 covers both messages: the event message while highlights are off, and the
        // message without a messagetype.
        assertEquals(0, notifications().size());
    }

    @Test
    public void theEventNotificationsMapAndCalendarActions() throws Exception {
        deliver("messagetype", "E", "message", "Tonight", "text", "Jazz Night", "event", event());
        // The actions are read by position, map first and calendar second.
        Notification.Action[] actions = notifications().getNotification(E).actions;
        assertEquals("MAP", actions[0].title);
        assertEquals("geo:-15.41,28.28?z=18&q=-15.41,28.28(Levy Park)", tap(actions[0].actionIntent).getDataString());
        Intent calendar = tap(actions[1].actionIntent);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        long midnight = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2027-01-15").getTime();
        // The start time is again 18:30, so the expected value is local midnight plus 66,600,000
        // ms.
        assertEquals(midnight + (18 * 3600 + 30 * 60) * 1000L, calendar.getLongExtra("beginTime", 0));
    }

    @Test
    public void aMainScreenMessageIsShownOnceInADialog() {
        Bundle bundle = new Bundle();
        bundle.putString("messagetype", "g");
        bundle.putString("message", "Hello");
        bundle.putString("content", "Welcome to Chitika");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome to Chitika", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // recreate rebuilds the activity with the same intent; still having one shown dialog means
        // the message is not shown a second time.
        main.recreate();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aTokenRefreshSavesTheNewToken() {
        // The saved token must equal whatever FirebaseInstanceId returns in this environment.
        Robolectric.buildService(ChitikaInstanceID.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppController.getInstance().getPrefManager().getToken());
    }
}
