package com.alsato.boost.networkanalysis.model;

import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.alsato.boost.networkanalysis.core.NetworkTrafficRecord;

/**
 * An app on the network screen with its traffic; the battery saver hibernates it like any other,
 * and two infos of the same package are equal.
 */
public class NetworkAppInfo extends BatterySaverAppInfo {
    public NetworkTrafficRecord traffic;

    public NetworkAppInfo(String packageName) {
        super(packageName);
    }
}
