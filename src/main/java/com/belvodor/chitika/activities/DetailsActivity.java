/*
 * Shows one event's details from a Bundle passed under the "bundle" intent extra, then asks the
 * server for related events and shows them in a horizontal strip. onCreate wires the views and
 * calls setEventDetails, which stores the Bundle in receivedBundle, then getSuggestedEvents, whose
 * POST parameters read that same Bundle, as does each overflow-menu action. The server's JSON
 * array goes through parseEvents, which also hides the progress bar. showSuggestedEvents then
 * reveals the strip only when at least one event came back. Errors are logged and most are
 * reported through red Snackbars anchored to the coordinator layout.
 */
package com.belvodor.chitika.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.belvodor.chitika.R;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.helper.EventsAdapter;
import com.belvodor.chitika.helper.SuggestedEventsAdapter;
import com.belvodor.chitika.model.Event;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity {
    private static String TAG = DetailsActivity.class.getSimpleName();
    /**
     * Set once in setEventDetails. getSuggestedEvents' parameters and each menu action read from
     * it, so it must be assigned before either runs.
     */
    private Bundle receivedBundle;
    /**
     * Parses the bundle's "date" values, expected as yyyy-MM-dd. The details screen, calendar and
     * share actions all use it, so onCreate creates it before setEventDetails runs.
     */
    private SimpleDateFormat dateFormat;
    /**
     * The suggestions list and its heading start hidden and only showSuggestedEvents makes them
     * visible. The progress bar is hidden by parseEvents or by the request's error listener.
     */
    private RecyclerView suggestedRecycler;
    private TextView txtSimilar;
    private ProgressBar progSuggested;

    /**
     * Anchor for every Snackbar. It is assigned in onCreate before setEventDetails, so errors
     * reported there have a view to attach to.
     */
    private CoordinatorLayout coordinatorDetails;


    /**
     * Upper-cases only the first character and keeps the rest, e.g. "free entry" becomes "Free
     * entry". An empty string makes charAt throw.
     */
    private static String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Any exception from view setup or from the two loading calls lands in the catch below,
        // which logs it and shows the generic details error.
        try {
            forceOverFlowMenu();

            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Toolbar appBar = findViewById(R.id.toolbar);
            setSupportActionBar(appBar);
            // Enables the up arrow, handled as android.R.id.home in onOptionsItemSelected. The
            // toolbar title is blanked because the collapsing toolbar shows the event title
            // instead.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

            suggestedRecycler = findViewById(R.id.recycler_suggested);
            suggestedRecycler.setVisibility(View.GONE);

            txtSimilar = findViewById(R.id.txtSimilar);
            txtSimilar.setVisibility(View.GONE);

            progSuggested = findViewById(R.id.progbarSuggested);
            // Tints the indeterminate spinner with the accent colour. SRC_IN keeps the drawable's
            // shape and replaces only its colour.
            progSuggested.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN);
            progSuggested.setVisibility(View.VISIBLE);

            coordinatorDetails = findViewById(R.id.coordinator_details);

            // Order matters: setEventDetails assigns receivedBundle, which getSuggestedEvents'
            // request parameters read when Volley builds the request body.
            setEventDetails();
            getSuggestedEvents();

        } catch (Exception e) {
            Log.e(TAG, "onCreate(): " + e.toString());
            showErrorMessage(getString(R.string.string_error_showing_event_details));
        }
    }

    /**
     * Fills the header, price, date, description, time and optional image from receivedBundle. The
     * date is parsed from yyyy-MM-dd and printed as full weekday name, two-digit day and full
     * month name in the default locale. Any failure in the outer block stops the remaining fields
     * and shows the generic error, while an image failure alone shows only the image error.
     */
    private void setEventDetails() {
        NetworkImageView imageView = findViewById(R.id.event_media);
        receivedBundle = getIntent().getBundleExtra("bundle");

        try {
            CollapsingToolbarLayout collapsingToolbarLayout =
                    findViewById(R.id.collapse_toolbar);
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbarLayout.setTitle(receivedBundle.getString("title"));
            // The expanded title is transparent, so the title text only appears once the toolbar
            // collapses over the image. The scrim then paints the primary colour behind it.
            collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
            collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

            String stringPrice = receivedBundle.getString("price");

            // Case-insensitive match anywhere in the text: "FREE" or "Free entry" count as free
            // and are shown capitalised, while "150" is shown as "K150". A missing price throws
            // here and is caught by the outer handler.
            boolean freeEvent = stringPrice.toLowerCase().contains("free");

            ((TextView) findViewById(R.id.txtEventPrice))
                    .setText(freeEvent ? capitalize(receivedBundle.getString("price")) : "K" + receivedBundle.getString("price"));

            ((TextView) findViewById(R.id.txtEventDate))
                    .setText(String.format(Locale.getDefault(), "%1$tA, %1$td %1$tB",
                            dateFormat.parse(receivedBundle.getString("date"))));

            TextView txtEventDescription = findViewById(R.id.txtEventDescription);
            txtEventDescription.setText(receivedBundle.getString("event_description"));

            // Lets a long description scroll inside its TextView instead of being clipped.
            txtEventDescription.setMovementMethod(new ScrollingMovementMethod());

            ((TextView) findViewById(R.id.txtTime)).setText(receivedBundle.getString("start_time"));

            // Image loading is a user preference. When it is off, the NetworkImageView is left as
            // laid out and gets no click handler.
            boolean loadImage = AppController.getInstance().getPrefManager().getImageLoad();

            if (loadImage) {
                try {
                    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                    // The listener shows the launcher icon while loading and on error. setImageUrl
                    // then binds the same URL to the view through the shared loader.
                    imageLoader.get(receivedBundle.getString("media_link"),
                            ImageLoader.getImageListener(imageView, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
                    imageView.setImageUrl(receivedBundle.getString("media_link"), imageLoader);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent()
                                    .setAction(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.parse(receivedBundle.getString("media_link")),
                                            "image/*"));
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "setEventDetails() image: " + e.toString());
                    showErrorMessage(getString(R.string.string_cannot_load_image));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "setEventDetails(): " + e.toString());
            showErrorMessage(getString(R.string.string_error_showing_event_details));
        }
    }

    /**
     * POSTs the current event's location, organiser, type and id as form fields. A response is
     * parsed and shown through the listener. A network error only hides the spinner, so the
     * suggestions section stays hidden.
     */
    private void getSuggestedEvents() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://events.example/api/get_suggested_events.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Event> suggestedEvents = parseEvents(response);
                showSuggestedEvents(suggestedEvents);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getSuggestedEvents(): " + error.toString());
                progSuggested.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the body, so receivedBundle must already be
                // set by then.
                Map<String, String> map = new HashMap<>();

                map.put("location_id", receivedBundle.getString("location_id"));
                map.put("organiser_id", receivedBundle.getString("organiser_id"));
                map.put("event_type_id", receivedBundle.getString("event_type_id"));
                map.put("event_id", receivedBundle.getString("event_id"));

                return map;
            }
        };

        // Caching is off, so each opening of the screen asks the server again instead of replaying
        // an earlier response.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * An empty list, including one from a failed parse, only logs a warning and leaves the heading
     * and list hidden.
     */
    private void showSuggestedEvents(List<Event> suggestedEvents) {
        if (suggestedEvents.size() > 0) {
            SuggestedEventsAdapter adapter = new SuggestedEventsAdapter(DetailsActivity.this, suggestedEvents);
            // One span with horizontal orientation gives a single row that scrolls sideways.
            GridLayoutManager manager = new GridLayoutManager(DetailsActivity.this, 1,
                    GridLayoutManager.HORIZONTAL, false);

            txtSimilar.setVisibility(View.VISIBLE);
            suggestedRecycler.setVisibility(View.VISIBLE);

            suggestedRecycler.setLayoutManager(manager);
            suggestedRecycler.setAdapter(adapter);
        } else {
            Log.w(TAG, "No suggested events returned");
        }
    }

    /**
     * Builds Events from a JSON array of objects; each object needs every key read below, or
     * getString throws. A failure stops the loop, but events added before it are still returned: a
     * bad third object yields the first two. The finally block hides the spinner in every case.
     */
    private List<Event> parseEvents(String response) {
        List<Event> suggestedEvents = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                // The cast expects each element to be an object. Any other element throws
                // ClassCastException, which the general handler catches.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Event event = new Event();

                event.setTitle(jsonObject.getString("title"));
                event.setEventDescription(jsonObject.getString("event_description"));
                event.setDate(jsonObject.getString("date"));
                event.setMediaLink(jsonObject.getString("media_link"));
                event.setPrice(jsonObject.getString("price"));
                event.setStartTime(jsonObject.getString("start_time"));
                event.setEndTime(jsonObject.getString("end_time"));
                event.setEventTypeId(jsonObject.getString("event_type_id"));
                event.setTypeDescription(jsonObject.getString("type_description"));
                event.setLocationId(jsonObject.getString("location_id"));
                event.setCoordinates(convertLatLng(jsonObject.getString("coordinates")));
                event.setDistrict(jsonObject.getString("district"));
                event.setOrganiserName(jsonObject.getString("organiser_name"));
                event.setEmailAddress(jsonObject.getString("email_address"));
                event.setOrganiserId(jsonObject.getString("organiser_id"));
                event.setEventId(jsonObject.getString("event_id"));
                event.setLocationName(jsonObject.getString("location_name"));

                suggestedEvents.add(event);
            }

        } catch (JSONException e) {
            Log.e(TAG, "parseEvents() JSON: " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "parseEvents(): " + e.toString());
        } finally {
            progSuggested.setVisibility(View.GONE);
        }
        return suggestedEvents;
    }

    /**
     * Splits at the first comma: "-15.42,28.28" gives latitude -15.42 and longitude 28.28. Without
     * a comma, indexOf returns -1 and substring(0, -1) throws. Extra text around the numbers makes
     * Double.valueOf throw NumberFormatException.
     */
    private LatLng convertLatLng(String coordinates) {
        int commaIndex = coordinates.indexOf(",");

        return new LatLng(
                Double.valueOf(coordinates.substring(0, commaIndex)),
                Double.valueOf(coordinates.substring(commaIndex + 1))
        );
    }

    /**
     * Apart from up, each handled item logs an "overflow" event with the title through
     * AppController, then builds an implicit Intent and turns failures into a red Snackbar.
     * Handled items return false; unrecognised ids return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return false;

            case R.id.action_calendar:
                try {

                    AppController.getInstance().logFirebaseEvent("overflow", receivedBundle.getString("title"));

                    // Begin time is local midnight of the parsed date plus start_time converted to
                    // milliseconds. If EventsAdapter.getSeconds returns 66600, the event begins
                    // 66,600,000 ms after midnight.
                    Date eventDate = dateFormat.parse(receivedBundle.getString("date"));

                    Intent calIntent = new Intent(Intent.ACTION_INSERT);

                    // The calendar-event item type makes the system offer a calendar app's insert
                    // screen. The event is marked private and no end time is passed.
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra(CalendarContract.Events.TITLE, receivedBundle.getString("title"));
                    calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, receivedBundle.getString("location_name"));
                    calIntent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                            eventDate.getTime() + (EventsAdapter.getSeconds(receivedBundle.getString("start_time")) * 1000));

                    startActivity(calIntent);

                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected() calendar: " + e.toString());
                    showErrorMessage(getString(R.string.string_cannot_add_event));
                }
                return false;


            case R.id.action_email:
                // An empty address shows a plain Snackbar instead of launching a mail chooser.
                boolean hasEmail = !receivedBundle.getString("email_address").equals("");

                if (hasEmail) {
                    try {

                        AppController.getInstance().logFirebaseEvent("overflow", receivedBundle.getString("title"));

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);

                        // message/rfc822 narrows the chooser to apps that handle e-mail. Both
                        // catch blocks below show the same no-client message.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{receivedBundle.getString("email_address")});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, receivedBundle.getString("title"));
                        startActivity(Intent.createChooser(emailIntent,
                                "Email " + receivedBundle.getString("organiser_name") + " ..."));

                    } catch (ActivityNotFoundException e) {
                        showErrorMessage(getString(R.string.string_no_email_clients));
                        Log.e(TAG, "No email clients: " + e.toString());
                    } catch (Exception e) {
                        showErrorMessage(getString(R.string.string_no_email_clients));
                        Log.e(TAG, "No email clients: " + e.toString());
                    }
                } else {
                    showSnackMessage(getString(R.string.string_event_no_organiser));
                }
                return false;


            case R.id.action_share:
                try {

                    AppController.getInstance().logFirebaseEvent("overflow", receivedBundle.getString("title"));

                    // The share text gives the day, full month name and four-digit year in the
                    // default locale.
                    String date = String.format("%1$td %1$tB, %1$tY", dateFormat
                            .parse(receivedBundle.getString("date")));

                    // Falls back to the fixed app page when the configured URL_APP value is empty.
                    String URL = AppController.getInstance().getURL("URL_APP").equals("") ?
                            "http://events.example/app" : AppController.getInstance().getURL("URL_APP");

                    // The message reads "<title> happening on <date> at <location> has been shared
                    // to you via <app name> App <url>".
                    String message = receivedBundle.getString("title") + " happening on " +
                            date + " at " + receivedBundle.getString("location_name") +
                            " has been shared to you via " + getString(R.string.app_name) + " App " +
                            URL;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                    startActivity(Intent.createChooser(shareIntent,
                            getString(R.string.string_choose_how_to_share) + receivedBundle.getString("title") + " event"));
                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected() share: " + e.toString());
                    showErrorMessage(getString(R.string.string_could_not_share_event));
                }
                return false;


            case R.id.action_view_map:
                try {

                    AppController.getInstance().logFirebaseEvent("overflow", receivedBundle.getString("title"));

                    String coordinates = receivedBundle.getString("coordinates");

                    // Takes the text between the first "(" and the first ")", so "lat/lng:
                    // (-15.42,28.28)", LatLng's toString form, gives "-15.42,28.28". If ")" is
                    // missing, substring throws and the generic map error is shown.
                    String coLatLng = coordinates.substring(coordinates
                            .indexOf("(") + 1, coordinates.indexOf(")"));

                    // Builds a geo URI that centres at zoom 18 and drops a pin labelled with the
                    // location name, e.g. "geo:-15.42,28.28?z=18&q=-15.42,28.28(City Hall)". The
                    // second argument to Uri.encode leaves spaces unencoded.
                    Uri gmmIntentUri = Uri.parse("geo:" + coLatLng
                            + "?z=18&q=" + coLatLng + "(" + Uri.encode(receivedBundle
                            .getString("location_name"), " ") + ")");

                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricting the intent to the Google Maps package means a device without
                    // that app throws ActivityNotFoundException, which is reported with its own
                    // message.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "onOptionsItemSelected() map: " + e.toString());
                    showErrorMessage(getString(R.string.string_no_google_maps));
                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected() map: " + e.toString());
                    showErrorMessage(getString(R.string.string_cannot_load_map));
                }
                return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return true;
    }

    // Clears the permanent menu key flag so the overflow menu is always shown
    private void forceOverFlowMenu() {
        // ViewConfiguration keeps this flag in a private field, so reflection with setAccessible
        // is needed. If the field does not exist on the running platform, the exception is only
        // logged and the default menu behaviour stays.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "forceOverFlowMenu(): " + e.toString());
        }
    }

    /**
     * Works like showSnackMessage, but finds the Snackbar's text view by the design library's
     * snackbar_text id and turns it red to mark an error.
     */
    private void showErrorMessage(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorDetails, message, Snackbar.LENGTH_LONG);

        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);

        snackbar.show();
    }

    private void showSnackMessage(String message) {
        Snackbar.make(coordinatorDetails, message, Snackbar.LENGTH_LONG).show();
    }
}
