/*
 * Lets a user fill in and submit a new event. On creation it binds the form views, then on a
 * worker thread queues four requests: one for an access token and one each for the organiser,
 * location and event-type lists that fill the three spinners, each list with a placeholder at
 * index 0. Focus on the date and time fields opens pickers that write formatted text into those
 * fields. The poster button runs a storage-permission check before an image chooser, whose result
 * is kept as a content URI. Submitting checks the fields in a fixed order and, when all pass,
 * queues a poster upload followed by an event post whose values are read from the views.
 */
package com.belvodor.chitika.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.belvodor.chitika.R;
import com.belvodor.chitika.appconstants.AppConst;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.util.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Listens for focus changes itself, so the date and time fields open pickers instead of the
 * keyboard; assignResources registers it on those three fields.
 */
public class AddEventActivity extends AppCompatActivity implements View.OnFocusChangeListener{

    /**
     * Parallel lists filled by getValues. Each id list is index-aligned with its name list, and
     * both start with the same placeholder string, so spinner position n maps to id list entry n.
     */
    private List<String> organiserId, organiserName, locationId, locationName, eventType, eventTypeId;
    private AppCompatSpinner spinnerEventType, spinnerLocation, spinnerOrganiser;
    private EditText txtDate, txtTitle, txtDescription, txtPrice, txtStartTime, txtEndTime;
    /**
     * One calendar shared by the date and time pickers, so the text written for a time is computed
     * on the date last picked.
     */
    private Calendar calendar;
    /**
     * Reassigned by chooseDate and chooseTime before each dialog. The picker listeners read this
     * field when they fire, so the pattern in use is whichever chooser ran last.
     */
    private SimpleDateFormat dateFormat;

    private static String TAG = "AddEventActivity";

    /**
     * Request code passed to the image chooser and matched again in onActivityResult.
     */
    private static int IMAGE_REQUEST_CODE = 1738;
    /**
     * Content URI of the picked poster. It is null until an image is chosen and again after reset,
     * and validateEvent treats null as no poster.
     */
    private Uri selectedImg;

    /**
     * Its label switches between the chosen and choose strings to show whether a poster is held.
     */
    private AppCompatButton btnChoose;

    // get android permissions
    private static final int STORAGE_PERMISSION = 4444;

    // date+timepicker
    private int mYear, mDay, mMonth, mHour, mMinute;
    /**
     * Kept in a field so the date listener can dismiss the open dialog before reopening a fresh
     * one.
     */
    private DatePickerDialog dpDialog;

