/*
 * Loads one feed ad and holds off the "resource cached" callback until its image and, for a video
 * ad, its video are in the local cache. loadAd sends a request through AdRequestInvoker; on
 * success the first AdInfo is stored, onAdRequestSuccess is reported, and prepareResources either
 * takes cached paths or starts downloads. A single DownloadListener marks imageReady and
 * videoReady as matching downloads finish, and once both are true the cached callback is posted
 * through ThreadUtils and the listener is detached. showAd and getAdView hand the stored AdInfo to
 * FeedUIController, so they depend on an earlier successful load.
 */
package com.miui.zeus.mimo.sdk.ad.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.FeedAd;
import com.miui.zeus.mimo.sdk.server.AdRequestListener;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.cache.ResourceCache;
import com.miui.zeus.mimo.sdk.server.cache.ResourceCacheManager;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class FeedAdImpl {
    public static final String TAG = "FeedAdImpl";
    /**
     * Set only by onAdLoaded and not cleared by loadAd, so download callbacks always compare URLs
     * against the most recently loaded ad.
     */
    public AdInfo adInfo;
    public FeedUIController uiController;
    /**
     * Both flags must be true before onAdResourceCached is posted; loadAd resets them so readiness
     * from an earlier ad never counts for a new one.
     */
    public boolean imageReady;
    public boolean videoReady;
    public FeedAd.FeedLoadListener loadListener;
    public ResourceCache cache;
    /**
     * Created lazily by the first startDownload and shared by the image and video downloads; null
     * when no download is being listened to.
     */
    public DownloadListener downloadListener;

    public FeedAdImpl() {
        imageReady = false;
        videoReady = false;
        cache = ResourceCacheManager.getInstance();
        uiController = new FeedUIController();
    }

    public void loadAd(final String upId, final FeedAd.FeedLoadListener listener) {
        Logger.d(TAG, "load upId=", upId);
        loadListener = listener;
        imageReady = false;
        videoReady = false;
        final AdRequest request = new AdRequest();
        request.adType = 1;
        request.upId = upId;

        request.listener = new AdRequestListener() {
            @Override
            public void onSuccess(List<AdInfo> adList) {
                // 未返回广告
                if (adList == null || adList.size() == 0) {
                    // A null or empty list is treated as a load failure with ERROR_2001, and no
                    // resources are prepared.
                    notifyLoadFailed(new AdError(ErrorCode.ERROR_2001));
                    return;
                }
                Logger.d(TAG, "onLoad() onSuccess()");
                // Only the first ad is used; any further entries are ignored.
                onAdLoaded(adList.get(0));
            }

            @Override
            public void onFailure(AdError error) {
                Logger.e(TAG, "loadAndShow onFailure errorCode=" + error.getErrorCode());
                notifyLoadFailed(error);
            }
        };
        AdRequestInvoker.getInstance().execute(request);
    }

    public void showAd(Activity activity, ViewGroup container, FeedAd.FeedInteractionListener listener) {
        uiController.registerInteraction(activity, container, adInfo, listener);
    }

    /**
     * Called from prepareResources and onDownloadSuccess, both holding this object's lock. Once
     * both flags are true the callback is posted and the listener is removed, so later downloads
     * cannot report this ad again.
     */
    private void checkResourcesReady() {
        if (imageReady && videoReady) {
            postResourceCached();
            cache.removeListener(downloadListener);
            downloadListener = null;
        }
    }

    /**
     * An ad with no image URL, or one that is not a video ad, counts as ready for that part at
     * once. If both are already cached, the cached callback is posted straight from here without
     * any download. Download callbacks take the same lock, so one that ends meanwhile waits and the
     * cached callback is posted once.
     */
    private synchronized void prepareResources(AdInfo adInfo) {
        // Example: cached image and uncached video on a video ad set imageReady, start the video
        // download and leave videoReady false. The later onDownloadSuccess for the video URL
        // completes the pair.
        String imageUrl = adInfo.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            String imagePath = cache.getCachedPath(imageUrl);
            if (TextUtils.isEmpty(imagePath)) {
                Logger.d(TAG, "Start download resource: ", imageUrl);
                startDownload(imageUrl);
            } else {
                Logger.d(TAG, "Resource is cached: ", imageUrl);
                adInfo.setImageLocalPath(imagePath);
                imageReady = true;
            }
        } else {
            imageReady = true;
        }

        if (adInfo.isVideoAd()) {
            String videoUrl = adInfo.getVideoUrl();
            String videoPath = cache.getCachedPath(videoUrl);
            if (TextUtils.isEmpty(videoPath)) {
                Logger.d(TAG, "Start download resource: ", videoUrl);
                startDownload(videoUrl);
            } else {
                Logger.d(TAG, "Resource is cached: ", videoUrl);
                adInfo.setVideoLocalPath(videoPath);
                videoReady = true;
            }
        } else {
            videoReady = true;
        }
        // When nothing had to be downloaded, this posts the cached callback immediately.
        checkResourcesReady();
    }

    private void startDownload(String url) {
        // Reusing the existing listener keeps it registered with the cache once, even when both
        // the image and the video are downloaded.
        if (downloadListener == null) {
            downloadListener = new DownloadListener();
            cache.addListener(downloadListener);
        }
        cache.download(url);
    }

    /**
     * The cache notifies it for every URL it downloads, so each callback checks the URL against
     * the current ad's image and video URLs.
     */
    public class DownloadListener implements ResourceCache.ResourceCacheListener {

        public DownloadListener() {
        }

        @Override
        public void onDownloadFailed(String url) {
            Logger.e(TAG, "Resource download failed: " + url);
            synchronized (FeedAdImpl.this) {
                // A failure on either of this ad's URLs fails the whole load with ERROR_3000 and
                // detaches the listener; failures for other URLs are ignored.
                if (adInfo != null && (TextUtils.equals(url, adInfo.getImageUrl()) || TextUtils.equals(url, adInfo.getVideoUrl()))) {
                    postLoadFailed(new AdError(ErrorCode.ERROR_3000));
                    cache.removeListener(this);
                    downloadListener = null;
                }
            }
        }

        @Override
        public void onDownloadSuccess(String url) {
            Logger.d(TAG, "Resource download successful: ", url);
            synchronized (FeedAdImpl.this) {
                if (adInfo != null) {
                    // Stores the local path on the AdInfo so the view can use the cached file. The
                    // image URL is matched first.
                    if (TextUtils.equals(url, adInfo.getImageUrl())) {
                        imageReady = true;
                        adInfo.setImageLocalPath(cache.getCachedPath(url));

                    } else if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                        videoReady = true;
                        adInfo.setVideoLocalPath(cache.getCachedPath(url));
                    }
                }
                checkResourcesReady();
            }
        }
    }

    /**
     * Posted through ThreadUtils, unlike the request-failure path, which calls notifyLoadFailed
     * directly from the request listener.
     */
    private void postLoadFailed(final AdError error) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    private void onAdLoaded(AdInfo adInfo) {
        this.adInfo = adInfo;
        // The request success is reported before any resource check, so a caller can receive
        // onAdRequestSuccess and later onAdLoadFailed if a download fails.
        notifyRequestSuccess();
        prepareResources(adInfo);
    }

    private void notifyLoadFailed(AdError error) {
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    private void postResourceCached() {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                notifyResourceCached();
            }
        });
    }

    private void notifyRequestSuccess() {
        if (loadListener != null) {
            loadListener.onAdRequestSuccess();
        }
    }

    private void notifyResourceCached() {
        if (loadListener != null) {
            loadListener.onAdResourceCached();
        }
    }

    /**
     * Detaching the listener stops late downloads from touching this ad; adInfo and loadListener
     * are kept.
     */
    public void release() {
        cache.removeListener(downloadListener);
        downloadListener = null;
        if (uiController != null) {
            uiController.release();
        }
    }

    public View getAdView() {
        // Each call goes through showAdView, which inflates a new view and tracks a VIEW event.
        return uiController != null ? uiController.showAdView(adInfo) : null;
    }
}
