// Stand-in for the Uber SDK's core Authenticator, as the in-tree RefreshAuthenticator calls it.
package com.uber.sdk.core.auth;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Authenticator {
    boolean isRefreshable();

    Request refresh(Response response) throws IOException;
}
