package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the results' Submit asks for a display name and posts the score once under it. */
public class SubmitScoreTest extends AppTestBase {
    static final String SUBMITTED = "Score submitted. You have submitted 1 score.";

    @Test
    public void practiceThenQuizResultSubmitUnderTheEnteredName() throws Exception {
        // Part of the device id keeps this name apart from names used in other runs.
        String name = "Ann " + deviceId.substring(7, 13);
        ResultActivity practice = result("practice", "easy", 12000, 2, 20);
        click(practice, "Submit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.userinput);
        // Submitting with an empty field sets an error and keeps the dialog open.
        dialog.findViewById(R.id.submitAction).performClick();
        assertEquals("Display Name cannot be blank", input.getError().toString());
        assertTrue(dialog.isShowing());

        input.setText(name);
        dialog.findViewById(R.id.submitAction).performClick();
        waitFor(() -> SUBMITTED.equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = myRecord("queryTop50Practice");
        assertEquals(name, stored.getString("displayname"));
        // 12000 ms plus 2 mistakes at 1000 ms each gives 14000 ms on the server.
        assertEquals(14000, stored.getInt("time"));
        assertEquals(2, stored.getInt("mistakes"));
        int shown = ShadowDialog.getShownDialogs().size();
        // Once a score is submitted, Submit shows no further dialog, so the shown count stays the
        // same.
        click(practice, "Submit");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        ResultActivity quiz = result("quizme", null, 60000, 3, 42);
        click(quiz, "Submit");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The quiz dialog is filled with the name entered before.
        assertEquals(name, ((EditText) dialog.findViewById(R.id.userinput)).getText().toString());
        // The toast text will match the last one, so the wait is on the count of toasts instead.
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.submitAction).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(SUBMITTED, ShadowToast.getTextOfLatestToast());
        stored = myRecord("queryTop50Quiz");
        assertEquals(name, stored.getString("displayname"));
        assertEquals(42, stored.getInt("correct"));
    }

    @Test
    public void serverDownSaysSoOnceAndSubmitCanBeTriedAgain() throws Exception {
        prefs().edit().putString("displayName", "Ann").commit();
        ResultActivity practice = result("practice", "easy", 12000, 2, 20);
        serverDown(() -> {
            click(practice, "Submit");
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitAction).performClick();
            waitFor(() -> "Oops server is down. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        });
        // After the failure the progress dialog is gone and just one toast was shown.
        assertFalse(practice.progressDialog.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(practice, "Submit");
        // A new dialog shows the failed attempt did not lock Submit.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pausedPracticeResultCannotBeSubmitted() {
        // Time 0 is a paused result, for which Submit opens no dialog.
        click(result("practice", "easy", 0, 0, 0), "Submit");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void geniusResultSubmitsTheNameEnteredInTheDialog() throws Exception {
        prefs().edit().putString("displayName", "Old name").commit();
        MentalMathActivity game = Robolectric.buildActivity(MentalMathActivity.class).setup().get();
        // One level won, then Next Level, then three losses with Repeat Level between them, brings
        // up Submit with a grade of 1.
        playLevel(game, true);
        click(game, "Next Level");
        for (int lost = 0; lost < 3; lost++) {
            if (lost > 0) click(game, "Repeat Level");
            playLevel(game, false);
        }
        click(game, "Submit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.userinput);
        assertEquals("Old name", input.getText().toString());
        String name = "Gus " + deviceId.substring(7, 13);
        input.setText(name);
        dialog.findViewById(R.id.submitAction).performClick();
        waitFor(() -> SUBMITTED.equals(ShadowToast.getTextOfLatestToast()));

        JSONObject stored = myRecord("queryTop50MentalMath");
        assertEquals(name, stored.getString("displayname"));
        assertEquals(1, stored.getInt("grade"));
        // The name entered also replaces the stored display name.
        assertEquals(name, prefs().getString("displayName", null));
        int shown = ShadowDialog.getShownDialogs().size();
        click(game, "Submit");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Waits out the steps of a genius level, then types its answer (or a wrong "-") on the pad. */
    static void playLevel(MentalMathActivity game, boolean right) {
        // A minute of idle lets the level's steps play out before the pad is used; index - 1
        // points at the last question shown.
        mainLooper().idleFor(Duration.ofSeconds(60));
        String typed = right ? String.valueOf((int) game.mathAnswers[game.index - 1]) : "-";
        type(game, typed);
        // Two seconds let the typed answer be judged before the next click.
        mainLooper().idleFor(Duration.ofSeconds(2));
    }

    /** This device's best record on the server's top-50 query, over all dates. */
    JSONObject myRecord(String method) throws Exception {
        // Dates 0000 to 9999 with the yearly span take in every easy record.
        JSONObject answer = post("method", method, "difficulty", "easy", "date1", "0000",
                "date2", "9999", "duration", "yearly", "email", deviceId);
        // rank is 1-based, so this device's row in data sits at rank - 1.
        return answer.getJSONArray("data").getJSONObject(Integer.parseInt(answer.getString("rank")) - 1);
    }
}
