// Stand-in for Google Tag Manager (play-services-tagmanager is not served here). There is no Tag
// Manager server: a container is loaded from the default container resource the app ships (a raw
// JSON object of key to value), and refresh reloads it from there.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TagManager {
    private static TagManager instance;
    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    /**
     * Unlike Tag Manager, this reads the shipped resource at once on the calling thread and never
     * tries a network container, so the result is already complete.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new LoadedResult(new Holder(containerId, defaultContainerResourceId));
    }

    private Container load(int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new Container(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    private final class Holder implements ContainerHolder {
        private final int resourceId;
        private Container container;
        private Status status;
        private ContainerAvailableListener listener;

        Holder(String containerId, int resourceId) {
            this.resourceId = resourceId;
            container = load(resourceId);
            status = container != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public synchronized Container getContainer() {
            return container;
        }

        /**
         * Rereads the resource instead of fetching; an unreadable resource keeps the old container
         * and calls no listener.
         */
        @Override
        public void refresh() {
            Container loaded = load(resourceId);
            ContainerAvailableListener current;
            synchronized (this) {
                if (loaded == null) {
                    return;
                }
                container = loaded;
                current = listener;
            }
            if (current != null) {
                current.onContainerAvailable(this, loaded.getString("GtmVersionId"));
            }
        }

        @Override
        public synchronized void setContainerAvailableListener(ContainerAvailableListener listener) {
            this.listener = listener;
        }
    }

    private static final class LoadedResult extends PendingResult<ContainerHolder> {
        private final ContainerHolder holder;

        LoadedResult(ContainerHolder holder) {
            this.holder = holder;
        }

        @Override
        public ContainerHolder await() {
            return holder;
        }

        @Override
        public ContainerHolder await(long time, TimeUnit unit) {
            return holder;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        /**
         * Calls back at once on the caller's thread, not later through a handler as Play services
         * does.
         */
        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback) {
            callback.onResult(holder);
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback, long time, TimeUnit unit) {
            callback.onResult(holder);
        }
    }
}
