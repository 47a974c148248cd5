package com.welvelix.common.ad.inmobi;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdProviderFactoryBase;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * The InMobi vendor. Its SDK is not part of this build, so it never inits and makes no providers.
 */
public final class InMobiProviderFactory extends AdProviderFactoryBase {
    private static final Logger2 logger = Logger2.createLogger("InMobiProviderFactory");

    public InMobiProviderFactory() {
        super("InMobi");
    }

    @Override
    public boolean doInit(Context context) {
        logger.warn("InMobi SDK is not available, cancel init");
        return false;
    }

    @Override
    public AdProvider doCreateAdProvider(Context context, String adPresenterStr, AdProviderEntity adProviderEntity) {
        return null;
    }
}
