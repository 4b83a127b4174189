/*
 * Checks PrefManager's defaults (all eight districts, all seven types, highlights and image
 * loading on) and that unreadable stored lists fall back to the full sets. It also checks that the
 * backup agent covers the same preferences file.
 */
package com.belvodor.chitika.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {

    @Test
    public void defaultsAndMalformedListsFallBackToEveryDistrictAndType() {
        Context context = RuntimeEnvironment.getApplication();
        PrefManager prefs = new PrefManager(context);
        assertEquals(8, prefs.getDistricts().size());
        assertEquals(7, prefs.getTypes().size());
        assertTrue(prefs.getHighlights() && prefs.getImageLoad());
        assertEquals("success", prefs.getAddEventPermission());

        // commit() writes synchronously, so the next getter reads the broken values: an unclosed
        // array and plain text.
        context.getSharedPreferences(PrefManager.PREF_NAME, 0).edit()
                .putString("district", "[\"lusaka\"").putString("types", "not json").commit();
        assertEquals(8, prefs.getDistricts().size());
        assertEquals(7, prefs.getTypes().size());
    }

    @Test
    public void backupCoversThePreferencesFile() {
        // Renaming the preferences file means changing PrefBackup.PREFS too.
        assertEquals(PrefManager.PREF_NAME, PrefBackup.PREFS);
        assertEquals(PrefBackup.class.getName(), RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName);
    }
}
