/*
 * Main menu screen built on MainActivity. After the base setup it shows its layout, loads a banner
 * ad, and records the device's Android ID in the local database's user table under the EMAIL key.
 * Each button handler animates the tapped view and opens another screen without finishing, so Back
 * returns to the menu.
 */
package com.braroRix;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends MainActivity {

    MediaPlayer bgMusic;
    /**
     * Hides the inherited grades_db; this screen's insert uses its own instance, while inherited
     * helpers such as isUserLogin use the base class's.
     */
    DatabaseHelper grades_db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        grades_db = new DatabaseHelper(this);
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // If building the JSON throws, the exception is swallowed and the insert is skipped.
        try{
            JSONObject data = new JSONObject();
            data.put("EMAIL",android_id);
            grades_db.insertDataIntoUserTable(data);
        } catch (JSONException e){

        }
    }

    public void goToDifficulty(View g){

        // Uses animScale directly, which has the same effect as animateScale.
        g.startAnimation(animScale);

        Intent in = new Intent(this,DifficultyActivity.class);
        startActivity(in);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    public void startQuizMe(View g)
    {
        animateScale(g);

        Intent in = new Intent(this,QuizMeActivity.class);
        startActivity(in);
    }

    public void startImAGenius(View g)
    {
        animateScale(g);

        Intent in = new Intent(this,MentalMathActivity.class);
        startActivity(in);
    }

    public void goToGrades(View g)
    {
        animateScale(g);

        Intent in = new Intent(this,MyGradesActivity.class);
        startActivity(in);
    }

    public void goToOthers(View g)
    {
        animateScale(g);

        Intent in = new Intent(this,OthersActivity.class);
        startActivity(in);
    }
}
