// Stand-in for the directions web service that GMDAPI calls, which can't be had here. For an
// origin and destination it answers in the service's JSON with the straight line between them:
// its great-circle length, a time at the travel mode's speed and the encoded polyline.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DirectionsServer {

    /** Metres a second: 5 km/h on foot, 50 km/h by car. */
    private static final double WALKING_SPEED = 5 / 3.6;
    private static final double DRIVING_SPEED = 50 / 3.6;

    private final HttpServer server;

    /** Port 0 takes a free one. */
    public DirectionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json", this::directions);
        server.start();
    }

    /** The base URL that GMDAPI appends "json?..." to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void directions(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        double metres = greatCircle(from, to);
        double speed = "driving".equals(query.get("mode")) ? DRIVING_SPEED : WALKING_SPEED;

        JsonObject leg = new JsonObject();
        leg.add("distance", value(Math.round(metres)));
        leg.add("duration", value(Math.round(metres / speed)));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(from) + encode(new double[]{to[0] - from[0], to[1] - from[1]}));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        NatureApiServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject value(long value) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        return object;
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Haversine distance in metres on a sphere of the Earth's mean radius. */
    static double greatCircle(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** One point of the encoded polyline format: the offset from the last point, in 1e-5 degrees. */
    private static String encode(double[] offset) {
        StringBuilder text = new StringBuilder();
        for (double degrees : offset) {
            long value = Math.round(degrees * 1e5);
            value = value < 0 ? ~(value << 1) : value << 1;
            while (value >= 0x20) {
                text.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            text.append((char) (value + 63));
        }
        return text.toString();
    }

    /** Argument: port. */
    public static void main(String[] args) throws IOException {
        System.out.println("directions stand-in at " + new DirectionsServer(Integer.parseInt(args[0])).baseUrl());
    }
}
