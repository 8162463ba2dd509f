/*
 * Static store of the application context and server base url read across the SDK; both getters
 * return null until init runs.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.app.Application;
import android.content.Context;

/**
 * The SDK-wide context: the host calls init once before creating any ad.
 */
public class AppContext {
    private static Context sContext;
    private static String sServerUrl;

    public static void init(Context context, String serverUrl) {
        // Keeps the application context, not the caller's, so the static field never holds an
        // Activity.
        sContext = context.getApplicationContext();
        sServerUrl = serverUrl;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Application getApplication() {
        return sContext instanceof Application ? (Application) sContext : null;
    }

    public static String getServerUrl() {
        return sServerUrl;
    }
}
