/*
 * Checks the rules the screens rely on, without any UI. These are URL building and JSON parsing of
 * items, polygons and deleted ids. They also cover image URL size choice, distance formatting in
 * each unit, favourite toggling stored per language, and route parsing with its summed legs. Each
 * test builds its input inline and asserts on the parsed or formatted result.
 */
package lv.cube.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import io.realm.RealmList;
import lv.cube.daba.api.API;
import lv.cube.daba.app.App;
import lv.cube.daba.app.Settings;
import lv.cube.daba.directions.Route;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Location;
import lv.cube.daba.object.Polygon;

/** The rules the screens rest on: URLs, parsing, image names, distances, favourites, routes. */
public class RulesTest extends AppTest {

    /**
     * Encodes as UTF-8, so non-ASCII text such as "Š" reaches the parser unchanged.
     */
    private static ByteArrayInputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void urlBuilderNeedsItsParts() {
        // An empty builder fails, and so does one missing its district.
        assertThrows(IllegalArgumentException.class, () -> new API.URLBuilder().build());
        assertThrows(IllegalArgumentException.class, () -> new API.URLBuilder()
                .setMethod(API.Method.LOCATIONS_EXTENDED).setLanguage("lat").setPlace(API.ANY_PLACE).build());
        API.URLBuilder items = new API.URLBuilder().setMethod(API.Method.LOCATIONS_EXTENDED)
                .setDistict(API.ANY_DISTRICT).setPlace(API.ANY_PLACE).setLanguage("eng");
        assertEquals(API.BASE_URL + "/locationsextended/0/all/eng/all", items.build());
        // A timestamp, once set, is appended as the last path segment.
        assertEquals(API.BASE_URL + "/locationsextended/0/all/eng/all/1500", items.setTimestamp(1500).build());
        // MARKERS13 builds with no other parts; its URL ends in lat.
        assertEquals(API.BASE_URL + "/markers/13/lat", new API.URLBuilder().setMethod(API.Method.MARKERS13).build());
    }

    @Test
    public void parsingDropsEmptyAndInvalidEntries() {
        // The empty object is dropped and unknown keys are ignored. The category is read from the
        // nested vieta object. A null lng leaves a location that Location.isValid rejects.
        RealmList<Item> items = API.parseItems(json("{\"data\":[{}, {\"id\":\"7\",\"heading\":\"Š\",\"unknown\":[1],"
                + "\"vieta\":{\"lat\":56.5,\"lng\":null,\"kategorijas_id\":2}}],\"other\":1}"));
        assertEquals(1, items.size());
        assertEquals(7, items.get(0).getId());
        assertEquals(2, items.get(0).getCategoryId());
        assertFalse(Location.isValid(items.get(0).getLocation()));

        // Points with a zero latitude or fewer than two numbers are dropped, and extra numbers are
        // ignored. Only 56.1 and 56.4 remain. A colour that cannot be parsed gives 0, #RRGGBB
        // gains full alpha, and #AARRGGBB keeps its alpha.
        RealmList<Polygon> polygons = API.parsePolygons(json(
                "[{\"id\":1,\"stroke_color\":\"red\",\"coordinates\":[[56.1,24.1],[0,24.2],[56.3],[56.4,24.4,9]]},"
                + "{\"id\":2,\"stroke_color\":\"#FF0000\",\"fill_color\":\"#8000FF00\"}]"));
        assertEquals(Arrays.asList(56.1, 56.4), Arrays.asList(polygons.get(0).getCoordinates().get(0).getLatitude(),
                polygons.get(0).getCoordinates().get(1).getLatitude()));
        assertEquals(0, polygons.get(0).getStrokeColor());
        assertEquals(Arrays.asList(0xFFFF0000, 0x8000FF00),
                Arrays.asList(polygons.get(1).getStrokeColor(), polygons.get(1).getFillColor()));
        // Entries without data_id are skipped.
        assertEquals(Arrays.asList(5, 9), API.deletedItems(json("{\"deleted\":[{\"data_id\":5},{\"x\":1},{\"data_id\":9}]}")));
    }

