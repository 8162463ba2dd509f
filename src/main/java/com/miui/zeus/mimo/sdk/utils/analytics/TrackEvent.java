/*
 * Each constant's value becomes the event parameter of EventTracker's url, so CLICK gives
 * event=click.
 */
package com.miui.zeus.mimo.sdk.utils.analytics;

public enum TrackEvent {
    VIEW("view"),
    CLICK("click"),
    CLOSE("close");

    private final String value;

    TrackEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
