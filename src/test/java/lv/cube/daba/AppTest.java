package lv.cube.daba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.DirectionsServer;
import standin.NatureApiServer;

/**
 * Starts the app's stand-in servers once, points the app at them, and gives each test a fresh
 * copy of the data file and the location permission. All tests share one configuration, so one
 * sandbox: the servers, and the app's URLs read from them, are the same in every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected static final Path DATA = data();
    protected static NatureApiServer apiServer;
    protected static DirectionsServer directionsServer;

    static {
        try {
            apiServer = new NatureApiServer(0, DATA);
            directionsServer = new DirectionsServer(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("daba.api.url", apiServer.baseUrl());
        System.setProperty("daba.api.img.url", apiServer.imageUrl());
        System.setProperty("daba.directions.url", directionsServer.baseUrl());
    }

    private static Path data() {
        try {
            Path copy = Files.createTempFile("nature-api-data", ".json");
            copy.toFile().deleteOnExit();
            return copy;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected Application app;

    @Before
    public void resetDataAndGrantLocation() throws IOException {
        Files.copy(Paths.get("stubs/nature-api-data.json"), DATA, StandardCopyOption.REPLACE_EXISTING);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Stops both servers, runs the action, and starts them again on the same ports. */
    protected static void withServersStopped(Runnable action) throws IOException {
        int apiPort = java.net.URI.create(apiServer.baseUrl()).getPort();
        int directionsPort = java.net.URI.create(directionsServer.baseUrl()).getPort();
        apiServer.stop();
        directionsServer.stop();
        try {
            action.run();
        } finally {
            apiServer = new NatureApiServer(apiPort, DATA);
            directionsServer = new DirectionsServer(directionsPort);
        }
    }

    /** The titles the list's adapter holds, in its order. */
    protected static java.util.List<String> listedTitles(androidx.recyclerview.widget.RecyclerView list) {
        return listedTexts(list, R.id.txtItemName);
    }

    /** The text of the given view in each row the list's adapter holds, in its order. */
    protected static java.util.List<String> listedTexts(androidx.recyclerview.widget.RecyclerView list, int textId) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((android.widget.TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The map the map fragment hands to its callbacks now. */
    protected static GoogleMap map(SupportMapFragment fragment) {
        java.util.List<GoogleMap> found = new java.util.ArrayList<>();
        fragment.getMapAsync(found::add);
        shadowOf(Looper.getMainLooper()).idle();
        return found.get(0);
    }

    /** Starts the app's activity and waits for its first sync. */
    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().hasAllContent());
        return controller;
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the device location as the GPS provider reports it. */
    protected void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
