/*
 * Builds the feed ad view and relays its user and playback events to the app's interaction
 * listener and to the event tracker. showAdView inflates the layout, routes clicks to
 * ActionHandler and the tracker, and records a VIEW event. registerInteraction stores the host
 * activity, container and listener. It posts an AdShowChecker on a main-looper handler and
 * registers activity lifecycle callbacks unless the ad is known not to be a video ad; these pause,
 * resume or release the video with the host activity. A close from the video view empties the
 * container, tracks CLOSE and calls release, which cancels the show check, unregisters the
 * callbacks and drops the activity.
 */
package com.miui.zeus.mimo.sdk.ad.feed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.FeedAd;
import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.action.ActionHandler;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.EventTracker;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsReporter;
import com.miui.zeus.mimo.sdk.utils.analytics.TrackEvent;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;
import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;
import com.miui.zeus.mimo.sdk.view.AdShowChecker;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

public class FeedUIController {
    public static final String TAG = "FeedUIController";
    /**
     * The view fields stay null until showAdView runs createAdView.
     */
    public View adView;
    public FeedVideoView videoView;
    public EventRecordFrameLayout eventLayout;

    /**
     * Shared with actionHandler, so actions and tracked events go through the same tracker.
     */
    public EventTracker<AdInfo> tracker;
    public ActionHandler<AdInfo> actionHandler;
    public AdInfo adInfo;
    public AdShowChecker showChecker;
    public FeedAd.FeedInteractionListener interactionListener;
    public Activity activity;
    public ViewGroup container;
    /**
     * Bound to the main looper, so the show checker runs on the UI thread whichever thread calls
     * registerInteraction.
     */
    public Handler handler;
    /**
     * Set once and never cleared, so lifecycle callbacks are registered at most once per
     * controller.
     */
    public boolean lifecycleRegistered;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public FeedUIController() {
        lifecycleRegistered = false;
        Context ctx = AppContext.getContext();
        tracker = new EventTracker<>(ctx, "mimosdk_adfeedback");
        actionHandler = new ActionHandler<>(ctx, tracker);
        handler = new Handler(Looper.getMainLooper());
    }

    private void createAdView() {
        Logger.d(TAG, "createAdView");

        // Inflated with no parent, so the root's layout params are not applied until the caller
        // adds the view to a container.
        adView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.mimo_feed_video, null);
        videoView = adView.findViewById(ResourceUtils.getId("mimo_feed_video"));
        videoView.setAdInfo(adInfo);
        eventLayout = adView.findViewById(ResourceUtils.getId("mimo_feed_erlayout"));
        // A click anywhere on the ad view goes to handleClick.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        });
        // Playback events are forwarded as they come; a close from the video view dismisses the
        // whole ad.
        videoView.setInteractionListener(new FeedVideoView.VideoInteractionListener() {
            @Override
            public void onVideoPause() {
                if (interactionListener != null) {
                    interactionListener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                if (interactionListener != null) {
                    interactionListener.onVideoResume();
                }
            }

            @Override
            public void onVideoStart() {
                if (interactionListener != null) {
                    interactionListener.onVideoStart();
                }
            }

            @Override
            public void onClose() {
                handleDismiss();
            }
        });
    }

    private void trackEvent(TrackEvent trackEvent) {
        Logger.d(TAG, "trackAdEvent ", trackEvent.name(), "," , trackEvent.getValue());

        // Only CLICK carries the recorded touch info from eventLayout, so showAdView must have
        // built the view before a click is tracked.
        if (trackEvent == TrackEvent.CLICK) {
            tracker.track(trackEvent, adInfo, eventLayout.getViewEventInfo());
        } else {
            tracker.track(trackEvent, adInfo);
        }
    }

    public View showAdView(AdInfo adInfo) {
        // Render failures go to interactionListener, which exists only if registerInteraction ran
        // earlier.
        if (adInfo == null) {
            Logger.e(TAG, "adinfo is null");
            notifyCreateFailed();
            return null;
        }
        try {
            this.adInfo = adInfo;
            createAdView();
            trackEvent(TrackEvent.VIEW);
        } catch (Exception e) {
            Logger.e(TAG, "show() exception:", e);
            notifyCreateFailed();
        }
        return adView;
    }

