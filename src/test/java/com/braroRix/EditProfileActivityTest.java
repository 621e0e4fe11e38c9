/*
 * Fills every field of the profile editor, saves it, then reads the same ten values back from the
 * server's login reply and from the local user row. It then reopens the editor to check that the
 * values are shown again. The device must be registered first, so the main menu is started and the
 * test waits for the device id to become the stored email. Changing ANDROID_ID afterwards makes
 * the next save target an account the server does not hold. That save must end in an error toast
 * with the screen left open.
 */
package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.provider.Settings;
import android.widget.Spinner;

import java.util.StringJoiner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the profile is saved to the server and the local row, then shown again; an unknown device is refused. */
public class EditProfileActivityTest extends AppTestBase {

    @Test
    public void savedProfileReachesServerAndLocalRowAndShowsAgain() throws Exception {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        waitFor(() -> deviceId.equals(prefs().getString("email", null)));
        // Seeds the display name in preferences; the reopened editor is expected to show this
        // value in its username field.
        prefs().edit().putString("displayName", "Ada").commit();

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.fullName.setText("Ada King Lovelace");
        edit.email.setText("ada@example.com");
        edit.address.setText("12 St James Sq");
        edit.city.setText("London");
        edit.country.setText("UK");
        edit.zipCode.setText("10001");
        choose(edit.spinner_state, "New York");
        choose(edit.spinner_month, "December");
        choose(edit.spinner_year, "1990");
        click(edit, "Save");
        // The test treats the editor finishing as the signal that the save has completed before it
        // reads the server and the database.
        waitFor(edit::isFinishing);

        // A login with the device id and an empty password returns the server's copy of the
        // profile in its data object.
        JSONObject server = post("method", "login", "email", deviceId, "password", "").getJSONObject("data");
        Cursor row = new DatabaseHelper(app()).getUserData(deviceId);
        row.moveToFirst();
        StringJoiner onServer = new StringJoiner("|"), stored = new StringJoiner("|");
        // The same column order is read from both sides, so one expected string checks the server
        // and the local row together, with StringJoiner putting a bar between values.
        for (String key : new String[]{"FIRST_NAME", "LAST_NAME", "EMAIL2", "ADDRESS", "CITY", "STATE",
                "COUNTRY", "ZIP_CODE", "BIRTH_MONTH", "BIRTH_YEAR"}) {
            onServer.add(server.getString(key));
            stored.add(row.getString(row.getColumnIndex(key)));
        }
        String saved = "Ada|King Lovelace|ada@example.com|12 St James Sq|London|New York|UK|10001|December|1990";
        assertEquals(saved, onServer.toString());
        assertEquals(saved, stored.toString());

        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The reopened editor shows the whole name in one field and the username separately, so
        // this order differs from the stored columns.
        assertEquals("Ada King Lovelace|Ada|ada@example.com|12 St James Sq|London|New York|UK|10001|December|1990",
                String.join("|", again.fullName.getText(), again.username.getText(), again.email.getText(),
                        again.address.getText(), again.city.getText(), again.spinner_state.getSelectedItem().toString(),
                        again.country.getText(), again.zipCode.getText(),
                        again.spinner_month.getSelectedItem().toString(), again.spinner_year.getSelectedItem().toString()));

        // A device the server does not know, as when its sign-up never reached it.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-" + deviceId);
        // This save now targets an unknown account, so the editor must stay open and the latest
        // toast must read error.
        click(again, "Save");
        waitFor(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /**
     * Selects the position whose item equals the given text. If nothing matches, the selection is
     * left unchanged; if several items match, the last one wins.
     */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
    }
}
