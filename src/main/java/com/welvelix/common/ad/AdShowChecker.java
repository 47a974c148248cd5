/*
 * Static gate that decides whether an ad may be shown now. canShowAd runs its checks in a fixed
 * order and stops at the first decision: empty presenter, global always-show override, global
 * never-show switch, presenter enabled flag, delay since fresh install, the presenter's own
 * minimum interval since its last show, and finally the cross-presenter intervals from
 * AdConfig.getIntervalOfTwoAds. canShowAdProvider applies only the global switches and a
 * per-provider interval. All settings and last-show times come from the AdConfigManager singleton.
 */
package com.welvelix.common.ad;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvelix.common.Logger2;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.model.AdProviderEntity;

import java.util.List;

public final class AdShowChecker {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("260B3C0C30102608030607262F130B1F0A16"));

    public static boolean canShowAd(@Nullable String adPresenterStr) {
        if (TextUtils.isEmpty(adPresenterStr)) {
            logger.debug("Ad is disabled, adPresenterStr is empty");
            return false;
        }

        AdConfigManager configManager = AdConfigManager.getInstance();
        // Always-show is checked before never-show, so it wins when both are set.
        if (configManager.shouldAlwaysShowAd()) {
            logger.debug("Ad is enabled, shouldAlwaysShow, adPresenterStr: " + adPresenterStr);
            return true;
        }
        if (configManager.shouldNeverShowAd()) {
            logger.debug("Ad is disabled, shouldNeverShowAd, adPresenterStr: " + adPresenterStr);
            return false;
        }
        if (!configManager.isAdPresenterEnabled(adPresenterStr)) {
            logger.debug("Ad is disabled, adPresenterStr: " + adPresenterStr);
            return false;
        }

        boolean shouldShowByDelay = true;
        AdConfigManager delayConfigManager = AdConfigManager.getInstance();
        delayConfigManager.ensureInitialized();
        long delayInSeconds = delayConfigManager.dataSource.getDelaySinceFreshInstall(adPresenterStr);
        if (delayInSeconds > 0) {
            long current = System.currentTimeMillis();
            AdConfigManager installConfigManager = AdConfigManager.getInstance();
            installConfigManager.ensureInitialized();
            long installTime = installConfigManager.dataSource.getFreshInstallTime();
            // A clock earlier than the install time lets the ad through. Otherwise elapsed time is
            // compared with the configured delay as stored: a delay of 5000 with 3000 elapsed
            // blocks the ad, and 5000 elapsed allows it.
            if (current < installTime || current - installTime >= delayInSeconds) {
                shouldShowByDelay = true;
            } else {
                shouldShowByDelay = false;
                logger.debug("Ads (" + adPresenterStr + ") is within the delay time, skip showing, delayInSeconds=" + delayInSeconds);
            }
        }
        if (!shouldShowByDelay) {
            return false;
        }

        boolean shouldShowByInterval = true;
        AdConfigManager intervalConfigManager = AdConfigManager.getInstance();
        intervalConfigManager.ensureInitialized();
        long internalLimit = intervalConfigManager.dataSource.getInterval(adPresenterStr);
        long lastShowTime = AdConfigManager.getInstance().getLastShowTime(adPresenterStr);
        long intervalSinceLastShow = System.currentTimeMillis() - lastShowTime;
        // Blocks only when the limit is positive and the elapsed time is positive but shorter than
        // the limit. A last-show time in the future or equal to now passes, while a limit of 60000
        // with 10000 elapsed blocks.
        if (internalLimit > 0 && intervalSinceLastShow > 0 && intervalSinceLastShow < internalLimit) {
            shouldShowByInterval = false;
            logger.debug("Ads (" + adPresenterStr + ") is within the ads internal limitation(" + internalLimit + ")");
        }
        if (!shouldShowByInterval) {
            return false;
        }

        return shouldShowByIntervalOfTwoAds(adPresenterStr);
    }

    /**
     * Returns true when no pairs are configured. A presenter with no recorded show is skipped.
     * Otherwise the ad is blocked when that presenter's last show is in the future or less than
     * the pair's interval ago, and the loop stops at the first block. Example: with pairs (A,
     * 1000) and (B, 5000), A shown 2000 ago passes and B shown 3000 ago fails.
     */
    private static boolean shouldShowByIntervalOfTwoAds(String adPresenterStr) {
        List<Pair<String, Long>> presenters = AdConfig.getIntervalOfTwoAds(adPresenterStr);
        if (presenters == null || presenters.size() <= 0) {
            logger.debug("No interval of two ads for " + adPresenterStr);
            return true;
        }
        boolean shouldShow = true;
        for (Pair<String, Long> pair : presenters) {
            String presenter = pair.first;
            long minInterval = pair.second;
            long lastShowTime = AdConfigManager.getInstance().getLastShowTime(presenter);
            if (lastShowTime <= 0) {
                logger.debug("No last show time of " + presenter + ", return true for shouldShowByIntervalOfTwoAds");
                continue;
            }
            long intervalSinceLastShow = System.currentTimeMillis() - lastShowTime;
            if (intervalSinceLastShow < 0 || intervalSinceLastShow < minInterval) {
                shouldShow = false;
                logger.debug("The show interval " + intervalSinceLastShow + " between " + adPresenterStr + " and " + presenter + " is less than min interval of two ads " + minInterval);
                break;
            } else {
                logger.debug("The show interval " + intervalSinceLastShow + " between " + adPresenterStr + " and " + presenter + " is larger than min interval of two ads " + minInterval);
            }
        }
        logger.debug("Should show ad by interval: " + shouldShow);
        return shouldShow;
    }

    /**
     * Unlike canShowAd, this has no presenter-enabled, install-delay or cross-presenter check. The
     * interval is looked up for this presenter and provider pair.
     */
    public static boolean canShowAdProvider(@Nullable String adPresenterStr, @NonNull AdProviderEntity adProvider) {
        if (TextUtils.isEmpty(adPresenterStr)) {
            logger.debug("adPresenterStr is empty, should not show");
            return false;
        }

        if (TextUtils.isEmpty(adProvider.adProviderStr)) {
            logger.debug("adProviderStr is empty, should not show");
            return false;
        }

        if (AdConfigManager.getInstance().shouldAlwaysShowAd()) {
            return true;
        }
        if (AdConfigManager.getInstance().shouldNeverShowAd()) {
            return false;
        }

        AdConfigManager intervalConfigManager = AdConfigManager.getInstance();
        intervalConfigManager.ensureInitialized();
        long internalLimit = intervalConfigManager.dataSource.getProviderInterval(adPresenterStr, adProvider);
        AdConfigManager lastShowConfigManager = AdConfigManager.getInstance();
        lastShowConfigManager.ensureInitialized();
        long lastShowTime = lastShowConfigManager.dataSource.getProviderLastShowTime(adPresenterStr, adProvider);
        long intervalSinceLastShow = System.currentTimeMillis() - lastShowTime;
        // Same rule as the presenter interval in canShowAd, applied to this provider's own last
        // show time.
        if (internalLimit > 0 && intervalSinceLastShow > 0 && intervalSinceLastShow < internalLimit) {
            logger.debug("Ads (" + adPresenterStr + ", " + adProvider.adProviderStr
                    + ") is within the ads internal limitation(" + internalLimit + ")");
            return false;
        }

        return true;
    }
}
