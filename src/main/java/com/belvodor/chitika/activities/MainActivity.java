/*
 * Builds the main screen: a pager with an events page and a calendar page tied to the tabs, a
 * search box and a settings entry in the toolbar menu, and an add button shown only when the
 * stored add-event permission matches. Notification messages arrive either in the starting intent
 * read in onCreate or through onNewIntent, and both paths go through showNotificationMessage. The
 * back key and highLightCalendar both find the calendar page through the fragment manager, because
 * the pager creates its fragments itself.
 */
package com.belvodor.chitika.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belvodor.chitika.R;
import com.belvodor.chitika.appconstants.AppConst;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.fragments.CalendarFragment;
import com.belvodor.chitika.fragments.EventsFragment;
import com.belvodor.chitika.services.ChitikaMessaging;

/**
 * The launcher: Events and Calendar tabs, search and settings in the menu, and the add button.
 * A notification's message arrives in the "bundle" extra and is shown in a dialog.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set on every onCreate from the stored preference; being static, it holds the value from the
     * most recently created main screen.
     */
    public static boolean isEventAddEnabled;
    /**
     * Counts the notification messages handled. SettingsActivity resets it on Up.
     */
    public static int intentCount = 0;
    public CoordinatorLayout coordinatorMain;
    /**
     * Found in onCreate and null before it runs; AddEventTest clicks it directly through this
     * field.
     */
    public FloatingActionButton fabAddEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        coordinatorMain = findViewById(R.id.coordinatorMain);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet, and
        // it keeps the fragments it made in the fragment manager, which is why getCalendarFragment
        // can find the calendar page there.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the calendar; getCount limits positions to 0 and
                // 1.
                return position == 0 ? new EventsFragment() : new CalendarFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_events : R.string.tab_calendar);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // Only an exact match with AppConst.ADD_EVENT enables adding; any other stored value hides
        // the button.
        isEventAddEnabled = AppController.getInstance().getPrefManager().getAddEventPermission().equals(AppConst.ADD_EVENT);
        fabAddEvent = findViewById(R.id.fabAddEvent);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        fabAddEvent.setVisibility(isEventAddEnabled ? View.VISIBLE : View.GONE);
        fabAddEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddEventActivity.class));
            }
        });

        // Runs on every creation, including recreation, so the topic subscription is repeated each
        // time the screen is made.
        AppController.getInstance().getPrefManager().subscribeTopics();
        // A recreated screen keeps its intent, so only a fresh start shows the message
        if (savedInstanceState == null) {
            showNotificationMessage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest notification rather
        // than the one that first started the screen.
        setIntent(intent);
        showNotificationMessage(intent);
    }

    private void showNotificationMessage(Intent intent) {
        final Bundle bundle = intent.getBundleExtra(AppConst.TAG_BUNDLE);
        // Intents without the bundle, such as an ordinary launch, show nothing and leave
        // intentCount unchanged.
        if (bundle == null) {
            return;
        }
        intentCount++;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(bundle.getString(AppConst.TAG_MESSAGE))
                .setMessage(bundle.getString(AppConst.TAG_CONTENT))
                .setIcon(R.drawable.ic_please);
        // Calling equals on the constant means a bundle with no type takes the OK branch instead
        // of failing.
        if (AppConst.TAG_FCM_LINK.equals(bundle.getString(AppConst.TAG_MESSAGE_TYPE))) {
            builder.setPositiveButton(R.string.action_open_link, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The link is read when the button is pressed, from the bundle captured when
                    // the dialog was built.
                    startActivity(ChitikaMessaging.getWebLinkIntent(bundle.getString(AppConst.TAG_LINK)));
                }
            });
        } else {
            // A null listener still closes the dialog, because AlertDialog buttons dismiss it by
            // default.
            builder.setPositiveButton(R.string.string_ok, null);
        }
        builder.show();
    }

    // Marks the cached event dates on the calendar tab, once its view exists
    public void highLightCalendar() {
        CalendarFragment calendar = getCalendarFragment();
        if (calendar != null && calendar.getView() != null) {
            calendar.highlightEventDates();
        }
    }

    private CalendarFragment getCalendarFragment() {
        // Returns the first calendar page the manager holds, or null when the pager has not
        // created it yet.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CalendarFragment) {
                return (CalendarFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back from the calendar's day list shows the calendar again
        CalendarFragment calendar = getCalendarFragment();
        // isCalendarVisible is false while the calendar page shows a day's event list, so the
        // first Back restores the calendar and only a second one finishes the activity, as
        // CalendarTest checks. When no calendar page exists yet, Back behaves as usual.
        if (!CalendarFragment.isCalendarVisible && calendar != null) {
            calendar.restoreLayoutParams();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting opens the search screen with the query under KEY_SEARCH and collapses
                // the search box, so the toolbar is back to normal on return; returning true tells
                // SearchView the submit is handled.
                startActivity(new Intent(MainActivity.this, SearchActivity.class).putExtra(AppConst.KEY_SEARCH, query));
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's own handling; nothing searches
                // until the query is submitted.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Any other item, such as Up, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
