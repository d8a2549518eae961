package org.tallario.mobime.models.geofences;

import android.content.Context;

import com.b.a.a.a.a_2;
import com.b.a.a.a.e;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.maps.android.b.d;
import com.google.maps.android.b.n;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.webservices.SmartServices;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@e(a = "geofence")
public class GeoFence {

    @JsonProperty("featureCollection")
    private JSONObject geoJson;

    @a_2
    private String id;


    public GeoFence() {

    }


    /**
     * The argument is turned into text and parsed into a new JSONObject. If that text is not valid
     * JSON, the error is only printed and the previous geoJson is kept.
     */
    public void setGeoJson(Object jsonObject) {
        try {
            geoJson = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public JSONObject getGeoJson() {
        return geoJson;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getId() {
        return id;
    }


    /**
     * Restyles the given layer in place and returns that same instance.
     */
    public static d changeGeoFenceColor(Context context, d layer, boolean exceeded) {

        // Define el color de la geofence
        int geofenceColor = android.support.v4.b.a_2.c(context, R.color.geo_fence);

        // One style object is shared by every feature in the layer.
        n polygonStyle = new n();
        polygonStyle.a(geofenceColor);
        polygonStyle.a(0.0F);

        for (com.google.maps.android.b.a_2 feature : layer.a()) {
            feature.a(polygonStyle);
        }

        return layer;
    }


    public interface GeoFenceEvent {
        void onGeoFenceEvent(Object event);
    }


    /**
     * Clase usada para encapsular la petición de llamada del servicio de obtención de las GeoFences
     */
    public static class Request<T> extends ServiceRequestEvent<T> {
        public static final String EVENT_NAME = "EVENT_GEOFENCE";

        public Request() {
            super(EVENT_NAME, false);
        }

        @Override
        public Call getRequestCall() {
            return SmartServices.getService().getGeoFences();
        }

    }
}
