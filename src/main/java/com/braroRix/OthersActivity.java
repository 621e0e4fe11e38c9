/*
 * Shows a settings screen where sound, vibration and background music are each stored as an int
 * preference, 1 for on and 0 for off, and shown as the text "on" or "off" in a chalk text view.
 * onCreate reads the three values into the views, and each toggle then reads the view's label,
 * flips it and writes the matching value, so label and preference stay in step. Other buttons open
 * the profile and password screens, close this screen or log out.
 */
package com.braroRix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braroRix.ChalkCustom.ChalkTextView;

public class OthersActivity extends MainActivity {
  ChalkTextView sound, vibrate, bgMusic;
  String MY_PREFS;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_others);

    // Advertisement
    AdView mAdView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    /*
     * GRAB PREFERENCES
     * Set its value in the chalktext view
     */
    sound = findViewById(R.id.sound);
    vibrate = findViewById(R.id.vibrate);
    bgMusic = findViewById(R.id.bgMusic);

    // A key that was never written reads as 0, so a fresh install shows every option as "off".
    SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
    int soundPref = prefs.getInt("sound", 0);
    int vibratePref = prefs.getInt("vibrate", 0);
    int bgMusicPref = prefs.getInt("bgMusic", 0);
    if (soundPref == 1) {
      sound.setText("on");
    } else {
      sound.setText("off");
    }
    if (vibratePref == 1) {
      vibrate.setText("on");
    } else {
      vibrate.setText("off");
    }
    if (bgMusicPref == 1) {
      bgMusic.setText("on");
    } else {
      bgMusic.setText("off");
    }
  }

  public void toggleSound(View v) {
    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
    // The trimmed label, not the stored preference, decides the new state; any text other than
    // "on" counts as off, so the tap turns it on.
    if (sound.getText().toString().trim().equals("on")) {
      sound.setText("off");
      editor.putInt("sound", 0);
    } else {
      sound.setText("on");
      editor.putInt("sound", 1);
    }
    // commit writes synchronously, so the value is saved before the method returns.
    editor.commit();
  }

  public void toggleVibrate(View v) {
    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
    if (vibrate.getText().toString().trim().equals("on")) {
      vibrate.setText("off");
      editor.putInt("vibrate", 0);
    } else {
      vibrate.setText("on");
      editor.putInt("vibrate", 1);
    }
    editor.commit();
  }

  public void toggleBgMusic(View v) {
    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
    if (bgMusic.getText().toString().trim().equals("on")) {
      bgMusic.setText("off");
      editor.putInt("bgMusic", 0);
    } else {
      bgMusic.setText("on");
      editor.putInt("bgMusic", 1);
    }
    editor.commit();
  }

  public void editMyProfile(View v) {
    Intent intent = new Intent(this, EditProfileActivity.class);
    startActivity(intent);
    animateScale(v);
  }

  public void changePassword(View v) {
    Intent intent = new Intent(this, ChangePasswordActivity.class);
    startActivity(intent);
    animateScale(v);
  }

  /**
   * Overrides the parent's back button handler to animate the button and close only this screen.
   */
  @Override
  public void backButtonPressed(View v) {
    animateScale(v);
    finish();
  }


  /**
   * goToLoginScreen comes from the parent class.
   */
  public void logOut(View v) {
    animateScale(v);
    goToLoginScreen();
  }
}
