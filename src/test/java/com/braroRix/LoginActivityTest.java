/*
 * Signs an account up directly on the server with an md5 of its password, then drives the login
 * form three times. Empty fields each get the required-field error. A wrong password gets the
 * incorrect message and leaves isLogin false. The right password finishes the screen, sets isLogin
 * and the email in preferences, and adds the account to the local database.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braroRix.MainFunctions.MainFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 14: log in refuses empty fields and a wrong password, and logs in with the right one. */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void refusesEmptyFieldsAndWrongPasswordThenLogsIn() throws Exception {
        String email = "ann-" + deviceId + "@example.com";
        post("method", "signUp", "email", email, "password", MainFunctions.md5("secret1"),
                "name", "Ann Lee", "username", "ann");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "Log in");
        assertEquals("This field is required.", login.emailView.getError().toString());
        assertEquals("This field is required.", login.passwordView.getError().toString());

        login.emailView.setText(email);
        login.passwordView.setText("secret2");
        click(login, "Log in");
        // The wrong-password error only appears after the server replies, so the test waits for it
        // before reading it.
        waitFor(() -> login.passwordView.getError() != null);
        assertEquals("Incorrect email or password.", login.passwordView.getError().toString());
        assertFalse(prefs().getBoolean("isLogin", false));

        login.passwordView.setText("secret1");
        click(login, "Log in");
        waitFor(login::isFinishing);
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(email, prefs().getString("email", null));
        assertTrue(new DatabaseHelper(app()).checkEmail(email));
    }
}
