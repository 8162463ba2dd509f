/*
 * Fields AdRequestInvoker.execute reads; set all three before calling it.
 */
package com.miui.zeus.mimo.sdk.server.api;

import com.miui.zeus.mimo.sdk.server.AdRequestListener;

public class AdRequest {
    public int adType;
    public String upId;
    public AdRequestListener listener;
}
