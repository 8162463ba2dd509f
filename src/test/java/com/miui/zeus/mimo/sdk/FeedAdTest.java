/*
 * Runs FeedAdImpl end to end under Robolectric against an AdServer, checking the callbacks a
 * dynamic proxy records and the request paths AdServer keeps. SDK work runs on its real background
 * thread while the main looper is paused, so waitFor alternately advances the looper and sleeps.
 * Each test gets a fresh server on a free port and a fresh FeedAdImpl.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.ad.feed.FeedAdImpl;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {
    /**
     * CopyOnWriteArrayList lets waitFor's checks read the list while a callback may append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Object listener = listener(events);
    private AdServer server;
    private FeedAdImpl ad;
    private ActivityController<Activity> activity;
    private FrameLayout container;

    /** A host's listener of both kinds: prints each callback and keeps it as "name firstArgument". */
    public static Object listener(List<String> events) {
        return Proxy.newProxyInstance(FeedAdTest.class.getClassLoader(),
                new Class<?>[] {FeedAd.FeedLoadListener.class, FeedAd.FeedInteractionListener.class},
                (proxy, method, args) -> {
                    // Methods without arguments record just their name; otherwise only the first
                    // argument is kept, so a load failure records its code and drops the message.
                    String event = method.getName() + (args == null ? "" : " " + args[0]);
                    System.out.println("callback: " + event);
                    events.add(event);
                    return null;
                });
    }

    /** Runs the main looper until the condition holds, while the SDK's background thread works. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 100 ms looper time plus 10 ms real sleep: about 30 s of looper time
        // and 3 s of real sleep before the assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // Advances the paused looper's clock and runs due tasks, such as posted listener calls
            // and delayed visibility checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = new AdServer(Path.of("stubs"), 0);
        AppContext.init(RuntimeEnvironment.getApplication(), server.baseUrl);
        ad = new FeedAdImpl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load(String upId, String expected) throws Exception {
        ad.loadAd(upId, (FeedAd.FeedLoadListener) listener);
        // Matches an exact string, so the expected text includes any first argument, as in
        // "onAdLoadFailed 3000".
        waitFor(() -> events.contains(expected));
    }

    private FeedVideoView show(String upId) throws Exception {
        load(upId, "onAdResourceCached");
        activity = Robolectric.buildActivity(Activity.class).setup();
        container = new FrameLayout(activity.get());
        activity.get().setContentView(container);
        container.addView(ad.getAdView());
        ad.showAd(activity.get(), container, (FeedAd.FeedInteractionListener) listener);
        waitFor(() -> events.contains("onAdShow"));
        return container.findViewById(R.id.mimo_feed_video);
    }

    private List<String> files() {
        // AdServer records each path with its query, so this keeps only resource downloads, in
        // request order.
        return server.requests.stream().filter(r -> r.startsWith("/files/")).collect(Collectors.toList());
    }

    private void waitForRequest(String request) throws Exception {
        waitFor(() -> server.requests.contains(request));
    }

    @Test
    public void loadsVideoAdThenLoadsItAgainFromCache() throws Exception {
        load("feed-video", "onAdResourceCached");
        assertEquals(Arrays.asList("onAdRequestSuccess", "onAdResourceCached"), events);
        events.clear();
        // A new FeedAdImpl shares the ResourceCacheManager singleton's files, so the second load
        // should find both resources cached.
        ad = new FeedAdImpl();
        load("feed-video", "onAdResourceCached");
        assertEquals(Arrays.asList("onAdRequestSuccess", "onAdResourceCached"), events);
        // One request per file across both loads shows the second load downloaded nothing; the
        // image is fetched before the video.
        assertEquals(Arrays.asList("/files/cover.png", "/files/video.mp4"), files());
    }

    @Test
    public void imageOnlyAdDownloadsNoVideo() throws Exception {
        load("feed-image", "onAdResourceCached");
        assertEquals(Arrays.asList("/files/cover.png"), files());
    }

    @Test
    public void loadFailuresReportTheirCodes() throws Exception {
        // AdServer answers an unknown upId with an empty array, which is expected to surface as
        // 2001.
        load("no-such-ad", "onAdLoadFailed 2001");
        load("feed-missing-image", "onAdLoadFailed 3000");
        // With the server stopped the ads request itself fails, giving AdRequestInvoker's 2000.
        server.stop();
        load("feed-video", "onAdLoadFailed 2000");
    }

    @Test
    public void showsVideoAdAndReportsShowOnce() throws Exception {
        assertNull(ad.getAdView());
        FeedVideoView video = show("feed-video");
        assertNotNull(video.imageView.getDrawable());
        assertTrue(video.videoView.isPlaying());
        // The view track carries the ad id from the served JSON.
        waitForRequest("/track?name=mimosdk_adfeedback&event=view&id=video-1");
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/analytics?upId=feed-video&id=video-1&category=LOAD&action=load_success")));
        // Two more seconds of looper time give AdShowChecker about four more 500 ms chances, so a
        // count of one shows it stopped after reporting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, Collections.frequency(events, "onAdShow"));
        assertTrue(events.contains("onVideoStart"));
    }

    @Test
    public void tapOpensLandingPageAndTracksTheTouch() throws Exception {
        show("feed-video");
        View adView = container.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // One base time for down and up, 50 ms apart, makes the expected downTime and upTime
        // exact; coordinates 10, 20 and 12, 22 appear as 10.0, 20.0, 12.0 and 22.0 in the url.
        adView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 20, 0));
        adView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 12, 22, 0));
        waitFor(() -> events.contains("onAdClick"));
        assertEquals("https://www.example.com/video",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        waitForRequest("/track?name=mimosdk_adfeedback&event=click&id=video-1&downX=10.0&downY=20.0&downTime="
                + time + "&upX=12.0&upY=22.0&upTime=" + (time + 50));
    }

    @Test
    public void closeEmptiesContainerAndUnregisters() throws Exception {
        // performClick runs the Close button's listener, after which the ad should be removed, the
        // lifecycle callbacks cleared and the close track sent.
        show("feed-video").closeButton.performClick();
        assertTrue(events.contains("onAdClosed"));
        assertEquals(0, container.getChildCount());
        assertNull(ad.uiController.lifecycleCallbacks);
        waitForRequest("/track?name=mimosdk_adfeedback&event=close&id=video-1");
    }

    @Test
    public void videoFollowsItsActivityAndImageAdRegistersNothing() throws Exception {
        FeedVideoView video = show("feed-video");
        // ActivityController drives the activity's lifecycle, and the video is expected to follow
        // each step with matching callbacks.
        activity.pause();
        assertFalse(video.videoView.isPlaying());
        activity.resume();
        assertTrue(video.videoView.isPlaying());
        assertTrue(events.containsAll(Arrays.asList("onVideoPause", "onVideoResume")));
        activity.destroy();
        assertNull(ad.uiController.lifecycleCallbacks);

        // A fresh FeedAdImpl for the image ad, which is expected never to register lifecycle
        // callbacks.
        ad = new FeedAdImpl();
        show("feed-image");
        assertNull(ad.uiController.lifecycleCallbacks);
    }
}
