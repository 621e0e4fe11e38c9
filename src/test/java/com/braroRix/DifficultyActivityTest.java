/*
 * Drives the level picker through Robolectric. It opens the picker from the main menu's Practice
 * button and reads each level's label of five star marks. A click on a locked level must only play
 * the rotate animation, while an unlocked one starts a practice round with its difficulty. Stars
 * are written straight through DatabaseHelper.updateStarForQuiz, so the picker is reopened
 * afterwards to see them. The second test shows that stars count only for the account logged in
 * when they were earned.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: each level shows its stars; a level opens once the one before has five. */
public class DifficultyActivityTest extends AppTestBase {

    /**
     * Builds a fresh main menu and follows its Practice click, so each call shows a picker newly
     * loaded from the database; click and next are inherited from AppTestBase.
     */
    private static DifficultyActivity openLevels() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        click(menu, "Practice");
        return next(menu, DifficultyActivity.class);
    }

    @Test
    public void lockedLevelOnlyRotatesUntilTheLevelBeforeHasFiveStars() {
        DifficultyActivity levels = openLevels();
        assertEquals("easy \u2606 \u2606 \u2606 \u2606 \u2606", text(levels, R.id.easyLabel));
        Button medium = levels.findViewById(R.id.mediumLabel);
        medium.performClick();
        assertNull(shadowOf(levels).getNextStartedActivity());
        // A locked level starts nothing; its only response is the activity's animRotate animation
        // set on the button.
        assertEquals(levels.animRotate, medium.getAnimation());

        // five A grades on easy, one on medium
        DatabaseHelper db = new DatabaseHelper(app());
        // Five calls fill all five easy stars, which unlocks medium; the single medium call is not
        // enough to unlock hard.
        for (int i = 0; i < 5; i++) db.updateStarForQuiz("easy");
        db.updateStarForQuiz("medium");

        // The earlier picker keeps its old labels, so a new one is opened to read the updated
        // counts.
        levels = openLevels();
        String star = "\uD83C\uDF1F";
        assertEquals("easy " + star + " " + star + " " + star + " " + star + " " + star, text(levels, R.id.easyLabel));
        assertEquals("medium " + star + " \u2606 \u2606 \u2606 \u2606", text(levels, R.id.mediumLabel));
        Button hard = levels.findViewById(R.id.hardLabel);
        // Unlocked medium is drawn white, while locked hard keeps the colour 0xFF888888.
        assertEquals(Color.WHITE, ((Button) levels.findViewById(R.id.mediumLabel)).getCurrentTextColor());
        assertEquals(0xFF888888, hard.getCurrentTextColor());
        hard.performClick();
        assertNull(shadowOf(levels).getNextStartedActivity());

        // An unlocked level passes its name to PracticeModeActivity under the difficulty extra.
        levels.findViewById(R.id.mediumLabel).performClick();
        PracticeModeActivity round = next(levels, PracticeModeActivity.class);
        assertEquals("medium", round.getIntent().getStringExtra("difficulty"));
    }

    @Test
    public void starsBelongToTheAccountThatEarnedThem() throws Exception {
        openLevels();
        // Waiting until the device id is stored as the email makes the five easy stars below
        // belong to the device account.
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));
        DatabaseHelper db = new DatabaseHelper(app());
        for (int i = 0; i < 5; i++) db.updateStarForQuiz("easy");
        // After switching account, only the single star written next belongs to the new user, so
        // easy shows one filled star and medium stays locked.
        logIn("ann-" + deviceId + "@example.com");
        db.updateStarForQuiz("easy");

        DifficultyActivity levels = openLevels();
        assertEquals("easy \uD83C\uDF1F \u2606 \u2606 \u2606 \u2606", text(levels, R.id.easyLabel));
        levels.findViewById(R.id.mediumLabel).performClick();
        assertNull(shadowOf(levels).getNextStartedActivity());
    }
}
