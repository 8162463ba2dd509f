/*
 * A failed check reposts itself on the given Handler every 500 ms, so a chain stops after its one
 * onAdShow; a view visible from 1.2 s after the first run is reported at the 1.5 s check.
 */
package com.miui.zeus.mimo.sdk.view;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

/**
 * Calls onAdShow once the view is shown with some of it on screen; until then it checks again
 * after a short delay.
 */
public class AdShowChecker implements Runnable {
    private static final long CHECK_INTERVAL_MS = 500;
    private final Handler handler;
    private final View view;
    private final OnAdShowListener listener;

    public AdShowChecker(Handler handler, View view, OnAdShowListener listener) {
        this.handler = handler;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        // isShown fails until the view is attached with all ancestors VISIBLE;
        // getGlobalVisibleRect fails when the view is fully clipped or off screen.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            listener.onAdShow();
        } else {
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    }

    public interface OnAdShowListener {
        void onAdShow();
    }
}
