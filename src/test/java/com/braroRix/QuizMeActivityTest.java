/*
 * Plays Quiz Me from the menu's button on the main looper's clock. A quiz is built from the Intent
 * the menu starts and idled past its count-down. It is then answered using its own mathAnswers
 * array at the current index. The tests check how right and wrong answers move updatedTime, and
 * that one result is started when the clock runs out, the questions run out or Resign is clicked.
 * They also check that none is started after Back, and check the result screen and quiz_table row
 * built from that Intent.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: Quiz Me, from the menu's button through the count-down, the clock and the result. */
public class QuizMeActivityTest extends AppTestBase {

    static void idle(long ms) {
        mainLooper().idleFor(Duration.ofMillis(ms));
    }

    private QuizMeActivity startFromMenu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        click(menu, "Quiz Me");
        Intent started = shadowOf(menu).getNextStartedActivity();
        // The screen is built from the Intent the menu started, so it gets whatever extras the
        // menu put in it.
        QuizMeActivity quiz = Robolectric.buildActivity(QuizMeActivity.class, started).setup().get();
        idle(4000);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.numericPad).getVisibility());
        return quiz;
    }

    private static int answer(QuizMeActivity quiz) {
        return (int) quiz.mathAnswers[quiz.index];
    }

    @Test
    public void answersMoveTheClockAndTheRunOutClockShowsTheResult() {
        QuizMeActivity quiz = startFromMenu();
        assertEquals(quiz.mathQuestions[0] + " = ? ", text(quiz, R.id.question2));

        long before = quiz.updatedTime;
        type(quiz, String.valueOf(answer(quiz) + 1));
        idle(500);
        assertEquals("1", text(quiz, R.id.mistakes));
        // A wrong answer does not move on: the index stays at 0.
        assertEquals(0, quiz.index);
        // The window of 3000 to 3700 ms covers the 500 ms idled plus the cut for the mistake.
        long cut = before - quiz.updatedTime;
        assertTrue("cut " + cut, cut > 3000 && cut < 3700);

        for (int i = 1; i <= 10; i++) {
            before = quiz.updatedTime;
            type(quiz, String.valueOf(answer(quiz)));
            idle(200);
            assertEquals(i, quiz.index);
        }
        assertEquals("10", text(quiz, R.id.correct));
        // Over the tenth answer and its 200 ms wait the clock gained more than 11.5 s, so a right
        // answer earns added time.
        assertTrue("bonus", quiz.updatedTime - before > 11500);

        idle(30000);
        assertEquals("Game Over", text(quiz, R.id.timer));
        Intent result = shadowOf(quiz).getNextStartedActivity();
        // Running out starts exactly one result.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("Quiz Result", text(screen, R.id.resultTitle));
        assertEquals("10", text(screen, R.id.correct));
        // 10 right falls in the D band, which runs from 10 to 14.
        assertEquals("D", text(screen, R.id.grade));
        assertEquals("Try again.", text(screen, R.id.comment));
        assertEquals("New Record!!!", text(screen, R.id.bestScoreLabel));
        assertEquals("10", text(screen, R.id.bestscore));
        Cursor rows = new DatabaseHelper(app()).getReadableDatabase()
                .rawQuery("SELECT correct, mistakes FROM quiz_table", null);
        assertTrue(rows.moveToFirst());
        assertEquals(1, rows.getCount());
        assertEquals(10, rows.getInt(0));
        assertEquals(1, rows.getInt(1));
    }

    @Test
    public void lastQuestionOrResignEndsTheQuizOnce() {
        QuizMeActivity quiz = startFromMenu();
        while (!quiz.isFinishing()) {
            type(quiz, String.valueOf(answer(quiz)));
            idle(200);
        }
        // The loop ends only when the quiz finishes itself, which must be after every question was
        // answered right.
        assertEquals(quiz.maxQuestions, quiz.correct);
        assertEquals("done", shadowOf(quiz).getNextStartedActivity().getStringExtra("result"));
        // Neither a second result nor a change in userInputTime may follow over five minutes, so
        // the input check stopped with the quiz.
        long checkerTick = quiz.userInputTime;
        idle(300000);
        assertNull(shadowOf(quiz).getNextStartedActivity());
        assertEquals("the input checker stopped", checkerTick, quiz.userInputTime);

        quiz = startFromMenu();
        // Back must also stop the clock from later starting a result.
        quiz.onBackPressed();
        idle(30000);
        assertNull("no result for a quiz left with Back", shadowOf(quiz).getNextStartedActivity());

        quiz = startFromMenu();
        type(quiz, String.valueOf(answer(quiz)));
        idle(200);
        click(quiz, "Resign");
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals("pause", result.getStringExtra("result"));
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("Quiz Result", text(screen, R.id.resultTitle));
        assertEquals("1", text(screen, R.id.correct));
        // After Resign, the clock running out starts no second result.
        idle(30000);
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }
}
