/*
 * Describes where each part of a native ad goes in a layout: an optional layout resource, plus,
 * for each of eight slots (media, icon, title, call to action, description, rating, rating icon,
 * opt-out), an integer view id and an optional already-created view. The abstract Builder starts
 * every id at an R.id.nativead_* default and every view at null. A concrete subclass implements
 * build() and passes the collected values to the protected constructor, after which the mapper's
 * fields are final. Id getters are public, while view getters are package-private, so only code in
 * this package reads the supplied views.
 */
package com.garleno.sdk.nativeads;

import android.view.View;

import androidx.annotation.Keep;

public abstract class BaseViewMapper<RenderViewType extends View> {

    /**
     * Defaults used only by the Builder; a slot whose id is never set keeps the matching
     * nativead_* resource id.
     */
    private static final int DEFAULT_MEDIA_VIEW_ID = R.id.nativead_media;
    private static final int DEFAULT_ICON_VIEW_ID = R.id.nativead_icon;
    private static final int DEFAULT_TITLE_VIEW_ID = R.id.nativead_title;
    private static final int DEFAULT_CTA_VIEW_ID = R.id.nativead_cta;
    private static final int DEFAULT_DESCRIPTION_VIEW_ID = R.id.nativead_description;
    private static final int DEFAULT_RATING_VIEW_ID = R.id.nativead_rating;
    private static final int DEFAULT_RATING_ICON_VIEW_ID = R.id.nativead_rating_icon;
    private static final int DEFAULT_OPT_OUT_VIEW_ID = R.id.nativead_opt;

    /**
     * Nullable: the no-argument Builder leaves it null, so callers of getLayoutResId must handle a
     * missing layout.
     */
    private final Integer layoutResId;
    private final int mediaViewId;
    private final int iconViewId;
    private final int titleViewId;
    private final int ctaViewId;
    private final int descriptionViewId;
    private final int ratingViewId;
    private final int ratingIconViewId;
    private final int optOutViewId;
    /**
     * Typed with the generic parameter so a subclass can read its specific media view class
     * without casting; the other seven views are plain View.
     */
    private final RenderViewType mediaView;
    private final View iconView;
    private final View titleView;
    private final View ctaButtonView;
    private final View descriptionView;
    private final View ratingView;
    private final View ratingIconView;
    private final View optOutView;

    /**
     * Arguments map one-to-one onto fields with no checks, so any view may be null and any id is
     * kept as given; a subclass must pass the values in this exact order, and because most are int
     * or View, a swapped pair still compiles.
     */
    protected BaseViewMapper(int mediaViewId, int iconViewId, int titleViewId, int ctaViewId,
                             int descriptionViewId, int ratingViewId, int ratingIconViewId,
                             int optOutViewId, Integer layoutResId, RenderViewType mediaView,
                             View iconView, View titleView, View ctaButtonView,
                             View descriptionView, View ratingView, View ratingIconView,
                             View optOutView) {
        this.layoutResId = layoutResId;
        this.mediaViewId = mediaViewId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.ctaViewId = ctaViewId;
        this.descriptionViewId = descriptionViewId;
        this.ratingViewId = ratingViewId;
        this.ratingIconViewId = ratingIconViewId;
        this.optOutViewId = optOutViewId;
        this.mediaView = mediaView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.ctaButtonView = ctaButtonView;
        this.descriptionView = descriptionView;
        this.ratingView = ratingView;
        this.ratingIconView = ratingIconView;
        this.optOutView = optOutView;
    }

    /**
     * Package-private, like every other view getter here; returns null when setCtaButtonView was
     * never called on the builder.
     */
    View getCtaButtonView() {
        return this.ctaButtonView;
    }

    public int getCtaViewId() {
        return this.ctaViewId;
    }

    View getDescriptionView() {
        return this.descriptionView;
    }

    public int getDescriptionViewId() {
        return this.descriptionViewId;
    }

    View getIconView() {
        return this.iconView;
    }

    public int getIconViewId() {
        return this.iconViewId;
    }

    public Integer getLayoutResId() {
        return this.layoutResId;
    }

    RenderViewType getMediaView() {
        return this.mediaView;
    }

    public int getMediaViewId() {
        return this.mediaViewId;
    }

    View getOptOutView() {
        return this.optOutView;
    }

