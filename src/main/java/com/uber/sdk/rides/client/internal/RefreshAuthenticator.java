package com.uber.sdk.rides.client.internal;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Authenticator implementation
 */
public class RefreshAuthenticator implements Authenticator {
      public final com.uber.sdk.core.auth.Authenticator authenticator;

  /**
   * Constructor
   *
   * @param session Client Session info for authentication
   */
  public RefreshAuthenticator(com.uber.sdk.core.auth.Authenticator session) {
    this.authenticator = session;
  }

  @Override
  public Request authenticate(Route route, Response response) throws IOException {
      // Retry only when the session check passes, the server named no missing scopes, and fewer
      // than three responses are chained. Returning null tells OkHttp to stop retrying.
      if (authenticator.isRefreshable()
              && canRefresh(response)
              && canRetry(response)) {
          return authenticator.refresh(response);
      } else {
          return null;
      }
  }

  /**
   * Checks to see if there are missing scopes to recover from.
   *
   * @param response Response from server from the failed attempt
   * @return true if there are no missing scopes header else false
   */
  boolean canRefresh(Response response) {
      return response.header("X-Uber-Missing-Scopes") == null;
  }

  /**
   * Checks response count, only return true if response count is less than 3
   *
   * @param response Response from server from the failed attempt
   * @return true if there are response count is less than 3
   */
  boolean canRetry(Response response) {
      // Counts this response plus every prior one. An original 401 followed by one retried 401
      // gives 2, so one more attempt is allowed.
      int responseCount = 1;
      while ((response = response.priorResponse()) != null) {
          responseCount++;
      }

      return responseCount < 3;
  }
}
