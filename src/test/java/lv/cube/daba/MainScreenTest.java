/*
 * Exercises the main screen from a starting point in Riga. It covers list sorting, category
 * filters from the menu, text search, the radius setting in kilometres and miles, map pins with
 * their info window, and the report button. Helpers find views, tap menu rows by their category
 * tag and type search text. The views are found again after each recreate, because a rotation
 * replaces the activity and its views. Map checks go through the SupportMapFragment nested in
 * MainFragment, and tap() sends raw touch events at a marker's screen point.
 */
package lv.cube.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import lv.cube.daba.app.App;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.app.Settings;
import lv.cube.daba.fragment.ItemFragment;
import lv.cube.daba.fragment.MainFragment;
import lv.cube.daba.fragment.WebFragment;

public class MainScreenTest extends AppTest {

    /**
     * Kept so tests can recreate the activity as a rotation would; findViews must run after every
     * recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;
    private RecyclerView menu;

    @Before
    public void startAtRiga() {
        controller = startMain();
        setDeviceLocation(56.9496, 24.1052);
        waitFor(() -> true);
        findViews();
    }

    private void findViews() {
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerViewMain);
        menu = activity.findViewById(R.id.recyclerViewMenu);
    }

    /**
     * Opens the menu panel only if it is not already visible, then clicks every row whose tag
     * equals categoryId. The id is boxed to Integer for equals, so a tag of another type never
     * matches. Only rows currently laid out are searched, and nothing happens if none match.
     */
    private void tapMenu(int categoryId) {
        if (activity.findViewById(R.id.menuPanel).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.btnMenu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getTag().equals(categoryId)) {
                menu.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String subtitle() {
        return ((TextView) activity.findViewById(R.id.txtActionBarSubtitle)).getText().toString();
    }

    private void search(String text) {
        // The search button is clicked on every call. The new text takes effect after the looper
        // is idled.
        activity.findViewById(R.id.btnSearch).performClick();
        ((EditText) activity.findViewById(R.id.editSearch)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listIsNearestFirstOrAlphabetical() {
        // Sorted by distance from Riga, nearest first.
        assertEquals(Arrays.asList("Ķemeru purva taka", "Gaujas nacionālais parks", "Zilo kalnu skatu tornis",
                "Pāvilostas kāpas"), listedTitles(list));

        // Sorting A-Z puts Ķemeru after Gaujas.
        activity.findViewById(R.id.btnAlphabetical).performClick();
        List<String> aToZ = Arrays.asList("Gaujas nacionālais parks", "Ķemeru purva taka", "Pāvilostas kāpas",
                "Zilo kalnu skatu tornis");
        assertEquals(aToZ, listedTitles(list));

        // a rotation keeps A-Z
        controller.recreate();
        findViews();
        assertEquals(aToZ, listedTitles(list));
    }

    @Test
    public void categoriesFilterListAndPinsAndNameTheSubtitle() {
        assertEquals(activity.getString(R.string.ab_subtitle_main), subtitle());

        // The second tap adds to the first rather than replacing it. The subtitle joins the
        // selected names with commas, four names here.
        tapMenu(1);
        tapMenu(3);
        assertEquals(Arrays.asList("Zilo kalnu skatu tornis", "Pāvilostas kāpas"), listedTitles(list));
        assertEquals("Viewing towers, Protected areas, Nature objects, Rest areas", subtitle());
        // Pins outside the filter are hidden rather than removed; visiblePins counts only visible
        // markers.
        assertEquals(2, visiblePins());

        search("kāpas");
        // Waits until both polygons and lines are stored, so the map rebuilt by the recreate can
        // draw them.
        waitFor(() -> !((App) app).getPolygonsQuery().findAll().isEmpty() && !((App) app).getLinesQuery().findAll().isEmpty());
        controller.recreate();
        findViews();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the search text and the category filter survive the recreate.
        assertEquals(Arrays.asList("Pāvilostas kāpas"), listedTitles(list));
        // the rebuilt map has the areas and the trail line besides the pins
        assertEquals(1, map().getPolygons().size());
        assertEquals(1, map().getPolylines().size());
        // The search is cleared so that category 0 can be checked against the full list.
        search("");

        // Category 0 clears the filter: all four items and pins come back, and the subtitle
        // returns to the default.
        tapMenu(0);
        assertEquals(4, listedTitles(list).size());
        assertEquals(4, visiblePins());
        assertEquals(activity.getString(R.string.ab_subtitle_main), subtitle());
    }

    @Test
    public void searchFindsTitleInAnyCaseAndAddress() {
        // The match ignores case, so PURVA finds purva.
        search("PURVA");
        assertEquals(Arrays.asList("Ķemeru purva taka"), listedTitles(list));

        // A word found only in an address also matches.
        search("Dzintaru");
        assertEquals(Arrays.asList("Pāvilostas kāpas"), listedTitles(list));

        search("nothing like this");
        assertTrue(listedTitles(list).isEmpty());
        // An empty result shows the no-items text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoItems).getVisibility());
    }

    @Test
    public void radiusDropsFarItemsFromTitleAndAddressMatches() {
        // Riga to Kemeri 37 km, Sigulda 51 km, Talsi 104 km, Pavilosta 178 km
        ((App) app).getSettings().saveInt(Settings.RADIUS, 50);
        // With a 50 km radius, only the 37 km item remains, even though "a" matches more titles.
        search("a");
        assertEquals(Arrays.asList("Ķemeru purva taka"), listedTitles(list));

        // Matches outside the radius are dropped, leaving nothing.
        search("novads");
        assertTrue(listedTitles(list).isEmpty());

        ((App) app).getSettings().saveInt(Settings.UNITS, Settings.UNITS_MI_Y);
        search("Sigulda");
        assertEquals(Arrays.asList("Gaujas nacionālais parks"), listedTitles(list));
    }

    @Test
    public void pinTapShowsInfoWindowThatOpensItem() {
        // Switches to the map view before reading markers.
        activity.findViewById(R.id.btnMap).performClick();
        GoogleMap map = map();
        assertEquals(4, map.getMarkers().size());
        Marker kemeri = null;
        for (Marker marker : map.getMarkers()) {
            // A marker's snippet holds its item id as text; "1" is the Kemeri item.
            if (marker.getSnippet().equals("1")) {
                kemeri = marker;
            }
        }
        assertNotNull(kemeri);

        tap(mapFragment(), map, kemeri);
        // 600 ms lets the camera move finish. After that, the tapped pin sits at the map view's
        // centre, within 1 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Point centre = map.getProjection().toScreenLocation(kemeri.getPosition());
        View mapView = mapFragment().getView();
        assertEquals(mapView.getWidth() / 2, centre.x, 1);
        assertEquals(mapView.getHeight() / 2, centre.y, 1);

        // The info window is read from the latest popup window; tapping its container opens that
        // item.
        View infoWindow = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Ķemeru purva taka", ((TextView) infoWindow.findViewById(R.id.txtItemName)).getText().toString());
        infoWindow.findViewById(R.id.infoWindowContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment item = activity.getSupportFragmentManager().findFragmentByTag(ItemFragment.TAG);
        // The opened ItemFragment carries the pin's item id in its arguments.
        assertEquals(1, item.getArguments().getInt(BundleKey.ID));
    }

    @Test
    public void reportButtonOpensReportPage() {
        // The report button opens a WebFragment with report_link, shows report_title and hides the
        // main fragment.
        activity.findViewById(R.id.btnReportActionBarMein).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment web = activity.getSupportFragmentManager().findFragmentByTag(WebFragment.TAG);
        assertEquals(activity.getString(R.string.report_link),
                shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.report_title),
                ((TextView) activity.findViewById(R.id.txtActionBarTitle)).getText().toString());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG).isVisible());
    }

    private SupportMapFragment mapFragment() {
        // The map is a child fragment of MainFragment under TAG_MAP, not a fragment of the
        // activity.
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(MainFragment.TAG_MAP);
    }

    private GoogleMap map() {
        return map(mapFragment());
    }

    /**
     * Counts only markers that are visible; hidden ones are still among getMarkers().
     */
    private int visiblePins() {
        int visible = 0;
        for (Marker marker : map().getMarkers()) {
            visible += marker.isVisible() ? 1 : 0;
        }
        return visible;
    }

    /** A finger down and up on the pin's place on the map's view. */
    static void tap(SupportMapFragment mapFragment, GoogleMap map, Marker marker) {
        // Converts the marker's map position to a pixel point in the map view, then sends DOWN and
        // UP there with one timestamp and meta state 0.
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, point.x, point.y, 0));
        }
    }
}
