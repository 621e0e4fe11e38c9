/*
 * Runs a timed arithmetic quiz: a spoken-beep countdown, then a scrolling column of questions
 * answered on an on-screen number pad against a shrinking clock. Key presses in onClick build the
 * typed answer and set a short delay, and a 100 ms loop runnable calls checkInput once that delay
 * runs out. A correct answer moves on through nextQuestion, while a wrong one counts a mistake and
 * restarts the clock 3 s shorter. The quiz ends when the clock finishes or the last question is
 * answered, and gameOver sends elapsed time and counts to ResultActivity.
 */
package com.braroRix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braroRix.ChalkCustom.ChalkTextView;
import com.braroRix.MainFunctions.MainFunctions;
import com.braroRix.MainFunctions.QuizMeProblems;

public class QuizMeActivity extends MainActivity {
    String [] mathQuestions;
    /**
     * Answers are doubles, so checkAnswer compares a parsed int against them and nextQuestion
     * casts them to int for display.
     */
    double [] mathAnswers;
    ChalkTextView textQuestion0;
    ChalkTextView textQuestion1;
    ChalkTextView textQuestion2;
    ChalkTextView textQuestion3;
    ChalkTextView textQuestion4;
    ChalkTextView userInput;
    ImageView xMark;
    ImageView checkMark;
    TextView textCorrect;
    TextView textMistakes;
    TextView textTimer;
    GridLayout numPad;
    /**
     * Position of the current question, which shows in textQuestion2; earlier ones move up into
     * rows 1 and 0 and the next two fill rows 3 and 4.
     */
    int index = 0;
    int mistakes = 0;
    int correct = 0;
    int maxQuestions;
    /**
     * Set to 1 by every key press and cleared by the loop after it checks, so each press leads to
     * at most one check.
     */
    int checkFlag = 0;
    /**
     * Makes sure the check loop is posted only once, on the first key press.
     */
    int checkerStartedFlag = 0;
    /**
     * Milliseconds left before the pending input is checked; the loop takes 100 off it each tick.
     */
    long userInputTime = 500;
    /**
     * Remaining clock time, rewritten on every tick; createTimer adds its argument to this, so a
     * new clock carries the old remainder forward.
     */
    long updatedTime = 10000;
    /**
     * Uptime when questions appear; it stays 0 until then, which the exit paths use to tell
     * whether the clock exists yet.
     */
    long startTime;
    long finalTime = 0L;
    String endTime;
    String input;
    CountDownTimer userCountDownTimer;
    Runnable loopCheckInput;
    Runnable countDownToStart;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_me);

        // Initialize Ads
        AdView mAd = findViewById(R.id.adView);
        AdRequest mAdRequest = new AdRequest.Builder().build();
        mAd.loadAd(mAdRequest);

        userInput = findViewById(R.id.userInput);
        startGame();

    }


    public void startGame() {
        countDownToStart = new Runnable() {
            // Decremented before it is shown, so the screen reads 3, 2, 1 a second apart and the
            // quiz starts on reaching 0.
            int countDown = 4;
            @Override
            public void run() {
                xMark = findViewById(R.id.xMark);
                checkMark = findViewById(R.id.checkMark);
                countDown--;
                userInput.setText(String.valueOf(countDown));
                if (countDown == 0) {
                    // These views are looked up only at zero, so until then the clock, counters
                    // and question rows are still null.
                    numPad = findViewById(R.id.numericPad);
                    numPad.setVisibility(View.VISIBLE);
                    textQuestion0 = findViewById(R.id.question0);
                    textQuestion1 = findViewById(R.id.question1);
                    textQuestion2 = findViewById(R.id.question2);
                    textQuestion3 = findViewById(R.id.question3);
                    textQuestion4 = findViewById(R.id.question4);
                    textMistakes = findViewById(R.id.mistakes);
                    textCorrect = findViewById(R.id.correct);
                    textTimer = findViewById(R.id.timer);
                    userInput.setText("");
                    // With updatedTime at its starting 10000, the first clock runs for 15000 ms.
                    createTimer(5000);
                    createQuestions();
                    startTime = SystemClock.uptimeMillis();
                    // Index is 0 here, so the first three questions are shown, which needs at
                    // least three of them.
                    textQuestion2.setText(mathQuestions[index] + " = ? ");
                    textQuestion3.setText(mathQuestions[index + 1] + " =  ");
                    textQuestion4.setText(mathQuestions[index + 2] + " =  ");
                }
                else {
                    playBeepSound();
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(countDownToStart, 1000);

        // Input check loop: checks the typed answer once the input delay has run out
        loopCheckInput = new Runnable() {
            @Override
            public void run() {
                // This ticks every 100 ms. The next tick is posted first, so that gameOver's
                // removeCallbacks during the check below stops the loop.
                handler.postDelayed(this,100);
                // The check fires only on the tick that finds the delay in this window; after a
                // press that sets 600, the ticks see 600, 500, 400, 300, 200 and check on 100.
                if(userInputTime<=100&&userInputTime>=0&&checkFlag==1) {
                    checkInput();
                    checkFlag = 0;
                }
                // This keeps counting down after a check. The window is passed only once per key
                // press.
                userInputTime = userInputTime - 100;
            }
        };
    }

    public void createQuestions() {
        QuizMeProblems newQuestions = new QuizMeProblems();
        newQuestions.createQuizMeProblems();
        mathQuestions = newQuestions.getMathQuestions();
        mathAnswers = newQuestions.getMathAnswers();
        maxQuestions = mathAnswers.length;
    }

    public void createTimer(long timeNow) {
        userCountDownTimer = new CountDownTimer(updatedTime + timeNow, 10) {
            public void onTick(long millisUntilFinished) {
                finalTime = finalTime + 10;
                updatedTime = millisUntilFinished;
                if(updatedTime<=5000) textTimer.setTextColor(Color.RED);
                else textTimer.setTextColor(Color.BLACK);
                endTime = MainFunctions.parseTime(updatedTime);
                textTimer.setText(endTime);
            }
            public void onFinish() {
                textTimer.setText("Game Over");
                gameOver();
            }
        }.start();
    }

    // Get the answer from user
    public void onClick(View v) {
        Button button = (Button) v;
        String inputValue = button.getText().toString();
        // Each digit is appended to what is already on screen, so the whole typed string is
        // checked, not the single key.
        this.input = userInput.getText().toString() + inputValue;
        userInput.setText(this.input);
        if (checkerStartedFlag == 0) {
            handler.postDelayed(loopCheckInput, 0);
            checkerStartedFlag = 1;
        }
        // The delay before checking depends on the typed text. For an answer of 12, typing "1" is
        // a prefix of "12.0" and waits 600 ms for more digits, then "2" makes a full match checked
        // on the next tick. Anything else waits 300 ms, and every press restarts the wait.
        if (checkAnswer(this.input)) {
            userInputTime = 100;
            checkFlag = 1;
        } else if (String.valueOf(mathAnswers[index]).startsWith(this.input)) {
            userInputTime = 600;
            checkFlag = 1;
        } else {
            userInputTime = 300;
            checkFlag = 1;
        }
    }

    // Check to see whether the user's answer is correct or not
    public boolean checkAnswer(String answer) {
        boolean correct = false;
        try {
            // Empty text, a lone "-" or a number too large for an int fails to parse and counts as
            // not correct.
            int answerInt = Integer.parseInt(answer);
            if (answerInt == mathAnswers[index]) {
                correct = true;
            }
        } catch (NumberFormatException nfe) {
        }//Not an int
        return correct;
    }

    // Move on if the typed answer is correct, otherwise count a mistake and cut the time
    public void checkInput() {
            // A lone minus sign is left unchecked so a negative answer can still be typed.
            if (!input.equals("-")) {
                if (checkAnswer(input)) {
                    nextQuestion();
                    // This local handler hides the field of the same name; it only schedules the
                    // visual reset.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            xMark.setVisibility(View.GONE);
                            textTimer.setTextColor(Color.BLACK);
                        }
                    }, 300);
                } else {
                    wrongAnswer();
                    userCountDownTimer.cancel();
                    // The new clock is the remainder less 3000 ms; with under 3 s left its length
                    // is zero or negative.
                    createTimer(-3000);
                    textTimer.setTextColor(Color.RED);
                    vibratePhone(200);
                    xMark.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            xMark.setVisibility(View.GONE);
                        }
                    }, 100);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            textTimer.setTextColor(Color.BLACK);
                        }
                    }, 300);
                }
            }
    }

    /**
     * Clearing the input makes the user start the answer again.
     */
    public void wrongAnswer() {
        mistakes++;
        textMistakes.setText(String.valueOf(mistakes));
        playBoingSound();
        userInput.setText("");
    }

    public void nextQuestion() {
        correct++;
        playCorrectSound();
        // Every tenth correct answer restarts the clock with 12 s added to what was left, shown in
        // green.
        if (correct % 10 == 0) {
            userCountDownTimer.cancel();
            textTimer.setTextColor(Color.GREEN);
            createTimer(12000);
        }
        textCorrect.setText(String.valueOf(correct));
        checkMark.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                checkMark.setVisibility(View.GONE);
            }
        }, 100);
        // Not yet the last question: shift the column up one row. After answering question 0, row
        // 1 shows it with its answer, row 2 asks question 1, rows 3 and 4 show questions 2 and 3,
        // and index becomes 1.
        if (index < maxQuestions - 1) {
            if (index >= 1) {
                textQuestion0.setText(mathQuestions[index - 1] + " = " + String.valueOf((int) mathAnswers[index - 1]));
            }
            textQuestion1.setText(mathQuestions[index] + " = " + String.valueOf((int) mathAnswers[index]));
            userInput.setText("");
            textQuestion2.setText(mathQuestions[index + 1] + " = ? ");
            // Rows past the end of the list are blanked instead of read out of range.
            if (index < maxQuestions - 2) {
                textQuestion3.setText(mathQuestions[index + 2] + " =  ");
            } else textQuestion3.setText("");
            if (index < maxQuestions - 3) {
                textQuestion4.setText(mathQuestions[index + 3] + " =  ");
            } else textQuestion4.setText("");
            index++;
        } else {
            textQuestion2.setText(mathQuestions[index] + " = " + String.valueOf((int) mathAnswers[index]));
            this.handler.removeCallbacks(loopCheckInput);
            // endTime here is the last clock text from onTick; gameOver replaces it straight
            // after.
            userInput.setText(endTime);
            gameOver();
        }
    }

    public void gameOver() {
        // The reported time is real elapsed uptime since the questions appeared, not the sum of 10
        // ms ticks.
        finalTime = SystemClock.uptimeMillis() - startTime;
        endTime = MainFunctions.parseTime(finalTime);
        // Cancelling keeps a running clock from calling onFinish and ending the quiz a second
        // time.
        userCountDownTimer.cancel();
        handler.removeCallbacks(loopCheckInput);
        Intent gameActivity = new Intent(QuizMeActivity.this, ResultActivity.class);
        // Difficulty is passed on unchanged from the intent that opened this screen.
        gameActivity.putExtra("difficulty", getIntent().getStringExtra("difficulty"));
        gameActivity.putExtra("game", "quizme");
        gameActivity.putExtra("endTime", String.valueOf(finalTime));
        gameActivity.putExtra("mistakes", String.valueOf(mistakes));
        gameActivity.putExtra("correct", String.valueOf(correct));
        gameActivity.putExtra("result", "done");
        startActivity(gameActivity);
        finish();
    }

    // Go to result screen if user resigns
    public void goToResult(View v) {
        // Resigning reports zero time and zero mistakes with the result "pause"; the clock is
        // cancelled only if the countdown has finished and created it.
        if (startTime>0L) userCountDownTimer.cancel();
        handler.removeCallbacks(countDownToStart);
        handler.removeCallbacks(loopCheckInput);
        Intent gameActivity = new Intent(QuizMeActivity.this, ResultActivity.class);
        gameActivity.putExtra("game", "quizme");
        gameActivity.putExtra("endTime", "0");
        gameActivity.putExtra("mistakes", "0");
        gameActivity.putExtra("correct", String.valueOf(correct));
        gameActivity.putExtra("result", "pause");
        startActivity(gameActivity);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The clock would otherwise run out later and open a result for a quiz already left.
        if (startTime>0L) userCountDownTimer.cancel();
        // Removing a pending countdown tick stops the quiz from being built after the screen is
        // left.
        handler.removeCallbacks(countDownToStart);
        handler.removeCallbacks(loopCheckInput);
        super.onBackPressed();
    }
}
