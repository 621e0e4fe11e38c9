/*
 * Starts the launcher screen and checks what its first run leaves behind. The sound, vibrate and
 * bgMusic preferences are set to 1, the device id is stored as the email, and a local user row
 * with four star_table rows exists. The test then clicks each listed menu button, checks the
 * started intent's target, and builds that screen from the intent so it must open. The other two
 * tests check the server-down path and a second start.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher screen registers the device, stores its rows and opens every menu screen. */
public class MainMenuActivityTest extends AppTestBase {

    @Test
    public void startRegistersDeviceStoresItsRowsAndOpensEachMenuScreen() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        assertEquals(1, prefs().getInt("sound", -1));
        assertEquals(1, prefs().getInt("vibrate", -1));
        assertEquals(1, prefs().getInt("bgMusic", -1));
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));

        DatabaseHelper db = new DatabaseHelper(app());
        assertTrue(db.checkEmail(deviceId));
        Cursor stars = db.getReadableDatabase().rawQuery(
                "SELECT DIFFICULTYID, STARS FROM star_table WHERE USERID = ?",
                new String[]{String.valueOf(db.getUserId())});
        // Four star rows are expected for the device's user.
        assertEquals(4, stars.getCount());

        String[] buttons = {"Practice", "Quiz Me", "I'm a Genius", "My Grades", "Settings"};
        Class<?>[] screens = {DifficultyActivity.class, QuizMeActivity.class, MentalMathActivity.class,
                MyGradesActivity.class, OthersActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Building the screen from the intent the menu really sent checks that it starts with
            // those extras; finishing it closes the screen before the next button.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], started).setup().get();
            screen.finish();
        }
    }

    @Test
    public void startWithTheServerDownTriesOnceAndTheNextStartRegisters() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Inside serverDown, a start with only create() run must make exactly one request and
        // store no email.
        serverDown(() -> {
            MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).create().get();
            // Counts each request the queue finishes, whether it succeeded or failed.
            menu.requestQueue.addRequestFinishedListener(request -> tries.incrementAndGet());
            waitFor(() -> tries.get() > 0);
        });
        // The pause and idle give any retry time to happen; afterwards the count must still be one
        // and no email stored.
        Thread.sleep(500);
        mainLooper().idle();
        assertEquals(1, tries.get());
        assertNull(prefs().getString("email", null));

        // With the server reachable again, a new start registers the device.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));
    }

    @Test
    public void secondStartDoesNotRegisterTheDeviceTwice() throws Exception {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));
        // Removing the stored email lets the test see whether the next start stores it again.
        prefs().edit().remove("email").commit();

        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Signing the same id up again yields error_code 1, and the email stays unset after the
        // wait, so the second start did not register the device again.
        assertEquals(1, post("method", "signUp", "email", deviceId, "password", "", "name", "",
                "username", "").getInt("error_code"));
        Thread.sleep(500);
        mainLooper().idle();
        assertEquals(null, prefs().getString("email", null));
    }
}
