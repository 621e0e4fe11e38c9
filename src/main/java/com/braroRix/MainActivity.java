/*
 * Base screen that the app's other screens extend. onCreate loads shared animations and four sound
 * players, opens the grades database and a Volley request queue, starts the ads and Facebook event
 * SDKs, and then reads the sound, vibrate and music preferences. Subclasses call the protected
 * helpers to animate views, play sounds and vibrate, and each helper is gated on its preference
 * flag being 1. Each creation also starts a background task that posts the device's Android ID to
 * the server as a signUp request. isUserLogin sends the user to LoginActivity unless both the
 * stored flag and the database agree.
 */
package com.braroRix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and reused by every later animate call on this screen.
     */
    Animation animScale, animTranslate, animRotate;
    MediaPlayer applause, boing,correctSound,beepSound;

    DatabaseHelper grades_db;

    String MY_PREFS;
    SharedPreferences prefs;
    String email;
    String apiURL = "http://api.example/equalizer/databaseHelper.php";

    /**
     * Holds the latest sign-up task and is set back to null once that task has queued its request
     * or is cancelled.
     */
    private UserSignUpTask mAuthTask = null;
    RequestQueue requestQueue;

    /**
     * Each flag is 1 for on; soundPref gates the four play helpers and vibratePref gates
     * vibratePhone.
     */
    int soundPref, vibratePref, bgMusicPref;

    int submitCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        boing = MediaPlayer.create(getApplicationContext(), R.raw.boing);
        applause = MediaPlayer.create(getApplicationContext(), R.raw.applause);
        correctSound = MediaPlayer.create(getApplicationContext(), R.raw.correct);
        beepSound = MediaPlayer.create(getApplicationContext(), R.raw.beep);

        grades_db = new DatabaseHelper(this);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        MobileAds.initialize(getApplicationContext(),
                "ca-app-pub-0000000000000000~0000000000");
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        // Must follow the requestQueue assignment, because the sign-up task started here adds its
        // request to that queue.
        initializePref();
    }

    /**
     * Each screen creates its own four players in onCreate, so it releases them when it goes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        boing.release();
        applause.release();
        correctSound.release();
        beepSound.release();
    }

    protected void animateScale(View g) {
        g.startAnimation(animScale);
    }

    protected void animateRotate(View g) {
        g.startAnimation(animRotate);
    }

    protected void playApplauseSound() {
        if (soundPref == 1)
            applause.start();
    }

    protected void playBeepSound() {
        if (soundPref == 1)
            beepSound.start();

    }

    protected void playBoingSound(){
        if (soundPref == 1)
            boing.start();
    }

    protected void playCorrectSound(){
        if (soundPref == 1)
            correctSound.start();
    }

    /**
     * m is the vibration length in milliseconds, as passed to Vibrator.vibrate.
     */
    protected void vibratePhone(int m){
        if(vibratePref == 1){
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            vib.vibrate(m);
        }
    }

    public void initializePref() {
        prefs = getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        // A default of -1 marks a "sound" key that has never been written, which is how a first
        // launch is detected.
        soundPref = prefs.getInt("sound", -1);
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Runs on every screen creation, even if an earlier sign-up already succeeded.
        mAuthTask = new UserSignUpTask(android_id);
        mAuthTask.execute((Void) null);


        // For example, on a first run getInt returns -1, all three keys are written as 1, and the
        // fields are set directly rather than read back.
        if (soundPref == -1) {
            // First launch: store and apply the default settings
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
            editor.putInt("sound", 1);
            editor.putInt("vibrate", 1);
            editor.putInt("bgMusic",1);
            editor.commit();
            soundPref = 1;
            vibratePref = 1;
            bgMusicPref = 1;
        } else {
            // Defaults of 1 here mean that any key missing from the file counts as on.
            soundPref = prefs.getInt("sound", 1);
            vibratePref = prefs.getInt("vibrate", 1);
            bgMusicPref = prefs.getInt("bgMusic",1);
        }
    }

    /**
     * Stays on this screen only when isLogin is true and the stored email is found by checkEmail;
     * any exception from the database check also leads to the login screen.
     */
    protected void isUserLogin() {
        if (!prefs.getBoolean("isLogin", false))
            goToLoginScreen();
        else {
            email = prefs.getString("email", "");
            try {
                if (grades_db.checkEmail(email)) {
                    grades_db.updateLastUpdated(email);
                } else
                    goToLoginScreen();
            } catch (Exception e) {
                goToLoginScreen();
            }
        }
    }

    protected void goToLoginScreen() {
        // Clears the flag before leaving so that the next isUserLogin check also fails until a new
        // login sets it.
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
        editor.putBoolean("isLogin", false);
        editor.commit();

        Intent next = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(next);
        // Finishing removes this screen, so Back from the login screen does not return to it.
        finish();
    }

    public void backButtonPressed(View v) {
        animateScale(v);
        finish();
    }


    // Registers the device id with the server; after a request error, the next screen's start
    // (initializePref) tries again.
    public class UserSignUpTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * initializePref passes the Android ID here, so the request's "email" field carries that
         * ID.
         */
        private final String mEmail;

        UserSignUpTask(String email) {
            mEmail = email;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            // Request body: the ID as email, empty password, name and username, and method set to
            // signUp.
            Map<String, String> jsonParams = new HashMap<String, String>();

            jsonParams.put("email", mEmail);
            jsonParams.put("password", "");
            jsonParams.put("name", "");
            jsonParams.put("username", "");
            jsonParams.put("method", "signUp");

            CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL,
                    jsonParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Expects {"response": {"error_code", "message", "data"}}; a
                                // missing key throws JSONException, which is caught and ignored,
                                // so nothing is saved.
                                JSONObject result = response.getJSONObject("response");
                                int error_code = result.getInt("error_code");
                                result.getString("message");
                                // Only error code 0 stores the ID under "email", the key
                                // isUserLogin reads later.
                                if (error_code == 0) {
                                    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS,
                                            MODE_PRIVATE).edit();
                                    editor.putString("email", mEmail);
                                    editor.commit();
                                    result.getJSONObject("data");
                                }
                            } catch (JSONException ex) {
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Not resent at once: offline, that would repeat without pause.
                    error.printStackTrace();
                }
            });
            // The response arrives later on Volley's callback, so the true returned below reflects
            // only that the request was queued, not the server's answer.
            requestQueue.add(jsonOR);
            // Cleared right after queueing.
            mAuthTask = null;
            return true;
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
}
