/*
 * Drives the settings screen through Robolectric. Each of the three toggles is clicked twice, and
 * each click is checked against its on/off label and the 1/0 int it stores under its preference
 * key. A freshly built screen then shows that a stored 0 is read when the screen starts. The
 * navigation buttons are checked by the Intent each click starts, and Log out and Back by the
 * screen finishing.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 12: settings toggles store 1/0 and flip their labels; the buttons open and close what they say. */
public class OthersActivityTest extends AppTestBase {

    @Test
    public void togglesFlipAndStoreAndButtonsDoWhatTheySay() {
        OthersActivity settings = Robolectric.buildActivity(OthersActivity.class).setup().get();
        // The three arrays line up by index: the button text to click, the preference key it
        // writes, and the label view that shows on or off.
        String[] toggles = {"Sound", "Vibrate", "Music"};
        String[] keys = {"sound", "vibrate", "bgMusic"};
        int[] labels = {R.id.sound, R.id.vibrate, R.id.bgMusic};
        for (int i = 0; i < toggles.length; i++) {
            assertEquals("on", text(settings, labels[i]));
            click(settings, toggles[i]);
            assertEquals("off", text(settings, labels[i]));
            // The default -1 is neither stored value, so a missing key fails the check instead of
            // passing as 0.
            assertEquals(0, prefs().getInt(keys[i], -1));
            click(settings, toggles[i]);
            assertEquals("on", text(settings, labels[i]));
            assertEquals(1, prefs().getInt(keys[i], -1));
        }
        prefs().edit().putInt("bgMusic", 0).commit();
        // A newly built screen shows that the label is set from the stored value at start, not
        // only by clicks.
        assertEquals("off", text(Robolectric.buildActivity(OthersActivity.class).setup().get(), R.id.bgMusic));

        click(settings, "Edit Profile");
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, "Change Password");
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // isLogin is set true and then read back with default true, so the false afterwards can
        // only come from Log out writing it.
        prefs().edit().putBoolean("isLogin", true).commit();
        click(settings, "Log out");
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // settings is already finishing after Log out, so Back is tried on a new screen.
        OthersActivity again = Robolectric.buildActivity(OthersActivity.class).setup().get();
        click(again, "Back");
        assertTrue(again.isFinishing());
    }
}
