/*
 * Collects the app's fixed values in one place so other code refers to them by name: preference
 * keys, full server endpoint addresses with a readable name string for each, JSON field keys for
 * event data, notification codes, log keys, and the text used when sharing the app. There is no
 * logic here; every member is a static field, read directly as AppConst.NAME. Several literals
 * appear under two names, for example "token", "search", "events", "district", "title" and "name",
 * so editing one of a pair does not change its twin.
 */
package com.belvodor.chitika.appconstants;

/**
 * All members are static, so the class holds no instance state and no object of it is ever needed
 * to read a value.
 */
public class AppConst {
    // first run flags
    public static final int FIRST_RUN = 0;
    /**
     * The first-run flags are plain ints 0 and 1; the two states are told apart only by comparing
     * against these names, so the values must stay distinct.
     */
    public static final int NOT_FIRST_RUN = 1;

    // shared preference keys
    public static final String KEY_HIGHLIGHTS_RECEIVE = "highlights";
    public static final String KEY_USER_ID = "user_id";
    /**
     * The category keys are digit strings rather than words, and their values do not follow
     * declaration order (religion is "1", community is "5"), so refer to them by name, never by
     * position.
     */
    public static final String KEY_ENTERTAINMENT = "2";
    public static final String KEY_SPORTS = "3";
    public static final String KEY_RELIGION = "1";
    public static final String KEY_COMMUNITY = "5";
    public static final String KEY_KIDS_PARENTS = "4";
    public static final String KEY_ARTS_CULTURE = "6";
    public static final String KEY_SHOPPING = "7";
    /**
     * KEY_TOKEN holds the same literal "token" as TAG_TOKEN further down; they are separate
     * fields, so changing only one makes them differ.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_EVENT_PERMISSION = "event_permission";
    public static final String KEY_SEARCH = "search";
    /**
     * Lower-case place-name keys; four more of the same kind follow KEY_DISTRICT further down, so
     * a new place can go in either run.
     */
    public static final String KEY_LUSAKA = "lusaka";
    public static final String KEY_KITWE = "kitwe";
    public static final String KEY_LIVINGSTONE = "livingstone";
    public static final String KEY_NDOLA = "ndola";
    public static final String KEY_EVENTS = "events";
    public static final String KEY_PROVIDER_FACEBOOK = "facebook";
    public static final String KEY_PROVIDER_GOOGLE = "google";
    public static final String KEY_LOAD_IMAGES = "images";
    public static final String KEY_TYPES = "types";
    /**
     * KEY_DISTRICT and TAG_DISTRICT both hold "district".
     */
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_CHINGOLA = "chingola";
    public static final String KEY_KABWE = "kabwe";
    public static final String KEY_SOLWEZI = "solwezi";
    public static final String KEY_KAFUE = "kafue";


