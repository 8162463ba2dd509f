/*
 * download copies a url into a temporary file on the SDK's background thread, renames it into
 * place and only then notifies listeners; getCachedPath counts the final file's presence as a hit,
 * so a file fetched once serves every later load until it is deleted.
 */
package com.miui.zeus.mimo.sdk.server.cache;

import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.HttpUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one file cache shared by all ads, in the app's cache dir. Listeners are told on the download
 * thread, and may remove themselves while they are told.
 */
public class ResourceCacheManager implements ResourceCache {
    public static final String TAG = "ResourceCacheManager";
    private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();
    private final List<ResourceCacheListener> listeners = new CopyOnWriteArrayList<>();

    public static ResourceCacheManager getInstance() {
        return INSTANCE;
    }

    private File getFile(String url) {
        // nameUUIDFromBytes is deterministic, so the same url always maps to the same file name;
        // AppContext.init must have run for getContext to return a context.
        return new File(new File(AppContext.getContext().getCacheDir(), "mimo_cache"), UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }

    @Override
    public String getCachedPath(String url) {
        File file = getFile(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    @Override
    public void download(final String url) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Written to a temporary file first, so that a broken download is never cached.
                File file = getFile(url);
                File tmp = new File(file.getPath() + ".tmp");
                // Creates mimo_cache on first use; without it FileOutputStream throws and the
                // download is reported as failed.
                file.getParentFile().mkdirs();
                boolean success = false;
                try (OutputStream out = new FileOutputStream(tmp)) {
                    HttpUtils.get(url, out);
                    success = true;
                } catch (IOException e) {
                    Logger.e(TAG, "download failed: " + url, e);
                }
                // The rename is tried only when the copy finished, and a failed rename also counts
                // as failure, so a final file exists only for a complete download.
                success = success && tmp.renameTo(file);
                // The loop reads a snapshot, so a listener added during it misses this result, and
                // every listener hears every url's result, not only the ones it asked for.
                for (ResourceCacheListener listener : listeners) {
                    if (success) {
                        listener.onDownloadSuccess(url);
                    } else {
                        listener.onDownloadFailed(url);
                    }
                }
            }
        });
    }

    @Override
    public void addListener(ResourceCacheListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ResourceCacheListener listener) {
        listeners.remove(listener);
    }
}
