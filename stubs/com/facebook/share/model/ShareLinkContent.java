/*
 * Stand-in for Facebook's SDK (com.facebook.share.model.ShareLinkContent), not project code: only the
 * members the project calls, written from its callers. A post has no reader in the stand-in, so nothing
 * given is kept.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            return this;
        }

        public Builder setQuote(String quote) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setPlaceId(String placeId) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
