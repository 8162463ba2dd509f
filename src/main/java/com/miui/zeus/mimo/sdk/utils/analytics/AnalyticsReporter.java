/*
 * Builds an analytics GET with every text argument URL-encoded and time as a plain number, then
 * sends it through HttpUtils.send; upId feed-video, id video-1, category LOAD and action
 * load_success start the query as
 * "/analytics?upId=feed-video&id=video-1&category=LOAD&action=load_success".
 */
package com.miui.zeus.mimo.sdk.utils.analytics;

import android.net.Uri;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.HttpUtils;

public class AnalyticsReporter {
    /** Sends one analytics record to the server, off the main thread. */
    public static void report(String upId, AdInfo adInfo, String category, String action, long time, String extra) {
        HttpUtils.send(AppContext.getServerUrl() + "/analytics?upId=" + Uri.encode(upId)
                + "&id=" + Uri.encode(adInfo.getId()) + "&category=" + Uri.encode(category)
                + "&action=" + Uri.encode(action) + "&time=" + time + "&extra=" + Uri.encode(extra));
    }
}
