package com.belvodor.chitika.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.belvodor.chitika.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Wraps the "chitika" preferences file. Every setter commits synchronously on the calling thread
 * and ignores the result of commit.
 */
public class PrefManager {

    public static final String PREF_NAME = "chitika";

    private static String TAG = "PrefManager";

    // Stores the day of year that had the earliest event
    private static final String KEY_FIRST_EVENT = "first_event";

    // Stores when the user first opend the app
    private static final String KEY_FIRST_RUN = "first_run";

    // Shared Preferences
    SharedPreferences prefs;

    SharedPreferences.Editor editor;
    Context context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;


    // Constructor
    public PrefManager(Context context) {

        this.context = context;

        prefs = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = prefs.edit();

    }


    // Get districts user has subscribed to
    public ArrayList<String> getDistricts() {

        // if districts have not been set, get default ones, else load
        return (prefs.getString("district", "").equals("")) ?
                getDefaultDistricts() : loadDistricts(prefs.getString("district", ""));
    }


    // Save district records to preferences
    public void setDistricts(List<String> districts) {

        // The list is stored as JSON array text, for example ["lusaka","kabwe"], which is the form
        // loadDistricts parses.
        JSONArray array = new JSONArray(districts);
        editor.putString("district", array.toString()).commit();
    }


    // Get types user has subscribed to
    public ArrayList<String> getTypes() {

        // if types have not been set, get default ones, else load
        return (prefs.getString("types", "").equals("")) ?
                getDefaultTypes() : loadTypes(prefs.getString("types", ""));
    }


    // Save type records to preferences
    public void setTypes(List<String> types) {

        JSONArray array = new JSONArray(types);
        editor.putString("types", array.toString()).commit();
    }


    // Get user ID form stored records
    public String getUserId() {
        return prefs.getString("user_id", "0");
    }


    // Set user ID
    public void setUserId(String id) {
        editor.putString("user_id", id).commit();
    }


    // Get user championed events
    public String getEvents() {
        return prefs.getString("events", "");
    }


    // Set user championed events
    public void setEvents(String idList) {
        editor.putString("events", idList).commit();
    }


    // Get whether users wants to enable image loading or not
    public boolean getImageLoad() {

        // if no user choice found, return true as default
        return prefs.getBoolean("images", true);
    }


    // Set whether user want to load images or not
    public void setImageLoad(boolean status) {

        editor.putBoolean("images", status).commit();
    }


    // Get whether users wants to highlight recent articles or not
    public boolean getHighlights() {

        // if no user choice found, return true as default
        return prefs.getBoolean("highlights", true);
    }


    // Set whether user want highlight recent articles
    public void setHighlights(boolean status) {

        editor.putBoolean("highlights", status).commit();
    }


    // Get an event id to pass to calendar when adding an event
    public long getEventId() {

        // Get stored ID value
        long id = prefs.getLong("calendar_event", System.currentTimeMillis());

        // Increment ID by 1 and store it
        editor.putLong("calendar_event", id + 1);
        editor.commit();

        // return ID value
        return id;
    }


    // Get Firebase Device Token
    public String getToken() {
        return prefs.getString("token", "");
    }

    // Set Firebase Token
    public void setToken(String token) {
        editor.putString("token", token).commit();
    }


    // Get default districts if non have been selected
    private ArrayList<String> getDefaultDistricts() {

        // A new list is built on every call, so callers may modify it without affecting later
        // calls.
        return new ArrayList<String>() {{
            add("lusaka");
            add("livingstone");
            add("kabwe");
            add("ndola");
            add("solwezi");
            add("kafue");
            add("chingola");
            add("kitwe");
        }};
    }


    // Get default types if non have been selected
    private ArrayList<String> getDefaultTypes() {

        // These ids are the type ids that subscribeTopics maps to notification topics.
        return new ArrayList<String>() {{
            add("1");
            add("2");
            add("3");
            add("4");
            add("5");
            add("6");
            add("7");
        }};
    }


    // Load previously selected districts
    // Returns defaults list if an exception is encountered
    private ArrayList<String> loadDistricts(String set) {

        ArrayList<String> districts = new ArrayList<>();

        try {
            try {

                JSONArray array = new JSONArray(set);
                for (int i = 0; i < array.length(); i++)
                    districts.add(array.getString(i));

            } catch (Exception e) {

                // Malformed JSON discards any items parsed so far and returns the full default
                // list instead.
                districts = getDefaultDistricts();
                Log.e(TAG, e.toString());
            }
        } catch (Throwable t) {
            // Keep whatever has been loaded so far
        }

        return districts;
    }


