/*
 * Shows the outcome of a finished game round, grades it, stores it locally and can post it to an
 * online score service. onCreate reads the round from the launching intent's string extras
 * ("game", "endTime", "mistakes" and, per mode, "correct" and "difficulty"). It adds one second
 * per mistake to get finalTime, fills the chalk labels with a grade from calculateGradeForQuiz or
 * calculateGradeForPractice, and compares the round with the best record in grades_db. The
 * submitFlag field, shared by onCreate, getName and submitScore, decides whether the submit button
 * opens the name dialog or only plays a refusal animation. postPicture turns a screenshot into
 * share content for the share button.
 */
package com.braroRix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.braroRix.ChalkCustom.ChalkTextView;
import com.braroRix.MainFunctions.MainFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on UserActivity.instantiateVariables to create grades_db and requestQueue, so that call
 * must come before any database or network use in onCreate or submitScore.
 */
public class ResultActivity extends UserActivity {
    /**
     * True means submission is closed, and getName then only plays a refusal sound and rotation.
     * It starts false. It becomes true when finalTime is 0 in quiz or practice mode, when a
     * submission starts, and after any server reply. Only a network error sets it back to false,
     * so the user can retry.
     */
    boolean submitFlag = false;
    String apiURL = "http://scores.example/equalizer/databaseHelper.php";
    /**
     * Form fields for the score POST, rebuilt from scratch on each submitScore call.
     */
    Map<String, String> params;
    /**
     * Final time in milliseconds: the raw end time plus 1000 per mistake. It is also the value
     * posted as "time".
     */
    int finalTime;
    ShareButton shareButton;
    /**
     * Full-screen ad loaded once in onCreate and shown from its listener as soon as loading
     * finishes.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Every path expects the "game", "endTime" and "mistakes" extras, with the last two holding
     * decimal integers. A missing "game" throws NullPointerException at the first equals call, and
     * a non-numeric value throws from Integer.parseInt. Modes other than "quizme" and "practice"
     * get the standard layout with end time and mistakes filled, but no grade, record, penalty or
     * final time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized before setContentView inflates the layout that holds the share
        // button.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());


        // Quiz mode has its own result layout.
        if (getIntent().getStringExtra("game").equals("quizme")) {
            setContentView(R.layout.activity_quiz_result);
        } else {
            setContentView(R.layout.activity_result);
        }

        // Instantiate google mobile ads interstitial object.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.result_interstitial));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Hide the equalizer label; it is only shown in the shared screenshot.
        final ChalkTextView eq = findViewById(R.id.equalizer);
        eq.setVisibility(View.INVISIBLE);

        // Start loading the interstitial ad in the background.
        mInterstitialAd.loadAd(adRequest);
        // Show interstitial ad once it's loaded.

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            // No new ad is loaded after closing, so the interstitial appears at most once per
            // onCreate.
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });

        // Start loading the banner ad.
        AdView mAdView = findViewById(R.id.adView);
        // The same AdRequest serves both the banner and the interstitial.
        mAdView.loadAd(adRequest);

        // Creates requestQueue, grades_db and a progress dialog. It must run before the grades_db
        // calls further down.
        instantiateVariables(getApplicationContext(), "Submitting score...");
        // Start Progress Dialog for use when submitting score to online database.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        // This replaces the dialog built by instantiateVariables. submitScore shows this one, and
        // the request callbacks dismiss it.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Submitting score...");

        // ChalkTextViews for holding the final Result.
        ChalkTextView resultTitle = findViewById(R.id.resultTitle);
        ChalkTextView resultEndTime = findViewById(R.id.endTime);
        ChalkTextView resultMistakes = findViewById(R.id.totalMistakes);
        ChalkTextView resultPenalty = findViewById(R.id.penalty);
        ChalkTextView resultFinalTime = findViewById(R.id.finalTime);
        ChalkTextView resultGrade = findViewById(R.id.grade);
        ChalkTextView resultComment = findViewById(R.id.comment);

        // Get result from passed intent.
        int endTime = Integer.parseInt(getIntent().getStringExtra("endTime"));
        int mistakesCount = Integer.parseInt(getIntent().getStringExtra("mistakes"));
        // Calculate final time.
        finalTime = endTime + (mistakesCount * 1000);

        // endTime and finalTime are in milliseconds. For example, 25000 with 3 mistakes gives a
        // finalTime of 28000. The mistakes label shows the raw count.
        resultMistakes.setText(String.valueOf(mistakesCount));
        resultEndTime.setText(MainFunctions.parseTime(endTime));

        // Quiz mode result.
        if (getIntent().getStringExtra("game").equals("quizme")) {
            // Quiz grading depends only on the number of correct answers. The "correct" extra must
            // be a decimal integer string, because it is parsed both below and in
            // calculateGradeForQuiz.
            resultTitle.setText("Quiz Result");

            ChalkTextView correct = findViewById(R.id.correct);
            String correctCount = getIntent().getStringExtra("correct");
            correct.setText(correctCount);

            // Set final grade and comment.
            try {
                // Every branch of calculateGradeForQuiz puts both keys, so both labels get filled.
                JSONObject o = calculateGradeForQuiz(mistakesCount, correctCount);

                resultGrade.setText(String.valueOf(o.get("grade")));
                resultComment.setText(String.valueOf(o.get("comment")));
            } catch (JSONException e) {
                // exception ignored
            }

            // Record the score only when a time was achieved; otherwise disable submission.
            if (finalTime != 0) {
                // Insert current score into grades_db.
                grades_db.insertDataIntoQuiz(finalTime, Integer.parseInt(correctCount), mistakesCount);
                // Get the best quiz record.
                Cursor res = grades_db.getBestRecordForQuiz();
                // If such record exists.
                if (res.getCount() != 0) {
                    // Column 0 of the first row is parsed as the best correct count.
                    if (res.moveToFirst()) {
                        ChalkTextView bestScore = findViewById(R.id.bestscore);
                        ChalkTextView bestScoreLabel = findViewById(R.id.bestScoreLabel);

                        // Set best record.
                        int best = Integer.parseInt(res.getString(0));
                        // Only a strictly higher stored count keeps the old best. An equal count
                        // shows this round as a new record: a best of 40 with 40 correct gives
                        // "New Record!!!" and applause.
                        if (best > Integer.parseInt(correctCount)) {
                            bestScore.setText(String.valueOf(best));
                        } else {
                            bestScoreLabel.setText("New Record!!!");
                            bestScore.setText(correctCount);
                            playApplauseSound();
                        }
                    }
                } else {
                    // No stored record to read, so this score is the best.
                    ChalkTextView bestScore = findViewById(R.id.bestscore);
                    bestScore.setText(correctCount);
                }
                // Closed on both branches, once the labels are set.
                res.close();
            } else {
                // With no time recorded nothing is stored or ranked, so the submit button is
                // locked.
                submitFlag = true;
            }
        } else if (getIntent().getStringExtra("game").equals("practice")) {
            // Get current difficulty level.
            String difficulty = getIntent().getStringExtra("difficulty");

            // The title shows the difficulty text exactly as passed, e.g. "Result: medium".
            resultTitle.setText("Result: " + difficulty);

            // Set final grade and comment.
            try {
                // Grading uses finalTime, which includes the penalty, so mistakes can lower the
                // grade.
                JSONObject o = calculateGradeForPractice(finalTime, getIntent().getStringExtra("correct"));

                resultGrade.setText(String.valueOf(o.get("grade")));
                // Practice comments contain numeric HTML character references, so they go through
                // Html.fromHtml to display as characters. Quiz comments are plain text and skip
                // this step.
                resultComment.setText(Html.fromHtml(String.valueOf(o.get("comment"))).toString());
            } catch (JSONException e) {
                // exception ignored
            }

            // Record the score only when a time was achieved; otherwise disable submission.
            if (finalTime != 0) {
                // Insert current score into grades_db.
                grades_db.insertDataIntoPracticeTable(getDifficulty(difficulty), finalTime, mistakesCount);
                // Get the best practice record for this difficulty.
                Cursor res = grades_db.getBestRecordForPractice(difficulty);
                // If such record exists.
                if (res.getCount() != 0) {
                    // Column 0 holds the best time in milliseconds for this difficulty.
                    if (res.moveToFirst()) {
                        ChalkTextView recordTime = findViewById(R.id.recordTime);
                        ChalkTextView recordTimeLabel = findViewById(R.id.recordTimeLabel);

                        // Set record.
                        int best = Integer.parseInt(res.getString(0));
                        // A lower time is better here, the reverse of the quiz. A stored 27000
                        // against 28000 keeps 27000. An equal or higher stored time shows this
                        // round as the new record.
                        if (best < finalTime && finalTime != 0) {
                            recordTime.setText(MainFunctions.parseTime(best));
                        } else {
                            recordTimeLabel.setText("New Record!!!");
                            recordTime.setText(MainFunctions.parseTime(finalTime));
                            playApplauseSound();
                        }
                    }
                } else {
                    // No stored record to read, so this time is the record.
                    ChalkTextView recordTime = findViewById(R.id.recordTime);
                    recordTime.setText(MainFunctions.parseTime(finalTime));
                }
                res.close();
            } else {
                // As in quiz mode, a zero time locks submission.
                submitFlag = true;
            }

            // Set penalty.
            resultPenalty.setText("1 x " + mistakesCount + " = " + mistakesCount + " sec");
            // Set final time.
            resultFinalTime.setText(MainFunctions.parseTime(finalTime));
        }

        // The share button posts a screenshot of the result.
        shareButton = findViewById(R.id.share_btn);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postPicture();
            }
        });
    }

    /**
     * Last screenshot taken by postPicture, used as the photo in the share content.
     */
    private Bitmap image;
    /**
     * 0 means the next postPicture call builds and shares a screenshot; 1 means it clears the
     * share content. The value flips on every call.
     */
    private int counter = 0;

