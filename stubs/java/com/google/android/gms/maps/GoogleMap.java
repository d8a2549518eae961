// Stand-in for Google Play services maps' GoogleMap: a tileless view keeping markers, camera, padding, listeners; tests tap via clickMarker/clickMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private final int[] padding = new int[4];
    private Marker infoWindowMarker;
    private View infoWindow;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Always 21 here; the library's maximum depends on the camera position and the map type.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = resolve(update);
        handler.post(this::cameraIdle);
    }

    /** Ends on the main looper: the camera moves, then callback.onFinish and the camera idle listener run. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        final CameraPosition to = resolve(update);
        cancelAnimation();
        animationCallback = callback;
        // Jumps to the target in one posted step with no frames in between, where the library
        // animates the camera over a duration.
        animation = () -> {
            animation = null;
            animationCallback = null;
            camera = to;
            if (callback != null) callback.onFinish();
            cameraIdle();
        };
        handler.post(animation);
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
            if (animationCallback != null) animationCallback.onCancel();
        }
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) {
            return CameraPosition.fromLatLngZoom(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
        }
        int width = view.getWidth() - padding[0] - padding[2] - 2 * update.padding;
        int height = view.getHeight() - padding[1] - padding[3] - 2 * update.padding;
        // Web Mercator: the world is 256 dp wide at zoom 0.
        double dx = x(update.bounds.northeast) - x(update.bounds.southwest);
        double dy = y(update.bounds.southwest) - y(update.bounds.northeast);
        double scale = Math.min(width / dx, height / dy) / (256 * view.getResources().getDisplayMetrics().density);
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        return CameraPosition.fromLatLngZoom(update.target, zoom);
    }

    /** World x of a position, 0..1 (Web Mercator; the maps-utils stand-ins use it too). */
    public static double x(LatLng p) {
        return p.longitude / 360 + 0.5;
    }

    /** World y of a position, 0 (north) .. 1 (south). */
    public static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Fires on the next main-looper turn because no tiles load; the library waits until the
        // map has finished rendering.
        handler.post(callback::onMapLoaded);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** For tests: the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** For tests: a user's tap on the marker. Unless the listener consumes it, the info window opens and the camera centres on it. */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), null);
        }
    }

    /** For tests: a user's tap on the map away from any marker; it closes the info window. */
    public void clickMap(LatLng point) {
        showInfoWindow(null);
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** Used by Marker: shows the adapter's view for the marker (null hides it). */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindowMarker = marker;
        infoWindow = null;
        // With no adapter, or when both hooks return null, nothing is shown; the library then
        // draws its default window with the marker's title and snippet.
        if (marker != null && infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) infoWindow = infoWindowAdapter.getInfoContents(marker);
            if (infoWindow != null) view.addView(infoWindow);
        }
    }

    /** Used by Marker.remove. */
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) showInfoWindow(null);
        markers.remove(marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
