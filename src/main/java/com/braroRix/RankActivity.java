/*
 * Shows server-ranked leaderboards of top scores for three game modes, filtered by a time span the
 * user picks and steps through. Every click handler first changes the shared selection state
 * (selectedGame, selectedDifficulty, selectedSpan and the showing* dates) and then calls
 * updateChart. updateChart turns that state into a start and end date string and sends one POST to
 * the score endpoint. Each reply fills the shared table through one of the create*Table methods
 * and sets the rank label, or falls back to noDataFound. onCreate must set the formats and anchor
 * dates before the first updateChart, and the showing* date for the weekly and monthly spans is
 * only filled once that span is chosen in the spinner.
 */
package com.braroRix;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.braroRix.MainFunctions.MainFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends MainActivity {
    /**
     * One indeterminate dialog shared by all loads: updateChart shows it, and every success,
     * parse-failure and error path of the three request methods dismisses it.
     */
    ProgressDialog progressDialog;
    RequestQueue requestQueue; // This is our requests queue to process our HTTP requests.
    DatabaseHelper grades_db;
    LineChart lineChart;
    BarChart barChart;

    /**
     * Anchors for the current period, fixed once in onCreate; nextClick compares against them to
     * know when the shown period has reached now and the next button should be hidden.
     */
    Date todayDate;
    Date startOfWeek;
    Date endOfWeek;
    Date month;
    Date year;

    /**
     * The period on screen for each span, moved by previousClick and nextClick and reset to the
     * anchors when the spinner changes span; only the field for the current selectedSpan is read.
     */
    Date showingDate;
    Date showingStartWeek;
    Date showingEndWeek;
    Date showingMonth;
    Date showingYear;

    SimpleDateFormat dateFormat;
    SimpleDateFormat monthFormat;
    SimpleDateFormat yearFormat;

    /**
     * Selection state read by updateChart: difficulty is set to easy, medium, hard or extreme,
     * game to practice, quizme or imagenius, and span to the lowercased spinner text.
     */
    String selectedDifficulty;
    String selectedGame;
    String selectedSpan;

    // UI
    LinearLayout difficultyTab;
    TextView nextButton;
    TextView timeRange;
    TextView practiceButton;
    TextView imAGeniusButton;
    TextView quizMeButton;
    TextView easyButton;
    TextView mediumButton;
    TextView hardButton;
    TextView extremeButton;
    TextView rankNumber;

    InterstitialAd mInterstitialAd;
    /**
     * All three leaderboard queries go to this one endpoint, told apart by the "method" parameter
     * each request puts in its map.
     */
    String apiURL = "http://api.example/equalizer/databaseHelper.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        progressDialog = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Retrieving data...");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.rank_interstitial));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The interstitial is shown as soon as it finishes loading, so it appears over this screen
        // without any user action.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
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
        rankNumber = findViewById(R.id.rankNumber);

        // Built from the application context rather than the activity; updateChart cancels its
        // pending requests before queuing each new one.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        grades_db = new DatabaseHelper(this);

        lineChart = findViewById(R.id.chart);
        barChart = findViewById(R.id.barChart);
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // todayDate keeps the current time of day, and the week bounds derived from it keep it
        // too; only the formatted date parts are ever compared or sent.
        todayDate = c.getTime();
        // days since the first day of the week, 0 to 6 whichever day the locale starts it on
        int weekday = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        // Worked example: with weeks starting Sunday and today a Wednesday, (4 - 1 + 7) % 7 = 3,
        // so stepping back 3 days reaches Sunday and adding 6 gives Saturday; with weeks starting
        // Monday and today a Sunday, (1 - 2 + 7) % 7 = 6 steps back to Monday.
        c.add(Calendar.DATE, -weekday);
        startOfWeek = c.getTime();
        c.add(Calendar.DATE, 6);
        endOfWeek = c.getTime();
        // month and year are the same instant as todayDate; only their month-and-year or year
        // parts matter, because they are only read through monthFormat and yearFormat.
        month = todayDate;
        year = todayDate;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        monthFormat = new SimpleDateFormat("MMMM yyyy");
        yearFormat = new SimpleDateFormat("yyyy");
        timeRange.setText(dateFormat.format(todayDate));
        // Only the daily and yearly showing dates get values here, which is enough for the yearly
        // default load below; the weekly and monthly ones are set by the spinner listener when
        // those spans are picked.
        showingDate = todayDate;
        showingYear = year;
        Spinner spinner = findViewById(R.id.spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_array, R.layout.custom_spinner );
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.dropdown);
        // background is changed now to be white
        spinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // These defaults must match the string cases in updateChart; the first load is sent before
        // the spinner listener is attached.
        selectedDifficulty = "easy";
        selectedGame = "practice";
        selectedSpan = "yearly";
        updateChart();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The lowercased item text drives every branch on selectedSpan, so spinner entries
                // must read daily, weekly, monthly or yearly in some casing; any other text
                // matches no branch and updateChart then sends its dates as initialized.
                selectedSpan = item.toString().toLowerCase();
                // Picking a span always jumps back to the current period, and there is nothing
                // later than now to step to, so next is hidden.
                nextButton.setVisibility(View.INVISIBLE);
                if(selectedSpan.equals("daily")) {
                    showingDate = todayDate;
                    timeRange.setText(dateFormat.format(todayDate));
                } else if(selectedSpan.equals("weekly")) {
                    showingStartWeek = startOfWeek;
                    showingEndWeek = endOfWeek;
                    timeRange.setText(dateFormat.format(startOfWeek) + " - " + dateFormat.format(endOfWeek));
                } else if(selectedSpan.equals("monthly")) {
                    showingMonth = month;
                    timeRange.setText(monthFormat.format(showingMonth));
                } else if(selectedSpan.equals("yearly")) {
                    showingYear = year;
                    timeRange.setText(yearFormat.format(showingYear));
                }
                updateChart();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
    }

    /**
     * Steps the shown period back by one unit of the selected span, updates the label and reloads.
     */
    public void previousClick(View v) {
        // Going back always leaves a later period to return to, so next is shown before the step.
        nextButton.setVisibility(View.VISIBLE);
        // Any exception inside, such as from a showing date that was never set for this span, is
        // swallowed; the label stays as it was but updateChart below still runs.
        try {
            if(selectedSpan.equals("daily")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingDate);
                cal.add(Calendar.DATE, -1);
                showingDate = cal.getTime();
                timeRange.setText(dateFormat.format(showingDate));
            } else if(selectedSpan.equals("weekly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingStartWeek);
                // Both ends move by 7 days so the range keeps the same one-week length.
                cal.add(Calendar.DATE, -7);
                showingStartWeek = cal.getTime();
                cal.setTime(showingEndWeek);
                cal.add(Calendar.DATE, -7);
                showingEndWeek = cal.getTime();
                timeRange.setText(dateFormat.format(showingStartWeek) + " - " + dateFormat.format(showingEndWeek));
            } else if(selectedSpan.equals("monthly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingMonth);
                // Calendar.MONTH clamps the day, so the 31st of a month steps back to the last day
                // of a shorter month; only month and year are shown or sent, so the clamped day
                // does not matter.
                cal.add(Calendar.MONTH, -1);
                showingMonth = cal.getTime();
                timeRange.setText(monthFormat.format(showingMonth));
            } else if(selectedSpan.equals("yearly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingYear);
                cal.add(Calendar.YEAR, -1);
                showingYear = cal.getTime();
                timeRange.setText(yearFormat.format(showingYear));
            }
        } catch(Exception e) {
            // do nothing
        }
        updateChart();
    }

    /**
     * Mirror of previousClick that steps forward one unit and hides next once the shown period
     * equals the current one.
     */
    public void nextClick(View v) {
        try {
            if(selectedSpan.equals("daily")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingDate);
                cal.add(Calendar.DATE, 1);
                showingDate = cal.getTime();
                timeRange.setText(dateFormat.format(showingDate));
                // Comparing formatted strings rather than Date objects ignores the time of day
                // that the showing dates carry.
                if(dateFormat.format(showingDate).equals(dateFormat.format(todayDate)))
                    nextButton.setVisibility(View.INVISIBLE);
            } else if(selectedSpan.equals("weekly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingStartWeek);
                cal.add(Calendar.DATE, 7);
                showingStartWeek = cal.getTime();
                cal.setTime(showingEndWeek);
                cal.add(Calendar.DATE, 7);
                showingEndWeek = cal.getTime();
                timeRange.setText(dateFormat.format(showingStartWeek) + " - " + dateFormat.format(showingEndWeek));
                // Only the week end is compared; both ends move together, so matching endOfWeek
                // means the current week is shown.
                if(dateFormat.format(showingEndWeek).equals(dateFormat.format(endOfWeek)))
                    nextButton.setVisibility(View.INVISIBLE);
            } else if(selectedSpan.equals("monthly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingMonth);
                cal.add(Calendar.MONTH, 1);
                showingMonth = cal.getTime();
                timeRange.setText(monthFormat.format(showingMonth));
                if(monthFormat.format(showingMonth).equals(monthFormat.format(month)))
                    nextButton.setVisibility(View.INVISIBLE);
            } else if(selectedSpan.equals("yearly")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(showingYear);
                cal.add(Calendar.YEAR, 1);
                showingYear = cal.getTime();
                timeRange.setText(yearFormat.format(showingYear));
                if(yearFormat.format(showingYear).equals(yearFormat.format(year)))
                    nextButton.setVisibility(View.INVISIBLE);
            }
        } catch(Exception e) {
            // do nothing
        }
        updateChart();
    }

    /**
     * Turns selectedSpan and its showing date into a pair of yyyy-MM-dd strings and hands them to
     * the request method for selectedGame.
     */
    public void updateChart() {
        progressDialog.show();
        // A late reply for an earlier choice would fill the table of this one, so it is dropped.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Returning true for every request cancels everything still queued, whichever game
                // or span it was sent for.
                return true;
            }
        });
        String date1 = "", date2 = "";
        Calendar cal = Calendar.getInstance();
        switch(selectedSpan) {
            case "daily": {
                cal.setTime(showingDate);
                // The daily range ends on the following day: showing day D gives date1 = D and
                // date2 = D + 1, while the weekly range below ends on the week's last day itself.
                cal.add(Calendar.DATE, 1);
                date1 = dateFormat.format(showingDate);
                date2 = dateFormat.format(cal.getTime());
                break;
            }
            case "weekly": {
                date1 = dateFormat.format(showingStartWeek);
                date2 = dateFormat.format(showingEndWeek);
                break;
            }
            case "monthly": {
                SimpleDateFormat monthNumberFormat = new SimpleDateFormat("MM");
                cal.setTime(showingMonth);
                // The range is built from parts: year and month number with "-01" for the start
                // and the month's real day count for the end, so a 30-day month ends in "-30" and
                // a leap-year February in "-29".
                date1 = yearFormat.format(showingMonth) + "-" + monthNumberFormat.format(showingMonth) + "-01";
                // getActualMaximum reads the calendar set to showingMonth, so the length is that
                // of the shown month, not the current one.
                date2 = yearFormat.format(showingMonth) + "-" + monthNumberFormat.format(showingMonth) + "-" + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            }
            case "yearly": {
                cal.setTime(showingYear);
                // The yearly range always runs from the first to the last calendar day of the
                // shown year.
                date1 = yearFormat.format(showingYear) + "-01-01";
                date2 = yearFormat.format(showingYear) + "-12-31";
                break;
            }
        }
        // Only practice sends a difficulty; the other two modes get the span and dates alone.
        if(selectedGame.equals("practice"))
            getGradesForPractice(selectedDifficulty, selectedSpan, date1, date2);
        else if(selectedGame.equals("quizme"))
            getQuizMeGrades(selectedSpan, date1, date2);
        else if(selectedGame.equals("imagenius"))
            getImAGeniusGrades(selectedSpan, date1, date2);
    }

    /**
     * Posts the quiz leaderboard query and, on reply, fills a five-column table and the rank label
     * from the "data" array and "rank" string under the top-level "response" object.
     */
    public void getQuizMeGrades(String duration, String date1, String date2) {
        Map<String, String> params = new HashMap<>();
        params.put("method","queryTop50Quiz");
        params.put("date1", date1);
        params.put("date2", date2);
        params.put("duration", duration);
        // The device's Settings.Secure.ANDROID_ID is sent under the "email" key.
        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("email", android_id);

        CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL, params ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("response");
                    JSONArray quizScores = result.getJSONArray("data");
                    // The table is built before "rank" is read, so a reply with data but no rank
                    // first fills the table and then has it replaced by noDataFound in the catch.
                    createQuizTable(quizScores);
                    rankNumber.setText(result.getString("rank"));
                    progressDialog.dismiss();
                }
                catch (JSONException e) {
                    progressDialog.dismiss();
                    noDataFound();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                noDataFound();
                Toast.makeText(RankActivity.this, "Server is busy. Try again later.", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                progressDialog.dismiss();
            }
        });
        // Zero retries mean a request that does not answer within 30 seconds goes straight to the
        // error listener after a single attempt.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonOR.setRetryPolicy(policy);
        requestQueue.add(jsonOR);
    }

    /**
     * Replaces the whole table with one "No Data Found" row and blanks the rank, so rows from an
     * earlier selection do not stay on screen after a failure.
     */
    public void noDataFound() {
        TableLayout table = findViewById(R.id.table_main);
        table.removeAllViews();
        TableRow row = new TableRow(this);
        row.addView(createCell(Color.LTGRAY, "No Data Found", 15));
        table.addView(row);
        rankNumber.setText("");
    }

    /**
     * Builds one bordered table cell; the text is prefixed with a space as padding, and fontSize
     * is read by setTextSize in scaled pixels.
     */
    public TextView createCell(int colorTextFill, String text, int fontSize) {
        TextView cell = new TextView(this);
        cell.setTextColor(colorTextFill);
        cell.setBackgroundResource(R.drawable.bordertable);
        cell.setText(" " + text);
        cell.setTextSize(fontSize);
        return cell;
    }

    /**
     * Rebuilds the table with a header and one row per entry; rows keep the server's order and are
     * numbered by position.
     */
    public void createQuizTable(JSONArray quizScores) {
        TableLayout table = findViewById(R.id.table_main);
        table.removeAllViews();

        TableRow headerRow = new TableRow(this);
        headerRow.addView(createCell(Color.LTGRAY, "#", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Username", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Time", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Correct", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Mistakes", 15));
        table.addView(headerRow);
        for (int i = 0; i < quizScores.length(); i++) {
            try {
                JSONObject score = quizScores.getJSONObject(i);
                String username = score.getString("displayname");
                // The fallback to "username" applies only when "displayname" exists and is empty;
                // a missing "displayname" makes getString throw, and that entry is skipped.
                if(username == null || username.isEmpty() )
                    username = score.getString("username");
                int time = score.getInt("time");
                int mistakes = score.getInt("mistakes");
                int correct = score.getInt("correct");

                TableRow row = new TableRow(RankActivity.this);
                // Numbers come from the array index, so a skipped entry still uses up its number:
                // if the third entry fails to parse, the rows read 1, 2, 4.
                row.addView(createCell(Color.WHITE, (i+1) + "", 12));
                row.addView(createCell(Color.WHITE, username, 12));
                // The integer time from the reply is passed through MainFunctions.parseTime for
                // display.
                row.addView(createCell(Color.WHITE, MainFunctions.parseTime(time), 12));
                row.addView(createCell(Color.WHITE, correct + "", 12));
                row.addView(createCell(Color.WHITE, mistakes + "", 12));
                table.addView(row);
            } catch (JSONException e) {
                // A malformed entry drops only its own row; the rest of the table is still built.
                continue;
            }
        }
    }

    /**
     * Same flow as getQuizMeGrades with the practice query plus the chosen difficulty, filling a
     * four-column table.
     */
    public void getGradesForPractice(String difficulty, String duration, String date1, String date2) {
        Map<String, String> params = new HashMap<>();
        params.put("method","queryTop50Practice");
        params.put("difficulty", difficulty);
        params.put("date1", date1);
        params.put("date2", date2);
        params.put("duration", duration);
        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("email", android_id);
        CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL, params ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("response");
                    JSONArray practiceScores= result.getJSONArray("data");
                    createPracticeTable(practiceScores);
                    rankNumber.setText(result.getString("rank"));
                    progressDialog.dismiss();
                }
                catch (JSONException e) {
                    // Any missing key, including "rank" after the table was already built,
                    // replaces the table with the no-data row.
                    noDataFound();
                    progressDialog.dismiss();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                noDataFound();
                Toast.makeText(RankActivity.this, "Server is busy. Try again later.", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                progressDialog.dismiss();
            }
        });
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonOR.setRetryPolicy(policy);
        requestQueue.add(jsonOR);
    }

    /**
     * Same rebuild as createQuizTable without the Correct column; the same display-name fallback,
     * numbering and skip rules apply.
     */
    public void createPracticeTable(JSONArray practiceScores) {
        TableLayout table = findViewById(R.id.table_main);
        table.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.addView(createCell(Color.LTGRAY, "#", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Username", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Time", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Mistakes", 15));
        table.addView(headerRow);
        for (int i = 0; i < practiceScores.length(); i++) {
            try {
                JSONObject score = practiceScores.getJSONObject(i);
                String username = score.getString("displayname");
                if(username == null || username.isEmpty() )
                    username = score.getString("username");
                int time = score.getInt("time");
                int mistakes = score.getInt("mistakes");
                TableRow row = new TableRow(RankActivity.this);
                row.addView(createCell(Color.WHITE, (i+1) + "", 12));
                row.addView(createCell(Color.WHITE, username, 12));
                row.addView(createCell(Color.WHITE, MainFunctions.parseTime(time), 12));
                row.addView(createCell(Color.WHITE, mistakes + "", 12));
                table.addView(row);
            } catch (JSONException e) {
                continue;
            }
        }
    }

    /**
     * Same flow as getQuizMeGrades with the mental math query and no difficulty; replies fill a
     * three-column table of grades.
     */
    public void getImAGeniusGrades(String duration, String date1, String date2) {
        Map<String, String> params = new HashMap<>();
        params.put("method","queryTop50MentalMath");
        params.put("date1", date1);
        params.put("date2", date2);
        params.put("duration", duration);
        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("email", android_id);

        CustomVolleyRequest jsonOR = new CustomVolleyRequest(Request.Method.POST, apiURL, params ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("response");
                    JSONArray mentalMathScores = result.getJSONArray("data");
                    createMentalMathTable(mentalMathScores);
                    rankNumber.setText(result.getString("rank"));
                    progressDialog.dismiss();
                }
                catch (JSONException e) {
                    noDataFound();
                    progressDialog.dismiss();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                noDataFound();
                Toast.makeText(RankActivity.this, "Server is busy. Try again later.", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                progressDialog.dismiss();
            }
        });
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonOR.setRetryPolicy(policy);
        requestQueue.add(jsonOR);
    }

    /**
     * Three-column variant: position, name and a single integer grade per entry, with the same
     * fallback and skip rules as the other tables.
     */
    public void createMentalMathTable(JSONArray mentalMathScores) {
        TableLayout table = findViewById(R.id.table_main);
        table.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.addView(createCell(Color.LTGRAY, "#", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Username", 15));
        headerRow.addView(createCell(Color.LTGRAY, "Grade", 15));
        table.addView(headerRow);
        for (int i = 0; i < mentalMathScores.length(); i++) {
            try {
                JSONObject score = mentalMathScores.getJSONObject(i);
                String username = score.getString("displayname");
                if(username == null || username.isEmpty() )
                    username = score.getString("username");
                int grade = score.getInt("grade");
                TableRow row = new TableRow(RankActivity.this);
                row.addView(createCell(Color.WHITE, (i+1) + "", 12));
                row.addView(createCell(Color.WHITE, username, 12));
                row.addView(createCell(Color.WHITE, grade + "", 12));
                table.addView(row);
            } catch (JSONException e) {
                continue;
            }
        }
    }

    /**
     * Switching to a mode without difficulty levels hides the difficulty tab; selectedDifficulty
     * keeps its old value but is not sent for this mode.
     */
    public void showImAGeniusGrades(View v) {
        selectedGame = "imagenius";
        practiceButton.setTextColor(Color.GRAY);
        imAGeniusButton.setTextColor(Color.WHITE);
        quizMeButton.setTextColor(Color.GRAY);
        difficultyTab.setVisibility(View.GONE);
        updateChart();
    }

    /**
     * Same as showImAGeniusGrades for the quiz mode: marks its tab white, greys the other two,
     * hides the difficulty choices and reloads.
     */
    public void showQuizMeGrades(View v) {
        selectedGame = "quizme";
        practiceButton.setTextColor(Color.GRAY);
        imAGeniusButton.setTextColor(Color.GRAY);
        quizMeButton.setTextColor(Color.WHITE);
        difficultyTab.setVisibility(View.GONE);
        updateChart();
    }

    /**
     * Returning to practice always resets difficulty to easy and recolours the difficulty buttons
     * to match, so the highlighted button and the sent difficulty agree.
     */
    public void showPracticeGrades(View v) {
        practiceButton.setTextColor(Color.WHITE);
        imAGeniusButton.setTextColor(Color.GRAY);
        quizMeButton.setTextColor(Color.GRAY);
        difficultyTab.setVisibility(View.VISIBLE);
        easyButton.setTextColor(Color.WHITE);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.GRAY);
        selectedGame = "practice";
        selectedDifficulty = "easy";
        updateChart();
    }

    /**
     * Each difficulty handler whitens its own button, greys the other three and reloads; the value
     * set here is sent only while selectedGame is practice.
     */
    public void showPracticeEasyGrades(View v) {
        easyButton.setTextColor(Color.WHITE);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.GRAY);
        selectedDifficulty = "easy";
        updateChart();
    }

    /**
     * Medium counterpart of showPracticeEasyGrades, with the same colour and reload steps.
     */
    public void showPracticeMediumGrades(View v) {
        easyButton.setTextColor(Color.GRAY);
        mediumButton.setTextColor(Color.WHITE);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.GRAY);
        selectedDifficulty = "medium";
        updateChart();
    }

    /**
     * Hard counterpart of showPracticeEasyGrades, with the same colour and reload steps.
     */
    public void showPracticeHardGrades(View v) {
        easyButton.setTextColor(Color.GRAY);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.WHITE);
        extremeButton.setTextColor(Color.GRAY);
        selectedDifficulty = "hard";
        updateChart();
    }

    /**
     * Extreme counterpart of showPracticeEasyGrades, with the same colour and reload steps.
     */
    public void showPracticeExtremeGrades(View v) {
        easyButton.setTextColor(Color.GRAY);
        mediumButton.setTextColor(Color.GRAY);
        hardButton.setTextColor(Color.GRAY);
        extremeButton.setTextColor(Color.WHITE);
        selectedDifficulty = "extreme";
        updateChart();
    }
}
