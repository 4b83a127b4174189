/*
 * Starts EventsActivity against the local Backend with an intent that picks either a district
 * (type 0) or a location (type 1), then checks the toolbar title and the titles listed. The listed
 * helper advances the main looper until the activity has set an adapter, because the reply comes
 * back on Volley's threads. Titles are compared as ordered lists, so the order of the listed
 * events matters as well as which ones appear.
 */
package com.belvodor.chitika;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.belvodor.chitika.activities.EventsActivity;
import com.belvodor.chitika.appconstants.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventsListTest extends Screens {

    private List<String> listed(Intent intent, String title) throws Exception {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.events_recycler_view);
        Idle.until(() -> list.getAdapter() != null);
        // The district extra is passed in lower case ("lusaka"), yet the expected title is
        // "Lusaka".
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.events_toolbar)).getTitle());
        return titles(list, R.id.txtEventTitle);
    }

    @Test
    public void aDistrictListsItsEventsOfTheChosenTypesOnly() throws Exception {
        // Starting the Backend also points the app's server setting at it, which listed() depends
        // on.
        startBackend();
        // Lusaka has Jazz Night (type 2), City Marathon (3) and Art Fair (6); sports is not chosen
        AppController.getInstance().getPrefManager().setTypes(Arrays.asList("1", "2", "4", "5", "6", "7"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class)
                .putExtra("type", 0).putExtra("district", "lusaka");
        assertEquals(Arrays.asList("Jazz Night", "Art Fair"), listed(intent, "Lusaka"));
    }

    @Test
    public void aLocationListsItsEvents() throws Exception {
        startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class)
                .putExtra("type", 1).putExtra("location_id", "3").putExtra("location_name", "Copperbelt Hall");
        assertEquals(Arrays.asList("Family Fun Day", "Gospel Concert"), listed(intent, "Copperbelt Hall"));
    }
}
