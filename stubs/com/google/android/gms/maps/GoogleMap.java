// Stand-in for the Google Maps SDK for Android, which needs Google Play services on the device.
// The map keeps what is added to it, projects from its camera and takes "my location" from the
// device's LocationManager; a tap on its view near a pin is a tap on that pin.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationListener locationListener;
    private boolean myLocationEnabled;

    @SuppressLint("ClickableViewAccessibility")
    GoogleMap(View view, CameraPosition camera) {
        this.view = view;
        this.camera = camera != null ? camera : new CameraPosition(new LatLng(0, 0), 1, 0, 0);
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Marker marker = markerAt(event.getX(), event.getY());
                if (marker != null && (markerClickListener == null || !markerClickListener.onMarkerClick(marker))) {
                    moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), camera.zoom, 0, 0)));
                    marker.showInfoWindow();
                }
            }
            return true;
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow, markers::remove);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines::remove);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The zoom is kept as computed, while the Maps SDK clamps it to the map's minimum and maximum
     * zoom.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(this);
    }

    /**
     * Jumps to the new camera at once and calls onFinish after durationMs on the main looper. The
     * Maps SDK animates over the duration and calls onCancel when interrupted, which never happens
     * here.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.postDelayed(callback::onFinish, durationMs);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, getWidth(), getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Called once, after the map's view is laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            // Fires on the view's next message, not after the tiles have rendered as in the Maps
            // SDK.
            view.post(callback::onMapLoaded);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** Needs a location permission, as the real layer does. */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = locationManager();
        if (enabled && locationListener == null) {
            locationListener = location -> {
                if (myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            };
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        } else if (!enabled && locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The newest of the providers' last fixes, or null with the layer off or no fix. */
    @SuppressLint("MissingPermission")
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        Location newest = null;
        for (String provider : locationManager().getProviders(true)) {
            Location location = locationManager().getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void showInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            // Only getInfoWindow is asked, and its view is discarded. The Maps SDK falls back to
            // getInfoContents, then to a default window, when getInfoWindow returns null.
            infoWindowAdapter.getInfoWindow(marker);
        }
    }

    private Marker markerAt(float x, float y) {
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        Marker nearest = null;
        double nearestDistance = reach;
        for (Marker marker : markers) {
            Point point = getProjection().toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (marker.isVisible() && distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
