// Stand-in for the MoPub SDK's MediaViewBinder (the SDK is not served here): the stand-in SDK fills
// no ad, so no media native ad is ever bound and the ids are not kept.
package com.mopub.nativeads;

public final class MediaViewBinder {

    private MediaViewBinder() {
    }

    public static final class Builder {

        public Builder(int layoutId) {
        }

        public Builder mediaLayoutId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder();
        }
    }
}
