package com.welvelix.common.ui;

import android.net.Uri;

/**
 * Builds store links that carry where an install came from.
 */
public final class PromotionLinkBuilder {
    static final String PLAY_DETAILS_URL = "https://play.google.com/store/apps/details?";

    public static final class Source {
        public static final int PROMOTION = 1;

        private Source() {
        }
    }

    private PromotionLinkBuilder() {
    }

    /**
     * Play Store link to packageName whose referrer names the promoting app, the medium and the
     * campaign, and the source as content.
     */
    public static String buildUrl(int source, String packageName, String fromPackageName, String medium,
                                  String campaign) {
        return PLAY_DETAILS_URL + "id=" + packageName
                + referrer(fromPackageName, medium, campaign, String.valueOf(source));
    }

    /**
     * "&referrer=" and the encoded utm values that are not null, or "" when all are null.
     */
    static String referrer(String source, String medium, String campaign, String content) {
        String[] keys = {"utm_source", "utm_medium", "utm_campaign", "utm_content"};
        String[] values = {source, medium, campaign, content};
        StringBuilder referrer = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                referrer.append(referrer.length() > 0 ? "&" : "").append(keys[i]).append('=').append(values[i]);
            }
        }
        return referrer.length() == 0 ? "" : "&referrer=" + Uri.encode(referrer.toString());
    }
}
