/*
 * Declares the backend endpoints as path constants relative to SmartServices.BASE_URL and, in
 * Services, the Retrofit interface whose methods SmartServices turns into HTTP calls. Each method
 * returns an unexecuted Call for the caller to enqueue or execute. The ObjectMapper and converters
 * set up in SmartServices decide how bodies are read and written.
 */
package org.tallario.mobime.webservices;

import com.github.jasminb.jsonapi.JSONAPIDocument;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.geofences.GeoFence;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.Authorization;
import org.tallario.mobime.models.users.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class SmartServicesApi {

    /**
     * These are path prefixes; the endpoint constants below spell out the same prefixes as
     * literals, so changing a prefix here does not reach them.
     */
    public static final String GATEWAY = "mobime/gateway/";

    public static final String SMART = "mobime/smart/";

    public static final String V3 = "MobiMe/SmartApps/V3/";

    /**
     * AuthorizationInterceptor compares request URLs with BASE_URL plus this value to decide which
     * requests keep the public token, so renaming it changes that rule for getAuthorization and
     * refreshToken.
     */
    public static final String AUTHENTICATION_REQUEST = "mobime/gateway/authorization";

    public static final String ASSET_REQUEST = "mobime/smart/asset/{id}";

    public static final String ASSET_COLLECTION_REQUEST = "mobime/smart/asset";

    public static final String OPERATION_REQUEST = "mobime/smart/operation";

    public static final String USAGE_REQUEST = "mobime/smart/usage/{id}";

    public static final String USAGE_COLLECTION_REQUEST = "mobime/smart/usage";

    public static final String RESET_PASSWORD_REQUEST = "mobime/smart/user/password_reset";

    public static final String USER_REQUEST = "mobime/smart/user/{id}";

    /**
     * Unlike the other endpoints, this path uses the mixed-case V3 prefix.
     */
    public static final String ASSET_STATUS = "MobiMe/SmartApps/V3/userGetDeviceStatus";

    public static final String GEOFENCES = "mobime/smart/geofences";

    public static final String ASSET_COMPONENTS = "mobime/smart/component";

    public static final String COMPONENT = "mobime/smart/component/{id}";

    public interface Services {

        /**
         * getAuthorization and refreshToken post to the same path and differ only in the body type
         * sent.
         */
        @POST(AUTHENTICATION_REQUEST)
        Call<Authorization> getAuthorization(@Body Authorization.Request request);

        @GET(ASSET_REQUEST)
        Call<Asset> getAsset(@Path("id") String id, @retrofit2.http.QueryMap Map<String, String> queryMap);

        @GET(ASSET_COLLECTION_REQUEST)
        Call<JSONAPIDocument<List<Asset>>> getAssetCollection(@retrofit2.http.QueryMap Map<String, String> queryMap);

        @POST(OPERATION_REQUEST)
        Call<Action> executeOperation(@Body Action.Request request);

        @GET(USAGE_REQUEST)
        Call<JSONAPIDocument<Usage>> getUsage(@Path("id") String id, @retrofit2.http.QueryMap Map<String, String> queryMap);

        @GET(USAGE_COLLECTION_REQUEST)
        Call<JSONAPIDocument<List<Usage>>> getUsageCollection(@retrofit2.http.QueryMap Map<String, String> queryMap);

        @GET(USER_REQUEST)
        Call<User> getUser(@Path("id") String userId, @retrofit2.http.QueryMap Map<String, String> queryMap);

        @POST(ASSET_STATUS)
        Call<Map<String, String>> getDeviceStatus(@Body Asset.FullStatus fullStatusBody);

        @GET(GEOFENCES)
        Call<List<GeoFence>> getGeoFences();

        @POST(AUTHENTICATION_REQUEST)
        Call<Authorization> refreshToken(@Body Authorization.RefreshRequest refreshRequest);

        @GET(ASSET_COMPONENTS)
        Call<List<Component>> getAssetComponents(@retrofit2.http.QueryMap Map<String, String> query);

        @GET(COMPONENT)
        Call<Component> getComponent(@Path("id") String id, @retrofit2.http.QueryMap Map<String, String> query);

        /**
         * Retrofit omits the Activation-Key header when the argument is null; the ResponseBody is
         * returned unconverted and must be closed by whoever reads it.
         */
        @POST(RESET_PASSWORD_REQUEST)
        Call<ResponseBody> resetPassword(@Header("Activation-Key") String activationKey, @Body Account.ResetPassword request);

    }

}
