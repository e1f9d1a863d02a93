// Stand-in for the Google Maps SDK for Android, which needs Google Play services on the device.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    private final PolylineOptions options;
    private final Consumer<Polyline> onRemove;

    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public List<com.google.android.gms.maps.model.LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        onRemove.accept(this);
    }
}
