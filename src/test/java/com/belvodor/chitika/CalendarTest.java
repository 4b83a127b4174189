/*
 * Checks the main screen's calendar page against three cached events while offline. Days that have
 * events are marked as selected dates. Tapping a marked day swaps the calendar for that day's
 * list, and Back swaps it back before Back can close the activity. tap imitates a user's tap by
 * selecting the day and calling the fragment's onDateSelected directly, and the static
 * CalendarFragment.isCalendarVisible tells which view is showing.
 */
package com.belvodor.chitika;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.fragments.CalendarFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends Screens {

    private MainActivity activity;
    private CalendarFragment calendar;
    private MaterialCalendarView view;

    @Before
    public void openTheCalendarTab() throws Exception {
        // Two of the three events fall on the same day, so three events give two marked days.
        cache(event("1", "Jazz Night", "2027-01-15", "Levy Park", "Lusaka", ""),
                event("2", "Art Fair", "2027-03-05", "Levy Park", "Lusaka", ""),
                event("3", "Craft Market", "2027-03-05", "Falls Grounds", "Livingstone", ""));
        offline();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Uses the calendar fragment the pager created during setup.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CalendarFragment) {
                calendar = (CalendarFragment) fragment;
            }
        }
        view = (MaterialCalendarView) calendar.getView().findViewById(R.id.calendar_view);
    }

    private void tap(int year, int month, int day) {
        // Months are given here counting from 1 and are shifted to CalendarDay's months counting
        // from 0, so a month of 3 becomes 2, the third month.
        CalendarDay date = CalendarDay.from(year, month - 1, day);
        view.setDateSelected(date, true);
        calendar.onDateSelected(view, date, true);
    }

    @Test
    public void marksEveryEventDateAndListsATappedDaysEvents() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList(CalendarDay.from(2027, 0, 15), CalendarDay.from(2027, 2, 5))),
                new HashSet<>(view.getSelectedDates()));

        // a one-digit month and day still match the stored yyyy-MM-dd date
        tap(2027, 3, 5);
        assertFalse(CalendarFragment.isCalendarVisible);
        RecyclerView dayList = (RecyclerView) calendar.getView().findViewById(R.id.recycler_calendar);
        assertEquals(Arrays.asList("Art Fair", "Craft Market"), titles(dayList, R.id.txtEventTitle));
        // Tapping a day that is already marked leaves two marked days.
        assertEquals(2, view.getSelectedDates().size());

        // The first Back only restores the calendar; the second one finishes the activity.
        activity.onBackPressed();
        assertTrue(CalendarFragment.isCalendarVisible);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedDayIsReadInAnyLanguage() {
        Locale english = Locale.getDefault();
        // The tap is read under a German default locale; the old locale is restored in finally so
        // later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(2027, 1, 15);
        } finally {
            Locale.setDefault(english);
        }
        RecyclerView dayList = (RecyclerView) calendar.getView().findViewById(R.id.recycler_calendar);
        assertEquals(Arrays.asList("Jazz Night"), titles(dayList, R.id.txtEventTitle));
    }

    @Test
    public void aDayWithoutEventsSaysSoAndKeepsTheCalendar() {
        // A day with no events gets a toast and does not switch to the day list.
        tap(2027, 1, 16);
        assertEquals("No events on this day", ShadowToast.getTextOfLatestToast());
        assertTrue(CalendarFragment.isCalendarVisible);
    }
}