    // Load previously selected types
    // Returns defaults list if an exception is encountered
    private ArrayList<String> loadTypes(String set) {

        ArrayList<String> types = new ArrayList<>();

        try {
            try {

                JSONArray array = new JSONArray(set);
                for (int i = 0; i < array.length(); i++)
                    types.add(array.getString(i));

            } catch (Exception e) {

                types = getDefaultTypes();
                Log.e(TAG, e.toString());
            }
        } catch (Throwable t) {
            // Keep whatever has been loaded so far
        }

        return types;
    }


    // Get the day the user first ran the app
    public int getFirstRun() {

        // A value of 0 means no first-run day has been stored.
        return prefs.getInt(KEY_FIRST_RUN, 0);
    }


    // Set the day the user first ran the app
    public void setFirstRun(int day) {

        editor = prefs.edit();

        editor.putInt(KEY_FIRST_RUN, day);
        editor.commit();
    }


    // Get the day of year that the had earliest event.
    public int getFirstEvent() {

        // A value of 0 means no earliest-event day has been stored.
        return prefs.getInt(KEY_FIRST_EVENT, 0);
    }


    // Set the day of year that had the earliest event
    public void setFirstEvent(int day) {

        editor.putInt(KEY_FIRST_EVENT, day).commit();
    }


    // Subscribe to topics corresponding to user list
    public void subscribeTopics() {

        // This call brings topic subscriptions in line with the stored types. A type id present in
        // the list subscribes to its topic, and an absent one unsubscribes, so removing a type
        // takes effect the next time this runs.
        ArrayList<String> types = getTypes();

        // Topic received by all users
        FirebaseMessaging.getInstance().subscribeToTopic("generic");

        // Subscribe or unsubscribe user to religion notifications
        if (types.contains("1")) {
            FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.string_religion));
        } else if (!types.contains("1")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.string_religion));
        }

        // Subscribe or unsubscribe user to entertainment notifications
        if (types.contains("2")) {
            FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.string_entertainment));
        } else if (!types.contains("2")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.string_entertainment));
        }

        // Subscribe or unsubscribe user to community notifications
        if (types.contains("5")) {
            FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.string_community));
        } else if (!types.contains("5")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.string_community));
        }

        // Subscribe or unsubscribe user to kids and parents notifications
        if (types.contains("4")) {
            FirebaseMessaging.getInstance().subscribeToTopic("kids_parents");
        } else if (!types.contains("4")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("kids_parents");
        }

        // Subscribe or unsubscribe user to arts and culture notifications
        if (types.contains("6")) {
            FirebaseMessaging.getInstance().subscribeToTopic("arts_culture");
        } else if (!types.contains("6")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("arts_culture");
        }

        // Subscribe or unsubscribe user to sports notifications
        if (types.contains("3")) {
            FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.string_sports));
        } else if (!types.contains("3")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.string_sports));
        }

        // Subscribe or unsubscribe user to shopping notifications
        if (types.contains("7")) {
            FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.string_shopping));
        } else if (!types.contains("7")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.string_shopping));
        }

    }


    // Check whether a user can add an event or not
    public String getAddEventPermission() {

        // With nothing stored, this returns "success".
        return prefs.getString("event_permission", "success");
    }


    // Set whether user can add events or not
    public void setAddEventPermission(String status) {

        editor.putString("event_permission", status).commit();
    }


    // Get Firebase user email address
    public String getEmail() {

        return prefs.getString("email_address", "");
    }


    // Set Firebase user email address
    public void setEmail(String email) {

        editor.putString("email_address", email).commit();
    }


    // Get Firebase user ID
    public String getFirebaseId() {

        return prefs.getString("firebase_id", "");
    }


    // Set Firebase user ID
    public void setFirebaseId(String id) {

        editor.putString("firebase_id", id).commit();
    }


    // Clear stored user ID, Firebase ID, email and events
    public void clearUserDetails() {

        // Empty strings are stored rather than the keys removed, so getUserId then returns ""
        // instead of its "0" default. The token and display settings are kept.
        setUserId("");
        setFirebaseId("");
        setEmail("");
        setEvents("");
    }


}
