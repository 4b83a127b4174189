/*
 * Lists events either for a district or for one location, chosen by the "type" extra: 0 loads by
 * district, 1 by location id, and any other value loads nothing. Each loader shows a progress
 * dialog, POSTs form fields and, on success, hands the JSON text to parseEvents. parseEvents fills
 * myEvents and attaches an EventsAdapter to the vertical list. Both the success and error
 * listeners dismiss the dialog, and network errors surface as a red Snackbar.
 */
package com.belvodor.chitika.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.belvodor.chitika.R;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.helper.EventsAdapter;
import com.belvodor.chitika.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {
    public static String TAG = "EventsActivity";
    private RecyclerView recyclerView;
    /**
     * Filled only by parseEvents; the adapter is built on this same list after all rows are
     * parsed.
     */
    private List<Event> myEvents;
    private EventsAdapter adapter;
    private CoordinatorLayout coordinatorEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_details);

        Toolbar eventsBar = findViewById(R.id.events_toolbar);
        recyclerView = findViewById(R.id.events_recycler_view);

        myEvents = new ArrayList<>();
        coordinatorEvents = findViewById(R.id.coordinator_events_details);

        try {
            setSupportActionBar(eventsBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Extras are read directly from the intent. With no extras, receivedBundle is null and
            // getInt throws; the exception is caught below and the screen stays empty.
            Bundle receivedBundle = getIntent().getExtras();

            int filterType = receivedBundle.getInt("type");

            if (filterType == 0) {
                // District names are shown capitalised, e.g. "north" becomes "North". An empty
                // district makes capitalize throw.
                getSupportActionBar().setTitle(capitalize(receivedBundle.getString("district")));
                getDistrictEvents(receivedBundle.getString("district"));
            } else if (filterType == 1) {
                getSupportActionBar().setTitle(receivedBundle.getString("location_name"));
                getLocationEvents(receivedBundle.getString("location_id"));
            }

        } catch (NullPointerException e) {
            Log.e(TAG, "onCreate(): " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "onCreate(): " + e.toString());
        }
    }


    /**
     * Sends the district plus a "types" field holding the preference's types as JSON array text
     * built by JSONArray.
     */
    private void getDistrictEvents(final String district) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.string_loading_events));
        pDialog.setTitle(getString(R.string.app_name));
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/get_district_events.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // parseEvents runs before dismiss, so the dialog stays up while rows are
                        // built and the list appears as it closes.
                        parseEvents(response);
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getDistrictEvents(): " + error.toString());
                showErrorMessage(getString(R.string.string_data_error));
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                map.put("district", district);
                map.put("types", new JSONArray(AppController.getInstance().getPrefManager().getTypes()).toString());

                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Same flow as getDistrictEvents, but sends only the location id and no types field.
     */
    private void getLocationEvents(final String locationId) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.string_loading_events));
        pDialog.setTitle(getString(R.string.app_name));
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/get_location_events.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseEvents(response);
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getLocationEvents(): " + error.toString());
                showErrorMessage(getString(R.string.string_data_error));
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                map.put("location_id", locationId);

                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Every object must carry each key read below. Coordinates are "lat,lng" text split at the
     * first comma, e.g. "-15.42,28.28". The adapter is attached only after the loop, so one bad
     * object anywhere means no list is shown, though earlier events stay in myEvents.
     */
    private void parseEvents(String response) {
        try {

            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                Event event = new Event();

                String coorString = jsonObject.getString("coordinates");
                int commaIndex = coorString.indexOf(",");

                event.setCoordinates(new LatLng(
                        Double.valueOf(coorString.substring(0, commaIndex)),
                        Double.valueOf(coorString.substring(commaIndex + 1))
                ));

                event.setDate(jsonObject.getString("date"));
                event.setDistrict(jsonObject.getString("district"));
                event.setEmailAddress(jsonObject.getString("email_address"));
                event.setEndTime(jsonObject.getString("end_time"));
                event.setEventDescription(jsonObject.getString("event_description"));
                event.setLocationId(jsonObject.getString("location_id"));
                event.setMediaLink(jsonObject.getString("media_link"));
                event.setLocationName(jsonObject.getString("location_name"));
                event.setOrganiserName(jsonObject.getString("organiser_name"));
                event.setPrice(jsonObject.getString("price"));
                event.setStartTime(jsonObject.getString("start_time"));
                event.setTitle(jsonObject.getString("title"));
                event.setType(jsonObject.getString("type"));
                event.setTypeDescription(jsonObject.getString("type_description"));

                myEvents.add(event);
            }

            // Each call sets a new adapter and layout manager, replacing whatever the list showed
            // before.
            adapter = new EventsAdapter(EventsActivity.this, myEvents);
            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

        } catch (JSONException e) {
            Log.e(TAG, "parseEvents(): " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "parseEvents(): " + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // NavUtils returns to the parent activity declared for this one. The call then still falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Upper-cases the first character only. An empty string throws from charAt.
     */
    private String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }


    /**
     * Shows a red-text Snackbar on coordinatorEvents; both loaders' error listeners use it.
     */
    private void showErrorMessage(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorEvents, message, Snackbar.LENGTH_LONG);

        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);

        snackbar.show();
    }
}
