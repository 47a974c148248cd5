/*
 * Keeps the current license as one JSON string in a SharedPrefsProxy store and rebuilds a
 * LicenseInfo subclass from it on every read, so nothing is cached in memory. setLicenseInfo
 * writes that record, sets a downgrade reason when a pro license is replaced by a non-pro one, and
 * then posts a LicenseStatusChangedEvent. The downgrade dialog reads the reason through
 * getDowngradeReason and clears it once the user confirms. isInitialized turns true only after
 * init(IabConfigSource) has set LicenseConfig, which init(Context) does not do.
 */
package com.welvelix.license.core;

import android.content.Context;

import com.welvelix.common.Logger2;
import com.welvelix.common.SharedPrefsProxy;
import com.welvelix.license.business.IabController;
import com.welvelix.license.core.model.LicenseState;
import com.welvelix.license.core.model.LicenseStatus;
import com.welvelix.license.core.model.LicenseType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user's license, stored as JSON under "LicenseInfo". Losing a pro license records a
 * downgrade reason, which the downgrade dialog shows once.
 */
public final class LicenseController {
    private static final Logger2 logger = Logger2.createLogger("LicenseController");

    /**
     * Downgrade reasons: a one-time pro purchase is gone, or a subscription ended.
     */
    public static final int DOWNGRADE_REASON_PRO_REMOVED = 1;
    public static final int DOWNGRADE_REASON_SUBSCRIPTION_EXPIRED = 2;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * controller.
     */
    private static volatile LicenseController instance;

    public Context context;
    public SharedPrefsProxy configProxy = new SharedPrefsProxy("license_controller");

    /**
     * Posted on EventBus whenever the stored license changes.
     */
    public static class LicenseStatusChangedEvent {
    }

    private LicenseController(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the same controller whatever
     * context they pass.
     */
    public static LicenseController getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseController.class) {
                if (instance == null) {
                    instance = new LicenseController(context);
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static void init(IabController.IabConfigSource configSource) {
        // Replaces any earlier LicenseConfig; until this has run, isInitialized returns false.
        LicenseConfig.instance = new LicenseConfig(configSource);
    }

    public boolean isInitialized() {
        return LicenseConfig.hasInstance();
    }

    public boolean isPro() {
        LicenseState.LicenseInfo licenseInfo = getLicenseInfo();
        return licenseInfo != null && licenseInfo.isProLicense();
    }

    /**
     * A pro license whose status is settled.
     */
    public boolean isLicensed() {
        LicenseState.LicenseInfo licenseInfo = getLicenseInfo();
        // A status that was never stored reads back as 0, which equals LicenseStatus.OK, so it
        // counts as settled.
        return licenseInfo != null && licenseInfo.isProLicense() && licenseInfo.licenseStatus == LicenseStatus.OK;
    }

    public static LicenseState.FreeLicenseInfo createFreeLicenseInfo() {
        LicenseState.FreeLicenseInfo freeInfo = new LicenseState.FreeLicenseInfo();
        freeInfo.licenseType = LicenseType.FREE;
        return freeInfo;
    }

    /**
     * Null when no license was ever stored or the stored one was cleared.
     */
    public LicenseState.LicenseInfo getLicenseInfo() {
        // Read from preferences on every call, so each caller gets a fresh object and edits to it
        // count only once they are passed to setLicenseInfo.
        String json = configProxy.getString(context, "LicenseInfo", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            LicenseState.LicenseInfo licenseInfo;
            // getString throws when "kind" is missing, so such a record falls into the catch and
            // returns null, the same as no record.
            String kind = object.getString("kind");
            if ("sub".equals(kind)) {
                LicenseState.SubscriptionLicenseInfo subInfo = new LicenseState.SubscriptionLicenseInfo();
                subInfo.productId = object.optString("product_id", null);
                subInfo.purchaseToken = object.optString("purchase_token", null);
                subInfo.startTime = object.optLong("start_time");
                // A missing time reads as 0, and a missing "valid" reads as false, which makes
                // that subscription not pro.
                subInfo.expireTime = object.optLong("expire_time");
                subInfo.valid = object.optBoolean("valid");
                licenseInfo = subInfo;
            } else if ("pro".equals(kind)) {
                LicenseState.ProLicenseInfo proInfo = new LicenseState.ProLicenseInfo();
                proInfo.productId = object.optString("product_id", null);
                proInfo.purchaseToken = object.optString("purchase_token", null);
                licenseInfo = proInfo;
            } else {
                // Any kind other than "sub" or "pro", "free" included, becomes a FreeLicenseInfo.
                licenseInfo = new LicenseState.FreeLicenseInfo();
            }
            licenseInfo.licenseType = object.optInt("license_type");
            licenseInfo.licenseStatus = object.optInt("license_status");
            return licenseInfo;
        } catch (JSONException e) {
            logger.error("Fail to parse license info", e);
            return null;
        }
    }

    public void setLicenseInfo(LicenseState.LicenseInfo licenseInfo) {
        // Read before the write, so the downgrade check below compares against the record being
        // replaced.
        LicenseState.LicenseInfo oldInfo = getLicenseInfo();
        JSONObject object = new JSONObject();
        try {
            if (licenseInfo instanceof LicenseState.SubscriptionLicenseInfo) {
                LicenseState.SubscriptionLicenseInfo subInfo = (LicenseState.SubscriptionLicenseInfo) licenseInfo;
                object.put("kind", "sub").put("product_id", subInfo.productId).put("purchase_token", subInfo.purchaseToken)
                        .put("start_time", subInfo.startTime).put("expire_time", subInfo.expireTime).put("valid", subInfo.valid);
            } else if (licenseInfo instanceof LicenseState.ProLicenseInfo) {
                LicenseState.ProLicenseInfo proInfo = (LicenseState.ProLicenseInfo) licenseInfo;
                object.put("kind", "pro").put("product_id", proInfo.productId).put("purchase_token", proInfo.purchaseToken);
            } else {
                object.put("kind", "free");
            }
            object.put("license_type", licenseInfo.licenseType).put("license_status", licenseInfo.licenseStatus);
        } catch (JSONException e) {
            logger.error("Fail to write license info", e);
            return;
        }
        // The reason is stored first, so whoever sees the lost license also finds why.
        if (licenseInfo.isProLicense()) {
            configProxy.putInt(context, "DowngradeReason", 0);
        } else if (oldInfo != null && oldInfo.isProLicense()) {
            logger.info("License downgraded");
            configProxy.putInt(context, "DowngradeReason", oldInfo instanceof LicenseState.SubscriptionLicenseInfo
                    ? DOWNGRADE_REASON_SUBSCRIPTION_EXPIRED : DOWNGRADE_REASON_PRO_REMOVED);
        }
        configProxy.putString(context, "LicenseInfo", object.toString());
        // Posted after the write, so subscribers that call getLicenseInfo see the new record.
        EventBus.getDefault().post(new LicenseStatusChangedEvent());
    }

    /**
     * Nonzero while a downgrade has not been shown to the user.
     */
    public int getDowngradeReason() {
        // 0 when no reason was ever stored.
        return configProxy.getInt(context, "DowngradeReason", 0);
    }

    public void clearDowngradeReason() {
        configProxy.putInt(context, "DowngradeReason", 0);
    }
}
