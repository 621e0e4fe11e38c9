/*
 * Shows the four difficulty levels with the current user's star counts and starts a practice
 * session at the chosen level. updateButtons runs from onCreate. It reads the star counts from the
 * inherited grades_db into fields, sets the button texts and turns unlocked levels white. The
 * start methods later test those same fields, so they must be filled first. A level opens once the
 * level before it has at least five stars, and easy is always open.
 */
package com.braroRix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braroRix.ChalkCustom.ChalkButton;

public class DifficultyActivity extends MainActivity {

    int easyStars, mediumStars, hardStars, extremeStars;
    ChalkButton easy, medium, hard, extreme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content of the screen.
        setContentView(R.layout.activity_difficulty);
        // Must run before any start button is tapped, since the unlock checks read the star fields
        // it sets.
        updateButtons();
        // Initializes the banner ad.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void updateButtons() {
        easyStars = grades_db.getStarForQuiz("easy");
        mediumStars = grades_db.getStarForQuiz("medium");
        hardStars = grades_db.getStarForQuiz("hard");
        extremeStars = grades_db.getStarForQuiz("extreme");

        easy = findViewById(R.id.easyLabel);
        medium = findViewById(R.id.mediumLabel);
        hard = findViewById(R.id.hardLabel);
        extreme = findViewById(R.id.extremeLabel);

        easy.setText(getDifficultyWithStars("easy",easyStars));
        medium.setText(getDifficultyWithStars("medium",mediumStars));
        hard.setText(getDifficultyWithStars("hard",hardStars));
        extreme.setText(getDifficultyWithStars("extreme",extremeStars));

        // A level is unlocked once the previous one has five stars.
        if (easyStars >= 5) medium.setTextColor(Color.WHITE);
        if (mediumStars >= 5) hard.setTextColor(Color.WHITE);
        if (hardStars >= 5) extreme.setTextColor(Color.WHITE);
    }

    public void startEasy(View v) {
        animateScale(v);
        Intent in = new Intent(DifficultyActivity.this, PracticeModeActivity.class);
        // Passes the incoming "practice" extra on as "game"; it is null if the launching intent
        // had none.
        in.putExtra("game", getIntent().getStringExtra("practice"));
        in.putExtra("difficulty", "easy");
        startActivity(in);
        finish();
    }

    public void startMedium(View v) {
        // Medium opens only with at least five easy stars, counted when updateButtons last ran.
        if (easyStars >= 5) {
            animateScale(v);
            Intent in = new Intent(DifficultyActivity.this, PracticeModeActivity.class);
            in.putExtra("game", getIntent().getStringExtra("practice"));
            in.putExtra("difficulty", "medium");
            startActivity(in);
            finish();
        }
        else {
            // A locked level plays animateRotate and stays on this screen.
            animateRotate(v);
        }
    }

    public void startHard(View v) {
        if (mediumStars >= 5) {
            animateScale(v);
            Intent in = new Intent(DifficultyActivity.this, PracticeModeActivity.class);
            in.putExtra("game", getIntent().getStringExtra("practice"));
            in.putExtra("difficulty", "hard");
            startActivity(in);
            finish();
        }
        else {
            animateRotate(v);
        }
    }

    public void startExtreme(View v) {
        if (hardStars >= 5) {
            animateScale(v);
            Intent in = new Intent(DifficultyActivity.this, PracticeModeActivity.class);
            in.putExtra("game", getIntent().getStringExtra("practice"));
            in.putExtra("difficulty", "extreme");
            startActivity(in);
            finish();
        }
        else {
            animateRotate(v);
        }
    }

    public void goToHome(View v) {
        animateScale(v);
        finish();
    }

    /**
     * Counts above 5 are capped at 5. A negative count matches no case, so only the level name is
     * shown. For example, 3 gives the name followed by three of the first entity and two of the
     * second.
     */
    public String getDifficultyWithStars(String difficulty, int stars) {
        String buttonText="";
        if (stars > 5) stars = 5;
        switch (stars) {
            case 0: buttonText = "  &#9734; &#9734; &#9734; &#9734; &#9734;";
                break;
            case 1: buttonText = "  &#127775; &#9734; &#9734; &#9734; &#9734;";
                break;
            case 2: buttonText = "  &#127775; &#127775; &#9734; &#9734; &#9734;";
                break;
            case 3: buttonText = "  &#127775; &#127775; &#127775; &#9734; &#9734;";
                break;
            case 4: buttonText = "  &#127775; &#127775; &#127775; &#127775; &#9734;";
                break;
            case 5: buttonText = "  &#127775; &#127775; &#127775; &#127775; &#127775;";
                break;
        }
        // Html.fromHtml turns the numeric entities into characters, and toString keeps only the
        // plain text.
        return Html.fromHtml(difficulty + buttonText).toString();
    }
}
