/*
 * Stand-in for Facebook's SDK (com.facebook.share.model.ShareHashtag), not project code: only the members
 * the project calls, written from its callers. A post has no reader in the stand-in, so nothing given is
 * kept.
 */
package com.facebook.share.model;

public class ShareHashtag {
    public static class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
