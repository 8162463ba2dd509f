/*
 * Opens an ad's landing page as a VIEW intent; release clears the context, so it must follow the
 * last performAction.
 */
package com.miui.zeus.mimo.sdk.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.EventTracker;

/**
 * Opens a clicked ad's landing page.
 */
public class ActionHandler<T extends AdInfo> {
    private Context context;

    public ActionHandler(Context context, EventTracker<T> tracker) {
        this.context = context;
    }

    public void performAction(T ad) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLandingPageUrl()));
        // Required when the context is not an Activity, as with an application context, because
        // Android throws otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void release() {
        context = null;
    }
}
