/*
 * Gathers data for requested feature ids and sends it through a DataSender. Handlers are
 * registered per id on the single shared instance. reportFeatures asks each requested id's handler
 * for items, flattens them into a key-value map and sends one message per id, skipping ids that
 * have no handler or no items.
 */
package com.welvelix.feature;

import android.content.Context;

import com.welvelix.common.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureReporter {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("210A0E102A1513350A1F0B2D133508011B16300B1A021D"));

    /**
     *  mDataSender负责发送数据。
     * 发送什么数据由 {@link #featureHandlers} 决定
     */
    public DataSender dataSender;


    /**
     * mFeatureHandlers 负责根据featureId获取数据
     */
    private Map<String, FeatureHandler> featureHandlers = new HashMap<>();

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile FeatureReporter instance;
    public static FeatureReporter getInstance() {
        if (instance == null) {
            synchronized (FeatureReporter.class) {
                if (instance == null) {
                    instance = new FeatureReporter();
                }
            }
        }

        return instance;
    }

    private FeatureReporter() {
    }

    /**
     * 注册某个类型的特征
     * @param featureId                 特征id
     * @param featureHandler       特征处理器
     */
    public final void registerFeatureHandler(String featureId, FeatureHandler featureHandler) {
        // Registering the same id again replaces the earlier handler.
        featureHandlers.put(featureId, featureHandler);
    }

    /**
     * 发送某些指定的特征
     * @param context                           Context
     * @param featureIdsToReport      所有上报的特征id列表
     */
    public final void reportFeatures(Context context, Set<String> featureIdsToReport) {

        if (featureIdsToReport.size() <= 0) {
            logger.debug("featureIdsToReport is null or empty");
            return;
        }

        // Copied into a local once, so the whole loop sends through the same sender.
        DataSender sender = dataSender;
        if (sender == null) {
            logger.debug("dataSender is null");
            return;
        }

        if (featureHandlers == null || featureHandlers.size() <= 0) {
            logger.debug("mFeatureHandlers is null or empty");
            return;
        }

        for (String featureId : featureIdsToReport) {
            FeatureHandler featureHandler = featureHandlers.get(featureId);
            if (featureHandler == null) {
                // 找不到这个特征的Handler，不知道怎么获取数据。跳过该特征
                logger.warn("No mapped feature handler, featureId: " + featureId);
                continue;
            }

            // Handlers get the application context, not the caller's context.
            List<FeatureHandler.Item> featureItemList = featureHandlers.get(featureId).getFeatureData(context.getApplicationContext());
            if (featureItemList == null || featureItemList.size() <= 0) {
                // 说明这个特征当前没有什么值得发送的数据，跳过该特征
                logger.info("No data for featureId: " + featureId);
                continue;
            }

            Map<String, String> data = new HashMap<>();
            for (FeatureHandler.Item item : featureItemList) {
                // Items with the same key overwrite each other, so the last one wins:
                // [(k,1),(k,2)] sends {k=2}.
                data.put(item.key, item.value);
            }
            sender.send(featureId, data);
        }
    }
}
