/*
 * Drives one feed ad through load and, once its resources are cached, through show, against an
 * AdServer serving stubs/ads and stubs/files, printing each callback; the upId system property
 * picks the ads file and defaults to feed-video.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.ad.feed.FeedAdImpl;
import com.miui.zeus.mimo.sdk.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AdServer;

/**
 * A host app's part, against the ad server stand-in: mvn -B test -Dtest=FeedAdExample [-DupId=feed-image]
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdExample {
    @Test
    public void loadAndShow() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl carries the port actually bound, and
        // AppContext.init points the SDK at it.
        AdServer server = new AdServer(Path.of("stubs"), 0);
        AppContext.init(RuntimeEnvironment.getApplication(), server.baseUrl);
        List<String> callbacks = new CopyOnWriteArrayList<>();
        Object listener = FeedAdTest.listener(callbacks);
        FeedAdImpl ad = new FeedAdImpl();
        ad.loadAd(System.getProperty("upId", "feed-video"), (FeedAd.FeedLoadListener) listener);
        // Stops at caching or at any failure, since a failure is recorded as "onAdLoadFailed"
        // followed by its code.
        FeedAdTest.waitFor(() -> callbacks.contains("onAdResourceCached") || callbacks.stream().anyMatch(c -> c.startsWith("onAdLoadFailed")));
        if (callbacks.contains("onAdResourceCached")) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            // The ad view goes into the container before showAd, the same order FeedAdTest uses.
            container.addView(ad.getAdView());
            ad.showAd(activity, container, (FeedAd.FeedInteractionListener) listener);
            FeedAdTest.waitFor(() -> callbacks.contains("onAdShow"));
        }
        ad.release();
        server.stop();
    }
}
