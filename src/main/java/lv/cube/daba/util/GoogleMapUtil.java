/*
 * Converts a marker's geographic position into screen pixel coordinates with the map's current
 * projection, so the result holds only for the camera position at the time of the call.
 */
package lv.cube.daba.util;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMapUtil {
    public static Point getMarkerPositionOnScreen(GoogleMap googleMap, Marker marker) {
        Projection projection = googleMap.getProjection();
        LatLng latLng = marker.getPosition();

        return projection.toScreenLocation(latLng);
    }
}
