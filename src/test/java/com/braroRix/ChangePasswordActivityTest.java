/*
 * Drives the change-password screen against the score server. Without a login it redirects to
 * LoginActivity. With one it rejects empty and short entries, shows the server's error for a wrong
 * old password, and after a success the server accepts only the new password.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.braroRix.MainFunctions.MainFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 15: change password needs a login, checks both fields and the old password, then changes it. */
public class ChangePasswordActivityTest extends AppTestBase {

    @Test
    public void needsLoginChecksFieldsAndOldPasswordThenChangesIt() throws Exception {
        ChangePasswordActivity loggedOut = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());

        String email = "bob-" + deviceId + "@example.com";
        post("method", "signUp", "email", email, "password", MainFunctions.md5("oldpass"),
                "name", "Bob", "username", "bob");
        // Marks the device logged in with the same keys LoginActivity writes, skipping the login
        // screen.
        prefs().edit().putBoolean("isLogin", true).putString("email", email).commit();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        click(change, "Save");
        assertEquals("This field is required.", change.oldpw.getError().toString());
        assertEquals("This field is required.", change.newpw.getError().toString());
        change.oldpw.setText("oldpass");
        // new1 has 4 characters, one under the 5 required.
        change.newpw.setText("new1");
        click(change, "Save");
        assertEquals("New password must be at least 5 characters long.", change.newpw.getError().toString());

        change.oldpw.setText("notmine");
        change.newpw.setText("newpass");
        click(change, "Save");
        // The old-password check answers over the network, so the looper runs until the error
        // appears.
        waitFor(() -> change.oldpw.getError() != null);
        assertEquals("Old password is incorrect.", change.oldpw.getError().toString());

        change.oldpw.setText("oldpass");
        click(change, "Save");
        waitFor(change::isFinishing);
        // Logging in directly with the old hash now gets error_code 1 and the new one 0, showing
        // the server's record changed.
        assertEquals(1, post("method", "login", "email", email, "password", MainFunctions.md5("oldpass")).getInt("error_code"));
        assertEquals(0, post("method", "login", "email", email, "password", MainFunctions.md5("newpass")).getInt("error_code"));
        assertTrue(new DatabaseHelper(app()).checkEmail(email));
    }
}
