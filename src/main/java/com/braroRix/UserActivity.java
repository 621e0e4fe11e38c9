package com.braroRix;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * This class holds state and tasks shared among activities that work with user records.
 */
public class UserActivity extends MainActivity {
    DatabaseHelper grades_db;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;

    String MY_PREFS,apiURL = "http://scores.example/equalizer/databaseHelper.php";
    @Override
    protected void onCreate (Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    public void cancelChanges(View v) {
        finish();
    }

    public void instantiateVariables(Context c, String loadingText) {
        // Start Request Queue.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Start Progress Dialog.
        progressDialog = new ProgressDialog(c, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(loadingText);
        // Instantiating database_helper.
        grades_db = new DatabaseHelper(this);

        // Keep the keyboard hidden.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
