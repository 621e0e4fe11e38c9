/*
 * Checks the grades chart against rows inserted straight into the local tables. The plotted helper
 * flattens the LineChart's data sets into label-and-value text, so each assertion compares what is
 * drawn for the chosen game, level and time window. The first test moves one practice row into
 * last year to exercise the Previous and Next period buttons and the Daily spinner choice. The
 * second checks that rows belong to whichever account was logged in when they were written. The
 * third runs inside weekEndingToday and expects today as the weekly range's end date.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 9: the grades chart plots the local history of the chosen game, level and period. */
public class GradesActivityTest extends AppTestBase {

    /** What the chart plots, e.g. "Time in seconds: 20.0 | Mistakes: 1.0 |". */
    private static String plotted(GradesActivity grades) {
        StringBuilder s = new StringBuilder();
        // Each data set becomes its label, a colon, its entry values and a bar; trim removes only
        // the final space, so an empty set yields "Grade: |".
        for (ILineDataSet set : ((LineChart) grades.findViewById(R.id.chart)).getData().getDataSets()) {
            s.append(set.getLabel()).append(":");
            for (Entry e : set.getEntries()) s.append(" ").append(e.getVal());
            s.append(" | ");
        }
        return s.toString().trim();
    }

    @Test
    public void chartShowsTheChosenGameLevelSpanAndPeriod() {
        DatabaseHelper db = new DatabaseHelper(app());
        // The expected plots show these arguments as level, time in milliseconds and mistakes:
        // level 1 with 20000 plots as 20.0 seconds and 1.0 mistakes under easy, and level 2
        // appears under Medium.
        db.insertDataIntoPracticeTable(1, 20000, 1);
        db.insertDataIntoPracticeTable(1, 30000, 0);
        db.insertDataIntoPracticeTable(2, 25000, 2);
        // The quiz row plots as 12 correct and 3 mistakes; the 60000 argument does not appear in
        // the chart.
        db.insertDataIntoQuiz(60000, 12, 3);
        db.insertDataIntoMentalMathTable(7);
        // the 30 s easy round moved to the last evening of last year
        String today = DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT CREATED_AT FROM mental_math_table", null);
        // The first four characters of the mental math row's CREATED_AT are the current year, so
        // one less gives last year.
        String lastYear = String.valueOf(Integer.parseInt(today.substring(0, 4)) - 1);
        // Only the 30-second easy row moves, so the current period plots just the 20-second round
        // and Previous reaches the moved one.
        db.getWritableDatabase().execSQL("UPDATE practice_table SET CREATED_AT = ? WHERE TIME = 30000",
                new Object[]{lastYear + "-12-31 20:00:00"});

        MyGradesActivity myGrades = Robolectric.buildActivity(MyGradesActivity.class).setup().get();
        click(myGrades, "Grades");
        GradesActivity grades = next(myGrades, GradesActivity.class);
        assertEquals("Time in seconds: 20.0 | Mistakes: 1.0 |", plotted(grades));

        click(grades, "Previous");
        // After Previous the range label shows only a year, so the chart opens on a yearly period.
        assertEquals(lastYear, text(grades, R.id.timeRange));
        assertEquals("Time in seconds: 30.0 | Mistakes: 0.0 |", plotted(grades));
        click(grades, "Next");
        // Next returns to the current period and hides itself, since no later period exists.
        assertEquals(View.INVISIBLE, grades.findViewById(R.id.next).getVisibility());
        assertEquals("Time in seconds: 20.0 | Mistakes: 1.0 |", plotted(grades));

        click(grades, "Medium");
        assertEquals("Time in seconds: 25.0 | Mistakes: 2.0 |", plotted(grades));
        click(grades, "Quiz Me");
        assertEquals("Correct: 12.0 | Mistakes: 3.0 |", plotted(grades));
        click(grades, "I'm a Genius");
        // The mental math row plots as a single Grade value.
        assertEquals("Grade: 7.0 |", plotted(grades));
        click(grades, "Practice"); // back on its highlighted level, easy
        assertEquals("Time in seconds: 20.0 | Mistakes: 1.0 |", plotted(grades));
        click(grades, "I'm a Genius");

        ((Spinner) grades.findViewById(R.id.spinner)).setSelection(3); // Daily
        // The spinner's item-selected callback is delivered through the main looper, so the looper
        // is idled before the label is read.
        mainLooper().idle();
        // Daily shows today's date, which is the first ten characters of CREATED_AT.
        assertEquals(today.substring(0, 10), text(grades, R.id.timeRange));
        assertEquals("Grade: 7.0 |", plotted(grades));
        click(grades, "Previous");
        // The day before holds no rows, which leaves an empty Grade set.
        assertEquals("Grade: |", plotted(grades));
    }

    @Test
    public void eachAccountOnTheDeviceSeesOnlyItsOwnHistory() throws Exception {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));
        DatabaseHelper db = new DatabaseHelper(app());
        db.insertDataIntoPracticeTable(1, 20000, 1);
        logIn("ann-" + deviceId + "@example.com");
        // This row is written after logIn, so only it belongs to the logged-in account and the
        // chart shows 30 seconds rather than 20.
        db.insertDataIntoPracticeTable(1, 30000, 0);

        MyGradesActivity myGrades = Robolectric.buildActivity(MyGradesActivity.class).setup().get();
        click(myGrades, "Grades");
        assertEquals("Time in seconds: 30.0 | Mistakes: 0.0 |", plotted(next(myGrades, GradesActivity.class)));
    }

    @Test
    public void weekShownHoldsTodayWhicheverDayTheWeekStarts() {
        weekEndingToday(() -> {
            GradesActivity grades = Robolectric.buildActivity(GradesActivity.class).setup().get();
            ((Spinner) grades.findViewById(R.id.spinner)).setSelection(2); // Weekly
            mainLooper().idle();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // The range label reads start, " - ", end, and the end date must be today in the same
            // yyyy-MM-dd form.
            assertEquals(today, text(grades, R.id.timeRange).split(" - ")[1]);
        });
    }
}
