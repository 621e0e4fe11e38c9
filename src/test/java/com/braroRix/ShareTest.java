/*
 * Builds a practice result screen and the best-scores screen reached from My Grades, clicks Share
 * on each, and inspects the photo content set on the share button. The shared bitmap must match
 * the size of the window's decor view, and the ad view must stay visible.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 16: Share on the practice result and on best scores hands a screenshot to the share button. */
public class ShareTest extends AppTestBase {

    @Test
    public void shareHandsAScreenshotOfTheResultAndOfTheBestScores() {
        assertSharesScreenshot(result("practice", "easy", 20000, 1, 20));

        MyGradesActivity myGrades = Robolectric.buildActivity(MyGradesActivity.class).setup().get();
        click(myGrades, "Best Scores");
        assertSharesScreenshot(next(myGrades, BestScoresActivity.class));
    }

    private static void assertSharesScreenshot(Activity screen) {
        View root = screen.getWindow().getDecorView();
        click(screen, "Share");
        SharePhotoContent shared = ((ShareButton) screen.findViewById(R.id.share_btn)).getSharedContent();
        assertEquals(1, shared.getPhotos().size());
        Bitmap shot = shared.getPhotos().get(0).getBitmap();
        // The size must match and be above zero, so a screenshot of a view with no size cannot
        // pass by being equally empty.
        assertEquals(root.getWidth(), shot.getWidth());
        assertEquals(root.getHeight(), shot.getHeight());
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
    }
}
