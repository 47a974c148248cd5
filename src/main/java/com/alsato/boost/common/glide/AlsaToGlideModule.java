package com.alsato.boost.common.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates GlideApp and GlideRequests in
 * this package from it.
 */
@GlideModule
public final class AlsaToGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(AppItem.class, Drawable.class, new AppIconModelLoader.Factory(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * Clears Glide's disk cache off the main thread, then its memory cache on the main thread.
     */
    public static final class ClearGlideCacheTask extends AsyncTask<Void, Void, Void> {
        private final Context appContext;

        public ClearGlideCacheTask(Activity activity) {
            appContext = activity.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Glide.get(appContext).clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Glide.get(appContext).clearMemory();
        }
    }
}
