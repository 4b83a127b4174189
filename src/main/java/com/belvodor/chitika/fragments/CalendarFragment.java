/*
 * Shows a month calendar with every date that has a stored event selected, and when a date is
 * tapped swaps the calendar for a list of that date's events. Both paths parse the same JSON array
 * text from AppController's preference manager: highlightEventDates marks each event's date, while
 * getEvents rebuilds Event objects and keeps those whose date string equals the tapped one.
 * onViewCreated looks up the views before anything else, since every other method uses them. Which
 * of calendar or list fills the screen is switched by swapping LinearLayout weights, with the
 * static isCalendarVisible flag tracking the result.
 */
package com.belvodor.chitika.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.belvodor.chitika.R;
import com.belvodor.chitika.appconstants.AppConst;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.helper.EventsAdapter;
import com.belvodor.chitika.model.Event;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the listener lets the fragment register itself, so taps on the calendar call
 * onDateSelected here.
 */
public class CalendarFragment extends Fragment implements OnDateSelectedListener{

    private static String TAG = "CalendarFragment";
    private RecyclerView recyclerCalendar;
    private EventsAdapter mAdapter;
    /**
     * Re-parsed from the stored text on every highlight and lookup, so it reflects the latest
     * saved events rather than a snapshot.
     */
    private JSONArray arrayEvents;
    private MaterialCalendarView mCalendarEvents;
    /**
     * Static, so one value is shared by every instance; true means the calendar is the view
     * filling the screen.
     */
    public static boolean isCalendarVisible = true;
    private CoordinatorLayout mCoordinatorEvents;

