/*
 * Defines a vendor-specific builder that turns one configured AdProviderEntity into an AdProvider,
 * plus the name AdManager uses as its registry key.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Factory of creating {@link AdProvider} instance
 *
 */
public interface AdProviderFactory {

    void init(Context context);

    AdProvider createAdProvider(Context context, String adPresenterStr, AdProviderEntity adProviderEntity);

    String getFactoryName();
}
