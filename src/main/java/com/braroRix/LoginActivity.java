/*
 * Checks the email and password fields, then posts a login form carrying the password's MD5 hex to
 * apiURL through requestQueue, and reacts to the JSON reply. attemptLogin runs the checks and
 * starts a UserLoginTask. The task's doInBackground only builds and queues the request. Its
 * listeners dismiss progressDialog and then either store isLogin and the email in the MY_PREFS
 * preferences, save the reply's data to grades_db and finish, or show the server's message or a
 * toast. mAuthTask is the shared guard against starting a second task.
 */
package com.braroRix;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

/**
 * Logs the user in with email and password; on success the login flag and email are stored and
 * the server's user data is written to the local database.
 */
public class LoginActivity extends UserActivity {

    /**
     * Non-null only from the moment attemptLogin creates a task until doInBackground has queued
     * its request or the task is cancelled, so a second tap in that window is ignored.
     */
    private UserLoginTask mAuthTask;
    /**
     * Package-private; the tests set their text directly.
     */
    EditText emailView, passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        emailView = findViewById(R.id.email);
        passwordView = findViewById(R.id.password);
        instantiateVariables(this, "Logging in...");
    }

    /**
     * Password is checked before email, so when both fail focusView ends on the email field: an
     * empty email with the password "abcd" sets both errors and focuses the email.
     */
    public void attemptLogin(View v) {
        animateScale(v);
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        emailView.setError(null);
        passwordView.setError(null);
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            passwordView.setError("This field is required.");
            focusView = passwordView;
            cancel = true;
        } else if (!MainFunctions.isPasswordValid(password)) {
            passwordView.setError("Password must be at least 5 characters long.");
            focusView = passwordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            emailView.setError("This field is required.");
            focusView = emailView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            progressDialog.show();
            mAuthTask = new UserLoginTask(email, password);
            mAuthTask.execute((Void) null);
        }
    }

    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("email", mEmail);
            // Only the 32-character lower-case MD5 hex of the password is sent, never the typed
            // text.
            parameters.put("password", MainFunctions.md5(mPassword));
            parameters.put("method", "login");
            // The request is only queued here and its outcome arrives later through the two
            // listeners, so the true returned below says nothing about the login.
            CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL, parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed first, so the dialog closes whatever the reply holds.
                            progressDialog.dismiss();
                            try {
                                JSONObject result = response.getJSONObject("response");
                                // error_code 0 means success; any other code comes with a message
                                // that is shown on the password field.
                                if (result.getInt("error_code") == 0) {
                                    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
                                    editor.putBoolean("isLogin", true);
                                    editor.putString("email", mEmail);
                                    // commit writes synchronously, so isLogin and email are stored
                                    // before finish closes the screen.
                                    editor.commit();
                                    grades_db.updateDataInUserTable(result.getJSONObject("data"));
                                    finish();
                                } else {
                                    passwordView.setError(result.getString("message"));
                                    passwordView.requestFocus();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(LoginActivity.this, "Login failed.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Server is busy. Try again later.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
            requestQueue.add(jsonOR);
            mAuthTask = null;
            return true;
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so a new attempt can start.
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }
}
