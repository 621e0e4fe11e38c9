/*
 * Lets a logged-in user change their password through the remote API. onCreate checks the saved
 * login flag and email in shared preferences and sends the user to the login screen when either is
 * missing. saveChanges validates both fields, shows the progress dialog and starts an
 * updatePasswordTask. The task's background step queues a Volley POST with MD5 hashes of both
 * passwords. The response listener then either updates the local user row and closes the screen,
 * or shows the server's message on the old-password field.
 */
package com.braroRix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braroRix.MainFunctions.MainFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends UserActivity {

    private updatePasswordTask mAuthTask;
    EditText oldpw, newpw;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //hiding the keyboard initially
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        oldpw = findViewById(R.id.oldPassword);
        newpw = findViewById(R.id.newPassword);
        SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
        // A missing login flag or an empty stored email opens the login screen and finishes.
        // onCreate still runs on to instantiateVariables, because finish only schedules the close.
        if (prefs.getBoolean("isLogin", false)) {

            email = prefs.getString("email", "");
            if (prefs.getString("email", "").equals("")) {
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                finish();
            }

        } else {

            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();

        }
        instantiateVariables(this, "Saving new password...");

    }

    /**
     * Both fields are always checked so each one can show its error. Focus goes to the last
     * failing field, which is newpw when both fail.
     */
    public void saveChanges(View v){
        animateRotate(v);
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        oldpw.setError(null);
        newpw.setError(null);
        String old_pw = oldpw.getText().toString();
        String new_pw = newpw.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(old_pw)) {
            oldpw.setError("This field is required.");
            focusView = oldpw;
            cancel = true;
        }
        if (TextUtils.isEmpty(new_pw)) {
            newpw.setError("This field is required.");
            focusView = newpw;
            cancel = true;
        } else if (!MainFunctions.isPasswordValid(new_pw)) {
            newpw.setError("New password must be at least 5 characters long.");
            focusView = newpw;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // sending the request
            progressDialog.show();
            mAuthTask = new updatePasswordTask(oldpw.getText().toString(), newpw.getText().toString(), email);
            mAuthTask.execute((Void) null);
        }

    }

    /**
     * Posts the change request from a background thread. It returns true as soon as the request is
     * queued, so its result says nothing about whether the server accepted the change.
     */
    public class updatePasswordTask extends AsyncTask<Void, Void, Boolean> {

        private final String mOldPw;
        private final String mNewPw;
        private final String mEmail;

        updatePasswordTask(String oldpassword, String newpassword, String email) {
            mOldPw = oldpassword;
            mNewPw = newpassword;
            mEmail = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("email", mEmail);
            // Both passwords are sent as hashes from MainFunctions.md5, while the email is sent as
            // stored.
            parameters.put("oldpw", MainFunctions.md5(mOldPw));
            parameters.put("newpw", MainFunctions.md5(mNewPw));
            parameters.put("method", "changePassword");
            CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL, parameters,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The body is expected as {"response": {"error_code", "message",
                                // "data"}}. An error_code of 0 means success, and any other value
                                // comes with a message for the user.
                                JSONObject result = response.getJSONObject("response");
                                int error_code = result.getInt("error_code");
                                String message = result.getString("message");

                                if (error_code == 0) {
                                    progressDialog.dismiss();
                                    // retrieving the JSON object that is sent from the server.
                                    JSONObject userData = result.getJSONObject("data");
                                    //updating the user in the user table based on the values sent in the response
                                    grades_db.updateDataInUserTable(userData);
                                    // The local user row is updated from the response data before
                                    // the screen closes.
                                    finish();
                                } else {
                                    // Any non-zero error_code puts the server's message on the
                                    // old-password field and keeps the screen open.
                                    oldpw.setError(message);
                                    oldpw.requestFocus();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                // A body that lacks any of the expected keys lands here and gets a
                                // generic toast.
                                Toast.makeText(ChangePasswordActivity.this, "Invalid Password", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and responses Volley rejects, including unparseable JSON
                    // from CustomVolleyRequest, arrive here.
                    error.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, "Invalid Password", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            );

            requestQueue.add(jsonOR);
            // mAuthTask is cleared once the request is queued, so the guard in saveChanges covers
            // only the time until queueing and not the wait for the reply.
            mAuthTask = null;
            return true;
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }
}
