// Stand-in for the Google Maps SDK for Android, which needs Google Play services on the device.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String snippet;
    private final String title;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private final Consumer<Marker> onShowInfoWindow;
    private final Consumer<Marker> onRemove;

    /** The map passes what showing the info window and removing mean on it. */
    public Marker(MarkerOptions options, Consumer<Marker> onShowInfoWindow, Consumer<Marker> onRemove) {
        position = options.position;
        snippet = options.snippet;
        title = options.title;
        icon = options.icon;
        this.onShowInfoWindow = onShowInfoWindow;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }

    public void remove() {
        onRemove.accept(this);
    }
}
