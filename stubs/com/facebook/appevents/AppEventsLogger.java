/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service not reachable here): no app event
 * is logged or sent.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
