/*
 * Stand-in for Facebook's SDK (com.facebook.share.model.GameRequestContent), not project code: only the
 * members the project calls, written from its callers (and those GameRequestDialog reads). The message
 * and data would go to the recipients, who have no reader in the stand-in, so they are not kept.
 */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private final List<String> recipients;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.recipients = builder.recipients;
        this.filters = builder.filters;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public Filters getFilters() {
        return filters;
    }

    public static class Builder {
        private List<String> recipients;
        private Filters filters;

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setData(String data) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
