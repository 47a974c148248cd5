package com.welvelix.common.ad.extra;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdProviderFactoryBase;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * The "Extra" vendor slot. No extra vendor SDK is part of this build, so it never inits and makes
 * no providers.
 */
public final class ExtraAdVendorFactory extends AdProviderFactoryBase {
    private static final Logger2 logger = Logger2.createLogger("ExtraAdVendorFactory");

    public ExtraAdVendorFactory() {
        super("Extra");
    }

    @Override
    public boolean doInit(Context context) {
        logger.warn("No extra ad vendor, cancel init");
        return false;
    }

    @Override
    public AdProvider doCreateAdProvider(Context context, String adPresenterStr, AdProviderEntity adProviderEntity) {
        return null;
    }
}
