/*
 * Splits work between the main looper and a single background worker; since every request,
 * download and tracking call goes through execute, a slow download delays all later network calls.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /** Runs the task on the main thread. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Runs the task on the SDK's one background thread, in the order given. */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
