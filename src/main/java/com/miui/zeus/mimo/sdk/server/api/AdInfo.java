/*
 * Builds one ad from a JSON object and carries the local file paths a caller fills in once the
 * image and video are cached; isVideoAd decides whether a video belongs to the ad.
 */
package com.miui.zeus.mimo.sdk.server.api;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One ad from the server's JSON, with the local paths of its cached image and video.
 */
public class AdInfo {
    private String id;
    private String upId;
    private String imageUrl;
    private String videoUrl;
    private String landingPageUrl;
    /**
     * Both stay null until a caller sets them after caching; FeedVideoView reads them when it
     * shows the ad.
     */
    private String imageLocalPath;
    private String videoLocalPath;

    public AdInfo(JSONObject json) {
        // optString never returns null, so a missing key cannot make the five JSON-backed getters
        // return null.
        id = json.optString("id");
        upId = json.optString("upId");
        imageUrl = json.optString("imageUrl");
        videoUrl = json.optString("videoUrl");
        landingPageUrl = json.optString("landingPageUrl");
    }

    public String getId() {
        return id;
    }

    public String getUpId() {
        return upId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public boolean isVideoAd() {
        // An absent or empty videoUrl makes the ad image-only.
        return !TextUtils.isEmpty(videoUrl);
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }
}
