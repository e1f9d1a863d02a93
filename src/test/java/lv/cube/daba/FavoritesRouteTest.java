package lv.cube.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import lv.cube.daba.app.App;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.fragment.FavoritesFragment;
import lv.cube.daba.fragment.ItemFragment;
import lv.cube.daba.fragment.RouteFragment;

public class FavoritesRouteTest extends AppTest {

    private MainActivity activity;

    @Before
    public void twoFavouritesAndRiga() {
        activity = startMain().get();
        setDeviceLocation(56.9496, 24.1052);
        // One looper pass, so the location fix is applied before favourites are added.
        waitFor(() -> true);
        ((App) app).getSettings().addOrRemoveFromFavorites(3);
        ((App) app).getSettings().addOrRemoveFromFavorites(1);
        // Both favourites are added before the screen opens, so it starts with two.
        activity.findViewById(R.id.btnMenuFavorites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment with that tag is added, so callers assume the screen is open.
     */
    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String routeText(int id) {
        return ((TextView) fragment(RouteFragment.TAG).getView().findViewById(id)).getText().toString();
    }

    /**
     * Used as a waitFor condition because route answers arrive asynchronously. Both the
     * container's visibility and the time text must match.
     */
    private boolean routeShown(String time) {
        View route = fragment(RouteFragment.TAG).getView();
        return route.findViewById(R.id.routeInfoContainer).getVisibility() == View.VISIBLE
                && routeText(R.id.txtTime).equals(time);
    }

    @Test
    public void favouritesMapShowsPinsPolygonsLinesAndOpensItem() {
        View favorites = fragment(FavoritesFragment.TAG).getView();
        // A count of 2 uses the plural string; after one removal it switches to favorites_count.
        assertEquals("2 " + activity.getString(R.string.favorites_count_many),
                ((TextView) favorites.findViewById(R.id.txtFavCount)).getText().toString());
        favorites.findViewById(R.id.btnMap).performClick();
        SupportMapFragment mapFragment = (SupportMapFragment) fragment(FavoritesFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(FavoritesFragment.TAG_MAP);
        GoogleMap map = map(mapFragment);

        // Two pins for the two favourites, one polygon with one hole and one polyline, as the stub
        // data file gives them.
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());
        assertEquals(1, map.getPolygons().get(0).getOptions().getHoles().size());
        assertEquals(1, map.getPolylines().size());

        // Each marker title ends in "|" and the item id. Picking by suffix avoids relying on
        // marker order.
        Marker gauja = map.getMarkers().get(0).getTitle().endsWith("|3") ? map.getMarkers().get(0) : map.getMarkers().get(1);
        MainScreenTest.tap(mapFragment, map, gauja);
        // Advances the looper clock 600 ms so delayed work after the tap runs before the popup is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View infoWindow = shadowOf(app).getLatestPopupWindow().getContentView();
        infoWindow.findViewById(R.id.infoWindowContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the info window leads to the item screen with that item's id in its arguments.
        assertEquals(3, fragment(ItemFragment.TAG).getArguments().getInt(BundleKey.ID));

        // unticked there, Gauja is gone after Back from the list, the count and the pins
        fragment(ItemFragment.TAG).getView().findViewById(R.id.btnFavorite).performClick();
        // Back returns to favourites. Its view is fetched again because the fragment's view may be
        // rebuilt.
        activity.findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        favorites = fragment(FavoritesFragment.TAG).getView();
        assertEquals("1 " + activity.getString(R.string.favorites_count),
                ((TextView) favorites.findViewById(R.id.txtFavCount)).getText().toString());
        RecyclerView list = favorites.findViewById(R.id.recyclerViewMain);
        assertEquals(List.of("Ķemeru purva taka"), listedTitles(list));
        // Asks the fragment again so the count reflects the pins drawn after removal.
        assertEquals(1, map(mapFragment).getMarkers().size());

        // a GPS fix while it is on top shows the new distance
        setDeviceLocation(56.9600, 23.5000);
        list = fragment(FavoritesFragment.TAG).getView().findViewById(R.id.recyclerViewMain);
        // Only one favourite remains, and its distance text is recomputed from the new fix.
        assertEquals(List.of("899 m"), listedTexts(list, R.id.txtItemDistance));
        assertEquals(1, map(mapFragment).getMarkers().size());
    }

    @Test
    public void routeGoesToEachFavouriteWalkingOrDriving() {
        fragment(FavoritesFragment.TAG).getView().findViewById(R.id.btnShowRoute).performClick();
        // Waits for the first route, then another second so pending answers settle before
        // switching modes.
        waitFor(() -> fragment(RouteFragment.TAG).getView().findViewById(R.id.routeInfoContainer).getVisibility() == View.VISIBLE);
        // lets the first answers in before choosing
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);

        // Riga to Kemeri: 36.8 km, at 5 km/h walking and 50 km/h driving
        assertEquals("Ķemeru purva taka", routeText(R.id.txtItemName));
        activity.findViewById(R.id.btnWalk).performClick();
        // 36.8 km at 5 km/h is 7.36 h, which is 7 h 21.6 min and shows as "7 h 21 min".
        waitFor(() -> routeShown("7 h 21 min"));
        assertTrue(activity.findViewById(R.id.btnWalk).isSelected());
        // The decimal comma comes from locale-formatted output.
        assertEquals("36,8 km", routeText(R.id.txtLength));
        SupportMapFragment mapFragment = (SupportMapFragment) fragment(RouteFragment.TAG)
                .getChildFragmentManager().findFragmentByTag("routeMap");
        // The drawn route line is expected to have exactly two points.
        assertEquals(2, map(mapFragment).getPolylines().get(0).getPoints().size());

        activity.findViewById(R.id.btnDrive).performClick();
        // 36.8 km at 50 km/h is 0.736 h, which is 44.16 min and shows as "44 min".
        waitFor(() -> routeShown("44 min"));
        assertTrue(activity.findViewById(R.id.btnDrive).isSelected());

        fragment(RouteFragment.TAG).getView().findViewById(R.id.btnRight).performClick();
        waitFor(() -> routeText(R.id.txtItemName).equals("Gaujas nacionālais parks"));
        // At the last favourite the right arrow is hidden rather than disabled.
        assertEquals(View.INVISIBLE, fragment(RouteFragment.TAG).getView().findViewById(R.id.btnRight).getVisibility());
    }

    @Test
    public void arrowBeforeTheMapIsReadyMovesToTheNextFavourite() {
        fragment(FavoritesFragment.TAG).getView().findViewById(R.id.btnShowRoute).performClick();
        // Runs the transaction without idling the looper, so the route view exists but its map has
        // not been handed out yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        fragment(RouteFragment.TAG).getView().findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gaujas nacionālais parks", routeText(R.id.txtItemName));
    }

    @Test
    public void routeWithoutNetworkShowsErrorDialog() throws IOException {
        // With no active network, DeviceUtil.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The servers are down as well, so no request can succeed. withServersStopped restarts
        // them on the same ports afterwards.
        withServersStopped(() -> {
            fragment(FavoritesFragment.TAG).getView().findViewById(R.id.btnShowRoute).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(activity.getString(R.string.dialog_no_internet),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        });
    }
}
