/*
 * Shows solved questions and their answers in a window smaller than the screen. The launching
 * intent supplies parallel arrays of question strings and numeric answers, and each pair becomes
 * one centred line of text in the answers container.
 */
package com.braroRix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnswersActivity extends AppCompatActivity {

    /**
     * variables for the scroll view
     */
    LinearLayout answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both sides are 55% of the display, so a 1080 by 1920 pixel screen gives a 594 by 1056
        // window after the int casts below.
        double width = dm.widthPixels * .55;
        double height = dm.heightPixels * .55;
        getWindow().setLayout((int) width, (int) height);
        Bundle extras = getIntent().getExtras();
        double[] answersArray = extras.getDoubleArray("answersArray");
        String[] questionsArray = extras.getStringArray("questionsArray");
        this.answers = findViewById(R.id.answers);

        /**
         *adding the questions and answers to the layout
         */
        for (int i = 0; i < questionsArray.length; i++) {
            TextView rowTextView = new TextView(this);
            rowTextView.setTextSize(20);
            rowTextView.setGravity(Gravity.CENTER);
            // The answer is cast to int, which drops any fraction: 7.9 shows as 7 and -2.5 as -2.
            // answersArray must be at least as long as questionsArray.
            rowTextView.setText(questionsArray[i] + " = " + (int) answersArray[i]);
            answers.addView(rowTextView);
        }
    }
}
