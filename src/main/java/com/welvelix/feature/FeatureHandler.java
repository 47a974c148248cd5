package com.welvelix.feature;

import android.content.Context;

import java.util.List;

/**
 * Gives the data of one feature for FeatureReporter.
 */
public interface FeatureHandler {
    List<Item> getFeatureData(Context context);

    class Item {
        public String key;
        public String value;
    }
}
