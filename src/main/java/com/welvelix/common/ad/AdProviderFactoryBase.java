/*
 * Base for vendor-specific factories that remembers one vendor name and initialises that vendor at
 * most once through the subclass's doInit. createAdProvider reaches doCreateAdProvider only after
 * four checks pass: the entity's vendor matches, init has succeeded, the vendor is enabled with no
 * global never-show block, and the vendor's daily show cap is not reached. Each refused request
 * returns null. Subclasses supply only doInit and doCreateAdProvider.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.model.AdProviderEntity;

public abstract class AdProviderFactoryBase implements AdProviderFactory {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("250E1C011E03261500190D3B0204210E0C1030150F"));

    @Size(min = 1)
    String adVendor;
    /**
     * Becomes true only when doInit returns true, so a failed or skipped init is tried again on
     * the next createAdProvider call.
     */
    private boolean initialized = false;

    public AdProviderFactoryBase(String adVendor) {
        this.adVendor = adVendor;
    }

    @NonNull
    @Override
    public final String getFactoryName() {
        return adVendor;
    }

    @Nullable
    @Override
    public final AdProvider createAdProvider(@NonNull Context context, @NonNull String adPresenterStr, @NonNull AdProviderEntity adProviderEntity) {
        logger.debug("Create adProvider. AdPresenterStr: " + adPresenterStr + ", adProvider: " + adProviderEntity.toString() + ", adVendor: " + adVendor);
        if (TextUtils.isEmpty(this.adVendor)) {
            logger.error("Cannot get adVendor for adProvider. AdProvider: " + adProviderEntity.toString());
            return null;
        } else if (!this.adVendor.equals(adProviderEntity.adVendor)) {
            logger.debug("AdVendors are not consistent. AdProviderEntity's AdVendor: "
                    + adProviderEntity.adVendor + ", AdVendor in Factory: " + this.adVendor);
            return null;
        }

        // Lazy init here lets createAdProvider work even if init was never called. The second
        // check catches a doInit that returned false or a vendor that is disabled.
        if (!initialized) {
            init(context);
        }
        if (!initialized) {
            logger.warn("Fail to init when create");
            return null;
        }

        AdConfigManager configManager = AdConfigManager.getInstance();
        configManager.ensureInitialized();
        // shouldAlwaysShowAd overrides shouldNeverShowAd, but a disabled vendor blocks creation in
        // every case.
        if (!configManager.isAdVendorEnabled(adVendor) || (!configManager.shouldAlwaysShowAd() && configManager.shouldNeverShowAd())) {
            logger.error("AdVendor of adProvider is not enabled. Don't create adProvider. AdProvider: "
                    + adProviderEntity.toString() + ", Vendor: " + adVendor);
            return null;
        }

        AdConfigManager maxShowConfigManager = AdConfigManager.getInstance();
        maxShowConfigManager.ensureInitialized();
        long maxShowTimes = maxShowConfigManager.dataSource.getVendorMaxShowTimes(adVendor);
        // A cap of 0 or less means no daily limit.
        if (maxShowTimes > 0) {
            AdConfigManager showTimesConfigManager = AdConfigManager.getInstance();
            String today = AdConfigManager.getTodayDateString();
            String dayOfLastShowTimes = showTimesConfigManager.dataSource.getVendorShowTimesDate(adVendor);
            // Show times are counted per day
            if (dayOfLastShowTimes != null && !dayOfLastShowTimes.equals(today)) {
                showTimesConfigManager.dataSource.setVendorShowTimes(adVendor, 0);
            }
            long showTimes = showTimesConfigManager.dataSource.getVendorShowTimes(adVendor);
            if (showTimes >= maxShowTimes) {
                logger.debug("Ad reaches the max ad show times. Ad Vendor: " + adVendor + ", Show Times: " + showTimes);
                return null;
            }
        }

        return doCreateAdProvider(context, adPresenterStr, adProviderEntity);
    }

    @Nullable
    public abstract AdProvider doCreateAdProvider(@NonNull Context context, @NonNull String adPresenterStr, @NonNull AdProviderEntity adProviderEntity);

    @MainThread
    @Override
    public final void init(@NonNull Context context) {
        if (initialized) {
            logger.debug("Already inited. Don't init again. AdVendor: " + adVendor);
            return;
        }

        if (TextUtils.isEmpty(adVendor)) {
            logger.error("AdVendor is null. Stop init.");
            return;
        }

        logger.debug("Init ad vendor: " + adVendor);
        // A disabled vendor is not initialised, and initialized stays false.
        boolean enabled = AdConfigManager.getInstance().isAdVendorEnabled(adVendor);
        if (enabled) {
            boolean res = doInit(context);
            initialized = res;
        } else {
            logger.debug("AdVendor is not enabled. Don't init it. AnVendor: " + adVendor);
        }
    }

    public abstract boolean doInit(@NonNull Context context);

    @NonNull
    @Override
    public String toString() {
        return "AdProviderFactory with Vendor: " + adVendor;
    }
}