    /**
     * The arguments replace those of any earlier call.
     */
    public void registerInteraction(Activity activity, ViewGroup container, AdInfo adInfo, FeedAd.FeedInteractionListener interactionListener) {
        Logger.d(TAG, "registerInteraction adInfo.upId=", adInfo == null ? "" : adInfo.getUpId());
        this.adInfo = adInfo;
        this.activity = activity;
        this.container = container;
        this.interactionListener = interactionListener;

        registerLifecycle();
        // Removes the checker of an earlier call, so the ad is not reported shown twice.
        handler.removeCallbacks(showChecker);
        showChecker = new AdShowChecker(handler, container, new AdShowChecker.OnAdShowListener() {
            @Override
            public void onAdShow() {
                notifyViewShown();
            }
        });
        // When the checker reports the container shown, notifyViewShown calls onAdShow and sends a
        // load_success analytics event stamped with the current time.
        handler.post(showChecker);
    }

    private void handleClick() {
        Logger.d(TAG, "onAdClicked");
        // The action runs before the click is tracked and the listener is told.
        actionHandler.performAction(adInfo);
        trackEvent(TrackEvent.CLICK);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    private void handleDismiss() {
        Logger.d(TAG, "onAdDismiss");
        if (interactionListener != null) {
            interactionListener.onAdClosed();
        }
        if (container != null) {
            // Removes every child of the host container, not only this ad's view.
            container.removeAllViews();
        }
        trackEvent(TrackEvent.CLOSE);
        // Release comes after tracking CLOSE, while adInfo and the tracker are still set.
        release();
    }

    private void notifyViewShown() {
        Logger.d(TAG, "notifyViewShown");
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        AnalyticsReporter.report(adInfo.getUpId(), adInfo, "LOAD", "load_success",
                System.currentTimeMillis(), "");
    }

    private void notifyCreateFailed() {
        Logger.e(TAG, "onCreateFailed");
        if (interactionListener != null) {
            interactionListener.onRenderFail(
                    ErrorCode.ERROR_3001.code, ErrorCode.ERROR_3001.message);
        }
    }

    private void registerLifecycle() {
        if (lifecycleRegistered) {
            return;
        }
        // A null adInfo does not return here, so callbacks are registered when the ad type is
        // unknown.
        if (adInfo != null && !adInfo.isVideoAd()) { // 非视频广告，不需要监听
            return;
        }
        // The flag is set before the application check, so a failed registration is not retried.
        lifecycleRegistered = true;
        Application application = AppContext.getApplication();
        if (application == null) {
            Logger.e(TAG, "registerActivityLifecycleCallbacks application == null");
            return;
        }
        // Activities are matched by class canonical name. Any instance of the same activity class
        // therefore pauses, resumes or releases this ad.
        final String activityName = activity.getClass().getCanonicalName();
        // Callbacks that are still present are reused rather than rebuilt.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        if (videoView != null && adInfo.isVideoAd()) {
                            videoView.resume();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        if (videoView != null && adInfo.isVideoAd()) {
                            videoView.pause();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        // Destroying the host activity releases the controller, which unregisters
                        // these callbacks.
                        release();
                    }
                }
            };
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Reached from handleDismiss, from onActivityDestroyed and from FeedAdImpl.release.
     */
    public void release() {
        if (actionHandler != null) {
            actionHandler.release();
        }
        if (showChecker != null) {
            handler.removeCallbacks(showChecker);
        }
        unregisterLifecycle();
        // Only the activity reference is dropped; the container and listener are kept.
        activity = null;
    }

    public void unregisterLifecycle() {
        Application application = AppContext.getApplication();
        if (application == null) {
            Logger.e(TAG, "unRegisterActivityLifecycleCallbacks application == null");
            return;
        }
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            // Clearing the field keeps a later release from unregistering the same callbacks
            // again.
            lifecycleCallbacks = null;
        }
    }
}
