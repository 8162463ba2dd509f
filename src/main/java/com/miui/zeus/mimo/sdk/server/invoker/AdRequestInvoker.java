/*
 * execute reads the request's fields once, on the caller's thread, then parses the server's JSON
 * array into AdInfo objects in the background; a request waits behind any downloads or tracking
 * calls already queued on the SDK's single worker thread.
 */
package com.miui.zeus.mimo.sdk.server.invoker;

import android.net.Uri;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.HttpUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches ads off the main thread and answers the request's listener on the main thread.
 */
public class AdRequestInvoker {
    public static final String TAG = "AdRequestInvoker";
    private static final AdRequestInvoker INSTANCE = new AdRequestInvoker();

    public static AdRequestInvoker getInstance() {
        return INSTANCE;
    }

    public void execute(final AdRequest request) {
        // Only upId is URL-encoded: upId "feed video" with adType 1 gives
        // "/ads?upId=feed%20video&adType=1" after the server url.
        final String url = AppContext.getServerUrl() + "/ads?upId=" + Uri.encode(request.upId)
                + "&adType=" + request.adType;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when the fetch or the JSONArray constructor throws, which selects the
                // failure branch; an empty array yields an empty list and still counts as success.
                List<AdInfo> ads = null;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    HttpUtils.get(url, body);
                    JSONArray array = new JSONArray(body.toString("UTF-8"));
                    ads = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        ads.add(new AdInfo(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "request failed: " + url, e);
                }
                // A final copy for the posted Runnable, since ads is reassigned and an anonymous
                // class can capture only effectively final locals.
                final List<AdInfo> result = ads;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            request.listener.onSuccess(result);
                        } else {
                            request.listener.onFailure(new AdError(ErrorCode.ERROR_2000));
                        }
                    }
                });
            }
        });
    }
}
