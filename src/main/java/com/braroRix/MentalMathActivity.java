/*
 * Runs a timed chain-arithmetic game. After a three-beep countdown, a chain of CountDownTimers
 * shows a starting number and then one operation and operand per step, and the player types the
 * final result on a numeric pad. Each key press sets a delay that a 100 ms Handler loop counts
 * down before grading the input through checkInput, which hands the outcome to nextQuestion to
 * show the pass or fail screen. nextGrade rebuilds the game screen and picks the next quiz from
 * the count of completed levels, while hearts show the mistakes left and the third mistake resets
 * the run. The result screen can store the best level locally, post it with Volley under a display
 * name kept in shared preferences, and share a screenshot through the Facebook share button.
 */
package com.braroRix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.braroRix.ChalkCustom.ChalkButton;
import com.braroRix.ChalkCustom.ChalkTextView;
import com.braroRix.MainFunctions.MainFunctions;
import com.braroRix.MainFunctions.MentalQuiz;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as grades_db, progressDialog, requestQueue and MY_PREFS, and the sound and animation
 * helpers, are not declared here and come from the superclass.
 */
public class MentalMathActivity extends UserActivity {

    String [] mathQuestions;
    ImageView xMark;
    ImageView checkMark;
    GridLayout numPad;
    /**
     * Answers as doubles from the quiz; only the entry at index - 1 is read, which after the last
     * step is the answer the player must type.
     */
    double [] mathAnswers;
    String endTime;
    Runnable loopCheckInput;
    String input;
    /**
     * Steps shown so far in this level; onFinish raises it up to maxQuestions and nextGrade resets
     * it to 0.
     */
    int index = 0;
    /**
     * Failed attempts in the current run; updateHearts shows three minus this as hearts, and the
     * third failure ends the run.
     */
    int mistakes = 0;
    /**
     * Levels completed in the current run; it picks the next quiz in nextGrade and is the score
     * stored and submitted.
     */
    int correct = 0;
    /**
     * Remainder of updatedTime modulo 1000 from the latest tick; nextQuestion and goToResult
     * cancel the step timer only when it is above 0.
     */
    int milliseconds = 0;
    /**
     * Set to 1 by each key press and cleared once the loop grades the input, so one grading runs
     * per pending input.
     */
    int checkFlag = 0;
    /**
     * Becomes 1 once loopCheckInput is posted for this level, keeping a second copy of the
     * self-reposting loop from starting.
     */
    int checkerStartedFlag = 0;
    /**
     * Delay in ms before the pending input is graded; the loop subtracts 100 per run and grades
     * when the value lies between 0 and 100.
     */
    long userInputTime = 500;
    TextView textTimer;
    /**
     * Time left on the running step timer, written on every tick; the next step's timer lasts this
     * remainder plus countDownPerQuestion, and the first step of a level lasts 5000 ms.
     */
    long updatedTime = 5000;
    /**
     * Extra ms that each step after the first gets; nextGrade sets it per level, and the default
     * 5000 matches the level 0 quiz built in onCreate.
     */
    long countDownPerQuestion = 5000;
    /**
     * Grows by 10 on every tick of every step timer, giving a rough total play time in ms that
     * gameOver passes on; nothing in this class resets it.
     */
    long finalTime = 0;
    TextView textHearts;
    Handler handler = new Handler();
    Runnable countDownToStart;
    /**
     * Operand for each step, read at the step's index when the previous timer finishes.
     */
    int [] secondElements;
    /**
     * Operation text for each step, shown next to the operand at the same index.
     */
    String [] operations;
    int startingNumber;
    ChalkTextView textQuestion3;
    ChalkTextView textQuestion4;
    CountDownTimer userCountDownTimer;
    ChalkTextView userInput;
    ChalkTextView textGrade;
    ChalkButton nextButton;
    ChalkButton submit_button;
    Animation in;
    Animation out;
    /**
     * Number of operation steps the timer chain shows in this level.
     */
    int maxQuestions;
    Map<String, String> params;
    /**
     * True once a submission is sent and has not failed at the network level; getName and
     * submitScore then only play a sound and rotate the button.
     */
    boolean submitFlag = false;
    /**
     * Scores endpoint that submitScore posts the form to.
     */
    String apiURL = "http://scores.example/api/databaseHelper.php";

