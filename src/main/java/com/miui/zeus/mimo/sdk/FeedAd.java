/*
 * Declares the host's two listener types: one hears a feed ad's request, resource caching and load
 * failure, the other its display, click, close, render failure and video playback.
 */
package com.miui.zeus.mimo.sdk;

/**
 * The callbacks a host app receives while a feed ad loads and while it is shown.
 */
public interface FeedAd {

    interface FeedLoadListener {
        void onAdRequestSuccess();

        void onAdResourceCached();

        void onAdLoadFailed(int errorCode, String errorMessage);
    }

    interface FeedInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onRenderFail(int errorCode, String errorMessage);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();
    }
}
