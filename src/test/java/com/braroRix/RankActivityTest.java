/*
 * Tests the rank screen against live server data. Rows are posted through insert under names
 * tagged with part of the device id, and the screen is clicked through its game, level and
 * previous buttons and its period spinner. Each action is followed by a wait on the screen's
 * Volley queue until a new answer has finished and nothing is in flight. The tagged names read
 * from the table are then compared with the expected order, and the rank text with the row holding
 * Me. rank and answered are set by open and shared by every helper.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the rank screen shows the server's top-50 and the user's own rank per game, level and period. */
public class RankActivityTest extends AppTestBase {
    RankActivity rank;
    /**
     * answered counts each request the screen's queue finishes; the waits compare it with a value
     * taken earlier.
     */
    final AtomicInteger answered = new AtomicInteger();

    @Test
    public void showsTopTableAndOwnRankPerGameLevelAndPeriod() throws Exception {
        open();
        // other is a second email built from the device id, so the rows posted for another player
        // in this test stay apart from the device's own.
        String tag = tag(), other = "other-" + deviceId, today = day(0, 0, 0);
        // other signs up with a username and its first Practice row has a blank display name, so
        // that row is expected to show as User.
        post("method", "signUp", "email", other, "password", "", "name", "", "username", tag + "User");
        insert("Practice", other, "", today, "difficulty", "easy", "time", "3000", "mistakes", "1");
        insert("Practice", deviceId, tag + "Me", today, "difficulty", "easy", "time", "3000", "mistakes", "2");
        insert("Practice", other, tag + "Slow", today, "difficulty", "easy", "time", "4000", "mistakes", "0");
        insert("Practice", deviceId, tag + "Me", today, "difficulty", "medium", "time", "9000", "mistakes", "0");
        insert("Quiz", other, tag + "Few", today, "time", "5000", "correct", "40", "mistakes", "0");
        insert("Quiz", other, tag + "Slow", today, "time", "9500", "correct", "50", "mistakes", "0");
        insert("Quiz", deviceId, tag + "Me", today, "time", "9000", "correct", "50", "mistakes", "0");
        insert("MentalMath", deviceId, tag + "Me", today, "grade", "4");
        insert("MentalMath", other, tag + "Old", day(0, 0, -1), "grade", "9");

        show("Easy");
        // Easy ranks User and Me, both at 3000 ms, by mistakes (1 before 2), and then Slow at 4000
        // ms.
        assertTable("User", "Me", "Slow");
        show("Medium");
        assertTable("Me");
        show("Quiz Me");
        // Quiz ranks more correct answers first and, at equal correct, the faster time: Me at 9000
        // before Slow at 9500, then Few with 40.
        assertTable("Me", "Slow", "Few");
        show("Practice"); // back on its highlighted level, easy
        assertTable("User", "Me", "Slow");
        show("I'm a Genius");
        select(3); // Daily
        // Daily shows only today's Me; Old, dated yesterday, appears under Previous.
        assertTable("Me");
        show("Previous");
        assertTable("Old");
    }

    @Test
    public void eachSpanAsksForItsDateRange() throws Exception {
        open();
        Calendar c = Calendar.getInstance();
        c.setTime(rank.todayDate);
        // weekday is today's offset from the first day of the week, so -weekday reaches the week's
        // first day and 6 - weekday its last.
        int weekday = c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek(), monthDay = c.get(Calendar.DAY_OF_MONTH);
        int monthEnd = c.getActualMaximum(Calendar.DAY_OF_MONTH), month = c.get(Calendar.MONTH);
        String[] names = {"D-in", "D-before", "D-after", "W-first", "W-last", "W-before", "W-after",
                "M-first", "M-last", "M-before", "M-after", "Y-first", "Y-last", "Y-before", "Y-after"};
        // Each name gets a date at a span's edge or one day outside it. Y-last goes back month
        // months to January, forward one year, then back monthDay days, which lands on the last
        // day of this year.
        int[][] ymd = {{0, 0, 0}, {0, 0, -1}, {0, 0, 1}, {0, 0, -weekday}, {0, 0, 6 - weekday},
                {0, 0, -weekday - 1}, {0, 0, 7 - weekday}, {0, 0, 1 - monthDay}, {0, 0, monthEnd - monthDay},
                {0, 0, -monthDay}, {0, 0, monthEnd - monthDay + 1}, {0, -month, 1 - monthDay},
                {1, -month, -monthDay}, {0, -month, -monthDay}, {1, -month, 1 - monthDay}};
        for (int i = 0; i < names.length; i++) {
            // All fifteen rows share one email and grade, so only the date decides which span
            // shows each.
            insert("MentalMath", "other-" + deviceId, tag() + names[i], day(ymd[i][0], ymd[i][1], ymd[i][2]), "grade", "500");
        }
        show("I'm a Genius");
        // The screen's first load is the yearly span, which holds just the two Y dates inside this
        // year.
        assertEquals(Arrays.asList("Y-first", "Y-last"), mine("Y-"));
        select(1); // Monthly
        assertEquals(Arrays.asList("M-first", "M-last"), mine("M-"));
        show("Previous");
        assertEquals(Arrays.asList("M-before"), mine("M-"));
        select(2); // Weekly
        assertEquals(Arrays.asList("W-first", "W-last"), mine("W-"));
        select(3); // Daily
        assertEquals(Arrays.asList("D-in"), mine("D-"));
    }

