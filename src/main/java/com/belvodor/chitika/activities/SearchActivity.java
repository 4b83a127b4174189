/*
 * Shows the events from the locally stored event list whose title, description, location name,
 * district or organiser name contains a search term, ignoring case. The term comes from the
 * "search" extra of the starting intent or of a new intent, through handleIntent, or from the
 * toolbar search box when the user submits. Both paths end in searchEvents, which sets the toolbar
 * title, parses the stored JSON array again on every call, and then either installs a new adapter
 * or clears the list. Matching runs on the main thread, so each search costs time in proportion to
 * the number of stored events.
 */
package com.belvodor.chitika.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.belvodor.chitika.R;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.helper.EventsAdapter;
import com.belvodor.chitika.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    public static String TAG = SearchActivity.class.getSimpleName();
    /**
     * Holds the results. searchEvents gives it a new layout manager, animator and adapter on each
     * search with hits, and a null adapter on a miss.
     */
    private RecyclerView recyclerSearch;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because the toolbar was made the action bar
        // just above. searchEvents relies on this when it sets the title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerSearch = findViewById(R.id.recycler_search);
        // Handles the launching intent. Later intents arrive through onNewIntent, which calls the
        // same method.
        handleIntent(getIntent());
    }

    /**
     * Only checks that the intent carries some extras. If the "search" key is absent, query is
     * null and is passed on as it is.
     */
    private void handleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            String query = intent.getExtras().getString("search");
            searchEvents(query);
        } else {
            Log.w(TAG, "handleIntent() no search term received");
            Snackbar.make(findViewById(R.id.coordinator_search), "No search term received", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Builds an Event for each stored record that matches and swaps the result list. Failures are
     * caught inside and only logged, so callers never see an exception.
     */
    private void searchEvents(String searchTerm) {

        // The title shows the term exactly as typed, before any lower-casing.
        getSupportActionBar().setTitle(searchTerm);

        // Called from onCreate, onNewIntent or the submit callback, which all run on the main
        // thread, so the block runs at once rather than being queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Event> events = new ArrayList<>();
                    // The stored value must parse as a JSON array. If it does not, a JSONException
                    // jumps to the catch below and the list keeps whatever it showed before.
                    JSONArray eventsArray = new JSONArray(AppController.getInstance().getPrefManager().getEvents());
                    for (int i = 0; i < eventsArray.length(); i++) {
                        JSONObject eventDetails = (JSONObject) eventsArray.get(i);
                        String name = eventDetails.getString("title");
                        String description = eventDetails.getString("event_description");
                        String location = eventDetails.getString("location_name");
                        String district = eventDetails.getString("district");
                        String organiser = eventDetails.getString("organiser_name");
                        // Example: the term "Lusaka" matches an event whose district is "lusaka",
                        // because both sides are lower-cased. All five fields are required, and
                        // one missing key in any record ends the whole search, not only that
                        // record.
                        if (name.toLowerCase().contains(searchTerm.toLowerCase()) || description.toLowerCase().contains(searchTerm.toLowerCase()) || location.toLowerCase().contains(searchTerm.toLowerCase()) || district.toLowerCase().contains(searchTerm.toLowerCase()) || organiser.toLowerCase().contains(searchTerm.toLowerCase())) {
                            Event event = new Event();
                            String coordinates = eventDetails.getString("coordinates");
                            // Coordinates are "lat,lng", split at the first comma. For example,
                            // "-15.4,28.3" gives -15.4 and 28.3. With no comma, index is -1,
                            // substring throws, and the generic catch logs it.
                            int index = coordinates.indexOf(",");
                            event.setCoordinates(new LatLng(Double.valueOf(coordinates.substring(0, index)), Double.valueOf(coordinates.substring(index + 1))));
                            // Every key read below must be present. A missing one throws
                            // JSONException and stops the search with no partial results shown.
                            event.setDate(eventDetails.getString("date"));
                            event.setDistrict(eventDetails.getString("district"));
                            event.setEmailAddress(eventDetails.getString("email_address"));
                            event.setEndTime(eventDetails.getString("end_time"));
                            event.setEventDescription(eventDetails.getString("event_description"));
                            event.setLocationId(eventDetails.getString("location_id"));
                            event.setMediaLink(eventDetails.getString("media_link"));
                            event.setLocationName(eventDetails.getString("location_name"));
                            event.setOrganiserName(eventDetails.getString("organiser_name"));
                            event.setPrice(eventDetails.getString("price"));
                            event.setStartTime(eventDetails.getString("start_time"));
                            event.setTitle(eventDetails.getString("title"));
                            event.setType(eventDetails.getString("type"));
                            event.setTypeDescription(eventDetails.getString("type_description"));
                            events.add(event);
                        }
                    }

                    // The adapter is replaced when there are hits. On a miss, the previous results
                    // are cleared and the snackbar says so.
                    if (events.size() > 0) {
                        // A fresh adapter and layout manager are made per search, so earlier
                        // results are replaced rather than merged.
                        EventsAdapter eventsAdapter = new EventsAdapter(SearchActivity.this, events);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                        recyclerSearch.setLayoutManager(layoutManager);
                        recyclerSearch.setItemAnimator(new DefaultItemAnimator());
                        recyclerSearch.setAdapter(eventsAdapter);
                        recyclerSearch.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
                    } else {
                        Log.w(TAG, "no results on search");
                        // A null adapter empties the list, so a miss never leaves the previous
                        // search's results on screen.
                        recyclerSearch.setAdapter(null);
                        Snackbar.make(findViewById(R.id.coordinator_search), "No events found", Snackbar.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {

                    // Only logs. No snackbar is shown, so the user keeps seeing the earlier
                    // results.
                    Log.e(TAG, "handleIntent() json: " + e.toString());
                } catch (Exception e) {
                    Log.e(TAG, "handleIntent() : " + e.toString());
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The item may be missing from the inflated menu. In that case no search view is wired and
        // the menu still shows.
        MenuItem searchItem = menu.findItem(R.id.action_search_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView;
        if (searchItem == null) {
            return true;
        } else {
            try {
                searchView = (SearchView) searchItem.getActionView();
                // Configures the view from this component's searchable metadata, as looked up by
                // the system search service.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                searchView.setQueryHint(getString(R.string.hint_search));
                // A submit runs the search in place, hides the keyboard and logs the query.
                // Returning true tells SearchView the query is handled, so it starts no search
                // intent of its own.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        searchEvents(query);
                        hideSoftKeyboard();
                        AppController.getInstance().logFirebaseEvent("search", query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves text changes to the default behaviour. Nothing is
                        // searched while the user types.
                        return false;
                    }
                });
            } catch (NullPointerException e) {

                // Reached if the action view or the search manager is null. The menu is still
                // shown, but without working search.
                Log.e(TAG, "onCreateOptionsMenu(): " + e.toString());
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity's stored intent is not replaced here, so getIntent() keeps returning the
        // first one. The new intent is handled directly instead.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Hides the keyboard from whichever view holds focus. With no focused view, nothing happens.
     */
    private void hideSoftKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "hideSoftKeyboard(): " + e.toString());
        }

    }

}
