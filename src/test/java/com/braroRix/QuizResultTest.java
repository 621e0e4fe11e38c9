package com.braroRix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules of the Quiz Me result: the grade by the number right and the best score. */
public class QuizResultTest extends AppTestBase {

    private static ResultActivity result(int time, int correct) {
        Intent intent = new Intent(app(), ResultActivity.class)
                .putExtra("game", "quizme").putExtra("endTime", String.valueOf(time))
                .putExtra("mistakes", "0").putExtra("correct", String.valueOf(correct))
                .putExtra("result", time == 0 ? "pause" : "done");
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void gradeRisesAtEachThresholdUpToTheWholeQuiz() throws Exception {
        ResultActivity screen = result(0, 0);
        int[] from = {0, 3, 5, 8, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70};
        String[] grades = {"F-", "F", "F+", "D-", "D", "D+", "C-", "C", "C+", "B-", "B", "B+",
                "A-", "A", "A+", "A++", "A+++"};
        for (int i = 0; i < from.length; i++) {
            int last = i + 1 < from.length ? from[i + 1] - 1 : 100;
            for (int n : new int[]{from[i], last}) {
                JSONObject o = screen.calculateGradeForQuiz(0, String.valueOf(n));
                assertEquals(n + " right", grades[i], o.optString("grade"));
                assertEquals(n + " right", true, o.optString("comment").length() > 0);
            }
        }
    }

    @Test
    public void bestScoreIsTheMostRightOfTheTimedQuizzes() {
        ResultActivity first = result(20000, 10);
        assertEquals("New Record!!!", text(first, R.id.bestScoreLabel));
        assertEquals("10", text(first, R.id.bestscore));

        ResultActivity weaker = result(20000, 7);
        assertEquals("Best Score", text(weaker, R.id.bestScoreLabel));
        assertEquals("10", text(weaker, R.id.bestscore));

        // a resigned quiz (time 0) is neither stored nor counted
        result(0, 30);
        ResultActivity equal = result(15000, 10);
        assertEquals("New Record!!!", text(equal, R.id.bestScoreLabel));
        assertEquals("10", text(equal, R.id.bestscore));
    }
}
