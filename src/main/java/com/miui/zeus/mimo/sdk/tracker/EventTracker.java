/*
 * Builds one tracking GET from the server url, the tracker's name, the event value and the ad id,
 * and hands it to HttpUtils.send, which returns at once and only logs failures.
 */
package com.miui.zeus.mimo.sdk.tracker;

import android.content.Context;
import android.net.Uri;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.HttpUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.TrackEvent;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout.ViewEventInfo;

/**
 * Sends an ad's events to the server's tracking endpoint under this tracker's name.
 */
public class EventTracker<T extends AdInfo> {
    private final String name;

    public EventTracker(Context context, String name) {
        this.name = name;
    }

    public void track(TrackEvent event, T ad) {
        track(event, ad, null);
    }

    /** The touch info, when given, goes with the event. */
    public void track(TrackEvent event, T ad, ViewEventInfo info) {
        String url = AppContext.getServerUrl() + "/track?name=" + Uri.encode(name)
                + "&event=" + event.getValue() + "&id=" + Uri.encode(ad.getId());
        // The touch values are copied into the string here, so later touches on the shared
        // ViewEventInfo cannot change it; floats print with a decimal, so a down at x 10 gives
        // "&downX=10.0".
        if (info != null) {
            url += "&downX=" + info.downX + "&downY=" + info.downY + "&downTime=" + info.downTime
                    + "&upX=" + info.upX + "&upY=" + info.upY + "&upTime=" + info.upTime;
        }
        HttpUtils.send(url);
    }
}