    /**
     * The first branch sets counter to 1 before calling performClick on the share button. So if
     * that click reaches the listener set in onCreate, the nested call takes the clearing branch
     * instead of capturing again.
     */
    public void postPicture() {
        // Alternate between preparing the screenshot to share and clearing the share content.
        if (counter == 0) {
            View rootView = findViewById(android.R.id.content).getRootView();
            // The drawing cache is enabled so that getDrawingCache below can return the root
            // view's current rendering.
            rootView.setDrawingCacheEnabled(true);
            AdView mAdView = findViewById(R.id.adView);
            // The banner is hidden and the equalizer label shown only while the bitmap is taken,
            // so the picture has the label and no ad. Both are restored right after.
            mAdView.setVisibility(View.INVISIBLE);

            ChalkTextView eq = findViewById(R.id.equalizer);
            eq.setVisibility(View.VISIBLE);

            image = Bitmap.createBitmap(rootView.getDrawingCache());

            // The cache is released once the bitmap has been built from it.
            rootView.destroyDrawingCache();

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            // The share button posts whatever content is set on it when it is clicked.
            shareButton.setShareContent(content);
            counter = 1;

            mAdView.setVisibility(View.VISIBLE);
            eq.setVisibility(View.INVISIBLE);

            // Triggers the share as if the user tapped, now with the screenshot in place.
            shareButton.performClick();
        } else {
            counter = 0;
            // After clearing, the share button has nothing to post until the next capture.
            shareButton.setShareContent(null);
        }
    }

