/*
 * Gets one ad request's result; AdRequestInvoker calls exactly one of the two methods, on the main
 * thread.
 */
package com.miui.zeus.mimo.sdk.server;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.utils.error.AdError;

import java.util.List;

public interface AdRequestListener {
    void onSuccess(List<AdInfo> adList);

    void onFailure(AdError error);
}
