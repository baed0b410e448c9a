/*
 * Unlike the SDK's SharePhoto, this stub has no getters or image URL, so its fields cannot be read
 * back.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's photo to share: a bitmap, whether the user made it, and a
 * caption.
 */
public final class SharePhoto {

    private final Bitmap bitmap;
    private final boolean userGenerated;
    private final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        userGenerated = builder.userGenerated;
        caption = builder.caption;
    }

    public static final class Builder {

        private Bitmap bitmap;
        private boolean userGenerated;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
