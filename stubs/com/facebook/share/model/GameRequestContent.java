// Part of the stand-in for the Facebook SDK (see CallbackManager), a sign-in service that is not rebuilt.
package com.facebook.share.model;

public class GameRequestContent {
    private final String message;
    private final String data;

    private GameRequestContent(String message, String data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    /**
     * Keeps only the message and data, while the real builder also sets recipients, title, action
     * type and filters.
     */
    public static class Builder {
        private String message;
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, data);
        }
    }
}
