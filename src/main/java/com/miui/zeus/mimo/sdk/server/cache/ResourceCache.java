/*
 * A url-keyed file cache: callers look up a local path, start a download and learn results through
 * listeners, which hear about every url and so must match it.
 */
package com.miui.zeus.mimo.sdk.server.cache;

public interface ResourceCache {
    /** The local path of the url's file, or null when it is not cached. */
    String getCachedPath(String url);

    /** Downloads the url off the main thread and tells every listener how it went. */
    void download(String url);

    void addListener(ResourceCacheListener listener);

    void removeListener(ResourceCacheListener listener);

    interface ResourceCacheListener {
        void onDownloadSuccess(String url);

        void onDownloadFailed(String url);
    }
}
