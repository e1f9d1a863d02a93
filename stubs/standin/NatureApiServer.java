// Stand-in for the nature API server behind API.BASE_URL and API.BASE_IMG_URL, which can't be had
// here. It answers every URL that API.URLBuilder builds from a data file (read again for each
// request, so edits show at once) and serves a solid PNG for every image name.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class NatureApiServer {

    private final HttpServer server;
    private final Path dataFile;

    /** Port 0 takes a free one. */
    public NatureApiServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", this::api);
        server.createContext("/api/upload/image/mobile/", this::image);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    public String imageUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/upload/image/mobile";
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        JsonObject data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
        JsonElement answer = null;
        if (path[0].equals("locationsextended") && path.length >= 5) {
            answer = locations(data, path[3], path.length > 5 ? Long.parseLong(path[5]) : 0);
        } else if (path[0].equals("polylines") || path[0].equals("lines")) {
            answer = data.get(path[0]);
        } else if (path[0].equals("markers") && path.length == 3 && data.getAsJsonObject("markers").has(path[1])) {
            answer = data.getAsJsonObject("markers").get(path[1]);
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The language's items and deleted ids changed after the timestamp (all items and no deleted
     * ids for 0), and the data's own time: the newest change in the file.
     */
    private static JsonObject locations(JsonObject data, String language, long since) {
        JsonArray items = changedAfter(data.getAsJsonObject("items").getAsJsonArray(language), since);
        JsonArray deleted = since == 0 ? new JsonArray()
                : changedAfter(data.getAsJsonObject("deleted").getAsJsonArray(language), since);
        long newest = 0;
        for (String part : new String[]{"items", "deleted"}) {
            for (JsonElement languageItems : data.getAsJsonObject(part).asMap().values()) {
                for (JsonElement item : languageItems.getAsJsonArray()) {
                    newest = Math.max(newest, item.getAsJsonObject().get("timestamp").getAsLong());
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", newest);
        answer.add("data", items);
        answer.add("deleted", deleted);
        return answer;
    }

    private static JsonArray changedAfter(JsonArray all, long since) {
        JsonArray changed = new JsonArray();
        if (all != null) {
            for (JsonElement element : all) {
                if (element.getAsJsonObject().get("timestamp").getAsLong() > since) {
                    changed.add(element);
                }
            }
        }
        return changed;
    }

    /** A PNG of the size in the path, in a colour taken from the image's name. */
    private void image(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/upload/image/mobile/".length()).split("/");
        int width = Math.min(Integer.parseInt(path[0]), 480);
        BufferedImage image = new BufferedImage(width, width * 2 / 3, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path[1].hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: port, data file. */
    public static void main(String[] args) throws IOException {
        NatureApiServer server = new NatureApiServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("nature API stand-in at " + server.baseUrl() + ", images at " + server.imageUrl());
    }
}
