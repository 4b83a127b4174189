/*
 * Exercises the event cards on the main screen when two events are cached and the phone is
 * offline, so the list is built only from the cached JSON. Setup caches the events, cuts the
 * network, starts MainActivity and lays the list out. Each test then clicks views on a card and
 * reads the intent that MainActivity's shadow recorded. The menu helper opens a card's overflow
 * popup and picks an item by position, so the tests depend on the item order map, share, calendar,
 * email. The poster test hands the first card's Event to the shared recycling helper in Screens.
 */
package com.belvodor.chitika;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvodor.chitika.activities.DetailsActivity;
import com.belvodor.chitika.activities.EventsActivity;
import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.helper.EventsAdapter;
import com.belvodor.chitika.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventCardTest extends Screens {

    /**
     * Records the activities MainActivity starts; each getNextStartedActivity call takes one off,
     * so assertions must read intents in the order the clicks started them.
     */
    private ShadowActivity main;
    private RecyclerView list;

    @Before
    public void showTheCards() throws Exception {
        cache(event("1", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", "arts@lusaka.example"),
                event("2", "Book Club", "2027-02-01", "City Library", "Kitwe", ""));
        offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = shadowOf(activity);
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The return value is ignored: the call is made for its layout pass, without which the
        // list has no children and card(position) would return null.
        titles(list, R.id.txtEventTitle);
    }

    /**
     * A child index equals the adapter position here only because both cards fit in the 4000-pixel
     * layout and the list has not scrolled.
     */
    private View card(int position) {
        return list.getChildAt(position);
    }

    /**
     * Returns null when the chosen item starts no activity, which the last email check relies on.
     */
    private Intent menu(int position, int item) {
        card(position).findViewById(R.id.imgOverflow).performClick();
        // The popup is fetched as the application's latest one, so the overflow click must come
        // first.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(null, item, items.getItemIdAtPosition(item));
        return main.getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheLocationAndDistrictListsAndTheCardOpensDetails() {
        card(0).findViewById(R.id.btnEventLocation).performClick();
        Intent location = main.getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), location.getComponent().getClassName());
        // Type 1 selects a location list and type 0 a district list, the same values
        // EventsListTest puts in its intents.
        assertEquals(1, location.getIntExtra("type", -1));
        // event() builds the location id as "L" plus the location name, which keeps the id
        // distinct from the name asserted on the next line.
        assertEquals("LLevy Park", location.getStringExtra("location_id"));
        assertEquals("Levy Park", location.getStringExtra("location_name"));

        card(0).findViewById(R.id.btnEventDistrict).performClick();
        Intent district = main.getNextStartedActivity();
        assertEquals(0, district.getIntExtra("type", -1));
        assertEquals("Lusaka", district.getStringExtra("district"));

        card(1).performClick();
        Intent details = main.getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Book Club", details.getBundleExtra("bundle").getString("title"));
        // Every event from event() has coordinates "-15.4,28.3", which reach the details bundle in
        // this lat/lng text form.
        assertEquals("lat/lng: (-15.4,28.3)", details.getBundleExtra("bundle").getString("coordinates"));
    }

    @Test
    public void overflowMenuStartsMapShareCalendarAndEmail() throws Exception {
        Intent map = menu(0, 0);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:-15.4,28.3?z=16&q=-15.4,28.3(Levy Park)", map.getData().toString());

        // The share and email items wrap their intent in another one, so the intent that carries
        // the extras is read from EXTRA_INTENT.
        Intent share = menu(0, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The date "2027-01-15" appears in the share text as "15 January, 2027".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Jazz Night happening on 15 January, 2027 at Levy Park"));

        Intent calendar = menu(0, 2);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        long midnight = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2027-01-15").getTime();
        // event() starts every event at 18:30, so (18 * 3600 + 30 * 60) * 1000 = 66,600,000 ms
        // after local midnight of the event date. Both sides use the default locale and time zone.
        assertEquals(midnight + (18 * 3600 + 30 * 60) * 1000L, calendar.getLongExtra("beginTime", 0));

        Intent email = menu(0, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"arts@lusaka.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The second card's organiser email is empty, so no activity starts and a toast appears
        // instead; its trailing space is part of the exact text.
        assertNull(menu(1, 3));
        assertEquals("Event has no organiser email ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledCardShowsOnlyItsNewEventsPoster() throws Exception {
        List<Event> events = ReflectionHelpers.getField(list.getAdapter(), "eventList");
        // 2 is the width of the poster requested last, as described in posterAfterRecycling.
        assertEquals(2, posterAfterRecycling(list, events.get(0), R.id.imgThumbnail));
    }

    @Test
    public void getSecondsReadsHoursAndMinutes() {
        // 9 * 3600 + 30 * 60 = 32400 + 1800 = 34200 seconds.
        assertEquals(34200, EventsAdapter.getSeconds("09:30"));
    }
}
