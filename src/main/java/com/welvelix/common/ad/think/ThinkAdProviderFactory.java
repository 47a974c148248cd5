/*
 * Gates the maker's own ads on a ThinkAdConfigProvider. initConfig stores it in configProvider,
 * which AdConfigCache also reads for the bundled default, and doInit fails when it is missing or
 * reports ads as disabled. doCreateAdProvider returns null for every type.
 */
package com.welvelix.common.ad.think;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdProviderFactoryBase;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * The maker's own ads ("Think"). They need initConfig first; this build has no house ad formats,
 * so it makes no providers.
 */
public final class ThinkAdProviderFactory extends AdProviderFactoryBase {
    private static final Logger2 logger = Logger2.createLogger("ThinkAdProviderFactory");
    static ThinkAdConfigProvider configProvider;

    public ThinkAdProviderFactory() {
        super("Think");
    }

    public static void initConfig(Context context, ThinkAdConfigProvider provider) {
        // Stored before the cache is created; the cache keeps the application context of the given
        // context.
        configProvider = provider;
        AdConfigCache.getInstance(context);
    }

    @Override
    public boolean doInit(Context context) {
        if (configProvider == null || !configProvider.isAdEnabled()) {
            logger.warn("Think ads are not enabled, cancel init");
            return false;
        }
        return true;
    }

    @Override
    public AdProvider doCreateAdProvider(Context context, String adPresenterStr, AdProviderEntity adProviderEntity) {
        logger.warn("No Think provider for type " + adProviderEntity.adType);
        return null;
    }
}
