/*
 * Looks up an id resource by name in the app's package; an unknown name gives 0, and
 * AppContext.init must run first.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.content.Context;

public class ResourceUtils {
    public static int getId(String name) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
