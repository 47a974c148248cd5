package com.welvelix.common.ad.model;

import androidx.annotation.NonNull;

/**
 * One entry of a placement's provider list, written "<Vendor>_<Type>" in the config, for example
 * "Admob_Native". The vendor picks the factory and the type picks the provider class.
 */
public class AdProviderEntity {
    public String adProviderStr;
    public String adVendor;
    public String adType;
    /**
     * Key part of the per-provider settings such as AdUnitId and AdSize.
     */
    public String name;

    public AdProviderEntity(String adProviderStr) {
        this.adProviderStr = adProviderStr;
        this.name = adProviderStr;
        int index = adProviderStr.indexOf('_');
        if (index < 0) {
            adVendor = adProviderStr;
            adType = "";
        } else {
            adVendor = adProviderStr.substring(0, index);
            adType = adProviderStr.substring(index + 1);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return adProviderStr;
    }
}
