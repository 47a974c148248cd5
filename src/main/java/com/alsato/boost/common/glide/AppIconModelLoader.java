/*
 * Lets Glide load an AppItem's launcher icon as a Drawable. Factory builds the loader. The loader
 * declines items without a package name; for the rest it pairs a cache key made from the package
 * name with an AppIconFetcher. The fetcher asks the package manager for the icon synchronously and
 * hands Glide either the Drawable or the failure.
 */
package com.alsato.boost.common.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads an AppItem's launcher icon from the package manager.
 */
final class AppIconModelLoader implements ModelLoader<AppItem, Drawable> {
    /**
     * Application context, so a loader kept by Glide holds no Activity.
     */
    private final Context appContext;

    AppIconModelLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public LoadData<Drawable> buildLoadData(@NonNull AppItem model, int width, int height, @NonNull Options options) {
        // The key is only the package name, so two AppItems of the same package share one cache
        // entry.
        return new LoadData<>(new ObjectKey(model.getPackageName()), new AppIconFetcher(appContext, model.getPackageName()));
    }

    @Override
    public boolean handles(@NonNull AppItem model) {
        // Returning false keeps Glide from calling buildLoadData, so a null package name never
        // reaches the fetcher.
        return model.getPackageName() != null;
    }

    static final class AppIconFetcher implements DataFetcher<Drawable> {
        private final Context context;
        private final String packageName;

        AppIconFetcher(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            // For a package that is not installed, getApplicationIcon throws
            // NameNotFoundException, which goes to onLoadFailed instead of escaping.
            try {
                callback.onDataReady(context.getPackageManager().getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                callback.onLoadFailed(e);
            }
        }

        /**
         * loadData opens nothing and finishes before it returns, so neither cleanup nor cancel has
         * work to do.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    static final class Factory implements ModelLoaderFactory<AppItem, Drawable> {
        private final Context context;

        Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<AppItem, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new AppIconModelLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