    public int getOptOutViewId() {
        return this.optOutViewId;
    }

    View getRatingIconView() {
        return this.ratingIconView;
    }

    public int getRatingIconViewId() {
        return this.ratingIconViewId;
    }

    View getRatingView() {
        return this.ratingView;
    }

    public int getRatingViewId() {
        return this.ratingViewId;
    }

    View getTitleView() {
        return this.titleView;
    }

    public int getTitleViewId() {
        return this.titleViewId;
    }


    /**
     * Mutable, chainable collector for a mapper; ViewMapperType is unbounded, so each concrete
     * builder chooses the type its build() returns. Fields are protected so that build() in a
     * subclass can read them directly.
     */
    public abstract static class Builder<RenderViewType extends View, ViewMapperType> {

        protected int mediaViewId = DEFAULT_MEDIA_VIEW_ID;
        protected int iconViewId = DEFAULT_ICON_VIEW_ID;
        protected int titleViewId = DEFAULT_TITLE_VIEW_ID;
        /**
         * Named ctaButtonViewId here but meant for the constructor's ctaViewId parameter;
         * setCtaViewId is the setter that writes it.
         */
        protected int ctaButtonViewId = DEFAULT_CTA_VIEW_ID;
        protected int descriptionViewId = DEFAULT_DESCRIPTION_VIEW_ID;
        protected int ratingViewId = DEFAULT_RATING_VIEW_ID;
        protected int ratingIconViewId = DEFAULT_RATING_ICON_VIEW_ID;
        protected int optOutViewId = DEFAULT_OPT_OUT_VIEW_ID;
        protected RenderViewType mediaView;
        protected View iconView;
        protected View titleView;
        protected View ctaButtonView;
        protected View descriptionView;
        protected View ratingView;
        protected View ratingIconView;
        protected View optOutView;

        /**
         * Final: fixed by the constructor, and no setter can change it.
         */
        protected final Integer layoutResId;

        /**
         * Leaves layoutResId null; use the other constructor to attach a layout resource.
         */
        public Builder() {
            this(null);
        }

        public Builder(Integer layoutResId) {
            this.layoutResId = layoutResId;
        }

        /**
         * Implemented by each concrete builder to produce its ViewMapperType from the fields
         * above.
         */
        public abstract ViewMapperType build();

        @Keep
        public Builder<RenderViewType, ViewMapperType> setCtaButtonView(View ctaButtonView) {
            this.ctaButtonView = ctaButtonView;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setCtaViewId(int ctaButtonViewId) {
            this.ctaButtonViewId = ctaButtonViewId;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setDescriptionView(View descriptionView) {
            this.descriptionView = descriptionView;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setDescriptionViewId(int descriptionViewId) {
            this.descriptionViewId = descriptionViewId;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setIconView(View iconView) {
            this.iconView = iconView;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setIconViewId(int iconViewId) {
            this.iconViewId = iconViewId;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setMediaView(View mediaView) {

            try {
                this.mediaView = (RenderViewType) mediaView;
            } catch (Exception e) {
                throw new IllegalStateException("Media view supplied is incompatible");
            }

            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setMediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        /**
         * The privacy setters write the opt-out fields, so setPrivacyView and setPrivacyViewId
         * feed getOptOutView and getOptOutViewId on the built mapper.
         */
        @Keep
        public Builder<RenderViewType, ViewMapperType> setPrivacyView(View optOutView) {
            this.optOutView = optOutView;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setPrivacyViewId(int optOutViewId) {
            this.optOutViewId = optOutViewId;
            return this;
        }

        /**
         * Rating icon and rating are separate slots, each with its own id and view.
         */
        @Keep
        public Builder<RenderViewType, ViewMapperType> setRatingIconView(View ratingIconView) {
            this.ratingIconView = ratingIconView;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setRatingIconViewId(int ratingIconViewId) {
            this.ratingIconViewId = ratingIconViewId;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setRatingView(View ratingView) {
            this.ratingView = ratingView;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setRatingViewId(int ratingViewId) {
            this.ratingViewId = ratingViewId;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setTitleView(View titleView) {
            this.titleView = titleView;
            return this;
        }

        @Keep
        public Builder<RenderViewType, ViewMapperType> setTitleViewId(int titleViewId) {
            this.titleViewId = titleViewId;
            return this;
        }

    }

}
