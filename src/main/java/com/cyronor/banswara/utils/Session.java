package com.cyronor.banswara.utils;

import android.content.Context;

/**
 * Keeps one SessionManagerPref for the application, made anew when the application changes.
 */
public class Session {

    private static SessionManagerPref session;
    private static Context application;

    public static SessionManagerPref GetInstance(Context context) {
        if (session == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            session = new SessionManagerPref(application);
        }
        return session;
    }
}
