/*
 * Loads batches of values from URLs on AsyncTask's thread pool. It reads through a DiskLruCache
 * when one could be built and uses the network loader otherwise. The constructor starts InitTask,
 * which builds the disk cache in the background while loading is true. Each LoadTask first waits
 * on lock until InitTask clears loading and notifies, then fetches every URL in order. The
 * resulting list, or the first error, reaches the LoadCallback from onPostExecute. Both tasks hold
 * the cache only through a weak reference.
 */
package com.garleno.sdk.commons.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.garleno.sdk.commons.lang.Either;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ResourceCache<T> {
    private static final String TAG;
    /**
     * Null when initialisation failed; in that case loadOne skips the disk and always calls the
     * loader.
     */
    private DiskLruCache<String, T> diskCache;
    private final Object lock;
    /**
     * True from construction until InitTask finishes, and read and written only while holding
     * lock.
     */
    private boolean loading;
    private final UrlLoader<T> loader;
    /**
     * Passed unchanged to UrlLoader.load for each URL.
     */
    private int timeoutMs;

    public interface LoadCallback<T> {
        void onError(LoadException loadException);

        void onLoaded(List<T> list);
    }

    static class LoadRequest<T> {
        final ValueCodec<T> codec;
        final File file;
        final Integer maxSize;

        LoadRequest(ValueCodec<T> codec, File file, Integer maxSize) {
            this.codec = codec;
            this.file = file;
            this.maxSize = maxSize;
        }
    }

    public static class LoadException extends Exception {
        LoadException(String message) {
            super(message);
        }

        LoadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    static class LoadTask<T> extends AsyncTask<String, Void, Either<List<T>, LoadException>> {
        private WeakReference<ResourceCache<T>> cacheRef;
        private LoadCallback<T> callback;

        LoadTask(ResourceCache<T> cache, LoadCallback<T> callback) {
            this.cacheRef = new WeakReference<>(cache);
            this.callback = callback;
        }

        private T loadOne(ResourceCache<T> cache, String url, int timeout) throws LoadException {
            try {
                boolean useDisk = cache.diskCache != null;
                T v = null;
                if (useDisk) {
                    v = cache.diskCache.get(url);
                }
                // A null disk result, whether from a miss or an undecodable file, triggers a
                // network load, and that value is then written back to disk.
                if (v == null) {
                    v = cache.loader.load(new URL(url), timeout);
                    if (useDisk) {
                        cache.diskCache.put(url, v);
                    }
                }
                return v;
            } catch (Exception e) {
                // Any exception, including MalformedURLException from new URL, is wrapped with the
                // URL in the message; a false return from put is not treated as an error.
                throw new LoadException("Failed loading resource from URL: ".concat(String.valueOf(url)), e);
            }
        }

        protected Either<List<T>, LoadException> loadAll(String... urls) {
            ResourceCache<T> cache = this.cacheRef.get();
            if (cache != null) {
                // Block until the disk cache initialisation has finished
                synchronized (cache.lock) {
                    // A loop rather than a single wait handles spurious wakeups; an interrupt is
                    // ignored and the wait continues.
                    while (cache.loading) {
                        try {
                            cache.lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                try {
                    List<T> result = new ArrayList<>(urls.length);
                    // The first failing URL aborts the batch, so onError receives that exception
                    // and no partial list is delivered.
                    for (String url : urls) {
                        result.add(loadOne(cache, url, cache.timeoutMs));
                    }
                    return Either.left(result);
                } catch (LoadException e2) {
                    return Either.right(e2);
                }
            }
            // Reached when the cache object was garbage collected before the task ran.
            return Either.right(new LoadException("Failed loading resources due to NULL reference"));
        }

        protected void deliver(Either<List<T>, LoadException> result) {
            if (this.callback != null) {
                // Runs on the main thread through onPostExecute; with a null callback the result
                // is dropped.
                switch (result.getSide()) {
                    case Left:
                        this.callback.onLoaded(result.getLeft());
                        return;
                    case Right:
                        this.callback.onError(result.getRight());
                        break;
                    default:
                        return;
                }
            }
        }

        @Override
        protected Either<List<T>, LoadException> doInBackground(String... urls) {
            return loadAll(urls);
        }

        @Override
        protected void onPostExecute(Either<List<T>, LoadException> result) {
            deliver(result);
        }
    }

    static class InitTask<T> extends AsyncTask<LoadRequest<T>, Void, Void> {
        private WeakReference<ResourceCache<T>> cacheRef;

        InitTask(ResourceCache<T> cache) {
            this.cacheRef = new WeakReference<>(cache);
        }

        @Override
        protected Void doInBackground(LoadRequest<T>... requests) {
            LoadRequest<T> request = requests[0];
            ResourceCache<T> cache = this.cacheRef.get();
            if (cache != null) {
                synchronized (cache.lock) {
                    try {
                        // maxSize is unboxed inside the try, so a null maxSize or an unusable
                        // directory also ends with diskCache null while loading is still cleared.
                        // A ttl of -1 means entries never expire.
                        cache.diskCache = new DiskLruCache<>(request.codec, request.maxSize.intValue(), -1L, request.file);
                    } catch (Exception e) {
                        cache.diskCache = null;
                        Log.w(TAG, "Disk cache init failed", e);
                    }
                    // Clearing loading and notifying under the lock releases every LoadTask
                    // waiting in loadAll, even after a failed init.
                    cache.loading = false;
                    cache.lock.notifyAll();
                }
            }
            return null;
        }
    }

    public ResourceCache(ValueCodec<T> codec, UrlLoader<T> loader, Integer maxSize, File cacheFile, int timeout) {
        this.lock = new Object();
        this.loading = true;
        this.loader = loader;
        this.timeoutMs = timeout;
        // Started on the thread pool, so LoadTasks run alongside it and rely on the loading flag
        // to wait for it.
        new InitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoadRequest[]{new LoadRequest(codec, cacheFile, maxSize)});
    }

    public void load(String[] urls, LoadCallback<T> callback) {
        // Each call starts its own task, and the values come back in the same order as the URLs.
        new LoadTask(this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    static {
        TAG = "d";
    }
}