    public CalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        // Views are found first because highlightEventDates only marks dates when mCalendarEvents
        // is already set.
        assignResources();
        highlightEventDates();
    }

    private void getEvents(String date) {
        // parse events
        try {
            List<Event> matchingEvents = new ArrayList<>();
            int objPos = 0;
            // A malformed stored string throws JSONException here and lands in the first catch.
            arrayEvents = new JSONArray(AppController.getInstance().getPrefManager().getEvents());
            for (int i = 0; i < arrayEvents.length(); i++) {
                JSONObject obj = (JSONObject) arrayEvents.get(i);
                Event mEvent = new Event();
                String coordinates = obj.getString(AppConst.TAG_COORDINATES);
                // Splits at the first comma: "10.5,20.25" gives commaPos 4, latitude 10.5 and
                // longitude 20.25. With no comma commaPos is -1, substring throws, and the generic
                // catch handles it.
                int commaPos = coordinates.indexOf(",");
                mEvent.setCoordinates(new LatLng(Double.valueOf(coordinates.substring(0, commaPos)), Double.valueOf(coordinates.substring(commaPos + 1))));
                // Each field uses getString, which throws when the key is absent, so one
                // incomplete object aborts the whole lookup and no events are listed.
                mEvent.setDate(obj.getString(AppConst.TAG_DATE));
                mEvent.setDistrict(obj.getString(AppConst.TAG_DISTRICT));
                mEvent.setEmailAddress(obj.getString(AppConst.TAG_EMAIL));
                mEvent.setEndTime(obj.getString(AppConst.TAG_END_TIME));
                mEvent.setEventDescription(obj.getString(AppConst.TAG_EVENT_DESCRIPTION));
                mEvent.setLocationId(obj.getString(AppConst.TAG_LOCATION_ID));
                mEvent.setMediaLink(obj.getString(AppConst.TAG_MEDIA_LINK));
                mEvent.setLocationName(obj.getString(AppConst.TAG_LOCATION_NAME));
                mEvent.setOrganiserName(obj.getString(AppConst.TAG_ORGANISER_NAME));
                mEvent.setPrice(obj.getString(AppConst.TAG_PRICE));
                mEvent.setStartTime(obj.getString(AppConst.TAG_START_TIME));
                mEvent.setTitle(obj.getString(AppConst.TAG_TITLE));
                mEvent.setType(obj.getString(AppConst.TAG_TYPE));
                mEvent.setTypeDescription(obj.getString(AppConst.TAG_TYPE_DESCRIPTION));
                mEvent.setOrganiserId(obj.getString(AppConst.TAG_ORGANISER_ID));
                mEvent.setEventTypeId(obj.getString(AppConst.TAG_EVENT_TYPE_ID));
                mEvent.setEventId(obj.getString(AppConst.TAG_EVENT_ID));
                // Exact text match, so stored dates must be zero-padded yyyy-MM-dd like the string
                // built in onDateSelected; every object is still fully parsed before this check.
                if (mEvent.getDate().equals(date)) {
                    matchingEvents.add(mEvent);
                    objPos++;
                }

            }
                // With no match the calendar is shown again and the method returns before building
                // an adapter, so any earlier list stays attached but hidden.
                if (objPos > 0) {
                } else {
                    Toast.makeText(getActivity(), "No events on this day", Toast.LENGTH_SHORT).show();
                    restoreLayoutParams();
                    return;
                }
                // A new adapter and layout manager are made on every successful lookup, replacing
                // the previous list.
                mAdapter = new EventsAdapter(getActivity(), matchingEvents);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                recyclerCalendar.setLayoutManager(mLayoutManager);
                recyclerCalendar.setItemAnimator(new DefaultItemAnimator());
                recyclerCalendar.setAdapter(mAdapter);
                recyclerCalendar.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        } catch (final JSONException e) {
            Toast.makeText(getActivity(), "Error loading events", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "getEvents() json: " + e.toString());
            restoreLayoutParams();
        }catch(Exception e){
            Toast.makeText(getActivity(), "Error loading events", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "getEvents(): " + e.toString());
            restoreLayoutParams();
        }
    }

    @Override
    public void onResume() {
        // Returning to the fragment always starts with the calendar showing, whatever list was
        // open before.
        restoreLayoutParams();
        super.onResume();
    }

    public void highlightEventDates(){
        try {
            // Only when the view has not been looked up yet: it finds it and registers the
            // listener but marks no dates, so a further call is needed before highlights appear.
            if (mCalendarEvents == null) {
                mCalendarEvents = getView().findViewById(R.id.calendar_view);
                mCalendarEvents.setOnDateChangedListener(this);
                Log.e(TAG, "null calendar");
            } else {
                // Clearing first drops any day the user's tap added or removed; multiple mode then
                // lets every event date be selected at once.
                mCalendarEvents.clearSelection();
                mCalendarEvents.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                arrayEvents = new JSONArray(AppController.getInstance().getPrefManager().getEvents());
                for (int i = 0; i < arrayEvents.length(); i++) {
                    JSONObject obj = arrayEvents.getJSONObject(i);
                    String eDate = obj.getString(AppConst.TAG_DATE);
                    // A repeated date just reselects the same day. A parse failure ends the loop,
                    // leaving later dates unmarked.
                    mCalendarEvents.setDateSelected(sdf.parse(eDate), true);
                }
            }

        } catch(NullPointerException npe){
            Log.e(TAG, "highlightEventDates(): NPEX -> " + npe.toString());
            npe.printStackTrace();
            Toast.makeText(getActivity(), "Could not highlight events", Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            Log.e(TAG, "highlightEventDates(): " + e.toString());
            e.printStackTrace();
            Toast.makeText(getActivity(), "Could not highlight events", Toast.LENGTH_SHORT).show();
        }
    }

    private void assignResources() {
        // look up the views and listen for date selection
        mCalendarEvents = getView().findViewById(R.id.calendar_view);
        mCoordinatorEvents = getView().findViewById(R.id.coordinator_events);
        recyclerCalendar = getView().findViewById(R.id.recycler_calendar);
        // Needed for taps to reach onDateSelected; getView() must be non-null, so this only works
        // from onViewCreated onward.
        mCalendarEvents.setOnDateChangedListener(this);
    }

    private void changeLayoutParams(){
        // With both sizes MATCH_PARENT, LinearLayout hands the negative leftover space to weighted
        // children, so the calendar at weight 4 collapses and the list at weight 0 fills the
        // parent along its axis.
        mCalendarEvents.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4));
        mCoordinatorEvents.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        isCalendarVisible = false;
    }

    public void restoreLayoutParams(){
        // Reverses changeLayoutParams: the list now carries the weight and collapses while the
        // calendar fills the space.
        mCalendarEvents.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mCoordinatorEvents.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4));
        isCalendarVisible = true;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
    }

    /**
     * Runs on every tap whether the day became selected or deselected; the selected flag is never
     * consulted.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        try {
            // Switched before parsing so the list is in view once getEvents fills it; every
            // failure path calls restoreLayoutParams to switch back.
            changeLayoutParams();
            SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
            Calendar cal = Calendar.getInstance();
            // Round-trips through Date.toString text, which is always in English. Any parse
            // failure goes to the catch.
            cal.setTime(sdf.parse(date.getDate().toString()));
            // yyyy-MM-dd, matching the stored event dates
            String formatDate = cal.get(Calendar.YEAR) + "-" +
                    ((cal.get(Calendar.MONTH) + 1 < 10) ? "0" + (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1)) +
                    "-" + (String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() == 2 ? cal.get(Calendar.DAY_OF_MONTH) : "0" + cal.get(Calendar.DAY_OF_MONTH));

            // Calendar months are zero-based, hence the +1: month index 2 becomes "03" and index
            // 10 becomes "11"; day 5 becomes "05" while day 17 stays "17".
            getEvents(formatDate);
            // The tap toggled the chosen day's selection in multiple mode; redrawing restores
            // exactly the set of event dates.
            highlightEventDates();
        } catch(Exception e){
            Log.e(TAG, "onDateSelected(): " + e.toString());
            restoreLayoutParams();
            Toast.makeText(getActivity(), "Cannot get date", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

}
