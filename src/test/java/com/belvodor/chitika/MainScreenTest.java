/*
 * Drives MainActivity through startup, pull-to-refresh, offline starts, empty and late server
 * replies, the add button's permission, and its scroll behaviour. Each test either starts the
 * Backend, serves a one-off HttpServer through serve, or goes offline. Because replies come back
 * on other threads, the tests wait on the main looper with Idle. The event cache in the pref
 * manager is the state shared across screen runs: an offline start shows it, and a good reply
 * overwrites it with the server's text.
 */
package com.belvodor.chitika;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belvodor.chitika.activities.AddEventActivity;
import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.util.ScrollAwareFab;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Screens {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looks for the snackbar text inside coordinatorMain and returns null while no snackbar has
     * been shown, which lets Idle.until wait for one.
     */
    private static String message(MainActivity activity) {
        TextView text = (TextView) activity.coordinatorMain.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void startShowsToolbarTabsAddButtonAndTheServersEvents() throws Exception {
        startBackend();
        MainActivity activity = start();
        assertEquals("Chitika", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Events", tabs.getTabAt(0).getText());
        assertEquals("Calendar", tabs.getTabAt(1).getText());
        assertEquals(View.VISIBLE, activity.fabAddEvent.getVisibility());

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Idle.until(() -> list.getAdapter() != null);
        // The Backend starts with six events, and the swipe test expects seven once it has added
        // one more.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Jazz Night", titles(list, R.id.txtEventTitle).get(0));
        // The cache holds exactly the server's JSON text, so it is compared as a string with the
        // Backend's events.
        assertEquals(backend.events().toString(), AppController.getInstance().getPrefManager().getEvents());

        activity.fabAddEvent.performClick();
        assertEquals(AddEventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeShowsAnEventAddedOnTheServerSince() throws Exception {
        startBackend();
        MainActivity activity = start();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Idle.until(() -> list.getAdapter() != null);

        // The event is added straight to the Backend, bypassing the app, so only a refresh can
        // bring it onto the list.
        post(backend.url() + "/chitika/add_event.php", "title=Book+Club&price=5&event_description=Reading&date=2027-04-01"
                + "&start_time=17:00&end_time=19:00&location_id=2&organiser_id=3&event_type_id=5");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // what the layout calls when the list is pulled down
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // 7 is the Backend's six events plus the one just posted.
        Idle.until(() -> list.getAdapter().getItemCount() == 7);
        assertTrue(titles(list, R.id.txtEventTitle).contains("Book Club"));
        // The refresh indicator must be cleared once the reply has been handled.
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void offlineShowsTheCacheWithANoticeOrTheNoticeAlone() throws Exception {
        offline();
        MainActivity empty = start();
        // settle is used rather than until because no reply is awaited; it only gives the
        // snackbar's posted work time to run.
        Idle.settle(100);
        assertEquals("No internet connection", message(empty));
        // With no network and nothing cached, the screen sets no adapter at all.
        assertNull(((RecyclerView) empty.findViewById(R.id.recycler_view)).getAdapter());

        cache(event("1", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", ""));
        MainActivity cached = start();
        Idle.settle(100);
        // With something cached, the notice has a longer wording and the cached event is still
        // listed.
        assertEquals("No internet connection: could not refresh events", message(cached));
        assertEquals(Arrays.asList("Jazz Night"), titles((RecyclerView) cached.findViewById(R.id.recycler_view), R.id.txtEventTitle));
    }

    @Test
    public void anEmptyReplyKeepsTheCache() throws Exception {
        HttpServer empty = serve(exchange -> {
            // A length of -1 sends headers with no body, so the app receives an empty 200 reply.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        cache(event("1", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", ""));
        String cached = AppController.getInstance().getPrefManager().getEvents();
        try {
            final MainActivity activity = start();
            Idle.until(() -> message(activity) != null);
            assertEquals("No data received", message(activity));
            // The empty reply must leave the cached text exactly as it was.
            assertEquals(cached, AppController.getInstance().getPrefManager().getEvents());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void aReplyAfterLeavingTheScreenIsStillCached() throws Exception {
        // The events text is built once, so the final check compares it with the cache character
        // for character.
        String events = new JSONArray().put(event("1", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", "")).toString();
        // a server error, then the events, each sent once the screen is gone
        for (int code : new int[]{500, 200}) {
            // Each round gets its own server on a fresh port; serve repoints the app's server
            // setting at it before the activity is built.
            HttpServer slow = serve(exchange -> {
                try {
                    // The 300 ms delay makes the reply arrive only after the activity has already
                    // been destroyed on the next lines.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] body = events.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            try {
                // The activity goes through its whole lifecycle at once while its request is still
                // outstanding.
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
                // 600 ms covers the server's 300 ms delay plus delivery of the reply on the main
                // looper.
                Idle.settle(600);
            } finally {
                slow.stop(0);
            }
        }
        assertEquals(events, AppController.getInstance().getPrefManager().getEvents());
    }

    @Test
    public void theAddButtonStaysHiddenWithoutThePermission() {
        // The permission is set before the activity starts, and going offline keeps the start free
        // of network replies.
        AppController.getInstance().getPrefManager().setAddEventPermission("denied");
        offline();
        assertEquals(View.GONE, start().fabAddEvent.getVisibility());
    }

    @Test
    public void scrollingDownHidesTheAddButtonAndScrollingUpShowsIt() throws Exception {
        JSONArray many = new JSONArray();
        // Twenty cached events give the list enough height to scroll by 300 pixels.
        for (int i = 0; i < 20; i++) {
            many.put(event(String.valueOf(i), "Event " + i, "2027-01-15", "Levy Park", "Lusaka", ""));
        }
        AppController.getInstance().getPrefManager().setEvents(many.toString());
        offline();
        MainActivity activity = start();
        FloatingActionButton fab = activity.fabAddEvent;
        assertTrue(((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior() instanceof ScrollAwareFab);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);

        // Each scroll is followed by a settle, giving the button's hide or show time to finish
        // before visibility is checked.
        list.scrollBy(0, 300);
        Idle.settle(500);
        // Any state other than VISIBLE passes, so both INVISIBLE and GONE are accepted.
        assertTrue(fab.getVisibility() != View.VISIBLE);
        list.scrollBy(0, -100);
        Idle.settle(500);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    /**
     * Sends the form as the request body; setDoOutput makes HttpURLConnection use POST. The reply
     * body must be exactly "success", otherwise the test fails here, before any swipe.
     */
    private static void post(String address, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("success", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
