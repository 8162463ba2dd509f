/*
 * Thin wrapper over android.util.Log; d joins its pieces with no separator, so d(tag, "id=", "7")
 * logs "id=7".
 */
package com.miui.zeus.mimo.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static void d(String tag, String... msgs) {
        Log.d(tag, TextUtils.join("", msgs));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
