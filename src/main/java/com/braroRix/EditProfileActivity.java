/*
 * Shows an editable profile form, filled on open from the local user row keyed by the device's
 * ANDROID_ID, and sends edits to the server. onCreate sets up the views and the three spinners
 * before populateInfo runs, because populateInfo selects spinner items through getIndex and needs
 * their adapters in place. saveChanges copies the form into an updateProfileTask, whose background
 * step only queues a Volley POST. The response listeners then dismiss the progress dialog; on
 * success they store the returned data locally and close the screen.
 */
package com.braroRix;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends UserActivity {

    /**
     * username is filled from shared preferences in populateInfo, but saveChanges does not read
     * it.
     */
    EditText fullName, username, email, address, city, country, zipCode;
    Spinner spinner_state, spinner_year, spinner_month;
    ArrayAdapter adapter_state, adapter_year, adapter_month;

    /**
     * Holds the task started by the latest saveChanges; set back to null once the request is
     * queued or the task is cancelled.
     */
    private updateProfileTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //no keyboard pops up when app opens

        // The inherited queue that doInBackground adds its request to, so it must exist before
        // saveChanges can run.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // Ad Unit
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // saveChanges shows this dialog, and every response, error and cancel path dismisses it.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Saving...");

        fullName = findViewById(R.id.name);
        username = findViewById(R.id.username);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);
        city = findViewById(R.id.city);
        country = findViewById(R.id.country);
        zipCode = findViewById(R.id.zip_code);
        // Must be created before getUserData is called below.
        grades_db = new DatabaseHelper(this);

        // Each spinner gets its adapter here, before populateInfo picks an item by its label.
        spinner_state = findViewById(R.id.state);
        adapter_state = ArrayAdapter.createFromResource(this, R.array.spinner_states, R.layout.custom_spinner);
        adapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_state.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        spinner_state.setAdapter(adapter_state);

        spinner_year = findViewById(R.id.birth_year);
        adapter_year = ArrayAdapter.createFromResource(this, R.array.spinner_year, R.layout.custom_spinner);
        adapter_year.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_year.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        spinner_year.setAdapter(adapter_year);

        spinner_month = findViewById(R.id.birth_month);
        adapter_month = ArrayAdapter.createFromResource(this, R.array.spinner_month, R.layout.custom_spinner);
        adapter_month.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_month.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        spinner_month.setAdapter(adapter_month);

        /****** retrieve the persisted user info from the local database *******/
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The same ANDROID_ID is sent as the "email" parameter when saving, so the local row and
        // the server record share one key.
        Cursor result = grades_db.getUserData(android_id);
        populateInfo(result);
        // Closed only after populateInfo, which reads the cursor's first row.
        result.close();
    }

    /**
     * Scans every item and keeps the last exact match. It returns 0 when nothing matches,
     * including a null label. For example, items [A, B, A] with "A" give 2.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }


    private void populateInfo(Cursor result) {
        // With no row, the text fields stay empty and each spinner stays at position 0.
        if(result.moveToFirst()) {
            String firstname = result.getString(result.getColumnIndex("FIRST_NAME"));
            String lastname = result.getString(result.getColumnIndex("LAST_NAME"));
            // The username shown comes from shared preferences, not from the cursor.
            String displayName = getSharedPreferences(MY_PREFS, MODE_PRIVATE).getString("displayName", "");
            String username = displayName;
            String email = result.getString(result.getColumnIndex("EMAIL2"));
            address.setText(result.getString(result.getColumnIndex("ADDRESS")));
            city.setText(result.getString(result.getColumnIndex("CITY")));
            String state = result.getString(result.getColumnIndex("STATE"));
            // An empty stored state becomes the placeholder label so getIndex can find it; a null
            // stays null and falls back to position 0.
            state = state != null && state.isEmpty() ? "State" : state;
            String countryname = result.getString(result.getColumnIndex("COUNTRY"));
            // Read as an int, so the field shows its integer form; for example, a stored 2100
            // displays as "2100".
            int zipcode = result.getInt(result.getColumnIndex("ZIP_CODE"));
            String birthmonth = result.getString(result.getColumnIndex("BIRTH_MONTH"));
            birthmonth = birthmonth != null && birthmonth.isEmpty() ? "Birth Month" : birthmonth;
            String birthyear = result.getString(result.getColumnIndex("BIRTH_YEAR"));
            birthyear = birthyear != null && birthyear.isEmpty() ? "Birth Year" : birthyear;

            // Joins first and last name with one space, e.g. Ann and Lee give "Ann Lee";
            // saveChanges sends this joined text back as the name.
            fullName.setText(firstname + " " + lastname);
            this.username.setText(username);
            this.email.setText(email);
            spinner_state.setSelection(getIndex(spinner_state, state));
            this.country.setText(countryname);
            zipCode.setText(""+zipcode);
            spinner_month.setSelection(getIndex(spinner_month, birthmonth));
            spinner_year.setSelection(getIndex(spinner_year, birthyear));

        }
    }



    public void saveChanges(View v) {

        // animateScale and progressDialog are inherited or set in onCreate; the dialog stays up
        // until a listener dismisses it.
        animateScale( findViewById(android.R.id.content));
        progressDialog.show();
        // All values are captured as strings on the main thread, so the background step never
        // touches the views; placeholder spinner labels are sent as they stand.
        mAuthTask = new updateProfileTask(fullName.getText().toString(), this.email.getText().toString(),
                address.getText().toString(), city.getText().toString(), spinner_state.getSelectedItem().toString(),
                country.getText().toString(), zipCode.getText().toString(), spinner_month.getSelectedItem().toString(),
                spinner_year.getSelectedItem().toString()
        );
        mAuthTask.execute((Void) null);

    }


    public class updateProfileTask extends AsyncTask<Void, Void, Boolean> {

        private final String mName, mEmail, mAddress, mCity, mState, mCountry, mZip_code, mBirth_month, mBirth_year;

        updateProfileTask(String name, String email, String address, String city, String state, String country, String zip_code, String birth_month, String birth_year) {
            mName = name;
            mEmail = email;
            mAddress = address;
            mCity = city;
            mState = state;
            mCountry = country;
            mZip_code = zip_code;
            mBirth_month = birth_month;
            mBirth_year = birth_year;
        }

        /**
         * Runs off the main thread but only builds and queues the request; Volley delivers the
         * listeners on the main thread, where the toasts and finish are allowed.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, String> parameters = new HashMap<>();
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The "email" key carries the device ANDROID_ID, while the typed address goes under
            // "email2", matching the EMAIL2 column read in populateInfo.
            parameters.put("email", android_id);
            parameters.put("email2", mEmail);
            parameters.put("name", mName);
            parameters.put("address", mAddress);
            parameters.put("city", mCity);
            parameters.put("state", mState);
            parameters.put("country", mCountry);
            parameters.put("zip_code", mZip_code);
            parameters.put("birth_month", mBirth_month);
            parameters.put("birth_year", mBirth_year);
            // Tells the server endpoint at apiURL which action to run.
            parameters.put("method", "updateProfile");


            CustomVolleyRequest jsonOR;
            jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL, parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // Expects a body shaped like
                                // {"response":{"error_code":0,"data":{...}}}.
                                JSONObject result = response.getJSONObject("response");
                                int error_code = result.getInt("error_code");

                                // Only error code 0 counts as success.
                                if(error_code==0 ){
                                    progressDialog.dismiss();
                                    JSONObject userData = result.getJSONObject("data");
                                    // The returned data is written to the local table before
                                    // finish(), so the next visit to this screen shows the saved
                                    // values.
                                    grades_db.updateDataInUserTable(userData);
                                    finish();
                                }else {
                                    Toast.makeText(EditProfileActivity.this, "error", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(EditProfileActivity.this, "jsonerror", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures end up here instead of in onResponse.
                            Toast.makeText(EditProfileActivity.this, "ssss", Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
            );

            // add only queues the request and returns at once.
            requestQueue.add(jsonOR);
            mAuthTask = null;

            // true means the request was queued, not that the profile was saved; the listeners
            // decide the result.
            return true;
        }

        @Override
        protected void onCancelled() {
            // Clears the task reference and hides the dialog so the form can be used again.
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }

}
