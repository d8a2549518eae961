/*
 * OkHttp interceptor that stamps every outgoing request with Source, Version and a public
 * Authorization header from AppConfiguration. For an authenticated account on any URL other than
 * the authentication endpoint, it swaps in the user's access token, refreshing it first if
 * expired. A 401 reply triggers one more refresh and a single retry. Because the method is
 * synchronized, calls through one interceptor instance run one after another, network round trip
 * included.
 */
package org.tallario.mobime.webservices;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.Authorization;

public class AuthorizationInterceptor implements Interceptor {

    @Override
    public synchronized Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request newRequest = originalRequest.newBuilder()
                .header("Source", AppConfiguration.getInstance().getApplication())
                .header("Version", AppConfiguration.getInstance().getWebservicesVersion())
                .header("Authorization", AppConfiguration.getInstance().getPublicToken())
                .build();

        String accessToken = null;

        // The URL check compares the full URL string with BASE_URL plus AUTHENTICATION_REQUEST, so
        // getAuthorization and refreshToken, which both post to that path, keep the public token.
        if (Account.isAuthenticated() &&
                !newRequest.url().toString().equals(SmartServices.BASE_URL + SmartServicesApi.AUTHENTICATION_REQUEST)) {
            Authorization authorization = Account.getInstance().getAuthorization();
            if (authorization.isExpired()) {
                accessToken = authorization.refreshToken();
            } else {
                accessToken = authorization.getAccessToken();
            }

            // A null token leaves the request with the public token and falls through to the final
            // proceed.
            if (accessToken != null) {
                Request accessTokenRequest = newRequest.newBuilder()
                                                .header("Authorization", accessToken)
                                                .header("Source", AppConfiguration.getInstance().getApplication())
                                                .header("Version", AppConfiguration.getInstance().getWebservicesVersion())
                                                .build();
                Response response = chain.proceed(accessTokenRequest);
                // Token rejected: refresh once and retry the request
                if (response.code() == 401) {
                    accessToken = authorization.refreshToken();
                    if (accessToken != null) {
                        // The rejected response's body is closed before the retry, and only the
                        // retried response is returned; if the second refresh yields null, the
                        // original 401 response goes back to the caller.
                        response.body().close();
                        accessTokenRequest = newRequest.newBuilder()
                                .header("Authorization", accessToken)
                                .header("Source", AppConfiguration.getInstance().getApplication())
                                .header("Version", AppConfiguration.getInstance().getWebservicesVersion())
                                .build();
                        return chain.proceed(accessTokenRequest);
                    }
                }
                return response;
            }
        }

        return chain.proceed(newRequest);

    }

}
