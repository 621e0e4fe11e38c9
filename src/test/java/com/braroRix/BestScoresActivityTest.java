/*
 * Fills the local database with practice, quiz and mental-math records and opens Best Scores from
 * My Grades. It checks that each level shows its lowest time, the quiz its highest score and
 * genius its highest value, with a dash for levels without records.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 10: best scores show the best time of each level and the best quiz and genius scores. */
public class BestScoresActivityTest extends AppTestBase {

    @Test
    public void showsTheBestOfEachLevelQuizAndGeniusAndADashWithoutRecords() {
        DatabaseHelper db = new DatabaseHelper(app());
        db.insertDataIntoPracticeTable(1, 20000, 1);
        // Level 1's 18500 ms beats 20000 and shows as "0:18:50": 0 minutes, 18 seconds, 50
        // hundredths.
        db.insertDataIntoPracticeTable(1, 18500, 0);
        db.insertDataIntoPracticeTable(2, 31000, 2);
        db.insertDataIntoQuiz(60000, 30, 3);
        db.insertDataIntoQuiz(60000, 12, 1);
        db.insertDataIntoMentalMathTable(7);
        db.insertDataIntoMentalMathTable(3);

        MyGradesActivity myGrades = Robolectric.buildActivity(MyGradesActivity.class).setup().get();
        click(myGrades, "Best Scores");
        BestScoresActivity best = next(myGrades, BestScoresActivity.class);
        assertEquals("0:18:50", text(best, R.id.easyBest));
        assertEquals("0:31:00", text(best, R.id.mediumBest));
        assertEquals("-", text(best, R.id.hardBest));
        assertEquals("-", text(best, R.id.extremeBest));
        assertEquals("30", text(best, R.id.quizBest));
        assertEquals("7", text(best, R.id.geniusBest));
    }
}
