package lv.cube.daba.directions;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The first route of a directions answer: its legs' length and time added up, and its overview
 * line.
 */
public class Route {

    private long distance;
    private long time;
    private final String encodedPolyline;

    /**
     * Throws JSONException when the answer's status is not OK or it holds no route.
     */
    public Route(JSONObject answer) throws JSONException {
        if (!"OK".equals(answer.optString("status"))) {
            throw new JSONException("directions status " + answer.optString("status"));
        }
        JSONObject route = answer.getJSONArray("routes").getJSONObject(0);
        JSONArray legs = route.getJSONArray("legs");
        for (int i = 0; i < legs.length(); i++) {
            distance += legs.getJSONObject(i).getJSONObject("distance").getLong("value");
            time += legs.getJSONObject(i).getJSONObject("duration").getLong("value");
        }
        encodedPolyline = route.getJSONObject("overview_polyline").getString("points");
    }

    /** In metres. */
    public long getDistance() {
        return distance;
    }

    /** In seconds. */
    public long getTime() {
        return time;
    }

    /**
     * The encoded polyline format: each value a signed offset from the last, in 1e-5 degrees,
     * written in 5-bit chunks plus 63.
     */
    public ArrayList<LatLng> getDecodedPolyline() {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encodedPolyline.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    chunk = encodedPolyline.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
