// Stand-in for the Uber SDK's UberSdk: initialising keeps the session configuration.
package com.uber.sdk.android.core;

import com.uber.sdk.rides.client.SessionConfiguration;

public final class UberSdk {
    private static SessionConfiguration sConfiguration;

    public static void initialize(SessionConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static boolean isInitialized() {
        return sConfiguration != null;
    }

    public static SessionConfiguration getDefaultSessionConfiguration() {
        return sConfiguration;
    }
}
