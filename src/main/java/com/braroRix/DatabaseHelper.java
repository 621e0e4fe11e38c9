/*
 * Keeps a local SQLite store of users, per-level star counts and scores from practice, quiz and
 * mental math sessions, and answers the screens' queries on them. Nearly every score write and
 * read is tied to a current user. getUserId picks that user as the user_table row with the newest
 * LASTUPDATED or CREATED_AT, so inserting a user or calling updateLastUpdated changes whom later
 * scores and stars belong to. New users get four star rows whose DIFFICULTYID values rely on
 * difficulty_table's seeded ids 1 to 4. Timestamps are stored as local-time text in one fixed
 * zero-padded pattern, so comparing them as text matches time order.
 */
package com.braroRix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "grades.db";

    public DatabaseHelper(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper run onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, 1);
        // Opening the database here makes onCreate run when the helper is constructed on a fresh
        // install, not at the first query.
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table practice_table " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " USERID INT, " +
                " DIFFICULTY INT, " +
                " TIME INT, " +
                " MISTAKES INT, " +
                " CREATED_AT DATETIME " +
                ")");
        db.execSQL("create table difficulty_table " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " NAME TEXT, " +
                " UPDATEDAT DATETIME, " +
                " CREATED_AT DATETIME " +
                ")");
        // One timestamp is shared by all four seed rows.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = df.format(new java.util.Date());

        // Insert order matters: on a new AUTOINCREMENT table easy gets id 1, medium 2, hard 3 and
        // extreme 4. initializeStarsForUser writes these ids as DIFFICULTYID, and the practice
        // queries join practice_table.DIFFICULTY to them.
        ContentValues easyValues = new ContentValues();
        easyValues.put("NAME", "easy");
        easyValues.put("UPDATEDAT", timestamp);
        easyValues.put("CREATED_AT", timestamp);
        db.insert("difficulty_table", null, easyValues);

        ContentValues mediumValues = new ContentValues();
        mediumValues.put("NAME", "medium");
        mediumValues.put("UPDATEDAT", timestamp);
        mediumValues.put("CREATED_AT", timestamp);
        db.insert("difficulty_table", null, mediumValues);

        ContentValues hardValues = new ContentValues();
        hardValues.put("NAME", "hard");
        hardValues.put("UPDATEDAT", timestamp);
        hardValues.put("CREATED_AT", timestamp);
        db.insert("difficulty_table", null, hardValues);

        ContentValues extremeValues = new ContentValues();
        extremeValues.put("NAME", "extreme");
        extremeValues.put("UPDATEDAT", timestamp);
        extremeValues.put("CREATED_AT", timestamp);
        db.insert("difficulty_table", null, extremeValues);

        db.execSQL("create table star_table " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " USERID INT, " +
                " DIFFICULTYID INT, " +
                " STARS INT, " +
                " UPDATEDAT DATETIME, " +
                " CREATED_AT DATETIME " +
                ")");

        db.execSQL("create table mental_math_table " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " USERID INT, " +
                " GRADE INT, " +
                " CREATED_AT DATETIME " +
                ")");

        db.execSQL("create table quiz_table " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " USERID INT, " +
                " TIME INT, " +
                " CORRECT INT, " +
                " MISTAKES INT, " +
                " CREATED_AT DATETIME " +
                ")");

        // A user row starts with only EMAIL and CREATED_AT set; updateDataInUserTable fills most
        // other columns, and nothing in this class writes USERNAME, COUNTY, SCHOOL or
        // PORTEDONLINE.
        db.execSQL("create table user_table " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " FIRST_NAME TEXT, " +
                " LAST_NAME TEXT, " +
                " USERNAME TEXT, " +
                " EMAIL TEXT, " +
                " EMAIL2 TEXT, " +
                " ADDRESS TEXT, " +
                " CITY TEXT, " +
                " STATE TEXT, " +
                " ZIP_CODE INT, " +
                " COUNTRY TEXT, " +
                " COUNTY TEXT, " +
                " BIRTH_MONTH TEXT, " +
                " BIRTH_YEAR TEXT, " +
                " SCHOOL TEXT, " +
                " LASTUPDATED DATETIME, " +
                " PORTEDONLINE DATETIME, " +
                " CREATED_AT DATETIME " +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all six tables and rebuilds them, so every stored user, star and score is lost on
        // an upgrade.
        db.execSQL("DROP TABLE IF EXISTS practice_table");
        db.execSQL("DROP TABLE IF EXISTS difficulty_table");
        db.execSQL("DROP TABLE IF EXISTS mental_math_table");
        db.execSQL("DROP TABLE IF EXISTS quiz_table");
        db.execSQL("DROP TABLE IF EXISTS user_table");
        db.execSQL("DROP TABLE IF EXISTS star_table");

        onCreate(db);

    }

    /**
     * Returns false when the email already exists, when EMAIL is missing from the JSON, or when
     * the insert fails. Returns true once the user row and its four star rows are written.
     */
    public boolean insertDataIntoUserTable(JSONObject dataForUser) {
        try {
            // Any exception in the duplicate check is swallowed, including a missing EMAIL key;
            // the getString call after this block then throws JSONException again, and that ends
            // in false.
            try {
                Log.i("", "Hello");
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery("SELECT email FROM user_table where email = ?",
                        new String[]{dataForUser.getString("EMAIL")});
                try {
                    // Only a count of exactly one stops the insert.
                    if (cursor.getCount() == 1) {
                        return false;
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                // Do nothing
            }
            Log.i("", "Hello2");
            String email = dataForUser.getString("EMAIL");
            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timestamp = df.format(new java.util.Date());
            ContentValues values = new ContentValues();
            values.put("EMAIL", email);
            values.put("CREATED_AT", timestamp);
            // insert returns -1 on failure, so star rows are only added for a stored user.
            if (db.insert("user_table", null, values) != -1) {
                Log.i("", "Hello23");
                // Runs after the insert so getUserId can see the new row. A new row counts as
                // updated at its CREATED_AT, so it is the newest.
                initializeStarsForUser();
                return true;
            }
        }

        catch (JSONException ignored) {

        }
        return false;
    }

    /**
     * Adds four rows with STARS 0, one per DIFFICULTYID 1 to 4, for whichever id getUserId returns
     * (0 on an empty user_table). Reusing starValues works only because each block overwrites all
     * five keys.
     */
    public void initializeStarsForUser() {
        Log.i("", "Hello2333");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date today = new Date();
        String timestamp = df.format(today);
        SQLiteDatabase db = this.getWritableDatabase();
        int userId = getUserId();
        ContentValues starValues = new ContentValues();
        starValues.put("USERID", userId);
        starValues.put("DIFFICULTYID", 1);
        starValues.put("STARS", 0);
        starValues.put("UPDATEDAT", timestamp);
        starValues.put("CREATED_AT", timestamp);
        db.insert("star_table", null, starValues);

        starValues.put("USERID", userId);
        starValues.put("DIFFICULTYID", 2);
        starValues.put("STARS", 0);
        starValues.put("UPDATEDAT", timestamp);
        starValues.put("CREATED_AT", timestamp);
        db.insert("star_table", null, starValues);

        starValues.put("USERID", userId);
        starValues.put("DIFFICULTYID", 3);
        starValues.put("STARS", 0);
        starValues.put("UPDATEDAT", timestamp);
        starValues.put("CREATED_AT", timestamp);
        db.insert("star_table", null, starValues);


        starValues.put("USERID", userId);
        starValues.put("DIFFICULTYID", 4);
        starValues.put("STARS", 0);
        starValues.put("UPDATEDAT", timestamp);
        starValues.put("CREATED_AT", timestamp);
        db.insert("star_table", null, starValues);
        Log.i("", "Hello2344444");
    }

    /**
     * For a known email this returns the update result. For an unknown email it inserts the user
     * and returns true without checking the insert's result. A missing JSON key returns false.
     */
    public boolean updateDataInUserTable(JSONObject dataForUser) {
        try {
            Cursor cursor = getUserData(dataForUser.getString("EMAIL"));
            int count = cursor.getCount();
            cursor.close();

            if (count == 0) {
                // insertDataIntoUserTable starts the new user's star rows itself.
                insertDataIntoUserTable(dataForUser);
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date today = new Date();
                String timestamp = df.format(today);
                ContentValues args = new ContentValues();
                // Each getString throws JSONException on a missing key, so all ten keys must be
                // present or nothing is updated.
                args.put("FIRST_NAME", dataForUser.getString("FIRST_NAME"));
                args.put("LAST_NAME", dataForUser.getString("LAST_NAME"));
                args.put("EMAIL2", dataForUser.getString("EMAIL2"));
                args.put("ADDRESS", dataForUser.getString("ADDRESS"));
                args.put("CITY", dataForUser.getString("CITY"));
                args.put("STATE", dataForUser.getString("STATE"));
                args.put("COUNTRY", dataForUser.getString("COUNTRY"));
                // ZIP_CODE is passed as text; the INT column's affinity stores numeric text as an
                // integer.
                args.put("ZIP_CODE", dataForUser.getString("ZIP_CODE"));
                args.put("BIRTH_MONTH", dataForUser.getString("BIRTH_MONTH"));
                args.put("BIRTH_YEAR", dataForUser.getString("BIRTH_YEAR"));
                // Setting LASTUPDATED also makes this user the one getUserId returns from now on.
                args.put("LASTUPDATED", timestamp);
                return updateData("user_table", args,
                        "EMAIL= ?",
                        new String[]{dataForUser.getString("EMAIL")});
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getUserData(String email) {
        // Adds the EMAIL2 column to databases created before it existed
        try {
            getWritableDatabase().rawQuery("SELECT email2 FROM user_table", null).close();
        } catch (Exception e) {
            getWritableDatabase().execSQL("ALTER TABLE user_table ADD COLUMN EMAIL2 text;");
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null email into the text "null", which is matched like any other
        // value.
        return db.rawQuery("SELECT * FROM user_table where EMAIL=?",
                new String[]{String.valueOf(email)});
    }

    /**
     * Picks the most recently active row: the latest LASTUPDATED, or CREATED_AT for a row never
     * updated, the newest row on a tie. Returns 0 when user_table is empty. Calling
     * updateLastUpdated changes which row wins.
     */
    public int getUserId() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Example: row A with CREATED_AT 10:00 and LASTUPDATED 12:00, and row B with CREATED_AT
        // 11:00 and no LASTUPDATED, give A, because 12:00 sorts after 11:00.
        Cursor myDBcursor = db.rawQuery("SELECT id FROM user_table order by coalesce(LASTUPDATED, CREATED_AT) desc, id desc limit 1", null);
        try {
            if (myDBcursor.getCount() == 0) return 0;
            else {
                if (myDBcursor.moveToFirst()) {
                    // The id is read as text and parsed back into an int.
                    return Integer.parseInt(myDBcursor.getString(0));
                }
            }
            return 0;
        } finally {
            myDBcursor.close();
        }
    }

    /**
     * Stamps the current time on every row with this email, making that user current for
     * getUserId.
     */
    public boolean updateLastUpdated(String email) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date today = new Date();
        String timestamp = df.format(today);
        ContentValues args = new ContentValues();
        args.put("LASTUPDATED", timestamp);
        return updateData("user_table", args,
                "EMAIL= ?", new String[]{String.valueOf(email)});
    }

    /**
     * The third argument is used as the whole where clause, with no bound arguments.
     */
    public boolean updateData(String tableName, ContentValues args,
                              String whereArgs) {
        return updateData(tableName, args, whereArgs, null);
    }

    private boolean updateData(String tableName, ContentValues args,
                               String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        // update returns the number of rows changed, so a where clause that matches nothing still
        // gives true.
        return db.update(tableName, args, whereClause, whereArgs) != -1;
    }

    public boolean insertDataIntoMentalMathTable(int grade) {
        String TABLE_NAME = "mental_math_table";
        String COL_1 = "USERID";
        String COL_2 = "GRADE";
        String COL_3 = "CREATED_AT";

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = df.format(new java.util.Date());
        ContentValues values = new ContentValues();
        // Scores are stamped with the current getUserId result, which is 0 when user_table is
        // empty.
        values.put(COL_1, getUserId());
        values.put(COL_2, grade);
        values.put(COL_3, timestamp);
        return (db.insert(TABLE_NAME, null, values) != -1);
    }

    public Cursor getBestRecordForMentalMath() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The cursor holds at most one row, the current user's highest grade, or none; the caller
        // closes it.
        return db.rawQuery("SELECT grade FROM mental_math_table where USERID=" + getUserId() + " order by grade desc limit 1", null);
    }

    public boolean checkEmail(String email) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT email FROM user_table where email = ? ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(email)});
        try {
            // True when at least one user row has this email.
            if (cursor.getCount() == 0) return false;
            if (cursor.moveToFirst()) return true;
            return false;
        } finally {
            cursor.close();
        }
    }

    public boolean insertDataIntoQuiz(int time, int correct, int mistakes) {
        String TABLE_NAME = "quiz_table";
        String COL_1 = "USERID";
        String COL_2 = "TIME";
        String COL_3 = "CORRECT";
        String COL_4 = "MISTAKES";
        String COL_5 = "CREATED_AT";

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = df.format(new java.util.Date());
        ContentValues values = new ContentValues();
        values.put(COL_1, getUserId());
        values.put(COL_2, time);
        values.put(COL_3, correct);
        values.put(COL_4, mistakes);
        values.put(COL_5, timestamp);
        return (db.insert(TABLE_NAME, null, values) != -1);
    }

    public Cursor getBestRecordForQuiz() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows with TIME 0 are left out. The one row returned is the current user's highest
        // CORRECT count.
        return db.rawQuery("SELECT correct FROM quiz_table where time <> 0 and USERID=" + getUserId() + " order by correct desc limit 1", null);
    }

    /**
     * Read-then-write increment of the current user's row, e.g. 3 stars become 4. An unknown name
     * gives id 0, which matches no row.
     */
    public void updateStarForQuiz(String difficulty) {
        ContentValues args = new ContentValues();
        // The current count is read before the update runs, so the stored value ends one above
        // what was read.
        args.put("STARS", getStarForQuiz(difficulty) + 1);
        updateData("star_table", args,
                "difficultyid=" + getDifficultyId(difficulty) + " and USERID=?",
                new String[]{String.valueOf(getUserId())});
    }

    /**
     * Looks up a level's id by its name, such as 3 for "hard". Returns 0 for an unknown name.
     */
    public int getDifficultyId(String difficulty) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT id FROM difficulty_table d where d.name = '" + difficulty + "' ";
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() == 0) return 0;
            if (cursor.moveToFirst()) return Integer.parseInt(cursor.getString(0));
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Joins on name and takes the current user's first matching star row. Returns 0 when nothing
     * matches.
     */
    public int getStarForQuiz(String difficulty) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT stars FROM star_table s join difficulty_table d on s.difficultyid=d.id where d.name = '" + difficulty + "' and s.USERID = ?";
        query += " LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(getUserId())});
        try {
            if (cursor.getCount() == 0) return 0;
            if (cursor.moveToFirst()) return Integer.parseInt(cursor.getString(0));
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * difficulty is a difficulty_table id, for example 2 for medium, since the record queries join
     * p.difficulty to d.id.
     */
    public boolean insertDataIntoPracticeTable(int difficulty, int time, int mistakes) {
        String TABLE_NAME = "practice_table";
        String COL_1 = "USERID";
        String COL_2 = "DIFFICULTY";
        String COL_3 = "TIME";
        String COL_4 = "MISTAKES";
        String COL_5 = "CREATED_AT";

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = df.format(new java.util.Date());
        ContentValues values = new ContentValues();
        values.put(COL_1, getUserId());
        values.put(COL_2, difficulty);
        values.put(COL_3, time);
        values.put(COL_4, mistakes);
        values.put(COL_5, timestamp);
        return (db.insert(TABLE_NAME, null, values) != -1);
    }

    public Cursor getBestRecordForPractice(String difficulty) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The lowest nonzero time for this level and user sorts first in ascending order, so the
        // cursor holds the best time or no row at all.
        return db.rawQuery("SELECT time FROM practice_table  p join difficulty_table d on p.difficulty = d.id  where time <> 0 and d.name = '" + difficulty + "'  and USERID=" + getUserId() + " order by time limit 1", null);
    }

    public Cursor getBestRecordforTheMonth(String difficulty) {
        SQLiteDatabase db = this.getWritableDatabase();
        // One row per calendar day. MIN(time) and min(mistakes) are computed separately and may
        // come from different rows. Both bounds are local time, as CREATED_AT is.
        return db.rawQuery("SELECT distinct MIN(time) time,  DATE(created_at) date, min(mistakes) FROM practice_table p join difficulty_table d on p.difficulty = d.id  where d.name = '" + difficulty + "' and created_at BETWEEN datetime('now', 'localtime', 'start of month') AND datetime('now', 'localtime') and USERID=" + getUserId() + " group by DATE(created_at)", null);
    }

    public Cursor getBestRecordforTheWeek(String difficulty) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Covers today plus the six whole days before it, grouped by day like the monthly query.
        return db.rawQuery("SELECT distinct MIN(time) time,  DATE(p.created_at) date, min(mistakes) FROM practice_table p join difficulty_table d on p.difficulty = d.id  where d.name = '" + difficulty + "'  and p.created_at BETWEEN datetime('now', 'localtime', 'start of day', '-6 days') AND datetime('now', 'localtime') and USERID=" + getUserId() + " group by DATE(created_at)", null);
    }

    /**
     * "daily" treats date2 as exclusive; the other durations include it. Bounds are compared as
     * text, so they must use the CREATED_AT format. An unrecognised duration adds no date filter,
     * and a null one throws in the switch. Only the current user's rows are returned.
     */
    public Cursor getPracticeRecord(String difficulty, String duration, String date1, String date2) {
        SQLiteDatabase db = this.getWritableDatabase();
        // created_at is returned as the time of day only, through SQLite's time().
        String query = "SELECT difficulty, time, mistakes, time(p.created_at) created_at FROM practice_table p join difficulty_table d on p.difficulty = d.id  where d.name = '" + difficulty + "' and p.USERID = ?";
        switch (duration) {
            case "daily":
                query += " and p.created_at >= '" + date1 + "' AND p.created_at < '" + date2 + "'";
                break;
            case "weekly":
                query += " and p.created_at >= '" + date1 + "' AND p.created_at <= '" + date2 + "'";
                break;
            case "monthly":
                query += " and p.created_at >= '" + date1 + "' AND p.created_at <= '" + date2 + "'";
                break;
            case "yearly":
                query += " and p.created_at >= '" + date1 + "' AND p.created_at <= '" + date2 + "'";
                break;
        }
        return db.rawQuery(query, new String[]{String.valueOf(getUserId())});
    }

    public Cursor getQuizMeRecord(String duration, String date1, String date2) {
        SQLiteDatabase db = this.getWritableDatabase();
        // With an unrecognised duration no date filter is appended, so every quiz row of the
        // current user is returned.
        String query = "SELECT time, correct, mistakes, created_at from quiz_table q where q.USERID = ?";
        // "daily" excludes date2 and the other durations include it. A null duration throws
        // NullPointerException at the switch on a String.
        switch (duration) {
            case "daily":
                query += " and q.created_at >= '" + date1 + "' AND q.created_at < '" + date2 + "'";
                break;
            case "weekly":
                query += " and q.created_at >= '" + date1 + "' AND q.created_at <= '" + date2 + "'";
                break;
            case "monthly":
                query += " and q.created_at >= '" + date1 + "' AND q.created_at <= '" + date2 + "'";
                break;
            case "yearly":
                query += " and q.created_at >= '" + date1 + "' AND q.created_at <= '" + date2 + "'";
                break;
        }
        return db.rawQuery(query, new String[]{String.valueOf(getUserId())});
    }

    public Cursor getImAGeniusRecord(String duration, String date1, String date2) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same range rules as getQuizMeRecord. An unrecognised duration returns every row of the
        // current user.
        String query = "SELECT grade, created_at from mental_math_table m where m.USERID = ?";
        switch (duration) {
            case "daily":
                query += " and m.created_at >= '" + date1 + "' AND m.created_at < '" + date2 + "'";
                break;
            case "weekly":
                query += " and m.created_at >= '" + date1 + "' AND m.created_at <= '" + date2 + "'";
                break;
            case "monthly":
                query += " and m.created_at >= '" + date1 + "' AND m.created_at <= '" + date2 + "'";
                break;
            case "yearly":
                query += " and m.created_at >= '" + date1 + "' AND m.created_at <= '" + date2 + "'";
                break;
        }
        return db.rawQuery(query, new String[]{String.valueOf(getUserId())});
    }
}
