/*
 * setAdInfo must run before the view is attached, since onAttachedToWindow decides on playback
 * from adInfo; setInteractionListener must run before a click, pause, resume or the posted start,
 * since each of these calls the listener without a null check.
 */
package com.miui.zeus.mimo.sdk.video.feed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;

/**
 * Shows the ad's cached image and, for a video ad, plays its cached video over it; a Close button
 * on top reports close.
 */
public class FeedVideoView extends FrameLayout {
    public ImageView imageView;
    public VideoView videoView;
    public Button closeButton;
    public AdInfo adInfo;
    public VideoInteractionListener listener;

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // Added first with FrameLayout's default params, so the image fills the frame beneath
        // everything else.
        addView(imageView);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        closeButton = new Button(context);
        closeButton.setText(R.string.mimo_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClose();
            }
        });
        // Added last, so it draws above the image and video, because FrameLayout draws children in
        // the order added.
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        // BitmapFactory gives null for a file it cannot decode, which leaves the image empty, so
        // the image's local path must be set before this call.
        imageView.setImageBitmap(BitmapFactory.decodeFile(adInfo.getImageLocalPath()));
        if (adInfo.isVideoAd()) {
            videoView.setVideoPath(adInfo.getVideoLocalPath());
        } else {
            // GONE takes the video out of layout and drawing, leaving the image visible for an
            // image-only ad.
            videoView.setVisibility(GONE);
        }
    }

    public void setInteractionListener(VideoInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Playback starts once the view is attached, posted so that a listener handed over right after
     * the view is added still hears the start.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so detaching and re-adding the view starts the video again and
        // repeats onVideoStart.
        if (adInfo != null && adInfo.isVideoAd()) {
            post(new Runnable() {
                @Override
                public void run() {
                    // VideoView keeps a start requested before preparation and begins playing once
                    // it is prepared.
                    videoView.start();
                    listener.onVideoStart();
                }
            });
        }
    }

    /**
     * Both report to the listener on every call, whether or not playback state changed.
     */
    public void pause() {
        videoView.pause();
        listener.onVideoPause();
    }

    public void resume() {
        videoView.start();
        listener.onVideoResume();
    }

    public interface VideoInteractionListener {
        void onVideoPause();

        void onVideoResume();

        void onVideoStart();

        void onClose();
    }
}