    /**
     * Every endpoint is spelled out in full rather than built from a shared base, so moving the
     * server means editing each of these lines one by one.
     */
    public static final String URL_FACEBOOK = "https://www.facebook.com/exampleapppage/";
    public static final String URL_APP = "http://bit.ly/exampleapp";
    public static final String URL_NEW_USER = "https://apps.devhost.example/chitika/insert_new_user.php";
    public static final String URL_LOCATIONS = "https://apps.devhost.example/chitika/get_locations.php";
    public static final String URL_FEEDBACK = "https://apps.devhost.example/chitika/insert_feedback_new.php";
    public static final String URL_PRIVACY_POLICY = "https://devhost.example/privacy_policy.html";
    public static final String URL_FCM = "https://apps.devhost.example/chitika/fcm_token_new.php";
    public static final String URL_ADD_EVENT = "https://apps.devhost.example/chitika/add_event.php";
    public static final String URL_GET_EVENTS = "https://apps.devhost.example/chitika/get_events.php";
    public static final String URL_GET_LOCATION_EVENTS = "https://apps.devhost.example/chitika/get_location_events.php";
    public static final String URL_GET_EVENT_TYPE = "https://apps.devhost.example/chitika/get_event_type.php";
    public static final String URL_GET_ALL_ORGANISERS = "https://apps.devhost.example/chitika/get_all_organisers.php";
    public static final String URL_GET_ALL_LOCATIONS = "https://apps.devhost.example/chitika/get_all_locations.php";
    public static final String URL_SHARE_COUNT = "https://apps.devhost.example/chitika/insert_share_new.php";
    public static final String URL_GET_HOT_EVENTS = "https://apps.devhost.example/chitika/get_hot_events.php";
    public static final String URL_GET_SUGGESTED_EVENTS = "https://apps.devhost.example/chitika/get_suggested_events.php";
    public static final String URL_GET_EVENTS_SUMMARY = "https://apps.devhost.example/chitika/get_events_summary.php";
    /**
     * IMGUR_ADD_IMG is not final, like every other Imgur field and DEVELOPER_PHONE, so any class
     * can reassign it at runtime and every later reader sees the new value.
     */
    public static String IMGUR_ADD_IMG = "https://api.imgur.com/3/image";
    /**
     * Holds the same address as URL_LOCATIONS above, under a second name with its own name string
     * TAG_URL_GET_LOCATIONS.
     */
    public static final String URL_GET_LOCATIONS = "https://apps.devhost.example/chitika/get_locations.php";
    public static final String URL_GET_MOVIES = "https://apps.devhost.example/chitika/get_movies.php";
    public static final String URL_GET_DISTRICT_EVENTS = "https://apps.devhost.example/chitika/get_district_events.php";
    public static String IMGUR_ALBUM = "YOUR_ALBUM_ID";
    /**
     * The album id and the album-add address are separate fields and nothing links them, so
     * pointing at a different album means updating both.
     */
    public static String IMGUR_ADD_ALBUM_IMG = "https://api.imgur.com/3/album/YOUR_ALBUM_HASH/add";
    /**
     * Unlike the other app endpoints, this address sits under a different directory on the server,
     * so a change to the chitika path does not reach it.
     */
    public static String IMGUR_GET_TOKEN = "https://apps.devhost.example/phwando/get_imgur.php";
    /**
     * The two literal outcomes "success" and "denied"; they differ in full, so an exact equals
     * check separates them.
     */
    public static final String ADD_EVENT = "success";
    public static final String NOT_ADD_EVENT = "denied";

    /**
     * Each TAG_URL_ value is the name of the matching URL field written as a string, for example
     * TAG_URL_APP is "URL_APP"; the TAG_IMGUR_ pair further down follows the same rule.
     */
    public static final String TAG_URL_APP = "URL_APP";
    public static final String TAG_URL_FACEBOOK = "URL_FACEBOOK";
    public static final String TAG_URL_FEEDBACK = "URL_FEEDBACK";
    public static final String TAG_URL_PRIVACY_POLICY = "URL_PRIVACY_POLICY";
    public static final String TAG_URL_LOCATIONS = "URL_LOCATIONS";
    public static final String TAG_URL_FCM = "URL_FCM";
    public static final String TAG_URL_NEW_USER = "URL_NEW_USER";
    public static final String TAG_URL_ADD_EVENT = "URL_ADD_EVENT";
    public static final String TAG_URL_GET_EVENTS = "URL_GET_EVENTS";
    public static final String TAG_URL_GET_LOCATION_EVENTS = "URL_GET_LOCATION_EVENTS";
    public static final String TAG_URL_GET_EVENT_TYPE = "URL_GET_EVENT_TYPE";
    public static final String TAG_URL_GET_ALL_ORGANISERS = "URL_GET_ALL_ORGANISERS";
    public static final String TAG_URL_GET_ALL_LOCATIONS = "URL_GET_ALL_LOCATIONS";
    public static final String TAG_URL_SHARE_COUNT = "URL_SHARE_COUNT";
    public static final String TAG_URL_GET_HOT_EVENTS = "URL_GET_HOT_EVENTS";
    public static final String TAG_URL_GET_SUGGESTED_EVENTS = "URL_GET_SUGGESTED_EVENTS";
    public static final String TAG_URL_GET_EVENTS_SUMMARY = "URL_GET_EVENTS_SUMMARY";
    public static String TAG_IMGUR_ADD_IMG = "IMGUR_ADD_IMG";
    public static String TAG_IMGUR_GET_TOKEN = "IMGUR_GET_TOKEN";
    public static final String TAG_URL_GET_LOCATIONS = "URL_GET_LOCATIONS";
    public static final String TAG_URL_GET_MOVIES = "URL_GET_MOVIES";
    public static final String TAG_URL_GET_DISTRICT_EVENTS = "URL_GET_DISTRICT_EVENTS";


    // MESSAGE FROM SERVER TAG
    public static final String TAG_MESSAGE = "message";

    // fb tags
    public static final String TAG_FB_EMAIL = "email";
    public static final String TAG_FB_FIRST_NAME = "first_name";
    public static final String TAG_FB_LAST_NAME = "last_name";

    // json tags