    @Test
    public void imageUrlsPickSizeAndSkipInvalidImages() {
        // Index -1 is the profile image and other indexes are the other_images entries. Index 0
        // has no image name and gives an empty string. The requested width picks a size folder:
        // 400 gives 500, and 5000 gives 1920.
        Item item = API.parseItems(json("{\"data\":[{\"id\":1,\"profileimage\":{\"image_name\":\"a.jpg\"},"
                + "\"other_images\":[{\"uid\":3},{\"image_name\":\"b.jpg\"}]}]}")).get(0);
        assertEquals(API.BASE_IMG_URL + "/500/a.jpg", API.getImageURL(item, 400, -1));
        assertEquals(API.BASE_IMG_URL + "/1920/b.jpg", API.getImageURL(item, 5000, 1));
        assertEquals("", API.getImageURL(item, 170, 0));
    }

    @Test
    public void distancesAreFormattedByUnit() {
        // US locale so that decimals use a point.
        Locale.setDefault(Locale.US);
        // A distance of 0 formats as an empty string.
        assertEquals("", Location.getFormattedDistance(app, 0, Settings.UNITS_KM_M));
        assertEquals("999 m", Location.getFormattedDistance(app, 999, Settings.UNITS_KM_M));
        // Whole kilometres drop the decimal, 1500 m shows one decimal, and 123456 m rounds down to
        // whole kilometres.
        assertEquals("2 km", Location.getFormattedDistance(app, 2000, Settings.UNITS_KM_M));
        assertEquals("1.5 km", Location.getFormattedDistance(app, 1500, Settings.UNITS_KM_M));
        assertEquals("123 km", Location.getFormattedDistance(app, 123456, Settings.UNITS_KM_M));
        // 1000 m is 1093.6 yd, shown as 1094 yd. 5000 m is 3.107 mi, shown as 3.1 mi.
        assertEquals("1094 yd", Location.getFormattedDistance(app, 1000, Settings.UNITS_MI_Y));
        assertEquals("3.1 mi", Location.getFormattedDistance(app, 5000, Settings.UNITS_MI_Y));
    }

    @Test
    public void favouritesToggleAndAreKeptPerLanguage() {
        Settings settings = ((App) app).getSettings();
        settings.addOrRemoveFromFavorites(4);
        settings.addOrRemoveFromFavorites(9);
        // Toggling 4 a second time removes it, leaving only 9.
        settings.addOrRemoveFromFavorites(4);
        assertEquals(Arrays.asList(9), settings.getFavorites());

        // Favourites are stored per language. After switching to English and reloading, the list
        // is empty and no favourited items are held.
        settings.saveInt(Settings.LANGUAGE, Settings.LANG_EN);
        settings.closeFavorites();
        assertTrue(settings.getFavorites().isEmpty());
        assertNull(((App) app).getFavoritedItems());
        // The stored form is ids separated by semicolons; entries that are not numbers, like x,
        // are skipped.
        settings.saveString(Settings.FAVORITES + "_" + Settings.LANG_EN, "12;x;7");
        settings.closeFavorites();
        assertEquals(Arrays.asList(12, 7), settings.getFavorites());
    }

    @Test
    public void routeNeedsAnOkAnswerAndDecodesItsLine() throws Exception {
        Route route = new Route(new JSONObject("{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":"
                + "{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"},\"legs\":[{\"distance\":{\"value\":100},"
                + "\"duration\":{\"value\":60}},{\"distance\":{\"value\":50},\"duration\":{\"value\":30}}]}]}"));
        // Distance and time are summed over the legs: 100 + 50 = 150 and 60 + 30 = 90.
        assertEquals(150, route.getDistance());
        assertEquals(90, route.getTime());
        assertEquals(3, route.getDecodedPolyline().size());
        assertEquals(38.5, route.getDecodedPolyline().get(0).latitude, 1e-9);
        assertEquals(-126.453, route.getDecodedPolyline().get(2).longitude, 1e-9);

        // A non-OK status with an empty routes array makes the constructor throw JSONException.
        assertThrows(org.json.JSONException.class, () -> new Route(new JSONObject("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")));
    }
}
