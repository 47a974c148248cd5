/*
 * Re-exports ids from the generated R class under nested classes named like R's own groups. Ad
 * code can then reach layouts, view ids, colors, styleable attributes and drawables through one
 * class.
 */
package com.welvelix.common.ad;

import com.alsato.boost.R;

/**
 * The ad library's resource ids, taken from the generated R of the one resource table.
 */
public final class AdResourceIds {
    /**
     * Layouts for the splash screen, the native ad card, the app wall screen and its list rows.
     */
    public static final class layout {
        public static final int activity_splash = R.layout.activity_splash;
        public static final int view_native_ad_card = R.layout.view_native_ad_card;
        public static final int activity_think_app_wall = R.layout.activity_think_app_wall;
        public static final int list_item_app_wall = R.layout.list_item_app_wall;
    }

    public static final class id {
        public static final int iv_splash_bottom = R.id.iv_splash_bottom;
        public static final int fl_ad_container = R.id.fl_ad_container;
        public static final int tv_ad_title = R.id.tv_ad_title;
        public static final int tv_ad_body = R.id.tv_ad_body;
        public static final int iv_ad_icon = R.id.iv_ad_icon;
        public static final int btn_ad_cta = R.id.btn_ad_cta;
        public static final int fl_ad_cover = R.id.fl_ad_cover;
        public static final int fl_ad_choice = R.id.fl_ad_choice;
        public static final int lv_app_wall = R.id.lv_app_wall;
        public static final int mv_ad_media = R.id.mv_ad_media;
        public static final int iv_ad_cover = R.id.iv_ad_cover;
        public static final int iv_ad_choice = R.id.iv_ad_choice;
    }

    public static final class color {
        public static final int ad_card_bg = R.color.ad_card_bg;
        public static final int ad_card_frame = R.color.ad_card_frame;
    }

    /**
     * The array is the attribute set passed when reading a view's styled attributes; the two ints
     * are indexes into that array for the width and height ratio values.
     */
    public static final class AdStyleable {
        public static final int[] AspectRatioMopubMediaView = R.styleable.AspectRatioMopubMediaView;
        public static final int AspectRatioMopubMediaView_armmv_ratioWidth = R.styleable.AspectRatioMopubMediaView_armmv_ratioWidth;
        public static final int AspectRatioMopubMediaView_armmv_ratioHeight = R.styleable.AspectRatioMopubMediaView_armmv_ratioHeight;
    }

    public static final class DrawableIds {
        public static final int ic_adchoice = R.drawable.ic_adchoice;
    }
}
