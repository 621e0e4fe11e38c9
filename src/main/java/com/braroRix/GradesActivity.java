/*
 * Shows a player's stored results for three game modes as line charts over a chosen time window.
 * onCreate starts an interstitial ad, finds the views, fixes today's date and the current week's
 * bounds, and draws the default view: practice, easy, yearly. The spinner, the previous and next
 * buttons, the game buttons and the difficulty buttons each change one piece of shared state
 * (selectedSpan, a showing* date, selectedGame or selectedDifficulty) and then call updateChart.
 * updateChart turns the span into a pair of date strings and hands them to one of three getters,
 * which query DatabaseHelper and rebuild lineChart. The showing* date for the active span must be
 * set before updateChart reads it.
 */
package com.braroRix;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GradesActivity extends AppCompatActivity {

    LineChart lineChart;
    BarChart barChart;
    DatabaseHelper grades_db;
    TextView quizMeButton, practiceButton, imAGeniusButton, easyButton, mediumButton, hardButton, extremeButton;
    /**
     * These strings are the keys of the switch and if chains in updateChart and the getters, so
     * they must hold exactly the lower-case literals used there.
     */
    String selectedDifficulty, selectedGame, selectedSpan;
    InterstitialAd mInterstitialAd;
    /**
     * Fixed once in onCreate, these mark the latest period; nextClick hides the next button when
     * the shown period reaches them.
     */
    Date todayDate, startOfWeek, endOfWeek, month, year;
    SimpleDateFormat dateFormat, monthFormat, yearFormat;
    /**
     * The period currently on screen, moved by previousClick and nextClick; only the one matching
     * selectedSpan is read.
     */
    Date showingDate, showingStartWeek, showingEndWeek, showingMonth, showingYear;
    TextView timeRange, nextButton;
    LinearLayout difficultyTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grades);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.my_progress_interstitial));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // The listener shows the ad as soon as it finishes loading, so the interstitial opens over
        // this screen without any user action.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            // Closing the ad only runs the default handling; the screen stays as it was.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

        nextButton = findViewById(R.id.next);
        practiceButton = findViewById(R.id.practiceButton);
        imAGeniusButton = findViewById(R.id.imAGeniusButton);
        quizMeButton = findViewById(R.id.quizmMeButton);
        easyButton = findViewById(R.id.easyButton);
        mediumButton = findViewById(R.id.mediumButton);
        hardButton = findViewById(R.id.hardButton);
        extremeButton = findViewById(R.id.extremeButton);
        timeRange = findViewById(R.id.timeRange);
        difficultyTab = findViewById(R.id.difficultyTab);

        grades_db = new DatabaseHelper(this);
        lineChart = findViewById(R.id.chart);
        barChart = findViewById(R.id.barChart);

        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        todayDate = calendar.getTime();
        // The offset counts back to the locale's first day of the week. With Sunday first (1) and
        // today Wednesday (4), it is 3, so the calendar moves back three days to Sunday, and
        // adding 6 then lands on Saturday. With Monday first, a Sunday is 6 days in, not -1.
        int day = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DATE, -day);
        // getTime returns a new Date, so the later add on the same calendar does not change
        // startOfWeek.
        startOfWeek = calendar.getTime();
        calendar.add(Calendar.DATE, 6);
        endOfWeek = calendar.getTime();
        // month and year are today's, the current period. The next-button checks in nextClick
        // compare against these values.
        month = todayDate;
        year = todayDate;

        // The yyyy-MM-dd output serves both as text on screen and as the date strings in the
        // database queries, and comparing two formatted values compares calendar days while
        // ignoring the time of day.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        monthFormat = new SimpleDateFormat("MMMM yyyy");
        yearFormat = new SimpleDateFormat("yyyy");

        timeRange.setText(dateFormat.format(todayDate));
        // Only showingDate and showingYear get starting values here; showingStartWeek,
        // showingEndWeek and showingMonth are first set when the spinner selects their span.
        showingDate = todayDate;
        showingYear = year;

        /* Spinner Start */
        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_array, R.layout.custom_spinner);
        adapter.setDropDownViewResource(R.layout.dropdown);

        spinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        spinner.setAdapter(adapter);
        // The defaults must be in place before updateChart below, because its switch on
        // selectedSpan would throw on a null string.
        selectedDifficulty = "easy";
        selectedGame = "practice";  //As it is set by default.
        selectedSpan = "yearly";
        updateChart();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The lower-cased item text must equal daily, weekly, monthly or yearly; any other
                // text leaves every showing date as it was.
                selectedSpan = item.toString().toLowerCase();
                // Picking a span always jumps back to the current period, which has nothing after
                // it, so next is hidden.
                nextButton.setVisibility(View.INVISIBLE);

                if(selectedSpan.equals("daily")){
                    showingDate = todayDate;
                    timeRange.setText(dateFormat.format(todayDate));
                } else if(selectedSpan.equals("weekly")){
                    showingStartWeek = startOfWeek;
                    showingEndWeek = endOfWeek;
                    timeRange.setText(dateFormat.format(startOfWeek)+" - "+dateFormat.format(endOfWeek));
                } else if(selectedSpan.equals("monthly")) {
                    showingMonth = month;
                    timeRange.setText(monthFormat.format(showingMonth));
                } else if(selectedSpan.equals("yearly")){
                    showingYear = year;
                    timeRange.setText(yearFormat.format(showingYear));
                }

                updateChart();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /* Spinner End */
    }

    /**
     * Steps the shown period back by one unit of the active span and makes next visible again,
     * since a later period now exists.
     */
    public void previousClick(View v){
        nextButton.setVisibility(View.VISIBLE);

        // An exception raised while stepping is swallowed, so updateChart below still runs with
        // whatever state was reached.
        try{
            if(selectedSpan.equals("daily")){
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingDate);
                cal.add(Calendar.DATE, -1);
                showingDate = cal.getTime();
                timeRange.setText(dateFormat.format(showingDate));
            } else if(selectedSpan.equals("weekly")){
                Calendar cal = Calendar.getInstance();
                // Start and end each move 7 days on the same calendar, keeping the 6-day gap
                // between them.
                cal.setTime(showingStartWeek);
                cal.add(Calendar.DATE, -7);
                showingStartWeek = cal.getTime();
                cal.setTime(showingEndWeek);
                cal.add(Calendar.DATE, -7);
                showingEndWeek = cal.getTime();
                timeRange.setText(dateFormat.format(showingStartWeek)+" - "+dateFormat.format(showingEndWeek));
            } else if(selectedSpan.equals("monthly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingMonth);
                // Adding months clamps the day, so day 31 of a month stepped back into a 30-day
                // month lands on day 30. Only the month and year are read later, so this drift
                // never changes the queried range.
                cal.add(Calendar.MONTH, -1);
                showingMonth = cal.getTime();
                timeRange.setText(monthFormat.format(showingMonth));
            } else if(selectedSpan.equals("yearly")){
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingYear);
                cal.add(Calendar.YEAR, -1);
                showingYear = cal.getTime();
                timeRange.setText(yearFormat.format(showingYear));
            }
        }catch (Exception e){}
        updateChart();
    }

    /**
     * Mirrors previousClick one unit forward, then hides next once the shown period equals the
     * current one.
     */
    public void nextClick(View v){
        try{
            if(selectedSpan.equals("daily")){
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingDate);
                cal.add(Calendar.DATE, 1);
                showingDate = cal.getTime();
                timeRange.setText(dateFormat.format(showingDate));
                // The comparison goes through formatted strings, so the time of day of either Date
                // plays no part.
                if(dateFormat.format(showingDate).equals(dateFormat.format(todayDate))){
                    nextButton.setVisibility(View.INVISIBLE);
                }
            } else if(selectedSpan.equals("weekly")){
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingStartWeek);
                cal.add(Calendar.DATE, 7);
                showingStartWeek = cal.getTime();
                cal.setTime(showingEndWeek);
                cal.add(Calendar.DATE, 7);
                showingEndWeek = cal.getTime();
                timeRange.setText(dateFormat.format(showingStartWeek)+" - "+dateFormat.format(showingEndWeek));
                // Only the end dates are compared, because both bounds always move together.
                if(dateFormat.format(showingEndWeek).equals(dateFormat.format(endOfWeek))){
                    nextButton.setVisibility(View.INVISIBLE);
                }
            } else if(selectedSpan.equals("monthly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingMonth);
                cal.add(Calendar.MONTH, 1);
                showingMonth = cal.getTime();
                timeRange.setText(monthFormat.format(showingMonth));
                // With MMMM yyyy, a shown month that drifted to day 28 still matches a current
                // month whose stored date is day 31, since only the month name and year appear.
                if(monthFormat.format(showingMonth).equals(monthFormat.format(month))){
                    nextButton.setVisibility(View.INVISIBLE);
                }
            } else if(selectedSpan.equals("yearly")){
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingYear);
                cal.add(Calendar.YEAR, 1);
                showingYear = cal.getTime();
                timeRange.setText(yearFormat.format(showingYear));
                if(yearFormat.format(showingYear).equals(yearFormat.format(year))){
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception e){}

        updateChart();

    }

    /**
     * Builds the query range for the shown period and dispatches on selectedGame. Any other game
     * value draws nothing and leaves the last chart on screen.
     */
    public void updateChart(){
        String date1="", date2="";
        SimpleDateFormat monthNumberFormat;
        Calendar cal = Calendar.getInstance();

        // Each span becomes a pair of "yyyy-MM-dd" strings that are handed to the database
        // queries. CREATED_AT holds a time too, so an inclusive date2 gets the day's last second.
        switch (selectedSpan){
            case "daily" :
                // The daily range runs from the shown day to the next day's date with no time
                // part, so date2 sits at the very start of day D+1.
                cal.setTime(showingDate);
                cal.add(Calendar.DATE, 1);
                date1 = dateFormat.format(showingDate);
                date2 = dateFormat.format(cal.getTime());
                break;
            case "weekly":
                date1 = dateFormat.format(showingStartWeek);
                date2 = dateFormat.format(showingEndWeek)+" 23:59:59";
                break;
            case "monthly":
                monthNumberFormat = new SimpleDateFormat("MM");

                cal.setTime(showingMonth);
                date1 = yearFormat.format(showingMonth)+"-"+monthNumberFormat.format(showingMonth)+"-01";
                // getActualMaximum gives the month's real length: 29 for February in a leap year,
                // giving ...-02-29 23:59:59. That day is never below 28, so it always has two
                // digits, like the padded MM.
                date2 = yearFormat.format(showingMonth)+"-"+monthNumberFormat.format(showingMonth)+"-"+cal.getActualMaximum(Calendar.DATE)+" 23:59:59";
                break;
            case "yearly":
                cal.setTime(showingYear);
                // Yearly bounds need no calendar math, because every year runs from 01-01 to
                // 12-31.
                date1 = yearFormat.format(showingYear)+"-01-01";
                date2 = yearFormat.format(showingYear)+"-12-31 23:59:59";
                break;
        }


        if(selectedGame.equals("practice")){
            getGradesForPractice(selectedDifficulty, selectedSpan, date1, date2);
        }else if(selectedGame.equals("quizme")){
            getQuizMeGrades(selectedSpan, date1, date2);
        }else if(selectedGame.equals("imagenius")){
            getImAGeniusGrades(selectedSpan, date1, date2);
        }
    }

    /**
     * Draws practice results from getPracticeRecord. Column 1 holds the total time and column 2
     * the mistakes, and each row becomes point i on both lines in query order.
     */
    public void getGradesForPractice(String difficulty, String span, String date1, String date2){

        lineChart.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);
        Cursor result = grades_db.getPracticeRecord(difficulty, selectedSpan, date1, date2);

        ArrayList<Entry> totalTime = new ArrayList<>();
        ArrayList<Entry> mistakes = new ArrayList<>();
        List<String> XAxisLabel = new ArrayList<>();

        int i=0;

        try{
            while (result.moveToNext()){

                // Dividing by the float 1000f keeps fractions, so 12500 becomes 12.5 seconds.
                float seconds = result.getInt(1) / 1000f;

                int mistakesInt = result.getInt(2);
                totalTime.add(new Entry(seconds, i));
                mistakes.add(new Entry(mistakesInt, i));
                // One label per row keeps every entry's x index (0..i-1) inside the label list
                // that LineData receives.
                XAxisLabel.add(String.valueOf(i));
                i++;
            }
        }finally {
            // The finally block closes the cursor even if reading a row throws.
            result.close();
        }

        // An empty cursor leaves both series empty, so the chart is redrawn with no points.
        LineDataSet totalTimeSet = new LineDataSet(totalTime, "Time in seconds");
        LineDataSet mistakesSet = new LineDataSet(mistakes, "Mistakes");

        totalTimeSet.setValueTextColor(Color.WHITE);

        mistakesSet.setColor(Color.RED);
        mistakesSet.setCircleColor(Color.RED);
        mistakesSet.setDrawValues(true);
        mistakesSet.setValueTextColor(Color.WHITE);


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(totalTimeSet);

        dataSets.add(mistakesSet);

        // use the interface ILineDataSet
        LineData data = new LineData(XAxisLabel, dataSets);

        lineChart.setData(data);
        lineChart.invalidate(); // refresh
        lineChart.setDescription("");
        lineChart.getAxisLeft().setTextColor(Color.WHITE); // left y-axis
        lineChart.getAxisRight().setTextColor(Color.WHITE);
        lineChart.getXAxis().setTextColor(Color.WHITE);
        lineChart.getLegend().setTextColor(Color.WHITE);

        // Animations
        lineChart.animateX(2000);
    }

    /**
     * Practice opens on the easy level, as its highlighted button shows.
     */
    public void showPracticeGrades(View v){
        selectedGame = "practice";
        selectedDifficulty = "easy";
        practiceButton.setTextColor(Color.WHITE);
        imAGeniusButton.setTextColor(Color.GRAY);
        quizMeButton.setTextColor(Color.GRAY);

        // The difficulty tab is shown only for practice, the one mode whose query takes a
        // difficulty; the other game handlers hide it.
        difficultyTab.setVisibility(View.VISIBLE);

        easyButton.setTextColor(Color.WHITE);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.GRAY);

        updateChart();
    }

    /**
     * A single series, Grade, is read from column 0 of getImAGeniusRecord, one point per row in
     * query order.
     */
    public void getImAGeniusGrades(String span, String date1, String date2){

        // This getter makes lineChart visible and hides barChart, so the visibility set in
        // showImAGeniusGrades is replaced once updateChart reaches here.
        lineChart.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);
        Cursor result = grades_db.getImAGeniusRecord(span, date1, date2);

        ArrayList<Entry> grades = new ArrayList<>();
        List<String> XAxisLabel = new ArrayList<>();

        int i=0, grade;

        try{
            while (result.moveToNext()){

                grade = result.getInt(0);

                grades.add(new Entry(grade, i));

                XAxisLabel.add(String.valueOf(i));
                i++;
            }
        }finally {
            result.close();
        }

        LineDataSet gradeSet = new LineDataSet(grades, "Grade");

        gradeSet.setValueTextColor(Color.WHITE);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(gradeSet);

        // use the interface ILineDataSet
        LineData data = new LineData(XAxisLabel, dataSets);

        lineChart.setData(data);
        lineChart.invalidate(); // refresh
        lineChart.setDescription("");
        lineChart.getAxisLeft().setTextColor(Color.WHITE); // left y-axis
        lineChart.getAxisRight().setTextColor(Color.WHITE);
        lineChart.getXAxis().setTextColor(Color.WHITE);
        lineChart.getLegend().setTextColor(Color.WHITE);

        // Animations
        lineChart.animateX(5000);
    }

    /**
     * Switching game keeps selectedDifficulty and the span unchanged; only the practice path reads
     * the difficulty.
     */
    public void showImAGeniusGrades(View v){
        selectedGame = "imagenius";

        lineChart.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);

        practiceButton.setTextColor(Color.GRAY);
        imAGeniusButton.setTextColor(Color.WHITE);
        quizMeButton.setTextColor(Color.GRAY);

        difficultyTab.setVisibility(View.GONE);
        updateChart();
    }

    /**
     * Draws correct answers (column 1) and mistakes (column 2) from getQuizMeRecord as two lines
     * sharing the same x index per row.
     */
    public void getQuizMeGrades(String span, String date1, String date2){

        lineChart.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);
        Cursor result = grades_db.getQuizMeRecord(span, date1, date2);

        ArrayList<Entry> totalCorrect = new ArrayList<>();
        ArrayList<Entry> totalMistakes = new ArrayList<>();
        List<String> XAxisLabel = new ArrayList<>();

        int i=0, correct, mistakes;

        try{
            while (result.moveToNext()){
                correct = result.getInt(1);
                mistakes = result.getInt(2);

                totalCorrect.add(new Entry(correct, i));
                totalMistakes.add(new Entry(mistakes, i));

                XAxisLabel.add(String.valueOf(i));
                i++;
            }
        }finally {
            result.close();
        }

        LineDataSet correctSet = new LineDataSet(totalCorrect, "Correct");
        LineDataSet mistakesSet = new LineDataSet(totalMistakes, "Mistakes");

        // The setColor and setCircleColor calls further down replace these, so the mistakes line
        // is drawn red.
        mistakesSet.setColor(Color.GREEN);
        mistakesSet.setCircleColor(Color.GREEN);
        mistakesSet.setDrawValues(true);

        correctSet.setValueTextColor(Color.WHITE);

        mistakesSet.setColor(Color.RED);
        mistakesSet.setCircleColor(Color.RED);
        mistakesSet.setDrawValues(true);
        mistakesSet.setValueTextColor(Color.WHITE);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(correctSet);
        dataSets.add(mistakesSet);

        // use the interface ILineDataSet
        LineData data = new LineData(XAxisLabel, dataSets);

        lineChart.setData(data);
        lineChart.invalidate(); // refresh
        lineChart.setDescription("");
        lineChart.getAxisLeft().setTextColor(Color.WHITE); // left y-axis
        lineChart.getAxisRight().setTextColor(Color.WHITE);
        lineChart.getXAxis().setTextColor(Color.WHITE);
        lineChart.getLegend().setTextColor(Color.WHITE);

        // Animations
        lineChart.animateX(5000);
    }

    /**
     * Like showImAGeniusGrades, the visibility set here is replaced by getQuizMeGrades, which
     * leaves lineChart showing.
     */
    public void showQuizMeGrades(View v){
        selectedGame = "quizme";

        lineChart.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);

        practiceButton.setTextColor(Color.GRAY);
        imAGeniusButton.setTextColor(Color.GRAY);
        quizMeButton.setTextColor(Color.WHITE);

        difficultyTab.setVisibility(View.GONE);
        updateChart();
    }

    /**
     * Each difficulty handler highlights its own button, greys the other three and stores the
     * difficulty string that getGradesForPractice passes to getPracticeRecord. The string must
     * match what the database holds.
     */
    public void showPracticeEasyGrades(View V){
        easyButton.setTextColor(Color.WHITE);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.GRAY);

        selectedDifficulty = "easy";
        updateChart();
    }

    /**
     * Same pattern for medium; the chart redraws at once for the current span and period.
     */
    public void showPracticeMediumGrades(View V){
        easyButton.setTextColor(Color.GRAY);
        mediumButton.setTextColor(Color.WHITE);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.GRAY);

        selectedDifficulty = "medium";
        updateChart();
    }

    /**
     * Same pattern for hard; selectedGame is not changed, so these handlers only affect the chart
     * while practice is selected.
     */
    public void showPracticeHardGrades(View V){
        easyButton.setTextColor(Color.GRAY);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.WHITE);
        extremeButton.setTextColor(Color.GRAY);

        selectedDifficulty = "hard";
        updateChart();
    }

    /**
     * Same pattern for extreme, the last of the four levels on the difficulty tab.
     */
    public void showPracticeExtremeGrades(View V){
        easyButton.setTextColor(Color.GRAY);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.WHITE);

        selectedDifficulty = "extreme";
        updateChart();
    }
}