    /**
     * Replays the same mode by reading the "game" extra. Practice also forwards the difficulty,
     * and any other game value starts MentalMathActivity. finish removes this result screen from
     * the back stack.
     */
    public void startGame(View v) {
        animateScale(v);
        // Restart the game mode that was just played.
        Intent intent;
        if (getIntent().getStringExtra("game").equals("quizme")) {
            intent = new Intent(this, QuizMeActivity.class);
        } else if (getIntent().getStringExtra("game").equals("practice")) {
            intent = new Intent(this, PracticeModeActivity.class);
            intent.putExtra("difficulty", getIntent().getStringExtra("difficulty"));
        } else {
            intent = new Intent(this, MentalMathActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Maps a difficulty name to 1 through 4 for local storage and grading. Matching is
     * case-sensitive, so any other name, such as "Medium", falls to 1, and a null name throws from
     * the string switch.
     */
    public int getDifficulty(String s) {
        int difficultyInteger;
        switch (s) {
            case "easy":
                difficultyInteger = 1;
                break;
            case "medium":
                difficultyInteger = 2;
                break;
            case "hard":
                difficultyInteger = 3;
                break;
            case "extreme":
                difficultyInteger = 4;
                break;
            default:
                difficultyInteger = 1;
        }
        return difficultyInteger;
    }

    /**
     * finish closes this result screen after the menu is started.
     */
    public void goToHome(View v) {
        animateScale(v);
        // Go to MainMenuActivity when HOME button is pressed.
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Converts milliseconds to whole seconds by integer division (28999 gives 28). It compares
     * them with thresholds raised by a per-difficulty allowance: 0 easy, 1 medium, 3 hard, 14
     * extreme. The first threshold the time is below picks the grade, so medium at 28 seconds
     * passes the limits 16, 20, 23 and 27 and lands under 29, giving B+. The method also returns
     * acceptedTime, plays applause for A+ and up, and calls updateStarForQuiz for A and up.
     */
    public JSONObject calculateGradeForPractice(int time, String correct) {
        JSONObject o = new JSONObject();
        int secs = time / 1000;
        int extraSeconds = 0;

        // Difficulty level.
        String difficulty = getIntent().getStringExtra("difficulty");
        // Difficulty is read from the intent rather than passed in, and an unrecognized name
        // counts as easy.
        int dif = getDifficulty(difficulty);
        switch (dif) {
            case 1:
                extraSeconds = 0;
                break;
            case 2:
                extraSeconds = 1;
                break;
            case 3:
                extraSeconds = 3;
                break;
            case 4:
                extraSeconds = 14;
                break;
            default: break;
        }

        // Time thresholds in seconds for the grades.
        int[] seconds = {15, 19, 22, 26, 28, 32, 34, 36, 38, 40, 42};

        // Zero correct answers forces secs to 142 plus the allowance, above every threshold
        // tested, so the grade is F-. seconds[10] is read only here.
        if (correct.equals("0")) secs = (seconds[10] + extraSeconds) + 100;
        try {
            // Acceptable time in seconds for an A grade.
            o.put("acceptedTime", seconds[3] + extraSeconds);
            // Each branch tests only an upper bound, because earlier branches already took smaller
            // times. On easy the A+++ limit is 15, so 14 seconds qualifies and 15 does not.
            if (secs < (seconds[0] + extraSeconds)) {
                playApplauseSound();
                o.put("grade", "A+++");
                o.put("comment", "Genius. &#127775;");
                // Grades of A and above also update the star record for this difficulty name in
                // grades_db.
                grades_db.updateStarForQuiz(difficulty);
            } else if (secs < (seconds[1] + extraSeconds)) {
                playApplauseSound();
                o.put("grade", "A++");
                o.put("comment", "Superb &#127775;");
                grades_db.updateStarForQuiz(difficulty);
            } else if (secs < (seconds[2] + extraSeconds)) {
                playApplauseSound();
                o.put("grade", "A+");
                o.put("comment", "Excellent. &#127775;");
                grades_db.updateStarForQuiz(difficulty);
            } else if (secs < (seconds[3] + extraSeconds)) {
                o.put("grade", "A");
                o.put("comment", "Fantastic. &#127775;");
                grades_db.updateStarForQuiz(difficulty);
            } else if (secs < (seconds[4] + extraSeconds)) {
                o.put("grade", "B+");
                o.put("comment", "Great Job.");
            } else if (secs < (seconds[5] + extraSeconds)) {
                o.put("grade", "B");
                o.put("comment", "Good Job.");
            } else if (secs < (seconds[6] + extraSeconds)) {
                o.put("grade", "B-");
                o.put("comment", "Let's aim higher.");
            } else if (secs < (seconds[7] + extraSeconds)) {
                o.put("grade", "C");
                o.put("comment", "Practice Makes Perfect.");
            } else if (secs < (seconds[8] + extraSeconds)) {
                o.put("grade", "D");
                o.put("comment", "Come on!.");
            } else if (secs < (seconds[9] + extraSeconds)) {
                o.put("grade", "F");
                o.put("comment", "Try again.");
            } else {
                // Reached at seconds[9] plus the allowance or more, e.g. 40 seconds or more on
                // easy.
                o.put("grade", "F-");
                o.put("comment", "Try again.");
            }
        } catch (JSONException e) {
            // exception ignored
        }
        return o;
    }

    /**
     * Grades by the correct count parsed from correct. From 10 upward the buckets are five wide:
     * 47 correct falls in 45 to 49 and gives B+, and 70 or more gives A+++. Applause plays from 60
     * upward. A non-numeric correct throws NumberFormatException before any grade is set.
     */
    public JSONObject calculateGradeForQuiz(int mistakes, String correct) {
        int answered = Integer.parseInt(correct);

        JSONObject o = new JSONObject();
        try {
            // Below 10 the steps are uneven: 0 to 2, 3 to 4, 5 to 7 and 8 to 9.
            if (answered < 3) {
                o.put("grade", "F-");
                o.put("comment", "Try again.");
            }
            else if (answered < 5) {
                o.put("grade", "F");
                o.put("comment", "Let's try again.");
            }
            else if (answered < 8) {
                o.put("grade", "F+");
                o.put("comment", "Let's try again.");
            }
            else if (answered < 10) {
                o.put("comment", "Try again.");
                o.put("grade", "D-");
            }
            else if (answered < 15) {
                o.put("grade", "D");
                o.put("comment", "Try again.");
            }
            else if (answered < 20) {
                o.put("grade", "D+");
                o.put("comment", "Practice makes perfect.");
            }
            else if (answered < 25) {
                o.put("grade", "C-");
                o.put("comment", "Almost there.");
            }
            else if (answered < 30) {
                o.put("grade", "C");
                o.put("comment", "Almost there.");
            }
            else if (answered < 35) {
                o.put("grade", "C+");
                o.put("comment", "Well done.");
            }
            else if (answered < 40) {
                o.put("grade", "B-");
                o.put("comment", "Well done.");
            }
            else if (answered < 45) {
                o.put("grade", "B");
                o.put("comment", "Great going!");
            }
            else if (answered < 50) {
                o.put("grade", "B+");
                o.put("comment", "Great going!");
            }
            else if (answered < 55) {
                o.put("grade", "A-");
                o.put("comment", "Good Job.");
            }
            else if (answered < 60) {
                o.put("grade", "A");
                o.put("comment", "Great Job.");
            }
            else if (answered < 65) {
                playApplauseSound();
                o.put("grade", "A+");
                o.put("comment", "Excellent.");
            }
            else if (answered < 70) {
                playApplauseSound();
                o.put("grade", "A++");
                o.put("comment", "Superb.");
            }
            else {
                playApplauseSound();
                o.put("grade", "A+++");
                o.put("comment", "You are a genius.");
            }

        } catch (JSONException e) {
            // exception ignored
        }
        return o;
    }

    /**
     * Gate for online submission. When submitFlag is true the tap only gives a sound and rotation.
     * Otherwise it opens a name dialog prefilled with the saved display name. A non-blank name is
     * saved to shared preferences before submitScore runs, so the same name is offered next time
     * and sent with the score.
     */
    public void getName(View v) {
        if (submitFlag) {
            playBoingSound();
            animateRotate(v);
        } else {
            animateScale(v);
            //Start a new Dialog to get user display name for online rank submission.
            View view = LayoutInflater.from(this).inflate(R.layout.user_input, null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setView(view);
            final EditText userInput = view.findViewById(R.id.userinput);

            alertBuilder.setCancelable(true);
            final Dialog dialog = alertBuilder.create();

            dialog.show();

            String displayName = getSharedPreferences(MY_PREFS, MODE_PRIVATE).getString("displayName", "");
            if (displayName.length() != 0) {
                userInput.setText(displayName);
            }

            Button submitAction = view.findViewById(R.id.submitAction);
            submitAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank name keeps the dialog open and shows an error on the field instead
                    // of submitting.
                    if (userInput.getText().toString().length() > 0) {
                        // Save Name in shared preferences.
                        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
                        editor.putString("displayName", userInput.getText().toString());
                        // commit writes synchronously, so submitScore reads the new name
                        // immediately after.
                        editor.commit();
                        dialog.dismiss();
                        submitScore(view);
                    } else {
                        userInput.setError("Display Name cannot be blank");
                        userInput.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * submitFlag is set first so getName refuses further taps while the request is pending. The
     * method posts mode-specific fields, the date, the device's ANDROID_ID and the saved display
     * name through requestQueue. The two listeners below handle the reply.
     */
    public void submitScore(View v) {
        submitFlag = true;

        // Insert score into online database.
        params = new HashMap<>();

        // Get current time and date.
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date todayDate = c.getTime();

        // Create SimpleDateFormat
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date is formatted as a four-digit year, month and day joined by hyphens, in the
        // device's default time zone.
        String currentDate = dateFormat.format(todayDate);

        // Start progress dialog.
        progressDialog.show();

        // If activity is Practice.
        if (getIntent().getStringExtra("game").equals("practice")) {
            // Set parameters to be sent to online database.
            params.put("method", "insertRecordIntoPracticeTable");
            // Difficulty is sent as its name text, while the local practice table stores
            // getDifficulty's number.
            params.put("difficulty", getIntent().getStringExtra("difficulty"));
            params.put("time", String.valueOf(finalTime));
            params.put("mistakes", getIntent().getStringExtra("mistakes"));
            params.put("created_at", currentDate);
        } else if (getIntent().getStringExtra("game").equals("quizme")) {
            // Set parameters to be sent to online database.
            params.put("method", "insertRecordIntoQuizTable");
            params.put("time", String.valueOf(finalTime));
            params.put("correct", getIntent().getStringExtra("correct"));
            params.put("mistakes", getIntent().getStringExtra("mistakes"));
            params.put("created_at", currentDate);
        }

        // Get display Name.
        String displayName = getSharedPreferences(MY_PREFS, MODE_PRIVATE).getString("displayName", "");
        // Get unique ID.
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The ANDROID_ID value is sent under the field name "email".
        params.put("email", android_id);
        params.put("displayName", displayName);

        // Call Listener if insertion is successful.
        CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL,
                params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply must wrap its fields in a "response" object. A missing
                            // field or wrong type throws JSONException and lands in the catch
                            // below.
                            JSONObject result = response.getJSONObject("response");

                            int error_code = result.getInt("error_code");
                            // submit_count is read only so that its absence counts as an
                            // unconfirmed reply.
                            result.getInt("submit_count");
                            String submit_message = result.getString("submit_message");

                            // Dismiss progress bar.
                            progressDialog.dismiss();

                            // error_code 0 means success. An empty submit_message falls back to a
                            // generic text.
                            if(error_code == 0) {
                                // Show the server's message on success.
                                if (submit_message != null && !submit_message.isEmpty()) {
                                    Toast.makeText(ResultActivity.this, submit_message, Toast.LENGTH_SHORT).show();
                                    submitFlag = true;
                                } else {
                                    Toast.makeText(ResultActivity.this, "Success.", Toast.LENGTH_SHORT).show();
                                    submitFlag = true;
                                }
                            } else {
                                // On a server-side error the "message" field is shown, and if it
                                // is absent the catch handles it. submitFlag stays true on every
                                // reply path.
                                Toast.makeText(ResultActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                                submitFlag = true;
                            }
                        } catch (JSONException e) {
                            // dismiss progress bar.
                            progressDialog.dismiss();
                            // A malformed reply still counts as a finished attempt, so submission
                            // stays locked.
                            Toast.makeText(ResultActivity.this, "Score not confirmed by the server.", Toast.LENGTH_SHORT).show();
                            submitFlag = true;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures are the only path that reopens submission.
                        error.printStackTrace();
                        // Submit can be tapped again once the server is back.
                        Toast.makeText(ResultActivity.this, "Oops server is down. Try again later.", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        submitFlag = false;
                    }
                });

        // Add request to the RequestQueue.
        requestQueue.add(jsonOR);
    }
}
