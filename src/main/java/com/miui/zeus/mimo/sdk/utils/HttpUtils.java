/*
 * get streams a 200 response body into the caller's stream on the current thread; send wraps it in
 * a task on the SDK's single background thread for calls whose answer is dropped.
 */
package com.miui.zeus.mimo.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT_MS = 10000;

    /** Copies the body of a GET to out; an answer other than 200 throws. */
    public static void get(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout applies separately, to connecting and to each read, not to the whole
        // transfer.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // The caller owns and closes out; get only writes to it, in chunks of up to 8192
            // bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Runs even when the status check throws, so a failed request still releases its
            // connection.
            connection.disconnect();
        }
    }

    /** Sends a GET off the main thread and drops the answer; a failure is only logged. */
    public static void send(final String url) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url, new ByteArrayOutputStream());
                } catch (IOException e) {
                    Logger.e(TAG, "send failed: " + url, e);
                }
            }
        });
    }
}