    private Bitmap image;
    private ShareButton shareButton;
    /**
     * Alternates between 0 and 1 on each postPicture call: 0 builds and shares a screenshot, 1
     * clears the share content.
     */
    private int counter = 0;
    private int errorCount = 0;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mental_math);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        userInput = findViewById(R.id.userInput);
        textTimer = findViewById(R.id.timer);
        in = new AlphaAnimation(0.0f, 0.5f);
        // Fades to and from half opacity over 500 ms; these two shared instances are reused for
        // every animated text.
        in.setDuration(500);

        out = new AlphaAnimation(0.5f, 0.0f);
        out.setDuration(500);
        // Shows the 5000 ms that the first step of a level lasts.
        textTimer.setText("0:05:00");
        // Builds the level 0 quiz with the same arguments as case 0 in nextGrade, then starts the
        // countdown.
        createQuestions(3,2, 2,0, 12,1,2,false, 20);
        startGame();

    }
    /**
     * Shows the hearts, starts a one-second countdown and defines the input checker. It looks
     * views up again, so onCreate and nextGrade call it only after setting the game layout.
     */
    public void startGame(){
        textHearts = findViewById(R.id.hearts);
        updateHearts();
        countDownToStart = new Runnable() {
            // Decremented before display, so the label reads 3, 2, 1 with a beep each, and the
            // game begins on the fourth run, about 4 s after startGame.
            int countDown = 4;
            @Override
            public void run() {
                xMark = findViewById(R.id.xMark);
                checkMark = findViewById(R.id.checkMark);
                countDown--;
                userInput.setText(String.valueOf(countDown));
                if(countDown == 0){
                    numPad = findViewById(R.id.numericPad);
                    textQuestion3 = findViewById(R.id.question3);
                    textQuestion3.setTextColor(Color.WHITE);
                    textQuestion4 = findViewById(R.id.question4);
                    textQuestion4.setTextColor(Color.WHITE);
                    userInput.setText("");
                    // Starts the first step timer with updatedTime, 5000 ms, while the starting
                    // number shows; its onFinish chains the remaining steps.
                    createTimer(0);
                    animateTextView(textQuestion4,"Start with number");
                    animateTextView(userInput, String.valueOf(startingNumber));
                }
                else {
                    playBeepSound();
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(countDownToStart,1000);
        // Defined here but posted only by the first key press in onClick. It reposts itself every
        // 100 ms until removed; the repost comes first, so nextQuestion's removal stops it.
        loopCheckInput = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this,100);
                // Example: after a correct key press userInputTime is 100, so the next run grades;
                // a prefix sets 1000, so grading waits about ten runs, roughly one second, unless
                // another key press resets it; a wrong digit sets 300, graded on the third run.
                if(userInputTime <= 100 && userInputTime >= 0 && checkFlag == 1) {
                    checkInput();
                    checkFlag = 0;
                }
                userInputTime -=100;
            }
        };
    }
    /**
     * Draws one heart per life left, three minus mistakes; at three or more mistakes the text
     * keeps its last value.
     */
    public void updateHearts(){
        if(mistakes == 0){
            textHearts.setText(Html.fromHtml("\u2665 " +
                    "\u2665 " +
                    "\u2665"));

        }
        else if(mistakes == 1){
            textHearts.setText(Html.fromHtml("\u2665 " +
                    "\u2665"));

        }
        else if(mistakes == 2){
            textHearts.setText(Html.fromHtml("\u2665"));
        }

    }
    /**
     * Uses the shared fades built in onCreate, so it must not run before onCreate has created
     * them.
     */
    public void animateTextView(final TextView tv, String text){
        tv.startAnimation(out);
        tv.setText(text);
        tv.startAnimation(in);
    }

    /**
     * Builds a MentalQuiz from the limits and copies its questions, answers, starting number and
     * per-step operands and operations into fields. maxQ also sets how many steps the timer chain
     * shows, so the operand and operation arrays must hold at least maxQ entries.
     */
    public void createQuestions(int maxQ, int min_elements, int max_elements,
                                int min_value, int max_value, int min_operators,
                                int max_operators, boolean neg, int max_answer){

        maxQuestions = maxQ;

        MentalQuiz quiz = new MentalQuiz(maxQuestions,min_elements,max_elements,min_value,max_value,min_operators, max_operators, neg, max_answer);
        quiz.generateMathQuestions();
        mathQuestions = quiz.getMathQuestions();
        mathAnswers = quiz.getMathAnswers();
        startingNumber = quiz.getStartingNumber();
        // Operands and operations are read straight from the quiz's public fields.
        secondElements = quiz.secondElements;
        operations = quiz.operations;
    }
    /**
     * Each step runs its own CountDownTimer whose onFinish starts the next, so one runs at a time
     * and userCountDownTimer holds the latest.
     */
    public void createTimer(final long additionalTime){
        // The duration is the previous timer's remainder plus additionalTime, ticking every 10 ms.
        // Example: at level 1, a last tick leaving 8 ms makes the next step last 3508 ms.
        userCountDownTimer =  new CountDownTimer(updatedTime + additionalTime, 10) {

            public void onTick(long millisUntilFinished) {
                finalTime += 10;
                updatedTime = millisUntilFinished;
                milliseconds = (int) (updatedTime % 1000);
                endTime = MainFunctions.parseTime(updatedTime);
                textTimer.setText(endTime);
            }
            public void onFinish() {
                // Until maxQuestions steps are shown, each finish shows the operation and operand
                // at index, advances index and starts the next step's timer.
                if(index < maxQuestions) {
                    userInput.setText("");
                    animateTextView(textQuestion4,operations[index]);
                    animateTextView(userInput,String.valueOf(secondElements[index]));
                    index++;
                    createTimer( countDownPerQuestion);
                }
                else{
                    // After the last step the numeric pad appears and answering begins; no step
                    // timer runs while the player types.
                    numPad.setVisibility(View.VISIBLE);
                    textTimer.setText("Times up!");
                    textQuestion4.setText("?");
                    userInput.setText("");
                }
            }
        }.start();
    }

    /**
     * Handles every numeric pad key: appends its label to the shown input, starts the checker
     * once, and sets how long the loop waits before grading.
     */
    public void onClick(View v) {
        Button b = (Button) v;
        String buttonText = b.getText().toString();

        // The display was cleared when the steps ended, so the input holds only the typed keys.
        input =  userInput.getText().toString() + buttonText;
        userInput.setText(input);
        // The loop reposts itself, so it is posted only while this flag is still 0. Each level
        // starts with the flag at 0, as the last level's loop was removed.
        if(checkerStartedFlag == 0) {
            handler.postDelayed(loopCheckInput, 0);
            checkerStartedFlag = 1;
        }

        // A full match is graded on the next loop run.
        if(checkAnswer(input)){
            userInputTime = 100;
            checkFlag = 1;
        }
        else if(String.valueOf(mathAnswers[index-1]).startsWith(input)) {
            userInputTime = 1000;
            checkFlag = 1;
        }
        else {
            userInputTime = 300;
            checkFlag = 1;
        }
    }

    /**
     * Parses the typed text as an int and compares it with the level's final answer; empty or
     * non-numeric text, or a number past int range, gives false.
     */
    public boolean checkAnswer(String val){
        boolean result = false;
        try{
            int answer = Integer.parseInt(val);
            if(answer == mathAnswers[index -1]){
                result = true;
            }
        }
        catch (NumberFormatException e){

        }
        return result;
    }

    /**
     * Runs when the loop's delay runs out; a right answer raises correct and passes the new count,
     * which is at least 1, so nextQuestion treats it as a pass.
     */
    public void checkInput(){
        if(checkAnswer(input)) {
            correct ++;
            nextQuestion(correct);
        }
        else {
            nextQuestion(0);
        }
    }

    /**
     * Ends the level: stops the step timer and runnables, swaps in the result layout and shows a
     * pass or a fail; level is the new completed count on a pass and 0 on a fail.
     */
    public void nextQuestion(int level){

        if(milliseconds > 0) {
            userCountDownTimer.cancel();
        }
        // The helper is closed at the end of the three-mistakes branch, the only branch that uses
        // it.
        grades_db = new DatabaseHelper(this);
        handler.removeCallbacks(countDownToStart);
        handler.removeCallbacks(loopCheckInput);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Replacing the layout detaches the game views, so every later lookup here reads the
        // result layout.
        setContentView(R.layout.mental_math_result);
        ChalkTextView eq = findViewById(R.id.equalizer);
        eq.setVisibility(View.INVISIBLE);
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        FacebookSdk.sdkInitialize(getApplicationContext());
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new ShareButton.OnClickListener(){
            @Override
            public void onClick(View view) {
                postPicture();
            }
        });

        textGrade = findViewById(R.id.grade);
        nextButton = findViewById(R.id.next);
        submit_button = findViewById(R.id.submit_score);
        // Submit starts hidden and is shown only at the third failure with a record; the
        // best-record label is shown on a fail and hidden again unless the run has ended.
        submit_button.setVisibility(View.GONE);
        ChalkTextView highestRecord = findViewById(R.id.highestGrade);
        highestRecord.setVisibility(View.GONE);
        //Two outcomes: user passes the level and gets harder or fails the level

        if(level != 0) {
            playApplauseSound();
            // correct already counts this level, so it is the completed level's number.
            textGrade.setText(Html.fromHtml("Level "+ correct + "<br>completed"));
            textGrade.setTextColor(Color.GREEN);
            nextButton.setText("Next Level");

        }
        else{
            mistakes++;
            highestRecord.setVisibility(View.VISIBLE);
            // The failed level is one past the completed ones: with correct 2 it reads Level 3.
            int gradeNumber = correct + 1;
            playBoingSound();
            textGrade.setText(Html.fromHtml("You Failed <br> Level "+ gradeNumber));
            textGrade.setTextColor(Color.RED);
            if (mistakes == 3) {
                nextButton.setText("Restart");

                // The run's level count is stored before the best record is read.
                grades_db.insertDataIntoMentalMathTable(correct);
                Cursor res = grades_db.getBestRecordForMentalMath();

                //check for scores
                if (res.getCount() != 0) {

                    if (res.moveToFirst()) {
                        // The best level is read as text from the first column and parsed.
                        // Example: best 5 with correct 3 shows Your Best: Level 5; best 5 with
                        // correct 5 counts as a new record, since a tie is not greater.
                        int best = Integer.parseInt(res.getString(0));

                        //give the option to submit the score if it's a new record
                        if (best > correct) {
                            highestRecord.setText("Your Best: Level " + String.valueOf(best));
                        } else {

                            // A run that completed no level never offers submission.
                            if (correct != 0) {
                                highestRecord.setText("New Record!!! - Level " + correct);
                                submit_button.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    highestRecord = findViewById(R.id.highestGrade);

                    // No stored run to read, so this run is the best.
                    int best = correct;
                    //display the best record
                    if(correct != 0){
                        submit_button.setVisibility(View.VISIBLE);
                    }
                    if (best != 0) {
                        highestRecord.setVisibility(View.VISIBLE);
                        highestRecord.setText(String.valueOf(best));
                    }

                }
                // Cursor and helper are closed once the record is shown.
                res.close();
                grades_db.close();
            }
            else{
                highestRecord.setVisibility(View.GONE);
                nextButton.setText("Repeat Level");
            }
        }



    }
    /**
     * Opens AnswersActivity with the level's questions and answers and a game tag.
     */
    public void showAnswers(View v){
        animateScale(v);
        Intent intent = new Intent(this, AnswersActivity.class);
        intent.putExtra("game","mentalMath");
        intent.putExtra("answersArray", mathAnswers);
        intent.putExtra("questionsArray", mathQuestions);
        startActivity(intent);
    }
    /**
     * Starts the next or repeated level from the result screen: restores the game layout and its
     * state, builds the quiz for the current completed count and starts the countdown.
     */
    public  void nextGrade(View v){

        animateScale(v);
        setContentView(R.layout.activity_mental_math);
        // The earlier views belong to the replaced layout, so these two are looked up again;
        // startGame and the countdown look up the rest.
        userInput = findViewById(R.id.userInput);
        textTimer = findViewById(R.id.timer);
        textTimer.setText("0:05:00");
        // Restores the first step's 5000 ms, since updatedTime still holds the last timer's
        // remainder.
        updatedTime = 5000;
        index = 0;
        checkerStartedFlag = 0;
        // After the third failure the run restarts at level 0 with full hearts.
        if(mistakes == 3) {
            mistakes = 0;
            correct = 0;
        }

        // The number of completed levels picks the next level's quiz. The time per step shrinks
        // from 5000 ms at level 0 and 3500 ms at level 1 to 1000 ms past level 16.
        switch (correct) {

            // Example: with correct 3 the level shows ten steps at 2500 ms each after the first;
            // cases 12 to 16 build the same quiz, and any count above 16 gives fifteen steps at
            // 1000 ms.
            case 0:  createQuestions(3,2, 2,0, 12,1,2,false, 20);
                countDownPerQuestion = 5000;
                break;
            case 1:  createQuestions(5,2, 2,1, 10,1,2,false, 20);
                countDownPerQuestion = 3500;
                break;
            case 2:     createQuestions(5,2, 2,1, 14,1,2,true, 20);
                countDownPerQuestion = 3000;
                break;
            case 3:     createQuestions(10,2, 2,1, 10,1,2,true, 50);
                countDownPerQuestion = 2500;
                break;
            case 4:     createQuestions(5,2, 2,1, 12,1,3,false, 40);
                countDownPerQuestion = 2500;
                break;
            case 5:     createQuestions(5,2, 2,1, 12,3,3,false, 40);
                countDownPerQuestion = 2500;
                break;
            case 6:     createQuestions(10,2, 2,1, 12,3,3,true, 40);
                countDownPerQuestion = 2000;
                break;
            case 7:     createQuestions(5,2, 2,1, 12,4,4,false, 40);
                countDownPerQuestion = 2000;
                break;
            case 8:     createQuestions(5,2, 2,0, 12,1,4,false, 40);
                countDownPerQuestion = 2000;
                break;
            case 9:     createQuestions(10,2, 2,0, 12,1,4,true, 50);
                countDownPerQuestion = 2000;
                break;
            case 10:    createQuestions(5,2, 2,0, 12,1,4,false, 80);
                countDownPerQuestion = 1500;
                break;
            case 11:    createQuestions(5,2, 2,0, 12,3,4,false, 80);
                countDownPerQuestion = 1500;
                break;
            case 12:    createQuestions(10,2, 2,0, 12,3,4,false, 144);
                countDownPerQuestion = 1500;
                break;
            case 13: createQuestions(10,2, 2,0, 12,3,4,false, 144);
                countDownPerQuestion = 1500;
                break;
            case 14: createQuestions(10,2, 2,0, 12,3,4,false, 144);
                countDownPerQuestion = 1500;
                break;
            case 15: createQuestions(10,2, 2,0, 12,3,4,false, 144);
                countDownPerQuestion = 1500;
                break;
            case 16: createQuestions(10,2, 2,0, 12,3,4,false, 144);
                countDownPerQuestion = 1500;
                break;

            default: createQuestions(15,2, 2,0, 12,3,4,false, 144);
                countDownPerQuestion = 1000;
                break;
        }
        // startGame reads the freshly set layout, so it must run after setContentView.
        startGame();
    }
    /**
     * Asks for a display name before submitting: the dialog is prefilled from shared preferences,
     * and its button stores a non-blank name and then calls submitScore.
     */
    public void getName(View v){
        if (submitFlag == true) {
            playBoingSound();
            animateRotate(v);
        }
        else{
            animateScale(v);
            LayoutInflater inflater = LayoutInflater.from(this);
            View subView = inflater.inflate(R.layout.user_input, null);

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setView(subView);
            // This local EditText shadows the userInput field, which still refers to the game
            // display.
            final EditText userInput = subView.findViewById(R.id.userinput);
            ad.setCancelable(true);
            final Dialog dialog = ad.create();
            dialog.show();
            SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
            String text = prefs.getString("displayName", "");
            if (text.length() != 0)
                userInput.setText(text);
            Button subbtn = subView.findViewById(R.id.submitAction);
            subbtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (userInput.getText().toString().length() > 0) {
                        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit();
                        editor.putString("displayName", userInput.getText().toString());
                        // commit writes synchronously, so submitScore reads the new name from the
                        // same preferences right after.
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
     * Posts the run's completed level with Volley; submitFlag refuses a second send from the
     * moment the request is built.
     */
    public void submitScore(View v){

        if (submitFlag == true) {
            playBoingSound();
            animateRotate(v);
        }
        else{
            params = new HashMap<String, String>();

            progressDialog = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Submitting score...");
            progressDialog.show();


            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Date todayDate = calendar.getTime(); // todayDate is the date of today.

            // Define a format what date should looks like
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Call the format method of the simpleDateFormat instance
            // with todayDate as an argument
            // this will produce a String containing
            // the current date.
            String currentDate = dateFormat.format(todayDate);//created_at
            // Form fields: the method name, the level, the date as year-month-day in the device's
            // default time zone, the device's ANDROID_ID under the key email, and the saved
            // display name.
            params.put("method","insertRecordIntoMentalMathTable");
            params.put("grade",String.valueOf(correct));
            params.put("created_at",currentDate);
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            params.put("email",android_id);
            params.put("displayName",getSharedPreferences(MY_PREFS, MODE_PRIVATE).getString("displayName", ""));
            // Set before sending so taps during the request are refused; only the network error
            // handler below clears it again.
            submitFlag = true;
            CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL,
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    errorCount = 0;
                    JSONObject result;

                    try {
                        // The reply must hold a response object with error_code, submit_count and
                        // submit_message; a missing key lands in the catch, which still counts as
                        // submitted.
                        result = response.getJSONObject("response");
                        int error_code = result.getInt("error_code");
                        // Read only so that a reply without this key fails as malformed.
                        result.getInt("submit_count");
                        String submit_message = result.getString("submit_message");
                        progressDialog.dismiss();
                        // A zero error_code shows the server's message, or Success. when it is
                        // empty; any other code shows the message field. Each case keeps
                        // submitFlag true.
                        if (error_code == 0) {  //JSON success
                            if ((submit_message != null)
                                    && (!submit_message.isEmpty())) {
                                Toast.makeText(MentalMathActivity.this,
                                        submit_message, Toast.LENGTH_SHORT)
                                        .show();
                                submitFlag = true;
                            } else {
                                Toast.makeText(MentalMathActivity.this, "Success.", Toast.LENGTH_SHORT).show();
                                submitFlag = true;
                            }
                        } else {
                            String errorMessage = result.getString("message");
                            Toast.makeText(MentalMathActivity.this,
                                    errorMessage, Toast.LENGTH_SHORT).show();
                            submitFlag = true;
                        }

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        Toast.makeText(MentalMathActivity.this,
                                "Score not confirmed by the server.", Toast.LENGTH_SHORT)
                                .show();
                        submitFlag = true;
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();
                    Toast.makeText(MentalMathActivity.this,
                            "Oops server is down. Try again later.", Toast.LENGTH_LONG)
                            .show();
                    progressDialog.dismiss();
                    // A failed request clears the flag so the player can submit again.
                    submitFlag = false;
                }
            });
            // The queue is the superclass field, created on the first submission and reused after.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());

            requestQueue.add(jsonOR);
        }
    }

    /**
     * Shares a screenshot of the result screen through the share button; calls alternate between
     * sharing and clearing the content, tracked by counter.
     */
    public void postPicture(){
        if(counter == 0) {
            View rootView = findViewById(android.R.id.content).getRootView();
            rootView.setDrawingCacheEnabled(true);
            AdView mAdView = findViewById(R.id.adView);
            // The ad is hidden and the equalizer label shown only while the bitmap is made, so the
            // image carries the label instead of the ad and the screen returns to its prior look
            // after.
            mAdView.setVisibility(View.INVISIBLE);
            ChalkTextView eq = findViewById(R.id.equalizer);
            eq.setVisibility(View.VISIBLE);
            // The bitmap is created from the drawing cache before that cache is destroyed.
            image = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.destroyDrawingCache();
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();


            shareButton.setShareContent(content);
            counter = 1;
            mAdView.setVisibility(View.VISIBLE);
            eq.setVisibility(View.INVISIBLE);
            shareButton.performClick();
        }
        else {
            counter = 0;
            shareButton.setShareContent(null);

        }
    }
    /**
     * Opens ResultActivity with the run's totals as strings, passes on the difficulty from the
     * launching intent, and finishes this activity.
     */
    public void gameOver(){
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("difficulty", getIntent().getStringExtra("difficulty"));
        intent.putExtra("game", "mentalMath");
        intent.putExtra("endTime", String.valueOf(finalTime));
        intent.putExtra("mistakes", String.valueOf(mistakes));
        intent.putExtra("correct", String.valueOf(correct));
        intent.putExtra("result", "done");
        startActivity(intent);
        finish();
    }
    /**
     * Ends the level as a fail from a button: a mistake is counted only when the step timer's
     * remainder is above 0, then the fail screen shows with Repeat Level.
     */
    public void goToResult(View v){
        if(milliseconds > 0) {
            userCountDownTimer.cancel();
            mistakes++;
        }
        handler.removeCallbacks(countDownToStart);
        handler.removeCallbacks(loopCheckInput);
        AdRequest adRequest = new AdRequest.Builder().build();
        setContentView(R.layout.mental_math_result);
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        ChalkTextView eq = findViewById(R.id.equalizer);
        eq.setVisibility(View.INVISIBLE);
        FacebookSdk.sdkInitialize(getApplicationContext());
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new ShareButton.OnClickListener(){
            @Override
            public void onClick(View view) {
                postPicture();
            }
        });
        textGrade = findViewById(R.id.grade);
        nextButton = findViewById(R.id.next);
        int gradeNumber = correct +1;
        textGrade.setText(Html.fromHtml("You Failed <br> Level "+ gradeNumber));
        textGrade.setTextColor(Color.RED);
        nextButton.setText("Repeat Level");
        // Submit is hidden unless the run has completed levels and reached three mistakes; it is
        // looked up again because the earlier reference belongs to the replaced layout.
        if(correct == 0){
            submit_button = findViewById(R.id.submit_score);
            submit_button.setVisibility(View.GONE);
        }
        if (mistakes == 3) {

            // With correct at 0, nextGrade builds level 0, and it also resets mistakes there.
            correct = 0;
        }
        else{
                submit_button = findViewById(R.id.submit_score);
                submit_button.setVisibility(View.GONE);
        }
    }
    /**
     * Opens the main menu and finishes this activity.
     */
    public void goToHome(View v){
        animateScale(findViewById(android.R.id.content));
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Stops the step timer, the countdown and the input checker before leaving, so they do
        // not post to this activity afterwards.
        if (userCountDownTimer != null) userCountDownTimer.cancel();
        handler.removeCallbacks(countDownToStart);
        handler.removeCallbacks(loopCheckInput);
        super.onBackPressed();
    }

}
