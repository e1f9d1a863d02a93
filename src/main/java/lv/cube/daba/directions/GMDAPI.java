/*
 * Builds one GET URL from the waypoints and sends it through the caller's Volley queue. Each JSON
 * answer is parsed into a Route and handed to the listener together with the reverse flag. A Route
 * that cannot be parsed is reported through onError as a ParseError, just like a network error.
 */
package lv.cube.daba.directions;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Client of a directions web service: the route through the waypoints, first to last, for a
 * travel mode. The service's URL is read from the system property "daba.directions.url".
 */
public class GMDAPI {

    /**
     * Set the system property before this class loads, because the value is read once into a
     * constant.
     */
    public static final String BASE_URL = System.getProperty("daba.directions.url",
            "https://maps.googleapis.com/maps/api/directions/");

    public enum Output {
        JSON, XML
    }

    public enum TravelMode {
        DRIVING, WALKING
    }

    public interface ResponseListener {
        void onResponse(Route route, boolean wasReversed);

        void onError(VolleyError error);
    }

    private final Output output;
    private final TravelMode travelMode;
    private final ResponseListener listener;

    public GMDAPI(Output output, TravelMode travelMode, ResponseListener listener) {
        this.output = output;
        this.travelMode = travelMode;
        this.listener = listener;
    }

    /**
     * With reverse the waypoints are asked for last to first. Needs at least two waypoints.
     */
    public void getDirections(RequestQueue queue, ArrayList<LatLng> waypoints, final boolean reverse) {
        // Copied so that reversing never reorders the caller's list.
        ArrayList<LatLng> points = new ArrayList<>(waypoints);
        if (reverse) {
            Collections.reverse(points);
        }

        // For example, JSON, WALKING and the points (1,2), (3,4), (5,6) give BASE_URL +
        // "json?origin=1.0,2.0&destination=5.0,6.0&mode=walking&waypoints=3.0,4.0".
        StringBuilder url = new StringBuilder(BASE_URL)
                .append(output.name().toLowerCase(Locale.ROOT))
                .append("?origin=").append(toParam(points.get(0)))
                .append("&destination=").append(toParam(points.get(points.size() - 1)))
                .append("&mode=").append(travelMode.name().toLowerCase(Locale.ROOT));
        // Only points between the first and the last become waypoints; with exactly two points the
        // parameter is left out.
        if (points.size() > 2) {
            url.append("&waypoints=");
            for (int i = 1; i < points.size() - 1; i++) {
                // "|" goes before every waypoint except the first.
                url.append(i > 1 ? "|" : "").append(toParam(points.get(i)));
            }
        }

        // A null request body makes this a GET, and Volley delivers both callbacks on the main
        // thread.
        queue.add(new JsonObjectRequest(Request.Method.GET, url.toString(), null,
                response -> {
                    try {
                        listener.onResponse(new Route(response), reverse);
                    } catch (JSONException e) {
                        listener.onError(new ParseError(e));
                    }
                },
                listener::onError));
    }

    private static String toParam(LatLng point) {
        // Uses Double's decimal form, for example 56.95,24.1.
        return point.latitude + "," + point.longitude;
    }
}
