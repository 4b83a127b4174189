/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived stores the
 * message's data map in allData and picks a handler by the lower-cased "messagetype" value:
 * airtime, generic, event or link; any other value is ignored. Each handler reads its fields from
 * allData, builds a notification with a tap intent and, for some types, action buttons. It then
 * posts the notification under its own id, REQUESTCODE plus 0 to 3, so a new message replaces the
 * shown notification of the same type only. The event handler posts only when the highlights
 * preference is on, and adds map and calendar actions built by getMapsIntent and
 * getCalendarIntent. Each step catches its own exceptions and only logs them.
 */
package com.belvodor.chitika.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvodor.chitika.R;
import com.belvodor.chitika.activities.DetailsActivity;
import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.helper.EventsAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ChitikaMessaging extends FirebaseMessagingService {

    private static String TAG = "ChitikaMessaging";
    /**
     * REQUESTCODE is the airtime notification id and request code, and the other types use
     * REQUESTCODE+1 to +3 as ids. ACTIONCODE is the request code shared by the intents that open
     * other apps; these still get separate PendingIntents because their actions, data or types
     * differ.
     */
    private static int REQUESTCODE = 1738,
    ACTIONCODE = 1800;
    /**
     * The builder, tap intent and message data are instance fields overwritten by every message.
     * Each handler uses them only within its own call.
     */
    private NotificationCompat.Builder notification;
    private PendingIntent pendingIntent;
    private Map<String, String> allData;

    /**
     * Wraps a link in an ACTION_VIEW intent and leaves the choice of app to the system;
     * processLink uses it for its LINK action.
     */
    public static Intent getWebLinkIntent(String link) {
        return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // This value becomes the notification title in every handler.
            String message = remoteMessage.getData().get("message");
            // Must be set before the dispatch below: the handlers read their fields from allData,
            // and only the "message" value is passed to them.
            allData = remoteMessage.getData();

            Log.w(TAG, allData.toString());

            // Lower-casing makes "A" and "a" equivalent. A missing "messagetype" key throws a
            // NullPointerException here, which the catch below logs, and the message is dropped.
            switch (allData.get("messagetype").toLowerCase()) {
                case "a":
                    processAirtime(message);
                    break;
                case "g":
                    processGeneric(message);
                    break;
                case "e":
                    processEvent(message);
                    break;
                case "l":
                    processLink(message);
                    break;
                default:break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onMessageReceived(): "+e.toString());
        }
    }

    // Process Airtime message types
    private void processAirtime(String message) {
        try {
            // code and content are forwarded to MainActivity in the bundle, and text fills the
            // ticker and the body.
            String code = allData.get("airtime");
            String content = allData.get("content");
            String text = allData.get("text");

            //Configure notification builder
            notification = new NotificationCompat.Builder(getApplicationContext());
            notification.setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_please)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_please))
                    .setTicker(text).setContentTitle(message)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis());

            //Create request to the phone to dial a code string
            String requestString = "*136*" + allData.get("airtime") + "%23";
            // A dial intent only opens the dialer with the number filled in, and the user still
            // places the call. The dial number is built from the "airtime" value between a fixed
            // prefix and suffix.
            PendingIntent intent = PendingIntent.getActivity(this, ACTIONCODE,
                    new Intent(Intent.ACTION_DIAL)
                            .setData(Uri.parse("tel:"+requestString)), PendingIntent.FLAG_UPDATE_CURRENT);

            // The later setContentIntent call replaces this tap target. A tap on the body then
            // opens MainActivity, and the dial intent stays only on the RECHARGE button.
            notification.setContentIntent(intent)
                    .addAction(R.drawable.ic_recharge_action, "RECHARGE", intent);


            //Construct notification action object
            Bundle bundle = new Bundle();
            // MainActivity receives these under the "bundle" extra, and "messagetype" tells it
            // which notification type was tapped.
            bundle.putString("airtime", code);
            bundle.putString("content", content);
            bundle.putString("messagetype", "a");
            bundle.putString("message", message);

            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top receives the intent
            // instead of a new instance being created.
            resultIntent.putExtra("bundle", bundle).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Types a, g and l build MainActivity intents that differ only in extras, so each uses
            // its notification id as request code. UPDATE_CURRENT then gives a new message's bundle
            // only to the notification of its own type, and ONE_SHOT lets it fire only once.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), REQUESTCODE, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setContentIntent(pendingIntent);
            notification.setPriority(Notification.PRIORITY_HIGH);
            notification.build().flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            // Builds the notification again from the builder, so the posted one carries the
            // content intent, priority and auto-cancel set above.
            manager.notify(REQUESTCODE, notification.build());

        } catch (Exception e) {
            Log.e(TAG, "processAirtime(): "+e.toString());
        }
    }

    // Process Generic message types
    private void processGeneric(String message) {
        try {
            // String.valueOf makes absent keys log as "null".
            String content = allData.get("content");
            Log.d(TAG, String.valueOf(content));
            String text = allData.get("text");
            Log.d(TAG, String.valueOf(text));

            //Configure notification builder
            notification = new NotificationCompat.Builder(getApplicationContext());
            // Unlike the airtime type, no action buttons are added, and a tap only opens
            // MainActivity with the bundle below.
            notification.setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_please))
                    .setSmallIcon(R.drawable.ic_please).setTicker(text).setContentTitle(message)
                    .setContentText(text).setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH);

            //Construct notification action object
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            bundle.putString("messagetype", "g");
            bundle.putString("message", message);

            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            resultIntent.putExtra("bundle", bundle).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            pendingIntent = PendingIntent.getActivity(getApplicationContext(), REQUESTCODE+1, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setContentIntent(pendingIntent);
            notification.build().flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            manager.notify(REQUESTCODE+1, notification.build());

        } catch (Exception e) {
            Log.e(TAG, "processGeneric(): "+e.toString());
        }
    }

    // Process Event message types
    private void processEvent(String message) {
        try {
            String text = allData.get("text");
            // The event arrives as a JSON string under "event". It is parsed before the highlights
            // check, so malformed JSON is logged even when highlights are off.
            JSONObject jsonData = new JSONObject(allData.get("event"));

            //Check highlights option from SharedPreference before proceeding
            boolean highlights = AppController.getInstance().getPrefManager().getHighlights();
            if (highlights) {
                //Configure notification builder
                notification = new NotificationCompat.Builder(getApplicationContext());
                notification.setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_please)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_please))
                        .setTicker(text).setContentTitle(message)
                        .setContentText(text).setWhen(System.currentTimeMillis());

                //Configure action intent, request intent
                PendingIntent mapsPending = PendingIntent.getActivity(this, ACTIONCODE,
                        getMapsIntent(jsonData.getString("coordinates"), jsonData.getString("location_name")), PendingIntent.FLAG_UPDATE_CURRENT);

                // A date or start time in another format gives no calendar intent, and then the
                // notification goes without its CALENDAR action.
                Intent calendarIntent = getCalendarIntent(jsonData.getString("date"), jsonData.getString("title"), jsonData.getString("location_name"), jsonData.getString("start_time"));

                notification.setContentIntent(mapsPending).addAction(R.drawable.ic_map_notification, "MAP", mapsPending);
                if (calendarIntent != null) {
                    notification.addAction(R.drawable.ic_calendar_notification, "CALENDAR", PendingIntent.getActivity(this, ACTIONCODE, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }

                Bundle bundle = new Bundle();
                // getString throws for any missing key, so an event that lacks even one of these
                // fifteen fields produces no notification.
                bundle.putString("title", jsonData.getString("title"));
                bundle.putString("event_description", jsonData.getString("event_description"));
                bundle.putString("date", jsonData.getString("date"));
                bundle.putString("media_link", jsonData.getString("media_link"));
                bundle.putString("price", jsonData.getString("price"));
                bundle.putString("start_time", jsonData.getString("start_time"));
                bundle.putString("end_time", jsonData.getString("end_time"));
                bundle.putString("type", jsonData.getString("type"));
                bundle.putString("type_description", jsonData.getString("type_description"));
                bundle.putString("location_id", jsonData.getString("location_id"));
                bundle.putString("coordinates", jsonData.getString("coordinates"));
                bundle.putString("location_name", jsonData.getString("location_name"));
                bundle.putString("district", jsonData.getString("district"));
                bundle.putString("organiser_name", jsonData.getString("organiser_name"));
                bundle.putString("email_address", jsonData.getString("email_address"));

                Intent resultIntent = new Intent(getApplicationContext(), DetailsActivity.class);
                resultIntent.putExtra("bundle", bundle).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0, while the notification id is REQUESTCODE+2. Because the
                // component is DetailsActivity, this PendingIntent stays apart from the
                // MainActivity intents of the other types, and ONE_SHOT lets it fire only once.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setContentIntent(pendingIntent);
                notification.build().flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                manager.notify(REQUESTCODE+2, notification.build());

            } else {
                Log.d(TAG, "Highlights disabled");
            }
        } catch (Exception e) {
            Log.e(TAG, "processEvent(): "+e.toString());
        }
    }

    // Process Link message types
    private void processLink(String message) {
        try {
            // The link serves twice: as the target of the LINK button and as the "link" extra
            // forwarded to MainActivity.
            String content = allData.get("content");
            String text = allData.get("text");
            String linkUrl = allData.get("link");

            //Configure notification builder
            notification = new NotificationCompat.Builder(getApplicationContext());
            notification.setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_please))
                    .setSmallIcon(R.drawable.ic_please).setTicker(text).setContentTitle(message)
                    .setContentText(text).setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH);
            PendingIntent linkPending = PendingIntent.getActivity(this, ACTIONCODE, getWebLinkIntent(linkUrl), PendingIntent.FLAG_UPDATE_CURRENT);

            // The body tap opens the link only until the MainActivity intent below replaces it as
            // the content intent. The LINK button keeps the web link.
            notification.setContentIntent(linkPending).addAction(R.drawable.ic_link, "LINK", linkPending);

            //Construct notification action object
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            bundle.putString("messagetype", "l");
            bundle.putString("message", message);
            bundle.putString("link", linkUrl);

            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            resultIntent.putExtra("bundle", bundle).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            pendingIntent = PendingIntent.getActivity(getApplicationContext(), REQUESTCODE+3, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setContentIntent(pendingIntent);
            notification.build().flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            manager.notify(REQUESTCODE+3, notification.build());
        } catch (Exception e) {
            Log.e(TAG, "processLink(): "+e.toString());
        }
    }

    //Create google maps intent to start google maps to that event
    private Intent getMapsIntent(String coordinates, String locationName) {
        try {
            // Example: coordinates "1.5,2.5" and name "Main Hall" give
            // geo:1.5,2.5?z=18&q=1.5,2.5(Main Hall). Uri.encode escapes other reserved characters
            // in the name but leaves spaces, and the coordinates go in as given.
            Uri uri = Uri.parse("geo:"+coordinates+"?z=18&q="+coordinates+"("+Uri.encode(locationName, " ")+")");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limits the intent to the Google Maps app instead of any app that handles geo URIs.
            intent.setPackage("com.google.android.apps.maps");
            return intent;
        } catch (Exception e) {
            Log.e(TAG, "getMapsIntent(): "+e.toString());
            return null;
        }
    }

    //Create an instance of calendar intent to add calendar event to the phone system calendar
    private Intent getCalendarIntent(String date, String title, String location, String time) {
        try {
            // Parses in the default locale and time zone, so the result is local midnight of the
            // given day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Throws on a null or unparseable date, and the catch below then returns null.
            Date eventDate = simpleDateFormat.parse(date);
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
            // The begin time is that day's start in milliseconds plus
            // EventsAdapter.getSeconds(time) times 1000. For example, a result of 3600 adds
            // 3,600,000 ms, one hour after local midnight. No end time is set.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventDate.getTime()+EventsAdapter.getSeconds(time)*1000);
            return intent;
        } catch (Exception e) {
            Log.e(TAG, "getCalendarIntent(): "+e.toString());
            return null;
        }
    }
}
