/*
 * Checks searching, first from MainActivity's toolbar into SearchActivity and then from
 * SearchActivity's own search box, over cached events with the network off. The search helper
 * expands the menu item's action view and submits the term, as typing and pressing enter would.
 * Results are compared as lists of titles, covering a match by district ("kitwe"), a match by
 * title in another letter case ("JAZZ"), and an empty list when nothing matches.
 */
package com.belvodor.chitika;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Screens {

    private static void search(Toolbar toolbar, int item, String term) {
        MenuItem search = toolbar.getMenu().findItem(item);
        // The item is expanded first so its search view is open, as it would be for a user, before
        // the query is submitted.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(term, true);
    }

    @Test
    public void findsCachedEventsByTermAndSearchesAgainFromItsOwnBox() throws Exception {
        cache(event("1", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", ""),
                event("2", "Art Fair", "2027-02-05", "Copperbelt Hall", "Kitwe", ""),
                event("3", "Craft Market", "2027-03-20", "Falls Grounds", "Livingstone", ""));
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search((Toolbar) main.findViewById(R.id.toolbar), R.id.action_search, "kitwe");
        // MainActivity only starts SearchActivity; the search screen is then built separately from
        // that recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("kitwe", intent.getStringExtra("search"));

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.recycler_search);
        // "kitwe" matches only Art Fair, whose district is Kitwe.
        assertEquals(Arrays.asList("Art Fair"), titles(results, R.id.txtEventTitle));

        // a new term from the screen's own box, whatever its letter case
        search((Toolbar) activity.findViewById(R.id.toolbar), R.id.action_search_search, "JAZZ");
        assertEquals(Arrays.asList("Jazz Night"), titles(results, R.id.txtEventTitle));
        // a term without hits leaves no earlier results
        search((Toolbar) activity.findViewById(R.id.toolbar), R.id.action_search_search, "opera");
        assertEquals(Arrays.asList(), titles(results, R.id.txtEventTitle));
    }

    @Test
    public void noMatchSaysNoEventsFound() throws Exception {
        cache(event("1", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", ""));
        // The intent needs no component because buildActivity names the activity itself.
        Intent intent = new Intent().putExtra("search", "opera");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // With one cached event and no match, the notice is read straight from the snackbar's text
        // view.
        assertEquals("No events found", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }
}
