/*
 * Drives the settings screen under Robolectric: ticking boxes and switches must be stored in
 * PrefManager, mirrored in Firebase topic subscriptions and shown again on a rebuilt screen, and
 * the toolbar's up control must clear MainActivity's static message count. The two activities of
 * the first test share state only through the preferences and the FirebaseMessaging singleton.
 */
package com.belvodor.chitika;

import android.support.v4.app.NavUtils;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;

import com.belvodor.chitika.activities.MainActivity;
import com.belvodor.chitika.activities.SettingsActivity;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.util.PrefManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Screens {

    /**
     * setup() runs the whole create, start, resume and visible lifecycle, so the widgets'
     * listeners are attached before a test touches them; Idle.settle(50) is called before the
     * activity is handed back.
     */
    private static SettingsActivity open() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Idle.settle(50);
        return activity;
    }

    @Test
    public void choicesAreSavedShownAgainAndKeepTopicsInLine() throws Exception {
        PrefManager prefs = AppController.getInstance().getPrefManager();
        SettingsActivity settings = open();
        ((AppCompatCheckBox) settings.findViewById(R.id.checkLusaka)).setChecked(false);
        ((AppCompatCheckBox) settings.findViewById(R.id.checkReligion)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.switchHighlights)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.switchImages)).setChecked(false);
        // Unticking one type drops only that topic: religion goes while sports stays subscribed.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("religion"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("sports"));

        // opening the screen again shows the choices and writes nothing back
        SettingsActivity again = open();
        assertFalse(((AppCompatCheckBox) again.findViewById(R.id.checkLusaka)).isChecked());
        assertTrue(((AppCompatCheckBox) again.findViewById(R.id.checkKitwe)).isChecked());
        assertFalse(((AppCompatCheckBox) again.findViewById(R.id.checkReligion)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchHighlights)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchImages)).isChecked());
        // Lusaka is gone from the eight default districts, leaving seven in the stored order.
        assertEquals(Arrays.asList("livingstone", "kabwe", "ndola", "solwezi", "kafue", "chingola", "kitwe"), prefs.getDistricts());
        assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7"), prefs.getTypes());

        ((AppCompatCheckBox) again.findViewById(R.id.checkReligion)).setChecked(true);
        // Ticking religion on the rebuilt screen resubscribes at once, and both switches still
        // read false, so restoring the widgets did not write their old values back.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("religion"));
        assertFalse(prefs.getHighlights());
        assertFalse(prefs.getImageLoad());
    }

    @Test
    public void upResetsTheMessageCountAndReturnsToTheMainScreen() throws Exception {
        // The count starts above zero so the reset is visible; the field is static and outlives
        // the activity.
        MainActivity.intentCount = 3;
        SettingsActivity settings = open();
        ((Toolbar) settings.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertEquals(0, MainActivity.intentCount);
        // where NavUtils.navigateUpFromSameTask goes: the parent the manifest names
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }
}
