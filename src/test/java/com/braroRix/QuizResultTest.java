/*
 * Probes the Quiz Me grading through calculateGradeForQuiz and the best score through built result
 * screens. Every band is tried at its lowest and highest count of right answers. Those screens are
 * built in order, so each sees the rows the earlier ones left behind.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;


import org.json.JSONObject;
import org.junit.Test;

/** The rules of the Quiz Me result: the grade by the number right and the best score. */
public class QuizResultTest extends AppTestBase {

    @Test
    public void gradeRisesAtEachThresholdUpToTheWholeQuiz() throws Exception {
        ResultActivity screen = result("quizme", null, 0, 0, 0);
        int[] from = {0, 3, 5, 8, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70};
        String[] grades = {"F-", "F", "F+", "D-", "D", "D+", "C-", "C", "C+", "B-", "B", "B+",
                "A-", "A", "A+", "A++", "A+++"};
        for (int i = 0; i < from.length; i++) {
            // The top of each band is one below the next threshold, and the last band runs to 100.
            // For D, which starts at 10, the top is 14.
            int last = i + 1 < from.length ? from[i + 1] - 1 : 100;
            for (int n : new int[]{from[i], last}) {
                // Time is 0 here; only the count right, given as a string, decides the grade.
                JSONObject o = screen.calculateGradeForQuiz(0, String.valueOf(n));
                assertEquals(n + " right", grades[i], o.optString("grade"));
                assertEquals(n + " right", true, o.optString("comment").length() > 0);
            }
        }
    }

    @Test
    public void bestScoreIsTheMostRightOfTheTimedQuizzes() {
        ResultActivity first = result("quizme", null, 20000, 0, 10);
        assertEquals("New Record!!!", text(first, R.id.bestScoreLabel));
        assertEquals("10", text(first, R.id.bestscore));

        ResultActivity weaker = result("quizme", null, 20000, 0, 7);
        assertEquals("Best Score", text(weaker, R.id.bestScoreLabel));
        assertEquals("10", text(weaker, R.id.bestscore));

        // a resigned quiz (time 0) is neither stored nor counted
        result("quizme", null, 0, 0, 30);
        // 15000 ms with 10 right ties the best of 10 and still shows New Record!!!, so a tie
        // counts as a record.
        ResultActivity equal = result("quizme", null, 15000, 0, 10);
        assertEquals("New Record!!!", text(equal, R.id.bestScoreLabel));
        assertEquals("10", text(equal, R.id.bestscore));
    }
}
