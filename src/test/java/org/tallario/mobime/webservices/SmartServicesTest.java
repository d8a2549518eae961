/*
 * Runs the app's own request classes against the test backend and reads each answer off the
 * EventBus, the way the screens receive it. answer registers a receiver for the event name, fires
 * the request and polls until that name has a value. logIn passes the authorization to
 * Account.authenticate before the later requests are made. One test reads an asset collection
 * filtered by service. The other checks, from the backend's request log, that an expired access
 * token is renewed before a request rather than after a refused one.
 */
package org.tallario.mobime.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.github.jasminb.jsonapi.JSONAPIDocument;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.droidparts.bus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.Authorization;
import org.tallario.mobime.models.users.User;

public class SmartServicesTest extends AppTestCase {

    /**
     * A ConcurrentHashMap, so puts from the bus receiver and reads from waitFor need no lock,
     * whichever thread delivers.
     */
    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    @Before
    public void configure() {
        // Installs a fresh shared AppConfiguration before each test, so no earlier test's settings
        // carry over.
        AppConfiguration.setInstance(new AppConfiguration.Builder("APP_ID_PLACEHOLDER", "Mobile", "APP_SECRET_PLACEHOLDER", "v2.0").build());
    }

    /** Sends the request as the app does and returns what the bus delivers under its event name. */
    private Object answer(ServiceRequestEvent<?> request, String event) {
        // Registered before the call, so an answer that arrives quickly is still stored.
        EventBus.registerReceiver((name, data) -> answers.put(name, data), event);
        request.call();
        waitFor(() -> answers.containsKey(event));
        return answers.get(event);
    }

    private Authorization logIn() {
        Authorization.Request login = new Authorization.Request("demo", "demo123");
        login.setTag(Authorization.AUTENTICATION_TAG);
        Authorization authorization = (Authorization) answer(login, Authorization.Request.EVENT_NAME);
        // Done before any other request, so the user request in
        // anExpiredTokenIsRefreshedBeforeTheCall is sent after this sign-in.
        Account.authenticate(authorization);
        return authorization;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logsInAndReadsAnAssetCollection() {
        logIn();
        Asset.Request request = new Asset.Request();
        // Only assets offering EVCHARGING should come back. cs-1 must be present as a
        // ChargingStation, and car-fleet-1 must be absent.
        request.setQueryMap(new QueryMap.Builder().addFilter(Asset.Request.FILTER_SERVICE, "EVCHARGING").build());
        List<Asset> assets = ((JSONAPIDocument<List<Asset>>) answer(request, Asset.Request.EVENT_NAME)).get();
        Asset station = assets.stream().filter(a -> a.getId().equals("cs-1")).findFirst().get();
        assertTrue(station instanceof ChargingStation);
        assertEquals("station avenida", station.getName());
        assertArrayEquals(new String[] {"EVCHARGING"}, station.getServices());
        assertFalse(assets.stream().anyMatch(a -> a.getId().equals("car-fleet-1")));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheCall() {
        // A lifetime of 0 s makes the token issued at login already expired.
        backend.setExpiresIn(0);
        Authorization authorization = logIn();
        String expired = authorization.getAccessToken();
        assertTrue(authorization.isExpired());
        // Tokens issued from now on live 3600 s, so the renewed token must read as not expired.
        backend.setExpiresIn(3600);
        User user = (User) answer(new User.Request("u1"), User.Request.EVENT_NAME);
        assertEquals("demo@example.com", user.getEmail());
        String authorize = "POST /mobime/gateway/authorization";
        // The exact list proves the order: login, renewal, then the user GET, with no refused call
        // retried.
        assertEquals(List.of(authorize, authorize, "GET /mobime/smart/user/u1"), backend.requests()); // refreshed first, no 401
        // The same Authorization object is checked again, so the renewal must update it in place.
        assertNotEquals(expired, authorization.getAccessToken());
        assertFalse(authorization.isExpired());
    }
}
