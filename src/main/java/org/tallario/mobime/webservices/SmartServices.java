/*
 * Lazily builds, once, the Retrofit implementation of SmartServicesApi.Services and hands it out
 * through getService. The constructor wires one Jackson ObjectMapper into a JSON:API converter for
 * the registered model classes, with a plain Jackson converter as fallback, plus one OkHttpClient
 * carrying AuthorizationInterceptor and a logging interceptor. That client is kept in a static
 * field so cancelCalls can stop everything in flight; before the first getService call it is null
 * and cancelCalls does nothing.
 */
package org.tallario.mobime.webservices;

import com.github.jasminb.jsonapi.retrofit.JSONAPIConverterFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Bike;
import org.tallario.mobime.models.assets.BikePark;
import org.tallario.mobime.models.assets.BikeParkDock;
import org.tallario.mobime.models.assets.Bus;
import org.tallario.mobime.models.assets.BusStop;
import org.tallario.mobime.models.assets.Car;
import org.tallario.mobime.models.assets.CarSlot;
import org.tallario.mobime.models.assets.CarSocket;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.assets.Evse;
import org.tallario.mobime.models.assets.Moto;
import org.tallario.mobime.models.assets.Park;
import org.tallario.mobime.models.assets.Socket;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.Authentication;
import org.tallario.mobime.models.common.Contact;
import org.tallario.mobime.models.common.Payment;
import org.tallario.mobime.models.form.Checklist;
import org.tallario.mobime.models.form.Survey;
import org.tallario.mobime.models.geofences.GeoFence;
import org.tallario.mobime.models.metrics.Battery;
import org.tallario.mobime.models.metrics.BookingTimer;
import org.tallario.mobime.models.metrics.ConsumedEnergy;
import org.tallario.mobime.models.metrics.Distance;
import org.tallario.mobime.models.metrics.Duration;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.metrics.Range;
import org.tallario.mobime.models.metrics.Route;
import org.tallario.mobime.models.tariffs.Tariff;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.Notification;
import org.tallario.mobime.models.users.Role;
import org.tallario.mobime.models.users.Token;
import org.tallario.mobime.models.users.User;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class SmartServices {

    /**
     * The backend address. Its default is the production gateway; the system property
     * "mobime.backend" points the app at another server.
     */
    public static final String BASE_URL = System.getProperty("mobime.backend", "https://gateway.example/");

    private static SmartServices instance;
    private static OkHttpClient okHttpClient;

    private SmartServicesApi.Services smartServices;

    /**
     * Model classes registered with the JSON:API converter, which reads and writes them as
     * JSON:API resources; types the converter does not take are passed to the Jackson factory set
     * as its alternative.
     */
    private static final Class[] jsonapiClasses = new Class[] {
            Address.class,
            Asset.class,
            Authentication.class,
            Bike.class,
            BikePark.class,
            BikeParkDock.class,
            Car.class,
            CarSlot.class,
            ChargingStation.class,
            Evse.class,
            Contact.class,
            Moto.class,
            Notification.class,
            Action.Request.class,
            Payment.class,
            Role.class,
            CarSocket.class,
            Token.class,
            Usage.class,
            User.class,
            Park.class,
            Bus.class,
            BusStop.class,
            Metric.class,
            Battery.class,
            BookingTimer.class,
            Distance.class,
            ConsumedEnergy.class,
            Duration.class,
            Range.class,
            Route.class,
            Account.ResetPassword.class,
            GeoFence.class,
            Checklist.class,
            Survey.class,
            Tariff.class,
            Component.class,
            Socket.class
    };

    /**
     * Creates the instance on first use; it and its client then live for the rest of the process.
     * BASE_URL is fixed when the class loads, so the backend property must be set before then.
     */
    private static SmartServices getInstance() {
        if (instance == null) {
            instance = new SmartServices(BASE_URL);
        }
        return instance;
    }

    public static SmartServicesApi.Services getService() {
        return getInstance().smartServices;
    }

    /**
     * The same ObjectMapper backs both converters, so its settings apply to JSON:API and plain
     * JSON alike. Only the JSON:API factory is added to Retrofit; the Jackson one is reached
     * through setAlternativeFactory.
     */
    private SmartServices(String baseUrl) {
        ObjectMapper objectMapper = getObjectMapper();
        JacksonConverterFactory jacksonFactory = JacksonConverterFactory.create(objectMapper);
        JSONAPIConverterFactory jsonapiConverter = new JSONAPIConverterFactory(objectMapper, jsonapiClasses);
        jsonapiConverter.setAlternativeFactory(jacksonFactory);
        Retrofit retrofit = getRetrofit(getOKHttpClient(), jsonapiConverter, baseUrl);
        smartServices = retrofit.create(SmartServicesApi.Services.class);
    }

    /**
     * Retrofit resolves the relative paths in SmartServicesApi against baseUrl, and
     * Retrofit.Builder rejects a base URL whose path does not end in a slash.
     */
    private Retrofit getRetrofit(OkHttpClient okHttpClient, Converter.Factory converterFactory, String baseUrl) {
        return new Retrofit.Builder().client(okHttpClient).baseUrl(baseUrl).addConverterFactory(converterFactory).build();
    }

    private OkHttpClient getOKHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        AuthorizationInterceptor authorizationInterceptor = new AuthorizationInterceptor();

        // OkHttp runs application interceptors in the order they are added, so the logging
        // interceptor sees each request after AuthorizationInterceptor has set its headers,
        // including the retried request after a 401. Both timeouts are 60 seconds.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(authorizationInterceptor)
                .addInterceptor(logging)
                .build();

        return okHttpClient;
    }

    /**
     * Unknown properties, ignored properties and unresolvable subtypes do not fail
     * deserialization. Getter, is-getter and creator auto-detection are off, so properties come
     * from fields, setters and explicit annotations. FAIL_ON_EMPTY_BEANS is off, so a type with no
     * visible properties serializes as an empty object instead of throwing.
     */
    private ObjectMapper getObjectMapper(){
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
                .disable(MapperFeature.AUTO_DETECT_CREATORS,
                        MapperFeature.AUTO_DETECT_GETTERS,
                        MapperFeature.AUTO_DETECT_IS_GETTERS
                ).disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    }

    /**
     * Cancels every running and queued call on the shared dispatcher; the count check only skips
     * the call when nothing is pending. ServiceCallBack sees these calls as cancelled and posts no
     * error event.
     */
    public static void cancelCalls() {
        if (okHttpClient != null) {
            if (okHttpClient.dispatcher().runningCallsCount() > 0 || okHttpClient.dispatcher().queuedCallsCount() > 0) {
                okHttpClient.dispatcher().cancelAll();
            }
        }
    }
}