    //imgur api
    public static String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);

        try {
            //show processing dialog
            final ProgressDialog dialog = new ProgressDialog(AddEventActivity.this);
            dialog.setMessage(getString(R.string.string_loading));
            dialog.setTitle(getString(R.string.app_name));
            // The dialog is shown and then dismissed later in this same call, after the toolbar is
            // set, without waiting for the queued list requests.
            dialog.show();

            // Views must be bound before getValues runs, since its callbacks set adapters on the
            // spinners bound here.
            assignResources();

            //get details
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // getValues only creates the lists and queues requests. Volley delivers
                    // responses on the main thread by default, so the spinner setters in those
                    // callbacks run there.
                    getValues();
                }
            });
            //start thread
            thread.start();

            //set activity toolbar
            Toolbar toolbar = findViewById(R.id.toolbar_add_event);
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because setSupportActionBar was just given the
            // toolbar.
            getSupportActionBar().setTitle(getString(R.string.string_add_event));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            dialog.dismiss();

            //if first time
            if(AppController.getInstance().getPrefManager().getFirstEvent() == AppConst.FIRST_RUN){
                //show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEventActivity.this);
                // Shown only while the stored flag equals FIRST_RUN; tapping OK stores
                // NOT_FIRST_RUN so later visits skip it. Closing the dialog any other way leaves
                // the flag unchanged, so it appears again next time.
                builder.setTitle(getString(R.string.action_add_event))
                        .setMessage("Make sure you are uploading a valid event with accurate information as you will be " +
                                "legally responsible for any false advertisements claims as per our Privacy Policy.\n\n" +
                                "If an organiser or location is not showing please email us by clicking the mail icon on the top right corner")
                        .setIcon(R.mipmap.ic_launcher)
                        .setNeutralButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppController.getInstance().getPrefManager().setFirstEvent(AppConst.NOT_FIRST_RUN);
                                dialog.dismiss();
                            }
                        }).show();
            }
        }catch (Exception e){
            // Any exception during setup is only logged, and the activity stays open with whatever
            // was set up before the throw.
            Log.e(TAG, "onCreate(): " +e.toString());
        }
    }

    /**
     * Click handler for the poster button. From Android 6.0 (API 23), read access is a runtime
     * permission and is checked first; older versions grant it at install, so the chooser opens
     * directly.
     */
    public void chooseImage(View view){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkStoragePermission();
        }else{
            showPosterDialog();
        }
    }

    private void checkStoragePermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if(result == PackageManager.PERMISSION_GRANTED){
            showPosterDialog();
        }else{
            //permission not granted
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                // The system reports that a rationale is due after an earlier denial; the
                // snackbar's Allow action then issues the same request.
                showStorageRationale();
            }else{
                // Used on a first request, or after the user asked not to be asked again; in that
                // case the system may deny at once, and the outcome is handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            }
        }
    }

    private void showPosterDialog(){
        startActivityForResult(Intent.createChooser(new Intent().setAction(Intent.ACTION_GET_CONTENT).setType("image/*"), getString(R.string.string_select_a_poster)), IMAGE_REQUEST_CODE);
    }

    private void showStorageRationale(){
        // LENGTH_INDEFINITE keeps the message on screen until the action is tapped or the snackbar
        // is dismissed.
        Snackbar.make(findViewById(R.id.add_coordinator), R.string.string_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.string_allow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(AddEventActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled. A denial, or an empty result as when the
        // request is interrupted, brings back the rationale snackbar.
        if(requestCode == STORAGE_PERMISSION){
            //permission granted
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Calling the check again, rather than opening the chooser directly, re-reads the
                // now granted state and then opens the chooser.
                checkStoragePermission();
            }else{
                //no permission
                showStorageRationale();
            }
        }
    }

    /**
     * Posts the chosen poster as form fields to the endpoint held in AppConst, authorised with the
     * bearer token fetched in getValues. The success body is not read, and failures are only
     * logged.
     */
    private void uploadImage(){
        StringRequest request = new StringRequest(Request.Method.POST, AppConst.IMGUR_ADD_IMG,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "uploadImage(): " +error.toString());
                Log.e(TAG, "finish/error upload");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // token is static and is set only by the token request's callback in getValues.
                headers.put("Authorization", "Bearer "+token);
                return headers;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // encodeImage runs when Volley builds the body, not when the request is created.
                // It returns null if the read or decode fails.
                params.put(AppConst.IMGUR_TAG_IMAGE, encodeImage(selectedImg));
                params.put(AppConst.IMGUR_TAG_TITLE, txtTitle.getText().toString());
                // Current time in milliseconds gives each upload a name that changes from one
                // upload to the next.
                params.put(AppConst.IMGUR_TAG_NAME, String.valueOf(System.currentTimeMillis()));
                return params;
            }
        };
        // 25 s socket timeout, zero retries and no backoff, so a slow or failed upload is
        // attempted only once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                0,
                0.0F
        ));
        AppController.getInstance().addToRequestQueue(request);
    }

    //validate data before upload
    public void validateEvent(View v){

        // Checks run only with a connection. They stop at the first failing rule and show its
        // message, so each tap shows at most one message, and uploadEvent runs only when every
        // rule passes.
        if((new ConnectionDetector(this)).hasInternet()){

            //validate location
            if(spinnerLocation.getSelectedItemPosition() <= 0){
                // Position 0 is the placeholder, and -1 means nothing is selectable, as before the
                // list arrives, so both count as unchosen.
                Toast.makeText(this, "Choose event location", Toast.LENGTH_SHORT).show();
            }
            //validate organiser
            else if(spinnerOrganiser.getSelectedItemPosition() <= 0){
                Toast.makeText(this, "Choose organiser", Toast.LENGTH_SHORT).show();
            }
            //event type
            else if(spinnerEventType.getSelectedItemPosition() <= 0){
                Toast.makeText(this, "Choose event type", Toast.LENGTH_SHORT).show();
            }
            //title length
            else if((txtTitle.getText().toString().length() == 0) || (txtTitle.getText().toString().length() > 32)){
                // The title must have 1 to 32 characters; for example, 33 characters fails, and so
                // does an empty field.
                Toast.makeText(this, "Check event title length", Toast.LENGTH_LONG).show();
            }
            //price
            else if(txtPrice.getText().toString().equals("")){
                // Price is only checked for emptiness; its text is sent as entered.
                Toast.makeText(this, "Enter price", Toast.LENGTH_SHORT).show();
            }
            //poster image
            else if (selectedImg == null){
                Toast.makeText(this, "Select event poster", Toast.LENGTH_LONG).show();
            }
            //date
            else if(txtDate.getText().toString().equals("")){
                Toast.makeText(this, "Choose event date", Toast.LENGTH_SHORT).show();
            }
            //start time
            else if(txtStartTime.getText().toString().equals("")){
                Toast.makeText(this, "Choose start time", Toast.LENGTH_SHORT).show();
            }
            //end time
            else if(txtEndTime.getText().toString().equals("")){
                Toast.makeText(this, "Choose end time", Toast.LENGTH_SHORT).show();
            }
            //description
            else if(txtDescription.getText().toString().equals("")
                    || txtDescription.getText().toString().length() > 5000){
                // The description must have 1 to 5000 characters.
                Toast.makeText(this, "Check event description length", Toast.LENGTH_LONG).show();
            }
            else{
                uploadEvent();
            }

        }else{
            Snackbar.make(findViewById(R.id.add_coordinator), "No internet connection detected", Snackbar.LENGTH_LONG).show();
        }
    }

    //upload into db
    private void uploadEvent(){
        // Queues the poster upload first. It and the event post below are separate requests with
        // their own callbacks, and this method does not wait for the poster.
        uploadImage();
        //show dialog
        final ProgressDialog status = new ProgressDialog(this);
        status.setTitle(getString(R.string.app_name));
        status.setMessage(getString(R.string.string_adding_event));
        status.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://apps.events-portal.example/chitika/add_event.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        status.dismiss();
                        // The body is matched by substring. A body containing success resets the
                        // form, one containing failed offers a retry, and any other body only
                        // closes the dialog after logging.
                        if(response.contains("success")){
                            reset();
                            Snackbar.make(findViewById(R.id.add_coordinator), R.string.string_event_add, Snackbar.LENGTH_LONG).show();
                        }
                        else if(response.contains("failed")){
                            //show feedback
                            Snackbar.make(findViewById(R.id.add_coordinator), R.string.string_event_add_not, Snackbar.LENGTH_INDEFINITE).setAction(R.string.string_retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry calls uploadEvent again, which queues the poster
                                    // upload again and rereads the form fields.
                                    uploadEvent();
                                }
                            }).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                status.dismiss();
                Log.e(TAG, "onErrorResponse(): " +error.toString());
                //show feedback
                Snackbar.make(findViewById(R.id.add_coordinator), R.string.string_event_add_not, Snackbar.LENGTH_INDEFINITE).setAction(R.string.string_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadEvent();
                    }
                }).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so values are read from the
                // views at that point, not when the request object is made.
                Map<String, String> params = new HashMap<>();
                params.put("title", txtTitle.getText().toString());
                params.put("price", txtPrice.getText().toString());
                params.put("event_description", txtDescription.getText().toString());
                params.put("date", txtDate.getText().toString());
                params.put("start_time", txtStartTime.getText().toString());
                params.put("end_time", txtEndTime.getText().toString());
                // Spinner position indexes the id list directly because of the shared placeholder
                // at 0; for example, position 2 gives the id of the second row returned by the
                // server.
                params.put("location_id", locationId.get(spinnerLocation.getSelectedItemPosition()));
                params.put("organiser_id", organiserId.get(spinnerOrganiser.getSelectedItemPosition()));
                params.put("event_type_id", eventTypeId.get(spinnerEventType.getSelectedItemPosition()));
                params.put("email_address", AppController.getInstance().getPrefManager().getEmail());
                return params;
            }
        };
        // 35 s timeout and no retries, longer than the poster upload's 25 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000,
                0,
                0.0F
        ));
        AppController.getInstance().addToRequestQueue(request);
    }

    //choose time
    public void chooseTime(final int itemId){
        // HH gives hours 0 to 23 to match the 24-hour picker. The format field is replaced here so
        // the listener writes times, not dates.
        dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.getDefault()); //for 24hr
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Stored so the next time dialog opens at the last picked time. Before any pick
                // both are 0, so the first dialog opens at 00:00.
                mHour = hourOfDay;
                mMinute = minute;
                // Time is written into the same calendar that holds the picked date.
                calendar.set(Calendar.HOUR_OF_DAY, mHour);
                calendar.set(Calendar.MINUTE, mMinute);
                // itemId decides which field gets the text; any other id updates the calendar but
                // writes nothing.
                if(itemId == R.id.input_start_time){
                    txtStartTime.setText(dateFormat.format(calendar.getTime()));
                }else if(itemId == R.id.input_end_time){
                    txtEndTime.setText(dateFormat.format(calendar.getTime()));
                }
            }
        };
        (new TimePickerDialog(this, R.style.datepicker, listener, mHour, mMinute, true)).show();
    }

    //choose date
    public void chooseDate(){
        // yyyy-MM-dd is the text later sent as the date parameter.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()); //db format
        // The dialog starts at the calendar's date: today at first, or the last accepted pick.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        //show date picker dialog
        dpDialog = new DatePickerDialog(this, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //save picked date into calendar object
                Calendar now = Calendar.getInstance();
                // selected keeps the current time of day and is created after now, so picking
                // today is not before now and is accepted. Yesterday or any earlier day is
                // rejected.
                Calendar selected = Calendar.getInstance();
                selected.set(year, monthOfYear, dayOfMonth);
                //reject dates before the current one and ask again
                if(selected.getTime().before(now.getTime())){
                    // Rejecting dismisses this dialog and opens a new one through chooseDate,
                    // starting from the calendar's last accepted date.
                    dpDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Choose correct date",Toast.LENGTH_SHORT).show();
                    chooseDate();
                }else{
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    //set date
                    calendar.set(Calendar.YEAR, mYear);
                    calendar.set(Calendar.MONTH, mMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, mDay);
                    txtDate.setText(dateFormat.format(calendar.getTime()));
                }
            }
        }, mYear, mMonth, mDay);
        dpDialog.show();
    }

    //hide keyboard
    public void hideSoftKeyboard(){
        try {
            // Hides the keyboard for the focused view, if there is one. With nothing focused there
            // is no window token to pass, so nothing is done.
            View view = this.getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){
            Log.e(TAG, "hideSoftKeyboard(): " +e.toString());
        }
    }

    //get token, organisers, locations and event types
    private void getValues(){

        // Fresh lists are made on each call. Each callback fills its pair and only then binds the
        // spinner, so a failed request leaves that spinner without an adapter.
        organiserId = new ArrayList<>();
        organiserName = new ArrayList<>();
        locationId = new ArrayList<>();
        locationName = new ArrayList<>();
        eventType = new ArrayList<>();
        eventTypeId = new ArrayList<>();

        //get token
        JsonArrayRequest request = new JsonArrayRequest(AppConst.IMGUR_GET_TOKEN, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try{
                    // Reads the token field of the first array element. An empty array or a
                    // missing field throws, which is only logged and leaves token unchanged.
                    token = response.getJSONObject(0).getString("token");
                }
                catch (Exception e){
                    Log.e(TAG, "getValues() token:" +e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getValues(): token" +error.toString());
            }
        });
        AppController.getInstance().addToRequestQueue(request);

        JsonArrayRequest orgRequest = new JsonArrayRequest(Request.Method.POST, "https://apps.events-portal.example/chitika/get_all_organisers.php", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try{
                            //add default
                            organiserId.add(getString(R.string.string_choose_organiser));
                            organiserName.add(getString(R.string.string_choose_organiser));
                            // A row missing organiser_id or organiser_name throws mid-loop. Rows
                            // already added stay in the lists, but setOrganisers is skipped and a
                            // toast is shown.
                            for(int i = 0; i < response.length(); i++){
                                organiserId.add(response.getJSONObject(i).getString("organiser_id"));
                                organiserName.add(response.getJSONObject(i).getString("organiser_name"));
                            }
                            //set organisers
                            setOrganisers();
                        }
                        catch (Exception e){
                            Log.e(TAG, "getValues() org request :" +e.toString());
                            Toast.makeText(AddEventActivity.this, getString(R.string.string_no_organisers_retrieved), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, " getValues() org request:" +error.toString());
                Toast.makeText(AddEventActivity.this, getString(R.string.string_no_organisers_retrieved), Toast.LENGTH_SHORT).show();
            }
        });
        // All four requests go to the shared queue without waiting on each other, so they may
        // complete in any order.
        AppController.getInstance().addToRequestQueue(orgRequest);

        //get locations
        JsonArrayRequest locRequest = new JsonArrayRequest(Request.Method.POST, "https://apps.events-portal.example/chitika/get_all_locations.php", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try{
                            //add default
                            locationId.add(getString(R.string.string_choose_location));
                            locationName.add(getString(R.string.string_choose_location));
                            for(int i = 0; i < response.length(); i++){
                                locationId.add(response.getJSONObject(i).getString("location_id"));
                                locationName.add(response.getJSONObject(i).getString("location_name"));
                            }
                            //set locations
                            setLocations();
                        }
                        catch (Exception e){
                            Log.e(TAG, "getValues() loc: " +e.toString());
                            Toast.makeText(AddEventActivity.this, getString(R.string.string_no_locations_retrieved), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getValues() loc:" +error.toString());
                Toast.makeText(AddEventActivity.this, getString(R.string.string_no_locations_retrieved), Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(locRequest);

        //get all event_type
        JsonArrayRequest typeRequest = new JsonArrayRequest(Request.Method.POST, "https://apps.events-portal.example/chitika/get_event_type.php", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            //add default
                            eventTypeId.add(getString(R.string.string_choose_event_type));
                            eventType.add(getString(R.string.string_choose_event_type));
                            for(int i = 0; i < response.length(); i++){
                                eventTypeId.add(response.getJSONObject(i).getString("event_type_id"));
                                eventType.add(response.getJSONObject(i).getString("type"));
                            }
                            //set type
                            setTypes();
                        }
                        catch (Exception e){
                            Log.e(TAG, "getValues() type:"  +e.toString());
                            Toast.makeText(AddEventActivity.this, getString(R.string.string_no_event_type_retrieved), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getValues() type:" +error.toString());
                Toast.makeText(AddEventActivity.this, getString(R.string.string_no_event_type_retrieved), Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(typeRequest);
    }

    private void assignResources(){
        spinnerEventType = findViewById(R.id.spinner_event_type);
        spinnerLocation = findViewById(R.id.spinner_locations);
        spinnerOrganiser = findViewById(R.id.spinner_organisers);
        btnChoose = findViewById(R.id.btn_choose);
        txtDate = findViewById(R.id.input_date);
        txtTitle = findViewById(R.id.input_title);
        txtDescription = findViewById(R.id.input_description);
        txtPrice = findViewById(R.id.input_price);
        txtStartTime = findViewById(R.id.input_start_time);
        txtEndTime = findViewById(R.id.input_end_time);
        // Starts at the current date and time; the pickers change it from here.
        calendar = Calendar.getInstance();

        //set focus
        txtDate.setOnFocusChangeListener(this);
        txtEndTime.setOnFocusChangeListener(this);
        txtStartTime.setOnFocusChangeListener(this);

    }
    //set organisers to spinner
    private void setOrganisers(){
        //set adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddEventActivity.this, android.R.layout.simple_spinner_item, organiserName);
        // organiserName is the list the adapter shows; organiserId is read only by uploadEvent, at
        // the same position.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrganiser.setAdapter(adapter);
        // Selects the placeholder so validation sees position 0 until the user chooses.
        spinnerOrganiser.setSelection(0);
    }

    //set locations to spinner
    private void setLocations(){
        //set adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddEventActivity.this, android.R.layout.simple_spinner_item, locationName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(adapter);
        spinnerLocation.setSelection(0);
    }

    //set type to spinner
    private void setTypes(){
        //set adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddEventActivity.this, android.R.layout.simple_spinner_item, eventType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEventType.setAdapter(adapter);
        spinnerEventType.setSelection(0);
    }

    private void reset(){
        // Spinners return to the placeholder and keep their loaded lists. The shared calendar and
        // picker fields are not cleared, so the next dialogs open at the last picked date and
        // time.
        spinnerEventType.setSelection(0);
        spinnerOrganiser.setSelection(0);
        spinnerLocation.setSelection(0);
        txtTitle.setText("");
        txtPrice.setText("");
        txtDate.setText("");
        txtStartTime.setText("");
        txtEndTime.setText("");
        txtDescription.setText("");
        // Clearing the URI makes validation ask for a new poster.
        selectedImg = null;
        btnChoose.setText(getString(R.string.string_choose));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful chooser result with data sets the URI. Cancel, empty data or any other
        // request code shows the no-image toast and keeps any earlier pick.
        if((requestCode == IMAGE_REQUEST_CODE) && (resultCode == RESULT_OK ) && (data != null)){
            try {
                selectedImg = data.getData();
                btnChoose.setText(getString(R.string.string_chosen));
            }catch (Exception e){
                Log.e(TAG, "onActivityResult():  " + e.toString());
            }
        }else{
            Toast.makeText(this, getString(R.string.string_no_image_selected), Toast.LENGTH_SHORT).show();
        }
    }

    //encode image
    private String encodeImage(Uri uri){
        // Opens the URI, decodes it to a bitmap and re-encodes it as JPEG at quality 100 before
        // Base64. It returns null if any step throws, for example on an unreadable URI or an image
        // the decoder cannot read.
        String encoded = null;
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // Base64.DEFAULT inserts line breaks in the output and pads with =.
            encoded = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        }catch (Exception e){
            Log.e(TAG, "encodeImage():" +e.toString());
        }
        return encoded;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Up goes to the parent activity declared in the manifest.
        if(id == android.R.id.home){
            NavUtils.navigateUpFromSameTask(AddEventActivity.this);
        }
        else if(id == R.id.action_email_us){
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.chitika_email) });
            // The subject is the app name directly followed by the add-event string, with no
            // separator.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+getString(R.string.string_add_event));
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.string_email)+getString(R.string.app_name)+" ..."));
            } catch (ActivityNotFoundException ex) {
                // An ActivityNotFoundException is caught and reported in a toast and the log.
                Toast.makeText(getApplicationContext(), "No email clients found/configured: "+ex.toString(), Toast.LENGTH_LONG).show();
                Log.e(TAG, "No email clients: "+ex.toString());
            }
        }
        else{
            // Unhandled items return false so the framework can process them.
            return false;
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gain and loss of focus, before any picker opens.
        hideSoftKeyboard();
        if(hasFocus){
            // Only the three fields registered in assignResources reach here; any other id does
            // nothing.
            switch (v.getId()){
                case R.id.input_start_time:
                    chooseTime(R.id.input_start_time);
                    break;

                case R.id.input_end_time:
                    chooseTime(R.id.input_end_time);
                    break;

                case R.id.input_date:
                    chooseDate();
                    break;
            }
        }
    }
}
