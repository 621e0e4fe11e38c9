/*
 * Shows a menu screen that loads a banner ad, stamps a last-updated time in the grades database
 * for the stored email, and opens the grades, best-scores or rank screens. One button instead
 * clears the login flag and returns to the login screen.
 */
package com.braroRix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MyGradesActivity extends MainActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_grades);

    // Advertisement
    AdView mAdView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    // Update the last-updated time stamp for this user
    grades_db.updateLastUpdated(prefs.getString("email", ""));
  }

  public void goToGrades(View v) {
    animateScale(v);
    Intent intent = new Intent(this, GradesActivity.class);
    startActivity(intent);
  }

  public void goToBestScores(View v) {
    animateScale(v);
    Intent intent = new Intent(this, BestScoresActivity.class);
    startActivity(intent);
  }

  public void goToRank(View v) {
    animateScale(v);
    Intent intent = new Intent(this, RankActivity.class);
    startActivity(intent);
  }

  /**
   * Logs the user out: the flag is written, the login screen is started and this screen is
   * finished before the sound and rotation play.
   */
  public void disabledButton(View v) {
    // remove it from preferences
    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
    editor.putBoolean("isLogin", false);
    // commit writes synchronously, so the flag is stored before the login screen starts.
    editor.commit();

    // go to login page
    startActivity(new Intent(this, LoginActivity.class));
    finish();

    playBoingSound();
    animateRotate(v);

  }
}
