package com.braroRix;

import static com.braroRix.QuizMeActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: I'm a Genius, from the menu's button through the steps, levels, hearts and answers. */
public class MentalMathActivityTest extends AppTestBase {

    /**
     * Collapses runs of whitespace, such as line breaks, into single spaces so that multi-line
     * grade texts compare as one line.
     */
    private static String shown(MentalMathActivity m, int id) {
        return text(m, id).replaceAll("\\s+", " ").trim();
    }

    /** Idles through the count-down and every step, then types the final result (+ miss). */
    private static void play(MentalMathActivity m, int miss) {
        // Waits out 4000 plus 5000 ms before the steps, then one countDownPerQuestion per step,
        // plus 100 ms of slack; at level 2 that is 9000 + 5 × 3500 + 100 = 26600.
        idle(4000 + 5000 + m.maxQuestions * m.countDownPerQuestion + 100);
        assertEquals("?", text(m, R.id.question4));
        // miss is added to the true final result, so 0 types a correct answer and 1 a wrong one.
        type(m, String.valueOf((int) m.mathAnswers[m.maxQuestions - 1] + miss));
        idle(1000);
    }

    private static int bestStored() {
        Cursor c = new DatabaseHelper(app()).getBestRecordForMentalMath();
        // Returns -1 when no best record is stored.
        return c.moveToFirst() ? c.getInt(0) : -1;
    }

    @Test
    public void stepsLevelsHeartsAndAnswersFromTheMenu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        click(menu, "I'm a Genius");
        Intent started = shadowOf(menu).getNextStartedActivity();
        MentalMathActivity m = Robolectric.buildActivity(MentalMathActivity.class, started).setup().get();

        // Lands partway through the starting number's display, after the count-down.
        idle(4000 + 2500);
        assertEquals("Start with number", text(m, R.id.question4));
        assertEquals(String.valueOf(m.startingNumber), text(m, R.id.userInput));
        for (int i = 0; i < 3; i++) {
            // Level 1 shows each of its three steps for 5000 ms.
            idle(5000);
            assertEquals(m.operations[i], text(m, R.id.question4));
            assertEquals(String.valueOf(m.secondElements[i]), text(m, R.id.userInput));
            assertEquals(View.INVISIBLE, m.findViewById(R.id.numericPad).getVisibility());
        }
        idle(5000);
        assertEquals(View.VISIBLE, m.findViewById(R.id.numericPad).getVisibility());
        type(m, String.valueOf((int) m.mathAnswers[2]));
        idle(1000);
        assertEquals("Level 1 completed", shown(m, R.id.grade));
        // userInputTime is read as a tick of the level's input checker and must not change once
        // the level is over.
        long checkerTick = m.userInputTime;
        idle(1000);
        assertEquals("the level's input checker stopped", checkerTick, m.userInputTime);

        click(m, "Answers");
        LinearLayout rows = Robolectric.buildActivity(AnswersActivity.class,
                shadowOf(m).getNextStartedActivity()).setup().get().findViewById(R.id.answers);
        assertEquals(3, rows.getChildCount());
        int before = m.startingNumber;
        for (int i = 0; i < 3; i++) {
            // Each answer row chains from the previous answer, in the same way the steps were
            // played.
            String row = before + " " + m.operations[i] + " " + m.secondElements[i] + " = " + (int) m.mathAnswers[i];
            assertEquals(row, ((TextView) rows.getChildAt(i)).getText().toString());
            before = (int) m.mathAnswers[i];
        }

        click(m, "Next Level");
        // Level 2 has five steps of 3500 ms each.
        assertEquals(5, m.maxQuestions);
        assertEquals(3500, m.countDownPerQuestion);
        String[] hearts = {"\u2665 \u2665", "\u2665"};
        // Two failures take the hearts from three to two and then to one; the third failure below
        // ends the run.
        for (int lost = 1; lost < 3; lost++) {
            play(m, 1);
            assertEquals("You Failed Level 2", shown(m, R.id.grade));
            click(m, "Repeat Level");
            assertEquals(hearts[lost - 1], text(m, R.id.hearts));
        }
        play(m, 1);
        // The run passed level 1 and failed at level 2, so level 1 is stored as the best and
        // announced as a new record.
        assertEquals(1, bestStored());
        assertEquals("New Record!!! - Level 1", text(m, R.id.highestGrade));
        assertEquals(View.VISIBLE, m.findViewById(R.id.submit_score).getVisibility());

        click(m, "Restart");
        // Restart refills the hearts and returns to level 1's settings.
        assertEquals("\u2665 \u2665 \u2665", text(m, R.id.hearts));
        assertEquals(3, m.maxQuestions);
        assertEquals(5000, m.countDownPerQuestion);
    }

    @Test
    public void resignCostsAHeartAndAWeakerRunShowsTheBest() {
        // A stored best of 3 is higher than this run reaches.
        new DatabaseHelper(app()).insertDataIntoMentalMathTable(3);
        MentalMathActivity m = Robolectric.buildActivity(MentalMathActivity.class).setup().get();
        idle(4000 + 7500);
        // Resigning partway through level 1 counts as a failed level and costs a heart.
        click(m, "Resign");
        assertEquals("You Failed Level 1", shown(m, R.id.grade));
        click(m, "Repeat Level");
        assertEquals("\u2665 \u2665", text(m, R.id.hearts));
        play(m, 1);
        click(m, "Repeat Level");
        play(m, 1);
        // After the third failure the next button offers Restart, the stored best of 3 is shown
        // rather than a record, and score submission is hidden.
        assertEquals("Restart", text(m, R.id.next));
        assertEquals("Your Best: Level 3", text(m, R.id.highestGrade));
        assertEquals(View.GONE, m.findViewById(R.id.submit_score).getVisibility());

        click(m, "Home");
        // Home leads back to the main menu.
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }
}
