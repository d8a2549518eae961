/*
 * Models a geofence resource read from the JSON:API service and keeps its feature collection as a
 * JSONObject. A static helper restyles every feature of a map GeoJSON layer. The nested Request
 * wraps the service call that fetches geofences so it can be posted as a request event.
 */
package org.tallario.mobime.models.geofences;

import android.content.Context;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPolygonStyle;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.webservices.SmartServices;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@Type("geofence")
public class GeoFence {

    @JsonProperty("featureCollection")
    private JSONObject geoJson;

    @Id
    private String id;


    public GeoFence() {

    }


    /**
     * Re-parses the text form of whatever object it receives. If that text is not valid JSON, the
     * error is only printed and the previous geoJson, null at first, is kept.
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
     * Mutates the given layer in place and returns the same instance. Every feature shares one
     * style with the geo_fence colour as fill and a stroke width of zero, so polygons are drawn
     * without an outline.
     */
    public static GeoJsonLayer changeGeoFenceColor(Context context, GeoJsonLayer layer, boolean exceeded) {

        // Define el color de la geofence
        int geofenceColor = android.support.v4.content.ContextCompat.getColor(context, R.color.geo_fence);

        GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
        polygonStyle.setFillColor(geofenceColor);
        polygonStyle.setStrokeWidth(0.0F);

        for (com.google.maps.android.geojson.GeoJsonFeature feature : layer.getFeatures()) {
            feature.setPolygonStyle(polygonStyle);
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
            // Only builds the Retrofit call; it is not executed here.
            return SmartServices.getService().getGeoFences();
        }

    }
}
