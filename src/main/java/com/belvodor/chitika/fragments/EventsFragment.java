/*
 * Shows the stored list of events in a RecyclerView with pull-to-refresh. refreshEvents sends a
 * POST through the app's shared Volley queue, saves a non-empty response as a JSON string in the
 * preference manager, and then calls getEvents. getEvents parses that saved string into Event
 * objects and installs a new EventsAdapter. When there is no connection, the saved copy is shown
 * if one exists. Every failure becomes a red snackbar with an OK action on the host MainActivity's
 * coordinator layout, and vertical scrolling hides or shows that activity's add-event button.
 */
package com.belvodor.chitika.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.belvodor.chitika.R;
import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.helper.EventsAdapter;
import com.belvodor.chitika.model.Event;
import com.belvodor.chitika.util.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used as the log tag in every Log call of this fragment.
     */
    private static String TAG = EventsFragment.class.getSimpleName();
    public static boolean isUpdated = true;
    private EventsAdapter adapter;
    private Handler handler;
    private ProgressDialog dialog;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Snackbar snackbar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            recyclerView = getView().findViewById(R.id.recycler_view);
            refreshLayout = getView().findViewById(R.id.swipe_refresh);
            refreshLayout.setOnRefreshListener(this);
            refreshEvents();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        if (MainActivity.isEventAddEnabled) {
                            if (dy > 0)
                                ((MainActivity) getActivity()).fabAddEvent.hide();
                            else if (dy < 0)
                                ((MainActivity) getActivity()).fabAddEvent.show();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "onViewCreated(): " + ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            showErrorSnackbarMessage(getString(R.string.string_error_loading_events));
            Log.e(TAG, "onViewCreated(): " + ex.toString());
        }
    }

    /**
     * Rebuilds the whole list from the saved JSON text each time, never from the network response
     * directly. Every key is read with getString, so one missing field throws JSONException and no
     * list is installed, not even a partial one.
     */
    private void getEvents() {
        try {
            List<Event> items = new ArrayList<>();
            // The array is read back from preferences, so this parses the copy refreshEvents just
            // stored or, when offline, the last one saved.
            JSONArray response = new JSONArray(AppController.getInstance().getPrefManager().getEvents());
            for (int i = 0; i < response.length(); i++) {
                JSONObject object = (JSONObject) response.get(i);
                Event event = new Event();
                String strLatLng = object.getString("coordinates");
                // The coordinates text must be "lat,lng". For "-1.28,36.82" the comma is at index
                // 5, giving latitude "-1.28" and longitude "36.82". With no comma, indexOf gives
                // -1, substring throws, and the generic catch below reports it.
                int comma = strLatLng.indexOf(",");
                LatLng latLng = new LatLng(Double.valueOf(strLatLng.substring(0, comma)), Double.valueOf(strLatLng.substring(comma + 1)));
                event.setCoordinates(latLng);
                event.setDate(object.getString("date"));
                event.setDistrict(object.getString("district"));
                event.setEmailAddress(object.getString("email_address"));
                event.setEndTime(object.getString("end_time"));
                event.setEventDescription(object.getString("event_description"));
                event.setLocationId(object.getString("location_id"));
                event.setMediaLink(object.getString("media_link"));
                event.setLocationName(object.getString("location_name"));
                event.setOrganiserName(object.getString("organiser_name"));
                event.setPrice(object.getString("price"));
                event.setStartTime(object.getString("start_time"));
                event.setTitle(object.getString("title"));
                event.setType(object.getString("type"));
                event.setTypeDescription(object.getString("type_description"));
                event.setOrganiserId(object.getString("organiser_id"));
                event.setEventTypeId(object.getString("event_type_id"));
                event.setEventId(object.getString("event_id"));
                items.add(event);
            }
            // A fresh adapter, layout manager and animator are installed on every call, so each
            // refresh replaces the list instead of updating it in place.
            adapter = new EventsAdapter(getActivity(), items);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
            ((MainActivity) getActivity()).highLightCalendar();
        } catch (JSONException ex) {
            // Uses the application's resources because the fragment may no longer be attached when
            // this runs from a network callback.
            showErrorSnackbarMessage(AppController.getInstance().getString(R.string.string_error_getting_events));
            Log.e(TAG, "getEvents(): " + ex.getMessage() + ex.toString());
        } catch (Exception ex) {
            showErrorSnackbarMessage(AppController.getInstance().getString(R.string.string_error_getting_events));
            Log.e(TAG, "getEvents(): " + ex.toString());
        }
    }

    /**
     * Called on first display and on every swipe. The spinner is switched on first, and each
     * branch below switches it off before showing any message.
     */
    public void refreshEvents() {
        try {
            setSwipeRefreshing(true);
            ConnectionDetector detector = new ConnectionDetector(getActivity());
            if (detector.hasInternet()) {
                StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/chitika/get_events.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // An empty body counts as "no data", and the previously saved
                                // events are left untouched.
                                if (!response.equals("")) {
                                    setSwipeRefreshing(false);
                                    // Storing the response before parsing lets getEvents read it,
                                    // and lets a later offline refresh fall back to it.
                                    AppController.getInstance().getPrefManager().setEvents(response);
                                    getEvents();
                                } else {
                                    setSwipeRefreshing(false);
                                    showErrorSnackbarMessage(AppController.getInstance().getString(R.string.string_error_no_data_received));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {
                        Log.e(TAG, "refreshEvents(): " + ex.toString());
                        // The fragment may be detached by now, so the text comes from the app.
                        setSwipeRefreshing(false);
                        showErrorSnackbarMessage(AppController.getInstance().getString(R.string.string_error_fetching_events));
                    }
                });
                // Volley's response cache is turned off, so each refresh goes to the server.
                strReq.setShouldCache(false);
                AppController.getInstance().addToRequestQueue(strReq);
            } else {
                Log.i(TAG, "refreshEvents() no internet");
                setSwipeRefreshing(false);
                // A null or empty saved value means nothing was ever fetched, so there is only a
                // message and no list.
                if (AppController.getInstance().getPrefManager().getEvents() == null || AppController.getInstance().getPrefManager().getEvents().equals(""))
                    showErrorSnackbarMessage(getString(R.string.string_error_no_internet_events));
                else {
                    // Shows the older saved events along with a notice that they could not be
                    // refreshed.
                    getEvents();
                    showErrorSnackbarMessage(getString(R.string.string_error_no_internet_events_refresh));
                }
            }
        } catch (Exception ex) {
            // Reached, for example, when getActivity() is null after the fragment has been
            // detached.
            setSwipeRefreshing(false);
            showErrorSnackbarMessage(getString(R.string.string_error_getting_events));
            Log.e(TAG, "refreshEvents(): " + ex.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the calling thread's StrictMode policy with one that permits all operations, so
        // disk or network work on the main thread is no longer reported from then on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onRefresh() {
        refreshEvents();
    }

    /**
     * Same as showErrorSnackbarMessage but with the default text colour. LENGTH_INDEFINITE keeps
     * the bar up until OK is tapped or another snackbar replaces it.
     */
    private void showSnackbarMessage(String message) {
        Log.i(TAG, "showSnackbarMessage()");
        try {
            Snackbar snackbar = Snackbar.make(((MainActivity) getActivity()).coordinatorMain, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.string_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        } catch (NullPointerException NPEX) {
            // An NPE here usually means getActivity() returned null, so the message is only
            // logged.
            Log.e(TAG, "showSnackbarMessage() NPEX -> " + NPEX.toString());
        } catch (Exception ex) {
            Log.e(TAG, "showSnackbarMessage() -> " + ex.toString());
        }
    }

    /**
     * Finds the snackbar's own text view by the design library's snackbar_text id and colours it
     * red. Any failure, including a detached fragment, is logged and the message is dropped.
     */
    private void showErrorSnackbarMessage(String message) {
        Log.i(TAG, "showErrorSnackbarMessage()");
        try {
            Snackbar snackbar = Snackbar.make(((MainActivity) getActivity()).coordinatorMain, message, Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            snackbar.setAction(getString(R.string.string_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        } catch (NullPointerException NPEX) {
            Log.e(TAG, "showErrorSnackbarMessage() NPEX -> " + NPEX.toString());
        } catch (Exception ex) {
            Log.e(TAG, "showErrorSnackbarMessage() -> " + ex.toString());
        }
    }

    /**
     * Returns the state read back from the layout after setting it. If refreshLayout is still
     * null, for example before onViewCreated, the exception is logged and false is returned.
     */
    private boolean setSwipeRefreshing(boolean isRefreshing) {
        boolean isRefreshActive = false;
        try {
            refreshLayout.setRefreshing(isRefreshing);
            isRefreshActive = refreshLayout.isRefreshing();
        } catch (Exception ex) {
            Log.e(TAG, "setSwipeRefreshing() -> " + ex.toString());
            ex.printStackTrace();
        }
        return isRefreshActive;
    }
}
