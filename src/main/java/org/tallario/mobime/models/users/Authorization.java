/*
 * Models the token response (access and refresh tokens, lifetime and creation time in seconds,
 * user id) that Account holds, and builds the requests that obtain it. Request sends username and
 * password with grant_type authentication plus the app's client credentials; RefreshRequest sends
 * grant_type refresh_token. refreshToken() runs a refresh synchronously and overwrites this
 * object's fields in place, so every holder of this instance sees the new tokens without replacing
 * it. isExpired compares createdAt plus expiresIn against the current time in seconds.
 */
package org.tallario.mobime.models.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.PreferenceEvent;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.webservices.SmartServices;

import retrofit2.Call;
import retrofit2.Response;

public class Authorization implements Parcelable {
   /**
    * Tag put on the refresh request built inside refreshToken().
    */
   public static final String AUTENTICATION_TAG                 = "AUTENTICATION_TAG";

   @JsonIgnore
   public static final String SHARED_PREFERENCE_AUTH            = "AUTHORIZATION";

   @JsonIgnore
   private static final String AUTHENTICATION_GRANT          = "authentication";
   @JsonIgnore
   private static final String REFRESH_TOKEN_GRANT           = "refresh_token";

   public static final Parcelable.Creator<Authorization> CREATOR = new Parcelable.Creator<Authorization>() {
      @Override
      public Authorization createFromParcel(Parcel source) {
         return new Authorization(source);
      }

      @Override
      public Authorization[] newArray(int size) {
         return new Authorization[size];
      }
   };

   @JsonProperty("access_token")
   private String                accessToken;
   @JsonProperty("refresh_token")
   private String                refreshToken;
   @JsonProperty("expires_in")
   private long                  expiresIn;
   /**
    * Seconds since the epoch; refreshToken() sets it from the device clock, not from the response.
    */
   @JsonProperty("createdAt")
   private long                  createdAt;
   @JsonProperty("userId")
   private String                userId;

   public Authorization() {
   }

   /**
    * Reads in the same order writeToParcel writes: accessToken, refreshToken, expiresIn,
    * createdAt, userId.
    */
   protected Authorization(Parcel in) {
      this.accessToken = in.readString();
      this.refreshToken = in.readString();
      this.expiresIn = in.readLong();
      this.createdAt = in.readLong();
      this.userId = in.readString();
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.accessToken);
      dest.writeString(this.refreshToken);
      dest.writeLong(this.expiresIn);
      dest.writeLong(this.createdAt);
      dest.writeString(this.userId);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public String getAccessToken() {
      return accessToken;
   }

   public String getRefreshToken() {
      return refreshToken;
   }

   public long getExpiresIn() {
      return expiresIn;
   }

   public long getCreatedAt() {
      return createdAt;
   }

   public String getUserId() {
      return userId;
   }

   /******************************************************************************************************************
    * Helper Methods
    ******************************************************************************************************************/

   public boolean isExpired() {
      // Both sides are in seconds. With createdAt 1000 and expiresIn 3600, the token counts as
      // expired from second 4600 on, including at exactly 4600.
      long currentTime = System.currentTimeMillis() / 1000;
      return currentTime >= this.createdAt + this.expiresIn;
   }

   @JsonIgnore
   public String refreshToken() {
      // Stays null, so any failure inside the try returns null rather than the stale access token.
      String newToken = null;
      // Without a refresh token no request is made, and the current access token is returned
      // unchanged, even if it has expired.
      if(this.refreshToken != null) {
         try {
            RefreshRequest refreshRequest = new RefreshRequest(this.refreshToken);
            refreshRequest.setTag(AUTENTICATION_TAG);

            Call<Authorization> call = SmartServices.getService().refreshToken(refreshRequest);
            // execute() runs the HTTP call on the calling thread and blocks until it finishes;
            // Android does not allow network calls on the main thread.
            Response<Authorization> response = call.execute();

            // A response without a body leaves auth null, so the next line throws inside the try;
            // the method then returns null with the old fields untouched.
            Authorization auth = response.body();
            accessToken = auth.getAccessToken();
            refreshToken = auth.getRefreshToken();
            expiresIn = auth.getExpiresIn();
            createdAt = System.currentTimeMillis() / 1000;

            // Posts the new refresh token, not the access token, under the AUTHORIZATION key.
            PreferenceEvent.post(SHARED_PREFERENCE_AUTH, refreshToken);
         }
         catch (Exception ex) {
            /* Refresh failed: no token available */
            return newToken;
         }
      }

      newToken = this.accessToken;
      return newToken;
   }

   /******************************************************************************************************************
    * Service Events
    ******************************************************************************************************************/

   public static class Request extends ServiceRequestEvent<Request> {
      public static final String EVENT_NAME = "AUTHORIZATION_REQUEST";

      @JsonProperty("grant_type")
      private String grantType = AUTHENTICATION_GRANT;
      @JsonProperty("client_id")
      private String clientId = AppConfiguration.getInstance().getClientId();
      @JsonProperty("client_secret")
      private String clientSecret = AppConfiguration.getInstance().getClientSecret();
      @JsonProperty("username")
      private String username;
      @JsonProperty("password")
      private String password;

      public Request() {
         super(EVENT_NAME, true);
      }

      public Request(String userName, String password) {
         super(EVENT_NAME, true);
         this.username = userName;
         this.password = password;
      }

      @Override
      public Call getRequestCall() {
         return SmartServices.getService().getAuthorization(this);
      }
   }

   /**
    * ignoreUnknown lets this type be read from JSON that has extra properties without failing.
    */
   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class RefreshRequest extends ServiceRequestEvent<RefreshRequest> {
      public static final String EVENT_NAME = "AUTHORIZATION_REFRESH_REQUEST";

      @JsonProperty("grant_type")
      private String grantType = REFRESH_TOKEN_GRANT;
      @JsonProperty("refresh_token")
      private String refreshToken;

      public RefreshRequest() {
         super(EVENT_NAME, true);
      }

      public RefreshRequest(String refreshToken) {
         super(EVENT_NAME, true);
         this.refreshToken = refreshToken;
      }

      @Override
      public Call getRequestCall() {
         return SmartServices.getService().refreshToken(this);
      }
   }
}
