/*
 * Stores the app's distribution channel as an id in AppPrefs and resolves ids and names to the
 * Channel enum, with Global as the fallback for anything unknown.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.Logger2;

/**
 * 渠道帮助类
 */
public final class ChannelHelper {
    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("24070E0A31021A240001102D081A0B0A1D"));

    /**
     * 初始化渠道
     */
    public static void initChannel(Context appContext) {
        // No Channel is named free, so fromName returns Global and this stores id 0.
        AppPrefs.setChannelId(appContext, Channel.fromName("free").channelId);
    }

    public static Channel getChannel(Context context) {
        // An id never stored reads as 0, which also resolves to Global.
        int channelId = AppPrefs.getChannelId(context);
        return Channel.fromId(channelId);
    }

    public static Channel getBuildChannel() {
        // Returns Global for the same reason as initChannel.
        return Channel.fromName("free");
    }

    public enum Channel {
        Global(0, "Global"),
        NineApps(1, "NineApps"),
        Baidu(2, "Baidu"),
        Qihu360(3, "Qihu360"),
        YingYongBao(4, "YingYongBao"),
        WanDouJia(5, "WanDouJia"),
        Huawei(6, "Huawei"),
        Xiaomi(7, "Xiaomi"),
        Samsung(8, "Samsung"),
        Meizu(9, "Meizu"),
        Oppo(10, "Oppo"),
        Aptoide(11, "Aptoide"),
        Mobogenie(12, "Mobogenie"),
        Onemobile(13, "Onemobile"),
        Vivo(14, "Vivo");

        public int channelId;
        public String channelName;

        Channel(int id, String name) {
            channelId = id;
            channelName = name;
        }

        /**
         * Linear scan of all constants; an unmatched id such as 15 or -1 gives Global, never null.
         */
        public static Channel fromId(int channelId) {
            for (Channel c : Channel.values()) {
                if (c.channelId == channelId) {
                    return c;
                }
            }
            return Global;
        }

        /**
         * Names match ignoring case, so xiaomi finds Xiaomi; a null or unknown name matches
         * nothing and gives Global.
         */
        public static Channel fromName(String channelName) {
            for (Channel c : Channel.values()) {
                if (c.channelName.equalsIgnoreCase(channelName)) {
                    return c;
                }
            }
            return Global;
        }
    }

}
