/*
 * Opens the details screen the way a user does: it taps a card on the main screen and builds
 * DetailsActivity from the intent that tap started. It then checks the shown fields, the
 * suggestions list, the share text and the poster shown in a recycled suggestion row. Every test
 * starts the backend first, because open needs the main list to load.
 */
package com.belvodor.chitika;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belvodor.chitika.activities.DetailsActivity;
import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends Screens {

    /** Taps the card at position on the main screen and opens the details it asks for. */
    private DetailsActivity open(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        Idle.until(() -> list.getAdapter() != null);
        titles(list, R.id.txtEventTitle);
        // The click must start an activity; getNextStartedActivity returns that intent, which is
        // used to build the details screen.
        list.getChildAt(position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEventAndSuggestionsWithoutTheEventItself() throws Exception {
        startBackend();
        DetailsActivity details = open(0);
        // For the first card's event, the screen shows the formatted price, a date with weekday
        // and month name, and the start time.
        assertEquals("K50", text(details, R.id.txtEventPrice));
        assertEquals("Friday, 15 January", text(details, R.id.txtEventDate));
        assertEquals("18:30", text(details, R.id.txtTime));
        assertEquals("Live jazz under the stars.", text(details, R.id.txtEventDescription));

        final RecyclerView suggested = (RecyclerView) details.findViewById(R.id.recycler_suggested);
        // Suggestions appear after the details are shown, so the test waits for the list to become
        // visible.
        Idle.until(() -> suggested.getVisibility() == View.VISIBLE);
        // Jazz Night shares its location and organiser with Art Fair only, and its type with none
        List<String> titles = titles(suggested, R.id.txtSuggestedTitle);
        assertEquals(Arrays.asList("Art Fair"), titles);
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtSimilar).getVisibility());

        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The share action starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Jazz Night happening on 15 January, 2027 at Mulungushi"));
    }

    @Test
    public void aFreePriceIsShownAsGiven() throws Exception {
        startBackend();
        // A price that is not a number is shown word for word.
        assertEquals("Free for kids", text(open(3), R.id.txtEventPrice));
    }

    @Test
    public void aRecycledSuggestionShowsOnlyItsNewPoster() throws Exception {
        startBackend();
        final RecyclerView suggested = (RecyclerView) open(0).findViewById(R.id.recycler_suggested);
        Idle.until(() -> suggested.getVisibility() == View.VISIBLE);
        titles(suggested, R.id.txtSuggestedTitle);
        // The adapter's private suggestedEventsList is read by reflection, so renaming that field
        // breaks this test.
        List<Event> events = ReflectionHelpers.getField(suggested.getAdapter(), "suggestedEventsList");
        assertEquals(2, posterAfterRecycling(suggested, events.get(0), R.id.img_suggested));
    }
}
