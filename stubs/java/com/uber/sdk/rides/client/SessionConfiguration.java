// Stand-in for the Uber SDK's SessionConfiguration; a ride request needs only the client id.
package com.uber.sdk.rides.client;

public class SessionConfiguration {
    private final String mClientId;

    private SessionConfiguration(String clientId) {
        mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    public enum Environment { PRODUCTION }

    public static class Builder {
        private String mClientId;

        public Builder setClientId(String clientId) {
            mClientId = clientId;
            return this;
        }

        /**
         * These three setters ignore their values; the library's configuration keeps them.
         */
        public Builder setServerToken(String serverToken) {
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            return this;
        }

        public SessionConfiguration build() {
            return new SessionConfiguration(mClientId);
        }
    }
}