    public static final String TAG_FIREBASE_ID = "firebase_id";
    /**
     * CalendarFragment reads each stored event's email with this key via getString, so an event
     * object lacking "email_address" fails to parse there.
     */
    public static final String TAG_EMAIL = "email_address";
    public static final String TAG_PHONE_NUMBER = "phone_number";
    public static final String TAG_IS_HIGHLIGHT = "is_highlight";
    /**
     * TAG_USER_ID is "userid" with no underscore, unlike KEY_USER_ID's "user_id".
     */
    public static final String TAG_USER_ID = "userid";
    public static final String TAG_AIRTIME = "airtime";
    public static final String TAG_MESSAGE_TYPE = "messagetype";
    public static final String TAG_PROVIDER = "provider";
    public static String DEVELOPER_PHONE = "+000 555 010 000";

    // NOTIFICATION TAGS
    public static final String TAG_FCM_EVENT = "e";
    public static final String TAG_FCM_GENERIC = "g";
    public static final String TAG_FCM_LINK = "l";
    public static final String TAG_FCM_AIRTIME = "a";

    // add event tags
    public static final String TAG_TOKEN = "token";
    public static final String TAG_MODE = "mode";
    public static final String TAG_CONTENT = "content";
    public static final String TAG_MEDIA_LINK = "media_link";
    public static final String TAG_TEXT = "text";
    public static final String TAG_EVENT_DESCRIPTION = "event_description";
    public static final String TAG_TYPE_DESCRIPTION = "type_description";

    // ADD EVENT TAGS
    public static final String TAG_TITLE = "title";
    public static final String TAG_PRICE = "price";
    public static final String TAG_START_TIME = "start_time";
    public static final String TAG_END_TIME = "end_time";
    public static final String TAG_TYPE = "type";
    public static final String TAG_LINK = "link";
    /**
     * Dates under this key are matched as text against a zero-padded yyyy-MM-dd string built in
     * CalendarFragment and are also parsed with that pattern to mark the calendar.
     */
    public static final String TAG_DATE = "date";
    public static final String TAG_DISTRICT = "district";
    public static final String TAG_LOCATION_NAME = "location_name";
    public static final String TAG_LOCATION_ID = "location_id";
    public static final String TAG_ORGANISER_NAME = "organiser_name";
    public static final String TAG_ORGANISER_ID = "organiser_id";
    /**
     * Coordinates travel as one text value rather than two numbers; CalendarFragment splits it at
     * the first comma into latitude and longitude.
     */
    public static final String TAG_COORDINATES = "coordinates";
    public static final String TAG_EVENT_TYPE_ID = "event_type_id";
    public static final String TAG_PERMISSION_DENY = "permission";
    public static final String TAG_NAME = "name";
    public static final String TAG_EVENT_ID = "event_id";
    public static final String TAG_BUNDLE = "bundle";
    public static final String TAG_ADD_EVENT = "add_event";

    /**
     * LOG_KEY_SEARCH and LOG_KEY_EVENTS hold the same literals as KEY_SEARCH and KEY_EVENTS.
     */
    public static final String LOG_KEY_SUGGESTED = "suggested_events";
    public static final String LOG_KEY_LOCATION = "location";
    public static final String LOG_KEY_EVENTS = "events";
    public static final String LOG_KEY_DISTRICTS = "districts";
    public static final String LOG_KEY_SEARCH = "search";
    public static final String LOG_KEY_SETTINGS = "settings";
    public static final String LOG_KEY_MENU = "menu";
    public static final String LOG_KEY_OVERFLOW = "overflow";

    /**
     * Joined into one constant at compile time; the address at its end matches URL_APP but is
     * typed separately, so changing URL_APP leaves this text as it is.
     */
    public static final String SHARE_MESSAGE = "Download Chitika from the Play Store and get to find out all the events" +
            " happening around you: http://bit.ly/exampleapp";

    /**
     * IMGUR_TAG_TITLE repeats TAG_TITLE's "title" and IMGUR_TAG_NAME repeats TAG_NAME's "name" as
     * separate, reassignable fields.
     */
    public static String IMGUR_TAG_TITLE = "title";
    public static String IMGUR_TAG_NAME = "name";
    public static String IMGUR_TAG_DESCRIPTION = "description";
    public static String IMGUR_TAG_IMAGE = "image";
    public static String IMGUR_TAG_RESPONSE = "response_type";
    public static String IMGUR_TAG_STATE = "state";
    public static String IMGUR_TAG_CLIENT_ID = "client_id";
    public static String IMGUR_TAG_ALBUM = "album";
}
