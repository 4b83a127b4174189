/*
 * Lets the user choose which districts and event types to follow and set two on/off options,
 * saving each change at once through the app's preference manager. onCreate finds the views, then
 * a short delayed task copies the stored lists and flags into the checkboxes and switches; only
 * after that does it attach this activity as their shared listener. onCheckedChanged then reads
 * the current district and type lists, adds or removes one entry for the toggled box, writes the
 * list back and logs an analytics event. Type changes also call subscribeTopics. Districts are
 * stored as lower-case names and types as the codes "1" to "7".
 */
package com.belvodor.chitika.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.belvodor.chitika.R;
import com.belvodor.chitika.appconstants.AppController;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private static String TAG = SettingsActivity.class.getSimpleName();
    /**
     * One checkbox per district and per event type. loadDistricts, loadTypes and onCheckedChanged
     * each tie a box to its stored entry by view id, so a new box needs a branch in all three
     * places.
     */
    AppCompatCheckBox checkLusaka, checkLivingstone, checkNdola, checkKafue, checkReligion, checkEntertainment, checkKidsParents, checkCommunity, checkArtsCulture, checkShopping, checkSports, checkChingola, checkSolwezi, checkKitwe, checkKabwe;
    /**
     * These are backed by two boolean preferences, not by the lists.
     */
    SwitchCompat switchHighlights, switchImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The catches cover a missing action bar. A null view from setVariables fails later, in
        // the delayed loads.
        try {
            setSupportActionBar(toolbar);
            // If there is no action bar, this throws before setVariables, so no views are looked
            // up and the delayed task is never posted. The boxes then stay unloaded and have no
            // listeners.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");

            setVariables();
            // Created on the main thread in onCreate, so it posts to the main looper and the
            // delayed task may touch views.
            Handler handler = new Handler();
            // This runs about 5 ms later. The listeners are attached only after the loads, so
            // showing the saved choices writes nothing back.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // All three loads only call setChecked. They must all finish before
                    // setListeners, and their order among themselves does not matter because each
                    // touches different views.
                    loadTypes();
                    loadDistricts();
                    loadSwitches();
                    setListeners();
                }
            }, 5);
        } catch (NullPointerException e) {
            // Both catches only log. The screen stays open with whatever state was reached.
            Log.e(TAG, "onCreate(): " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "onCreate(): " + e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /*
            * handler for clicking the up button to go back to the main activity
            */

        if (item.getItemId() == android.R.id.home) {
            // Sets MainActivity's static intentCount back to 0 before going up.
            MainActivity.intentCount = 0;
            // Starts the parent activity declared for this one and finishes this one.
            NavUtils.navigateUpFromSameTask(this);
        }
        // The super call still runs after up navigation, and its result is returned unchanged.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only looks up views and reads no preferences. It must run before the load methods and
     * setListeners, which use every field without a null check.
     */
    private void setVariables() {
        checkLusaka = findViewById(R.id.checkLusaka);
        checkLivingstone = findViewById(R.id.checkLivingstone);
        checkNdola = findViewById(R.id.checkNdola);
        checkKafue = findViewById(R.id.checkKafue);
        checkReligion = findViewById(R.id.checkReligion);
        checkEntertainment = findViewById(R.id.checkEntertainment);
        checkKidsParents = findViewById(R.id.checkKidsParents);
        checkCommunity = findViewById(R.id.checkCommunity);
        checkArtsCulture = findViewById(R.id.checkArtsCulture);
        checkShopping = findViewById(R.id.checkShopping);
        checkSports = findViewById(R.id.checkSports);
        checkChingola = findViewById(R.id.checkChingola);
        checkSolwezi = findViewById(R.id.checkSolwezi);
        checkChingola = findViewById(R.id.checkChingola);
        checkKitwe = findViewById(R.id.checkKitwe);
        checkKabwe = findViewById(R.id.checkKabwe);
        switchHighlights = findViewById(R.id.switchHighlights);
        switchImages = findViewById(R.id.switchImages);

    }

    /**
     * Sends every checkbox and both switches to the single onCheckedChanged, which tells them
     * apart by view id. Each call replaces any listener the view had before.
     */
    private void setListeners() {
        checkLusaka.setOnCheckedChangeListener(this);
        checkLivingstone.setOnCheckedChangeListener(this);
        checkNdola.setOnCheckedChangeListener(this);
        checkKafue.setOnCheckedChangeListener(this);
        checkReligion.setOnCheckedChangeListener(this);
        checkEntertainment.setOnCheckedChangeListener(this);
        checkKidsParents.setOnCheckedChangeListener(this);
        checkCommunity.setOnCheckedChangeListener(this);
        checkArtsCulture.setOnCheckedChangeListener(this);
        checkShopping.setOnCheckedChangeListener(this);
        checkSports.setOnCheckedChangeListener(this);
        checkChingola.setOnCheckedChangeListener(this);
        checkSolwezi.setOnCheckedChangeListener(this);
        checkKitwe.setOnCheckedChangeListener(this);
        checkKabwe.setOnCheckedChangeListener(this);
        switchHighlights.setOnCheckedChangeListener(this);
        switchImages.setOnCheckedChangeListener(this);
    }

    /**
     * Checks each district box only when its exact lower-case name is in the stored list. A stored
     * "Lusaka" would leave the box unchecked, and unknown names are ignored.
     */
    private void loadDistricts() {
        // The result is used without a null check, so the preference manager must always return a
        // list.
        ArrayList<String> districts = AppController.getInstance().getPrefManager().getDistricts();
        if (districts.contains("lusaka")) {
            checkLusaka.setChecked(true);
        } else {
            checkLusaka.setChecked(false);
        }
        if (districts.contains("livingstone")) {
            checkLivingstone.setChecked(true);
        } else {
            checkLivingstone.setChecked(false);
        }
        if (districts.contains("ndola")) {
            checkNdola.setChecked(true);
        } else {
            checkNdola.setChecked(false);
        }
        if (districts.contains("kitwe")) {
            checkKitwe.setChecked(true);
        } else {
            checkKitwe.setChecked(false);
        }
        if (districts.contains("kabwe")) {
            checkKabwe.setChecked(true);
        } else {
            checkKabwe.setChecked(false);
        }
        if (districts.contains("solwezi")) {
            checkSolwezi.setChecked(true);
        } else {
            checkSolwezi.setChecked(false);
        }
        if (districts.contains("chingola")) {
            checkChingola.setChecked(true);
        } else {
            checkChingola.setChecked(false);
        }
        if (districts.contains("kafue")) {
            checkKafue.setChecked(true);
        } else {
            checkKafue.setChecked(false);
        }
    }

    /**
     * Maps stored type codes to boxes: "1" religion, "2" entertainment, "3" sports, "4" kids and
     * parents, "5" community, "6" arts and culture, "7" shopping. onCheckedChanged uses the same
     * mapping in reverse.
     */
    private void loadTypes() {
        // As in loadDistricts, the list is used directly and must not be null.
        ArrayList<String> types = AppController.getInstance().getPrefManager().getTypes();
        if (types.contains("1")) {
            checkReligion.setChecked(true);
        } else {
            checkReligion.setChecked(false);
        }
        if (types.contains("2")) {
            checkEntertainment.setChecked(true);
        } else {
            checkEntertainment.setChecked(false);
        }
        if (types.contains("3")) {
            checkSports.setChecked(true);
        } else {
            checkSports.setChecked(false);
        }
        if (types.contains("4")) {
            checkKidsParents.setChecked(true);
        } else {
            checkKidsParents.setChecked(false);
        }
        if (types.contains("5")) {
            checkCommunity.setChecked(true);
        } else {
            checkCommunity.setChecked(false);
        }
        if (types.contains("6")) {
            checkArtsCulture.setChecked(true);
        } else {
            checkArtsCulture.setChecked(false);
        }
        if (types.contains("5")) {
            checkCommunity.setChecked(true);
        } else {
            checkCommunity.setChecked(false);
        }
        if (types.contains("7")) {
            checkShopping.setChecked(true);
        } else {
            checkShopping.setChecked(false);
        }
    }

    /**
     * Copies the image-load and highlights flags onto their switches. Their listeners are not
     * attached yet, so nothing is written back.
     */
    private void loadSwitches() {
        if (AppController.getInstance().getPrefManager().getImageLoad()) {
            switchImages.setChecked(true);
        } else {
            switchImages.setChecked(false);
        }
        if (AppController.getInstance().getPrefManager().getHighlights()) {
            switchHighlights.setChecked(true);
        } else {
            switchHighlights.setChecked(false);
        }

    }

    /**
     * Fires only after setListeners, so every call is a user toggle or a later setChecked. Both
     * lists are read fresh from preferences on every call, so the stored lists, not the other
     * boxes' states, are what get changed and saved.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The lists are changed in place and then passed back to the setters, and nothing is
        // stored until a setter runs. Both lists are fetched even though each branch uses at most
        // one of them.
        List<String> types = AppController.getInstance().getPrefManager().getTypes();
        List<String> districts = AppController.getInstance().getPrefManager().getDistricts();
        // Matches on the view id. An id not listed here changes nothing and logs nothing.
        switch (buttonView.getId()) {
            // Example: unchecking Lusaka with a stored list of ["lusaka","ndola"] removes the
            // first equal entry and stores ["ndola"], then logs "lusaka : false". Checking appends
            // with List.add, which adds the name even if it is already present.
            case R.id.checkLusaka:
                if (!isChecked) {
                    districts.remove("lusaka");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "lusaka : " + isChecked);
                } else {
                    // Every district branch follows this pattern: change the list, store it whole,
                    // then log the district name with the new state.
                    districts.add("lusaka");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "lusaka : " + isChecked);
                }
                break;
            case R.id.checkLivingstone:
                if (!isChecked) {
                    districts.remove("livingstone");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "livingstone : " + isChecked);
                } else {
                    districts.add("livingstone");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "livingstone : " + isChecked);
                }
                break;
            case R.id.checkNdola:
                if (!isChecked) {
                    districts.remove("ndola");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "ndola : " + isChecked);
                } else {
                    districts.add("ndola");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "ndola : " + isChecked);
                }
                break;
            // Same pattern as Lusaka, keyed by "kafue".
            case R.id.checkKafue:
                if (!isChecked) {
                    districts.remove("kafue");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "kafue : " + isChecked);
                } else {
                    districts.add("kafue");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "kafue : " + isChecked);
                }
                break;
            // Same pattern, keyed by "kabwe". The district branches are not in the same order as
            // in loadDistricts, but only the id matters.
            case R.id.checkKabwe:
                if (!isChecked) {
                    districts.remove("kabwe");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "kabwe : " + isChecked);
                } else {
                    districts.add("kabwe");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "kabwe : " + isChecked);
                }
                break;
            case R.id.checkKitwe:
                if (!isChecked) {
                    districts.remove("kitwe");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "kitwe : " + isChecked);
                } else {
                    districts.add("kitwe");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "kitwe : " + isChecked);
                }
                break;
            // Same pattern, keyed by "solwezi".
            case R.id.checkSolwezi:
                if (!isChecked) {
                    districts.remove("solwezi");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "solwezi : " + isChecked);
                } else {
                    districts.add("solwezi");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "solwezi : " + isChecked);
                }
                break;
            case R.id.checkChingola:
                if (!isChecked) {
                    districts.remove("chingola");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "chingola : " + isChecked);
                } else {
                    districts.add("chingola");
                    AppController.getInstance().getPrefManager().setDistricts(districts);
                    AppController.getInstance().logFirebaseEvent("settings", "chingola : " + isChecked);
                }
                break;
            // Type branches differ from district branches in two ways: the log label comes from a
            // string resource rather than a literal, and subscribeTopics is called only after
            // setTypes has stored the changed list.
            case R.id.checkReligion:
                if (!isChecked) {
                    // Removes the string "1", not index 1, because the list holds strings and
                    // remove(Object) is chosen.
                    types.remove("1");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_religion) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                } else {
                    types.add("1");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_religion) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                }
                break;
            case R.id.checkEntertainment:
                if (!isChecked) {
                    types.remove("2");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_entertainment) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                } else {
                    types.add("2");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_entertainment) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                }
                break;
            // The sports box uses code "3", as in loadTypes.
            case R.id.checkSports:
                if (!isChecked) {
                    types.remove("3");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_sports) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                } else {
                    types.add("3");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_sports) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                }
                break;
            case R.id.checkKidsParents:
                if (!isChecked) {
                    types.remove("4");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_kids_parents) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                } else {
                    types.add("4");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_kids_parents) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                }
                break;
            case R.id.checkCommunity:
                if (!isChecked) {
                    types.remove("5");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_community) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                } else {
                    types.add("5");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_community) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                }
                break;
            // The arts and culture box uses code "6".
            case R.id.checkArtsCulture:
                if (!isChecked) {
                    types.remove("6");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_arts_culture) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                } else {
                    types.add("6");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_arts_culture) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                }
                break;
            // The shopping box uses code "7", the highest code handled here.
            case R.id.checkShopping:
                if (!isChecked) {
                    types.remove("7");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_shopping) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                } else {
                    types.add("7");
                    AppController.getInstance().getPrefManager().setTypes(types);
                    AppController.getInstance().logFirebaseEvent("settings", getString(R.string.string_shopping) + " : " + isChecked);
                    AppController.getInstance().getPrefManager().subscribeTopics();
                }
                break;
            // The switches store their boolean directly. No list is changed and no topic call is
            // made.
            case R.id.switchHighlights:
                AppController.getInstance().getPrefManager().setHighlights(isChecked);
                AppController.getInstance().logFirebaseEvent("settings", "highlights : " + isChecked);
                break;
            case R.id.switchImages:
                // Only the stored flag changes here. Any effect on image loading comes from code
                // that reads this preference.
                AppController.getInstance().getPrefManager().setImageLoad(isChecked);
                AppController.getInstance().logFirebaseEvent("settings", "images : " + isChecked);
                break;

        }
    }
}
