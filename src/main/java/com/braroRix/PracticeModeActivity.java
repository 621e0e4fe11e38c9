/*
 * Runs a timed arithmetic practice round. A countdown posted on the handler shows 3, 2, 1 a second
 * apart, then generates 20 problems for the difficulty in the launching intent, shows a rolling
 * window of questions and starts a timer that repaints elapsed time. Each keypad press appends to
 * the input and arms a delayed check through the shared userTime and checkFlag, which a loop polls
 * every 100 ms; a right answer rolls the window forward, a wrong one counts a mistake and clears
 * the input. The round ends by sending results to ResultActivity, real ones after the last
 * question or zeros on pause, after removing the posted runnables.
 */
package com.braroRix;

import android.content.Intent;
import android.os.Bundle;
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
import com.braroRix.MainFunctions.MathProblems;

public class PracticeModeActivity extends MainActivity {
  MathProblems mathProblems;
  String[] questions;
  double[] answers;
  TextView textCorrect, textTimer, textMistakes;
  ChalkTextView textQuestion0, textQuestion1, textQuestion2, textQuestion3, textQuestion4;
  ChalkTextView userInput;
  GridLayout numPad;
  ImageView xMark, checkMark;
  int maxQuestions;
  String endTime;
  /**
   * index is the current question; checkFlag 1 means a check is pending; started records whether
   * the polling loop has been posted.
   */
  int index = 0, mistakes = 0, correct = 0, checkFlag = 0, started = 0;
  /**
   * Milliseconds left before a pending answer is checked, counted down by the polling loop.
   */
  long userTime = 500;
  String input;
  long startTime, timeInMilliseconds = 0, updatedTime = 0;
  Runnable countDownToStart, updateTimer, loopCheckInput;
  /**
   * Created on the thread that builds the activity, the main thread, so every runnable posted here
   * runs on the UI thread.
   */
  Handler handler = new Handler();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_practice_mode);

    userInput = findViewById(R.id.userInput);

    // Advertisement
    AdView mAdView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);


    createQuestions();
  }

  public void createQuestions() {
    /*
     *  create the questions and timers
     */
    countDownToStart = new Runnable() {
      // Starts at 4 because it is decremented before display, so the first tick shows 3.
      int countDown = 4;

      @Override
      public void run() {
        xMark = findViewById(R.id.xMark);
        checkMark = findViewById(R.id.checkMark);
        countDown--;
        userInput.setText(String.valueOf(countDown));
        if (countDown == 0) {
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
          // Must run before the questions array is indexed; the middle line holds the current
          // question with "?" and the two below preview the next ones.
          applyDifficulty(getIntent().getStringExtra("difficulty"));
          textQuestion2.setText(questions[index] + " = ? ");
          textQuestion3.setText(questions[index + 1] + " =  ");
          textQuestion4.setText(questions[index + 2] + " =  ");
          // uptimeMillis is the clock the timer runnable subtracts from, so both must use it.
          startTime = SystemClock.uptimeMillis();
          handler.postDelayed(updateTimer, 0);
        } else {
          playBeepSound();
          handler.postDelayed(this, 1000);
        }
      }
    };
    handler.postDelayed(countDownToStart, 1000);


    // Reposts itself with no delay, repainting the elapsed time as often as the queue allows until
    // it is removed.
    updateTimer = new Runnable() {
      @Override
      public void run() {
        timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
        updatedTime = timeInMilliseconds;
        endTime = MainFunctions.parseTime(updatedTime);
        textTimer.setText(endTime);
        handler.postDelayed(this, 0);
      }
    };

    // Ticks every 100 ms, counting userTime down; a pending answer is checked once userTime is
    // within 0 to 100. For example, 600 is checked on the sixth tick, about half a second later,
    // and 100 on the next tick. The next tick is posted first, so that the last answer's
    // removeCallbacks in nextQuestion stops the loop.
    loopCheckInput = new Runnable() {
      public void run() {
        handler.postDelayed(this, 100);
        if (userTime <= 100 && userTime >= 0 && checkFlag == 1) {
          checkInput();
          checkFlag = 0;
        }
        userTime = userTime - 100;
      }
    };


  }

  /**
   * Each recognised level overrides the ranges passed to MathProblems; any other string keeps the
   * defaults set first.
   */
  public void applyDifficulty(String difficulty) {
    // default values, used when the difficulty is not recognised
    int min_elements = 2, max_elements = 2, min_value = 0, max_value = 10, min_operators = 1, max_operators = 4;
    boolean negative = false;
    switch (difficulty) {
      case "easy":
        min_operators = 1;
        max_operators = 2;
        negative = false;

        min_elements = 2;
        max_elements = 2;

        min_value = 0;
        max_value = 20;
        break;
      case "medium":
        min_operators = 3;
        max_operators = 4;
        negative = true;

        min_elements = 2;
        max_elements = 2;

        min_value = 0;
        max_value = 12;
        break;
      case "hard":
        min_operators = 3;
        max_operators = 4;
        negative = true;

        min_elements = 2;
        max_elements = 2;

        min_value = 2;
        max_value = 24;
        break;
      case "extreme":
        min_operators = 1;
        max_operators = 4;
        negative = true;

        min_elements = 3;
        max_elements = 3;

        min_value = 0;
        max_value = 12;
        break;
    }
    // Generate all the math problems
    maxQuestions = 20;
    // The question count is fixed at 20, and nextQuestion's window and end test rely on
    // maxQuestions.
    mathProblems = new MathProblems(maxQuestions, min_elements, max_elements, min_value, max_value, min_operators, max_operators, negative);
    mathProblems.generateMathQuestions();

    questions = mathProblems.getMathQuestions();
    answers = mathProblems.getMathAnswers();
  }


  /**
   * Each press appends the button text and resets userTime, so the check is always timed from the
   * latest press; the first press starts the polling loop.
   */
  public void onClick(View v) {
    Button button = (Button) v;
    String buttonText = button.getText().toString();
    input = userInput.getText().toString() + buttonText;
    userInput.setText(input);


    if (started == 0) {
      handler.postDelayed(loopCheckInput, 0);
      started = 1;
    }
    // check the answer
    if (checkAnswer(input)) {
      // correct Answer so automatically go to next one
      userTime = 100;
      checkFlag = 1;
    } else if (String.valueOf(answers[index]).startsWith(input)) {
      // maybe they accidentally entered the wrong value
      userTime = 600;
      checkFlag = 1;
    } else {
      // Definitely wrong
      userTime = 300;
      checkFlag = 1;
    }
  }

  /**
   * parseInt rejects text such as "-" or an empty string, which falls through to false; the int is
   * compared with the double answer.
   */
  public boolean checkAnswer(String val) {
    boolean isCorrect = false;
    try {
      int answer = Integer.parseInt(val);
      if (answer == answers[index]) {
        isCorrect = true;
      }
    } catch (NumberFormatException nfe) {
    }
    return isCorrect;
  }

  public void checkInput() {
    // A lone minus sign is skipped so a pending negative entry is not counted as a mistake.
    if (!input.equals("-")) {
      boolean isCorrect = checkAnswer(input);
      if (isCorrect) {
        nextQuestion();
      } else {
        wrongAnswer();
        vibratePhone(200);
        // The red mark is shown for 100 ms after the mistake.
        xMark.setVisibility(View.VISIBLE);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            xMark.setVisibility(View.GONE);
          }
        }, 100);
      }
    }
  }

  public void wrongAnswer() {
    mistakes++;
    textMistakes.setText(String.valueOf(mistakes));
    playBoingSound();
    userInput.setText("");
  }

  public void nextQuestion() {
    correct++;
    playCorrectSound();
    textCorrect.setText(String.valueOf(correct));
    checkMark.setVisibility(View.VISIBLE);
    Handler mHandler = new Handler();
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        checkMark.setVisibility(View.GONE);
      }
    }, 100);

    if (index < maxQuestions - 1) {
      if (index >= 1) {
        textQuestion0.setText(questions[index - 1] + " = " + String.valueOf((int) answers[index - 1]));
      }
      textQuestion1.setText(questions[index] + " = " + String.valueOf((int) answers[index]));
      userInput.setText("");
      textQuestion2.setText(questions[index + 1] + " = ? ");
      if (index < maxQuestions - 2) {
        textQuestion3.setText(questions[index + 2] + " =  ");
      } else {
        textQuestion3.setText("");
      }
      if (index < maxQuestions - 3) {
        textQuestion4.setText(questions[index + 3] + " =  ");
      } else {
        textQuestion4.setText("");
      }

      index++;
    } else {
      textQuestion2.setText(questions[index] + " = " + String.valueOf((int) answers[index]));

      handler.removeCallbacks(updateTimer);
      handler.removeCallbacks(loopCheckInput);
      userInput.setText(endTime);


      Intent intent = new Intent(this, ResultActivity.class);
      intent.putExtra("difficulty", getIntent().getStringExtra("difficulty"));
      intent.putExtra("game", "practice");
      // Sends the raw elapsed milliseconds, not the formatted text shown on screen.
      intent.putExtra("endTime", String.valueOf(updatedTime));
      intent.putExtra("mistakes", String.valueOf(mistakes));
      intent.putExtra("correct", String.valueOf(correct));
      intent.putExtra("result", "done");
      startActivity(intent);
      finish();
    }
  }

  /**
   * Pausing stops all three runnables, including a countdown still running, and reports zero
   * results with the "pause" result.
   */
  public void goToResult(View v) {
    handler.removeCallbacks(countDownToStart);
    handler.removeCallbacks(updateTimer);
    handler.removeCallbacks(loopCheckInput);
    userInput.setText(endTime);


    // if the user paused, count results as 0
    Intent intent = new Intent(this, ResultActivity.class);
    intent.putExtra("difficulty", getIntent().getStringExtra("difficulty"));
    intent.putExtra("game", "practice");
    intent.putExtra("endTime", "0");
    intent.putExtra("correct", "0");
    intent.putExtra("mistakes", "0");
    intent.putExtra("result", "pause");
    startActivity(intent);
    finish();

  }

  /**
   * Removing the runnables keeps them from firing on this screen's views after it is left.
   */
  @Override
  public void onBackPressed() {
    handler.removeCallbacks(countDownToStart);
    handler.removeCallbacks(updateTimer);
    handler.removeCallbacks(loopCheckInput);
    super.onBackPressed();
  }
}
