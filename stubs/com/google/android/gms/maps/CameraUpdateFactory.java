// Stand-in for the Google Maps SDK for Android, which needs Google Play services on the device.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    /** Moves the centre by the given pixels, right and down. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(map -> {
            CameraPosition camera = map.getCameraPosition();
            Point centre = map.getProjection().toScreenLocation(camera.target);
            LatLng target = map.getProjection().fromScreenLocation(
                    new Point(Math.round(centre.x + xPixel), Math.round(centre.y + yPixel)));
            return new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        });
    }

    /** Centres the bounds and zooms so that they fit inside the map less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            LatLng centre = bounds.getCenter();
            double width = Math.abs(Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude));
            double height = Math.abs(Projection.worldY(bounds.northeast.latitude) - Projection.worldY(bounds.southwest.latitude));
            float zoom = map.getCameraPosition().zoom;
            int freeWidth = map.getWidth() - 2 * padding;
            int freeHeight = map.getHeight() - 2 * padding;
            if (freeWidth > 0 && freeHeight > 0 && (width > 0 || height > 0)) {
                double scale = Math.min(width > 0 ? freeWidth / width : Double.MAX_VALUE,
                        height > 0 ? freeHeight / height : Double.MAX_VALUE);
                zoom = (float) Math.min(21, Math.log(scale / Projection.TILE) / Math.log(2));
            }
            return new CameraPosition(centre, zoom, 0, 0);
        });
    }
}
