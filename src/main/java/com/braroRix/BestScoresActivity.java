/*
 * Fills a best-scores screen from the local database and lets the user share a screenshot of it.
 * The four practice difficulties show a best time formatted by MainFunctions.parseTime, while quiz
 * and mental math show a plain number. Each lookup reuses the shared res cursor and closes it
 * before the next one. A click on the share button captures the root view as a bitmap with the ad
 * hidden and hands it to the Facebook share button.
 */
package com.braroRix;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braroRix.ChalkCustom.ChalkTextView;
import com.braroRix.MainFunctions.MainFunctions;

public class BestScoresActivity extends MainActivity {

    ShareButton shareButton;
    private int counter = 0;
    private Bitmap image;
    Cursor res;
    DatabaseHelper grades_db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before setContentView inflates the layout that holds the
        // share button.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        setContentView(R.layout.activity_best_scores);
        ChalkTextView easyBest = findViewById(R.id.easyBest);
        ChalkTextView mediumBest = findViewById(R.id.mediumBest);
        ChalkTextView hardBest = findViewById(R.id.hardBest);
        ChalkTextView extremeBest = findViewById(R.id.extremeBest);
        ChalkTextView quizBest = findViewById(R.id.quizBest);
        ChalkTextView geniusBest = findViewById(R.id.geniusBest);
        grades_db = new DatabaseHelper(this);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //filling in the best scores in the views
        setRecord("easy", easyBest);
        setRecord("medium", mediumBest);
        setRecord("hard", hardBest);
        setRecord("extreme", extremeBest);

        //quiz best
        res = grades_db.getBestRecordForQuiz();
        // Only the first column of the first row is read and parsed as an int, and an empty result
        // leaves the view with its layout text.
        if (res.getCount() != 0) {
            if (res.moveToFirst()) {
                int best = Integer.parseInt(res.getString(0));
                quizBest.setText(String.valueOf(best));
            }
        }
        res.close();

        //mental math best
        res = grades_db.getBestRecordForMentalMath();
        if (res.getCount() != 0)
            if (res.moveToFirst()) {
                int best = Integer.parseInt(res.getString(0));
                geniusBest.setText(String.valueOf(best));
            }
        res.close();
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postPicture();
            }
        });
    }

    /**
     * Reads the best practice record for one difficulty into tv, where parseTime turns the stored
     * time into display text.
     */
    public void setRecord(String difficulty, ChalkTextView tv) {
        res = grades_db.getBestRecordForPractice(difficulty);
        if (res.getCount() != 0) {
            if (res.moveToFirst()) {
                // The text is parsed with Integer.parseInt before it is widened to long, so a
                // stored value outside the int range throws NumberFormatException.
                long best = Integer.parseInt(res.getString(0));
                tv.setText(MainFunctions.parseTime(best));
            }
        }
        res.close();
    }

    @Override
    public void backButtonPressed(View v) {
        animateScale(v);
        finish();
    }

    /**
     * this method posts the picture
     */
    public void postPicture() {
        // counter toggles between calls. At 0 a screenshot is captured and shared, and counter is
        // set to 1 before performClick. Any postPicture call made while it is 1 clears the share
        // content and resets counter to 0.
        if (counter == 0) {
            View rootView = findViewById(android.R.id.content).getRootView();
            rootView.setDrawingCacheEnabled(true);
            AdView mAdView = findViewById(R.id.adView);
            // The ad is hidden before the capture so it stays out of the image, and it is shown
            // again once the content is set.
            mAdView.setVisibility(View.INVISIBLE);
            // The drawing cache is copied into a new bitmap because destroyDrawingCache on the
            // next line frees the cached one.
            image = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.destroyDrawingCache();
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareButton.setShareContent(content);
            counter = 1;
            mAdView.setVisibility(View.VISIBLE);
            shareButton.performClick();
        } else {
            counter = 0;
            shareButton.setShareContent(null);
        }
    }


}
