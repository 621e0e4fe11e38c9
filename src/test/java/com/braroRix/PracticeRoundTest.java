/*
 * Plays easy practice rounds on the on-screen pad under the Robolectric clock. The round is
 * reached from the menu through the difficulty screen. Questions are read from the shown text and
 * answered right or with a chosen wrong key. The Intent the round starts is checked, then fed to a
 * ResultActivity to check grading, penalty, record and the stored row. The last test switches the
 * sound and vibrate settings and checks the media players and the vibrator's shadow, including
 * that the menu's players end when it is destroyed.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;

import com.braroRix.MainFunctions.MainFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Jobs 3, 4 and 17: a practice round played on the pad, its result, and the feedback it gives. */
public class PracticeRoundTest extends AppTestBase {

    /** Opens an easy round from the menu and lets its count-down (3, 2, 1) end. */
    static PracticeModeActivity startEasyRound() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        click(menu, "Practice");
        DifficultyActivity levels = next(menu, DifficultyActivity.class);
        levels.findViewById(R.id.easyLabel).performClick();
        PracticeModeActivity round = next(levels, PracticeModeActivity.class);
        // Running 4000 ms past the count-down means the pad is ready when the round is returned.
        advance(4000);
        return round;
    }

    /** The answer of the question shown as current, e.g. "7 + 5 = ? " (easy: + and - only). */
    static String shownAnswer(PracticeModeActivity round) {
        // Split on spaces, "7 + 5 = ? " gives 7, +, 5, =, ?. Checking the fifth token makes any
        // change in the question's format fail here first.
        String[] t = text(round, R.id.question2).split(" ");
        assertEquals("?", t[4]);
        int a = Integer.parseInt(t[0]), b = Integer.parseInt(t[2]);
        return String.valueOf(t[1].equals("+") ? a + b : a - b);
    }

    /** A one-key answer that is neither the answer nor its start. */
    static String wrongKey(String answer) {
        // For "12" this gives (1 + 1) % 10 = 2, a key that differs from the first digit and so
        // cannot start the answer.
        return String.valueOf((answer.charAt(0) - '0' + 1) % 10);
    }

    /** Answers all 20 questions, the first ones wrong once each; gives the result's Intent. */
    static Intent playRound(PracticeModeActivity round, int mistakes) {
        for (int q = 0; q < 20; q++) {
            String answer = shownAnswer(round);
            // A wrong key leaves the question in place, so the right answer is still typed after
            // it. The 400 ms wait lets the mistake register first.
            if (q < mistakes) {
                type(round, wrongKey(answer));
                advance(400);
            }
            type(round, answer);
            advance(200);
        }
        // The round starts the result screen itself after the twentieth answer, so the next
        // started Intent is that result.
        return shadowOf(round).getNextStartedActivity();
    }

    @Test
    public void roundRunsThroughTwentyQuestionsCountingMistakesAndPauseEndsIt() {
        PracticeModeActivity round = startEasyRound();
        // The time is taken right after the count-down, so the measured span lines up with the
        // endTime the round reports.
        long typingStarted = SystemClock.uptimeMillis();
        assertEquals(View.VISIBLE, round.findViewById(R.id.numericPad).getVisibility());

        String answer = shownAnswer(round);
        type(round, wrongKey(answer));
        advance(400);
        assertEquals("1", text(round, R.id.mistakes));
        assertEquals(answer, shownAnswer(round));

        Intent result = playRound(round, 0);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("practice", result.getStringExtra("game"));
        assertEquals("easy", result.getStringExtra("difficulty"));
        assertEquals("done", result.getStringExtra("result"));
        assertEquals("20", result.getStringExtra("correct"));
        // The one mistake typed before playRound is kept, since playRound itself is called with
        // none.
        assertEquals("1", result.getStringExtra("mistakes"));
        // the time on the app clock from the end of the count-down to the last answer
        long time = SystemClock.uptimeMillis() - typingStarted;
        // 300 ms of slack allows for the wait after the last answer.
        assertEquals(time, Long.parseLong(result.getStringExtra("endTime")), 300);
        assertTrue(round.isFinishing());
        // userTime must not change once the round has ended, which shows its repeating check is no
        // longer scheduled.
        long checkerTick = round.userTime;
        advance(1000);
        assertEquals("the input checker stopped", checkerTick, round.userTime);

        PracticeModeActivity paused = startEasyRound();
        viewWithText(paused, "Pause").performClick();
        result = shadowOf(paused).getNextStartedActivity();
        assertEquals("pause", result.getStringExtra("result"));
        // A paused round reports time 0. The result screen treats that as nothing to grade or
        // store.
        assertEquals("0", result.getStringExtra("endTime"));
    }

    @Test
    public void resultGradesTheFinalTimeStoresItAndOffersPlayAgainAndHome() {
        Intent sent = playRound(startEasyRound(), 1);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, sent).setup().get();
        // The result adds one second per mistake, so one mistake makes the final time endTime +
        // 1000.
        int finalTime = Integer.parseInt(sent.getStringExtra("endTime")) + 1000;

        assertEquals("Result: easy", text(result, R.id.resultTitle));
        assertEquals("1 x 1 = 1 sec", text(result, R.id.penalty));
        assertEquals(MainFunctions.parseTime(finalTime), text(result, R.id.finalTime));
        // Twenty answers take about 4.4 s of app clock (one 400 ms wait and twenty 200 ms waits).
        // Adding the 1 s penalty stays well under the 15 s easy limit for A+++.
        assertEquals("A+++", text(result, R.id.grade));
        assertEquals("Genius. \uD83C\uDF1F", text(result, R.id.comment));
        assertEquals(1, new DatabaseHelper(app()).getStarForQuiz("easy"));
        assertEquals("New Record!!!", text(result, R.id.recordTimeLabel));
        assertEquals(MainFunctions.parseTime(finalTime), text(result, R.id.recordTime));
        Cursor row = new DatabaseHelper(app()).getReadableDatabase()
                .rawQuery("SELECT DIFFICULTY, TIME, MISTAKES FROM practice_table", null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getCount());
        // easy is stored as difficulty 1.
        assertEquals(1, row.getInt(0));
        assertEquals(finalTime, row.getInt(1));
        assertEquals(1, row.getInt(2));

        click(result, "Play Again");
        assertEquals("easy", next(result, PracticeModeActivity.class).getIntent().getStringExtra("difficulty"));
        click(result, "Home");
        next(result, MainMenuActivity.class);
    }

    @Test
    public void rightAnswerSoundsAndWrongOneVibratesOnlyWhenTheSettingIsOne() {
        for (int setting : new int[]{0, 1}) {
            // Setting 0 and then 1 covers both sides. bgMusic stays at 1, so only the sound and
            // vibrate keys change.
            prefs().edit().putInt("sound", setting).putInt("vibrate", setting).putInt("bgMusic", 1).commit();
            PracticeModeActivity round = startEasyRound();
            type(round, shownAnswer(round));
            advance(200);
            assertEquals(setting == 1, played(round.correctSound));

            type(round, wrongKey(shownAnswer(round)));
            advance(400);
            Vibrator vibrator = (Vibrator) round.getSystemService(Context.VIBRATOR_SERVICE);
            // With vibrate at 1, one wrong answer vibrates for 200 ms; with 0 the shadow records
            // none.
            assertEquals(setting == 1 ? 200 : 0, shadowOf(vibrator).getMilliseconds());
            assertEquals(setting == 1, played(round.boing));
            // Pausing ends each round so it does not run on into the next pass.
            viewWithText(round, "Pause").performClick();
        }
        // Destroying the menu must release all four of its players, which leaves each in the END
        // state.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().destroy().get();
        for (MediaPlayer sound : new MediaPlayer[]{menu.boing, menu.applause, menu.correctSound, menu.beepSound}) {
            assertEquals(State.END, shadowOf(sound).getState());
        }
    }

    private static boolean played(MediaPlayer sound) {
        // A short sound may have finished by the time it is checked, so completed counts as played
        // too.
        State state = shadowOf(sound).getState();
        return state == State.STARTED || state == State.PLAYBACK_COMPLETED;
    }
}
