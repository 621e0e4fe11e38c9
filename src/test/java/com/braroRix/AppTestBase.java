package com.braroRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.braroRix.MainFunctions.MainFunctions;

import scoreserver.ScoreServer;

/**
 * The device under test: the stand-in score server up (reached through the proxy setting), a fresh
 * ANDROID_ID for each test, and media info for the app's sounds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final int PORT = Integer.getInteger("score.server.port", 18080);
    String deviceId;

    @BeforeClass
    public static void startServer() throws IOException {
        try {
            ScoreServer.start(PORT);
        } catch (BindException alreadyUp) {
            // Started by an earlier test class in this JVM.
        }
    }

    @Before
    public void setUpDevice() {
        deviceId = "device-" + UUID.randomUUID();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's preferences: its MY_PREFS name is never set, so they are the file "null". */
    static SharedPreferences prefs() {
        return app().getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    static ShadowPausedLooper mainLooper() {
        return (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    }

    /** Runs the main looper, letting real time pass for the server's answers, until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            mainLooper().idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets ms of app time pass in 10 ms steps, running the tasks due at each. The number of tasks a
     * step runs is bounded, as the practice timer reposts itself at once.
     */
    static void advance(long ms) {
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 30; i++) {
                Duration next = mainLooper().getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) break;
                mainLooper().runOneTask();
            }
        }
    }

    /** The shown view whose text is exactly this, searched from the activity's window. */
    static TextView viewWithText(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) fail("no view shows \"" + text + "\"");
        return found;
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)
                && v.getVisibility() == View.VISIBLE) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        viewWithText(activity, text).performClick();
        mainLooper().idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Builds the screen the activity just started, checking it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Presses the keys of the screen's numeric pad showing these characters. */
    static void type(Activity activity, String keys) {
        ViewGroup pad = activity.findViewById(R.id.numericPad);
        for (char c : keys.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                TextView key = (TextView) pad.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(c))) key.performClick();
            }
        }
    }

    /** The result screen as a round of this game opens it; a time of 0 is a paused round. */
    static ResultActivity result(String game, String difficulty, int endTime, int mistakes, int correct) {
        Intent intent = new Intent(app(), ResultActivity.class).putExtra("game", game)
                .putExtra("difficulty", difficulty).putExtra("endTime", String.valueOf(endTime))
                .putExtra("mistakes", String.valueOf(mistakes)).putExtra("correct", String.valueOf(correct))
                .putExtra("result", endTime == 0 ? "pause" : "done");
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /** Runs the action with the app's requests sent to a closed port, as when the server is down. */
    static void serverDown(Runnable action) throws IOException {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            action.run();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(PORT));
        }
    }

    /** Signs an account up on the server, then logs in with it on the login screen. */
    static void logIn(String email) throws Exception {
        post("method", "signUp", "email", email, "password", MainFunctions.md5("secret1"),
                "name", "Ann Lee", "username", "ann");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.emailView.setText(email);
        login.passwordView.setText("secret1");
        click(login, "Log in");
        waitFor(login::isFinishing);
    }

    /**
     * Runs the action with today the last day of a week that starts tomorrow; in a zone where today
     * is no Saturday, as a week only ends on one when it starts on Sunday.
     */
    static void weekEndingToday(Runnable action) {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        for (String id : new String[]{"Etc/GMT+12", "Etc/GMT-14"}) { // a day or two apart
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) break;
        }
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7]));
        try {
            action.run();
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    /** Posts a form straight to the score server, as the app's requests reach it. */
    static JSONObject post(String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://scores.example/equalizer/databaseHelper.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        }
    }
}
