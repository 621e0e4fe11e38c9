/*
 * Opens the grades menu from the main menu once the device has registered, and checks that the
 * user row has a LASTUPDATED value by then. Each of the three listed buttons must start its
 * matching screen, which is built from that intent and then finished. Log out must clear isLogin,
 * start LoginActivity and finish the grades menu.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: the grades menu opens the chart, best scores and rank, and logs out to the login screen. */
public class MyGradesActivityTest extends AppTestBase {

    @Test
    public void buttonsOpenTheirScreensAndLogOutOpensLogin() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));
        click(menu, "My Grades");
        MyGradesActivity grades = Robolectric.buildActivity(MyGradesActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Cursor user = new DatabaseHelper(app()).getUserData(deviceId);
        user.moveToFirst();
        assertNotNull(user.getString(user.getColumnIndex("LASTUPDATED")));

        String[] buttons = {"Grades", "Best Scores", "Rank"};
        Class<?>[] screens = {GradesActivity.class, BestScoresActivity.class, RankActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(grades, buttons[i]);
            Intent started = shadowOf(grades).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Robolectric.buildActivity((Class<? extends Activity>) screens[i], started).setup().get().finish();
        }

        // isLogin is forced to true first, so the test can see Log out clear it.
        prefs().edit().putBoolean("isLogin", true).commit();
        click(grades, "Log out");
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(grades).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grades.isFinishing());
    }
}
