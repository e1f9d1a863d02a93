/*
 * Robolectric tests of the app's sync from a JSON data file. A first start stores four items with
 * their polygons and lines. Editing the data file and advancing the main looper by the sync timer
 * delay brings in newer items, keeps items whose timestamp has not moved, drops deleted ones and
 * updates the time shown in settings. With the servers stopped, a dialog says "no data", or "no
 * internet" when there is no active network. Results that arrive later are polled with waitFor
 * rather than asserted at once.
 */
package lv.cube.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import lv.cube.daba.app.App;
import lv.cube.daba.app.Settings;
import lv.cube.daba.fragment.SettingsFragment;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Line;
import lv.cube.daba.object.Polygon;

public class SyncTest extends AppTest {

    private App app() {
        return (App) app;
    }

    /**
     * Returns null when no stored item has that id, which is how the deletion test sees that item
     * 4 is gone.
     */
    private Item item(int id) {
        return app().getItemsQuery().equalTo("id", id).findFirst();
    }

    @Test
    public void firstSyncStoresLanguageItemsPolygonsAndLines() {
        startMain();

        assertEquals(4, app().getItemsQuery().findAll().size());
        assertEquals("Ķemeru purva taka", item(1).getTitle());
        assertEquals("56.952, 23.498", item(1).getLocationString());
        assertEquals(3, item(1).getGalleryImages().size());
        assertEquals(1700000003000L, app().getSettings().getLastTimestamp());
        // Polygons and lines are polled, unlike the items above, so the test does not depend on
        // them being stored by the time startMain returns.
        waitFor(() -> !app().getPolygonsQuery().findAll().isEmpty() && !app().getLinesQuery().findAll().isEmpty());
        Polygon polygon = app().getPolygonsQuery().findFirst();
        assertEquals(4, polygon.getCoordinates().size());
        assertEquals(3, polygon.getHoles().size());
        assertEquals(3, app().getLinesRealm().where(Line.class).findFirst().getCoordinates().size());
    }

    @Test
    public void laterSyncBringsOnlyChangesAndRemovesDeletedItems() throws IOException {
        MainActivity activity = startMain().get();
        JsonObject data = JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
        JsonArray items = data.getAsJsonObject("items").getAsJsonArray("lat");
        // changed after the last update: comes again
        items.get(2).getAsJsonObject().addProperty("heading", "Gaujas parks");
        // 1700000010000 is above the 1700000003000 stored by the first sync.
        items.get(2).getAsJsonObject().addProperty("timestamp", 1700000010000L);
        // not changed: stays as stored
        items.get(1).getAsJsonObject().addProperty("heading", "Unchanged on the device");
        JsonObject deleted = new JsonObject();
        deleted.addProperty("data_id", 4);
        // This is the newest timestamp in the file, which the wait below relies on.
        deleted.addProperty("timestamp", 1700000011000L);
        data.getAsJsonObject("deleted").getAsJsonArray("lat").add(deleted);
        Files.writeString(DATA, data.toString());

        // Advancing Robolectric's clock by the timer delay fires the next sync without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.TIMER_DELAY));
        // The stored timestamp should end at the deletion's 1700000011000, above the changed
        // item's 1700000010000, so this waits for both the update and the removal.
        waitFor(() -> app().getSettings().getLastTimestamp() == 1700000011000L);

        assertEquals("Gaujas parks", item(3).getTitle());
        assertEquals("Zilo kalnu skatu tornis", item(2).getTitle());
        assertNull(item(4));
        // 4 stored items less the one deleted.
        assertEquals(3, app().getItemsQuery().findAll().size());

        activity.findViewById(R.id.btnMenuSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView updateTime = activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG)
                .getView().findViewById(R.id.txtUpdateTime);
        // The expected text is formatted with the default time zone, as the settings screen does,
        // so the test does not hard-code a local time.
        assertEquals(activity.getString(R.string.settings_update_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000011000L))), updateTime.getText().toString());
    }

    @Test
    public void failedSyncShowsNoDataOrNoInternet() throws IOException {
        withServersStopped(() -> {
            startActivityOnly();
            assertEquals(app.getString(R.string.dialog_no_data), shownDialogMessage());
        });

        // Without the reset, the latest dialog would still be the first run's, and the wait in
        // startActivityOnly would pass at once.
        ShadowAlertDialog.reset();
        // With no active network, the same failure is reported as no internet instead of no data.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        withServersStopped(() -> {
            startActivityOnly();
            assertEquals(app.getString(R.string.dialog_no_internet), shownDialogMessage());
        });
    }

    @Test
    public void deviceLocationGivesItemsTheirDistance() {
        startMain();
        setDeviceLocation(56.9520, 23.4980);
        waitFor(() -> item(3).getDistance() > 0);

        // Item 1 lies at the device's own location, so its distance is within 1 m of 0.
        assertEquals(0, item(1).getDistance(), 1);
        // Kemeri to Sigulda, about 85 km
        assertEquals(85250, item(3).getDistance(), 100);
        assertEquals(56.9520, app().getSettings().getCurrentLocation().getLatitude(), 1e-9);
    }

    private void startActivityOnly() {
        // Only builds and sets up the activity, then returns once an alert dialog exists.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private static String shownDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }
}
