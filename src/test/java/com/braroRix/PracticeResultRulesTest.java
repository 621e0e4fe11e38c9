/*
 * Checks the practice grading rules through calculateGradeForPractice and through built result
 * screens. The grader is probed just below and exactly at each time limit for every level, and the
 * star count is read after each level's probes. A second test builds result screens in order to
 * show that the best time is kept per level and that a paused result adds no row.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules under job 4: grade thresholds per level, the star for an A, the best time per level. */
public class PracticeResultRulesTest extends AppTestBase {

    @Test
    public void gradeThresholdsMoveUpWithTheLevelAndEachAGradeEarnsAStar() {
        Robolectric.buildActivity(MainMenuActivity.class).setup(); // the device's star rows
        String[] grades = {"A+++", "A++", "A+", "A", "B+", "B", "B-", "C", "D", "F", "F-"};
        // Limits are in seconds for easy, and each level adds its extraSeconds. A time equal to a
        // limit already falls to the next grade.
        int[] limits = {15, 19, 22, 26, 28, 32, 34, 36, 38, 40};
        String[] levels = {"easy", "medium", "hard", "extreme"};
        int[] extraSeconds = {0, 1, 3, 14};
        for (int l = 0; l < levels.length; l++) {
            ResultActivity paused = result("practice", levels[l], 0, 0, 0);
            assertEquals("F-", text(paused, R.id.grade));
            for (int i = 0; i < limits.length; i++) {
                // For medium at the first limit, (15 + 1) * 1000 = 16000, so 15999 ms grades A+++
                // and 16000 ms grades A++.
                int limit = (limits[i] + extraSeconds[l]) * 1000;
                String where = levels[l] + " " + limit;
                assertEquals(where, grades[i], paused.calculateGradeForPractice(limit - 1, "20").optString("grade"));
                assertEquals(where, grades[i + 1], paused.calculateGradeForPractice(limit, "20").optString("grade"));
            }
            // A+++ to A below their limits, A++ to A at the limits above them
            assertEquals(levels[l], 7, new DatabaseHelper(app()).getStarForQuiz(levels[l]));
        }
    }

    @Test
    public void onlyABetterTimeIsANewRecordEachLevelKeepsItsOwnAndAPauseStoresNothing() {
        result("practice", "easy", 20000, 0, 20);
        ResultActivity slower = result("practice", "easy", 24000, 1, 20);
        // 24000 ms plus one mistake at a second each shows 25000 ms. That is slower than 20000, so
        // the best stays at 0:20:00.
        assertEquals("0:25:00", text(slower, R.id.finalTime));
        assertEquals("Best Time", text(slower, R.id.recordTimeLabel));
        assertEquals("0:20:00", text(slower, R.id.recordTime));

        ResultActivity otherLevel = result("practice", "medium", 30000, 0, 20);
        assertEquals("New Record!!!", text(otherLevel, R.id.recordTimeLabel));
        assertEquals("0:30:00", text(otherLevel, R.id.recordTime));

        ResultActivity paused = result("practice", "easy", 0, 0, 0);
        assertEquals("", text(paused, R.id.recordTime));
        assertEquals("1 x 0 = 0 sec", text(paused, R.id.penalty));
        // Two easy results and one medium give three rows; the paused one adds none.
        assertEquals(3, DatabaseUtils.queryNumEntries(new DatabaseHelper(app()).getReadableDatabase(), "practice_table"));
    }
}
