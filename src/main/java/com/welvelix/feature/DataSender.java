package com.welvelix.feature;

import java.util.Map;

/**
 * Sends one feature's data, as a key/value map, for FeatureReporter.
 */
public interface DataSender {
    void send(String featureId, Map<String, String> data);
}