    @Test
    public void serverDownShowsNoDataFound() throws Exception {
        open();
        // Waits until the stored email equals the device id, so that value is in place before the
        // server is taken down.
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));
        serverDown(() -> show("Quiz Me"));
        TableLayout table = rank.findViewById(R.id.table_main);
        // With no answer the table holds a single No Data Found row and the rank text is empty.
        assertEquals(1, table.getChildCount());
        assertEquals("No Data Found", cell((TableRow) table.getChildAt(0), 0));
        assertEquals("", text(rank, R.id.rankNumber));
        assertEquals("Server is busy. Try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekShownHoldsTodayWhicheverDayTheWeekStarts() {
        weekEndingToday(() -> {
            open();
            select(2); // Weekly
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // The weekly range shown runs from six days back to today, so it ends on today.
            assertEquals(day(0, 0, -6) + " - " + today, text(rank, R.id.timeRange));
        });
    }

    /** Opens the rank screen and waits for its first loads (on create and on the spinner's first selection). */
    void open() {
        // The controller is stepped by hand so the listener is on the queue before start, resume
        // and visible send the first loads.
        ActivityController<RankActivity> controller = Robolectric.buildActivity(RankActivity.class).create();
        rank = controller.get();
        rank.requestQueue.addRequestFinishedListener(request -> answered.incrementAndGet());
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> answered.get() > 0 && pending() == 0);
    }

    void show(String button) {
        settle(() -> click(rank, button));
    }

    void select(int span) {
        settle(() -> ((Spinner) rank.findViewById(R.id.spinner)).setSelection(span));
    }

    /** Runs the action, then waits until the screen has had an answer and none is pending. */
    void settle(Runnable action) {
        // Taking the count before the action keeps an earlier answer from ending the wait.
        int before = answered.get();
        action.run();
        waitFor(() -> answered.get() > before && pending() == 0);
    }

    int pending() {
        AtomicInteger inFlight = new AtomicInteger();
        // The filter counts each request and returns false, as the count only grows from 0, so
        // cancelAll cancels nothing and only counts.
        rank.requestQueue.cancelAll(request -> inFlight.incrementAndGet() < 0);
        return inFlight.get();
    }

    String tag() {
        // Eight characters of the device id prefix this test's names, so mine can pick them out of
        // a table that may hold other rows.
        return deviceId.substring(7, 15);
    }

    /** The app's today moved by months, years, then days, as yyyy-MM-dd. */
    String day(int years, int months, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(rank.todayDate);
        // Months come first: moving to January keeps the day of the month, as January has 31 days,
        // before the year and day steps are added.
        c.add(Calendar.MONTH, months);
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static void insert(String table, String email, String name, String date, String... values) throws Exception {
        List<String> form = new ArrayList<>(Arrays.asList("method", "insertRecordInto" + table + "Table",
                "email", email, "displayName", name, "created_at", date));
        form.addAll(Arrays.asList(values));
        // error_code 0 is taken as success, so a failed insert stops the test at that row.
        assertEquals(0, post(form.toArray(new String[0])).getInt("error_code"));
    }

    static String cell(TableRow row, int column) {
        // Cell text is trimmed so padding around it does not affect comparisons.
        return ((TextView) row.getChildAt(column)).getText().toString().trim();
    }

    /** This test's names in the table, in table order, without the tag, that start with prefix. */
    List<String> mine(String prefix) {
        List<String> names = new ArrayList<>();
        TableLayout table = rank.findViewById(R.id.table_main);
        // Reading starts at row 1, leaving out the table's first row.
        for (int i = 1; i < table.getChildCount(); i++) {
            String name = cell((TableRow) table.getChildAt(i), 1);
            if (name.startsWith(tag() + prefix)) names.add(name.substring(tag().length()));
        }
        return names;
    }

    /** The table holds exactly these of this test's names in this order; the rank shown is the row of "Me". */
    void assertTable(String... names) {
        assertEquals(Arrays.asList(names), mine(""));
        // The rank stays "-" when Me is not in the table, so the screen must then show "-".
        String myRow = "-";
        TableLayout table = rank.findViewById(R.id.table_main);
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (cell(row, 1).equals(tag() + "Me")) myRow = cell(row, 0);
        }
        assertEquals(myRow, text(rank, R.id.rankNumber));
    }
}
