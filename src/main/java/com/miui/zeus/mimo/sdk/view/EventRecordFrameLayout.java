/*
 * Records in dispatchTouchEvent, before any child sees the event, so a click handler reacting to
 * the up already finds it stored; getViewEventInfo hands out the one live record that later
 * touches overwrite.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Records the last touch down and up that pass through it, for the click tracker.
 */
public class EventRecordFrameLayout extends FrameLayout {
    private final ViewEventInfo eventInfo = new ViewEventInfo();

    public EventRecordFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Coordinates are relative to this layout and times are in uptime milliseconds; a down
        // with no up yet leaves the previous up values in place.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            eventInfo.downX = event.getX();
            eventInfo.downY = event.getY();
            eventInfo.downTime = event.getEventTime();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            eventInfo.upX = event.getX();
            eventInfo.upY = event.getY();
            eventInfo.upTime = event.getEventTime();
        }
        return super.dispatchTouchEvent(event);
    }

    public ViewEventInfo getViewEventInfo() {
        return eventInfo;
    }

    public static class ViewEventInfo {
        public float downX;
        public float downY;
        public long downTime;
        public float upX;
        public float upY;
        public long upTime;
    }
}
