/*
 * Shows the user's favorite items either as a list or on a Google map, switching between the two
 * with a pair of toggle buttons and keeping the choice across recreation. onCreateView builds the
 * list, attaches or reuses a child SupportMapFragment, then applies the saved toggle. onMapReady
 * fills the map with polygons and polylines, cached in the app object after the first build, plus
 * one marker per favorite. Tapping a marker stores it, scrolls it to the map center and, once the
 * animation finishes, opens a popup whose click opens the item; marker titles carry the item id
 * after a '|' so handlers can recover it.
 */
package lv.cube.daba.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import lv.cube.daba.R;
import lv.cube.daba.adapter.ItemRecyclerAdapter;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.base.textview.CLBTextView;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.custom.CLBCenteredIconButton;
import lv.cube.daba.custom.DabaInfoWindow;
import lv.cube.daba.custom.Divider;
import lv.cube.daba.custom.GridDivider;
import lv.cube.daba.listener.OnRecyclerItemClickListener;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Line;
import lv.cube.daba.object.Location;
import lv.cube.daba.object.Polygon;
import lv.cube.daba.util.GoogleMapUtil;
import lv.cube.daba.util.PopupWindowUtil;
import lv.cube.daba.util.ResourceUtil;

public class FavoritesFragment extends BaseFragment implements OnMapReadyCallback {
    public static final String TAG = "FavoritesFragment";

    // VIEWS
    private View rootView;

    /**
     * Toggle buttons; their selected state mirrors selectedView, and toggleView keeps exactly one
     * of them selected.
     */
    private CLBCenteredIconButton btnList, btnMap;
    private CLRTextView txtNoItems;

    // MAP
    public static final String TAG_MAP = "FavsMapFragment";
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private RecyclerView recyclerView;

    /**
     * Holds the child map fragment; its on-screen size and position are used to center markers and
     * place the info window.
     */
    private FrameLayout mapContainer;

    /**
     * Set by a marker click and read once when the centering animation ends, so the popup appears
     * only after a marker tap.
     */
    private boolean showInfoWindow;
    /**
     * Last tapped marker; its title, in the form "title|id", gives the item id to the info window
     * and its click.
     */
    private Marker currentMarker;

    // POPUPS
    private DabaInfoWindow dabaInfoWindow;

    // STATE
    private int selectedView = R.id.btnList;

    // LISTENERS
    private OnRecyclerItemClickListener itemClickListener = new OnRecyclerItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
            // Each row's tag carries the item id as text, for example "42", which is parsed and
            // passed to openItem.
            mainView.openItem(Integer.parseInt(view.getTag().toString()));
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnList:
                case R.id.btnMap:
                    toggleView(v.getId());
                    break;
                // The route screen opens only when at least one favorite exists; otherwise the tap
                // does nothing.
                case R.id.btnShowRoute:
                    if (app.getSettings().getFavorites().size() != 0) {
                        mainView.openFragment(new RouteFragment(), RouteFragment.TAG);
                    }
                    break;
                case R.id.infoWindowContainer:
                    PopupWindowUtil.dismiss(dabaInfoWindow);
                    // The title was built in addMarkers as "title|id", so for "Lake|42" the second
                    // part gives "42".
                    String id = currentMarker.getTitle().split("\\|")[1];
                    mainView.openItem(Integer.parseInt(id));
                    break;
                default:
                    break;
            }
        }
    };

    private GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            // show the info window once the camera animation has finished
            if (showInfoWindow) {
                showInfoWindow();
            }
            // The flag is cleared in both outcomes, so a later camera move without a marker tap
            // shows no popup.
            showInfoWindow = false;
        }

        @Override
        public void onCancel() {
            showInfoWindow = false;
        }
    };

    // MAP LISTENERS

    private GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            showInfoWindow = true;
            currentMarker = marker;
            centerMap();
            // Returning true consumes the click, so the map's own info window and camera move do
            // not run and the custom popup is used instead.
            return true;
        }
    };

    // LIFECYCLE METHODS

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        txtNoItems = rootView.findViewById(R.id.txtNoItems);
        txtNoItems.setText(R.string.favorites_no_items);

        // List and map are set up before the buttons because toggleView, run from initButtons,
        // reads recyclerView and mapContainer.
        initList(rootView);
        initGoogleMap(rootView);
        initButtons(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // onCreate runs before onCreateView, so the restored choice is already in place when
            // initButtons applies it.
            selectedView = savedInstanceState.getInt(BundleKey.SELECTED_VIEW_FAVS, R.id.btnList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BundleKey.SELECTED_VIEW_FAVS, selectedView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map belongs to the map fragment's view, so a new root view asks for the new map.
        mapFragment = null;
        map = null;
        // Closes a popup that is still open so it does not remain on screen after the fragment's
        // view is gone.
        PopupWindowUtil.dismiss(dabaInfoWindow);
    }

    /**
     * Initializes recycler view and adapter
     *
     * @param view Fragment root view
     */
    private void initList(View view) {
        int mainRowDivider = getResources().getDimensionPixelSize(R.dimen.main_row_divider);
        int color = getResources().getColor(R.color.main_list_divider);
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        recyclerView = view.findViewById(R.id.recyclerViewMain);
        // Tablets get a grid with a spacing divider and phones a single-column list with a colored
        // divider.
        recyclerView.addItemDecoration(isTablet ? new GridDivider(mainRowDivider) : new Divider(mainRowDivider, color));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ItemRecyclerAdapter(ctx, itemClickListener, true));
        // Grid width: 3 columns in landscape and 2 in portrait on tablets.
        recyclerView.setLayoutManager(isTablet ? new GridLayoutManager(ctx, isLandscape ? 3 : 2) : new LinearLayoutManager(ctx));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Count label: 1 item gives "1 " plus the singular string, 5 items give "5 " plus the
        // plural string, and with none the label is hidden below.
        if (recyclerView.getAdapter().getItemCount() == 1) {
            ((CLBTextView) view.findViewById(R.id.txtFavCount)).setText("1 " + getString(R.string.favorites_count));
        } else if (recyclerView.getAdapter().getItemCount() > 1) {
            ((CLBTextView) view.findViewById(R.id.txtFavCount)).setText(recyclerView.getAdapter().getItemCount() + " " + getString(R.string.favorites_count_many));
        }

        view.findViewById(R.id.txtFavCount).setVisibility(recyclerView.getAdapter().getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Initializes google maps
     *
     * @param view Fragment root view
     */
    private void initGoogleMap(View view) {
        // check if instance exists
        if (mapFragment == null && map == null) {
            FragmentManager childManager = getChildFragmentManager();

            // After recreation the child manager may still hold the map fragment under TAG_MAP;
            // reusing it avoids stacking a second map in the container.
            mapFragment = (SupportMapFragment) childManager.findFragmentByTag(TAG_MAP);

            // instance doesn't exist - create one
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();

                FragmentTransaction transaction = childManager.beginTransaction();
                transaction.replace(R.id.mapContainer, mapFragment, TAG_MAP);
                transaction.commit();
                // Runs the commit immediately so the new fragment is attached before getMapAsync
                // is called on it.
                childManager.executePendingTransactions();
            }
            // onMapReady receives the map once it is ready.
            mapFragment.getMapAsync(this);
        }
        mapContainer = view.findViewById(R.id.mapContainer);
    }

    /**
     * Initializes buttons
     *
     * @param view Fragment root view
     */
    private void initButtons(View view) {
        btnList = view.findViewById(R.id.btnList);
        btnMap = view.findViewById(R.id.btnMap);

        btnList.setOnClickListener(clickListener);
        btnMap.setOnClickListener(clickListener);
        view.findViewById(R.id.btnShowRoute).setOnClickListener(clickListener);

        toggleView(selectedView);
    }

    /**
     * Add marker for every favourite item with a valid location
     */
    private void addMarkers() {
        RealmQuery<Item> itemQuery = app.getFavoritedItems();
        RealmResults<Item> items = null;

        if (itemQuery != null) {
            items = itemQuery.findAll();
        }

        if (items != null) {
            for (Item item : items) {
                if (Location.isValid(item.getLocation())) {
                    // Snippet keeps the category id and the pin icon is the drawable named from
                    // it, e.g. category 3 uses "ic_pin_3"; the anchor centers the icon on the
                    // point.
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude()))
                            .snippet(item.getCategoryId() + "")
                            .title(item.getTitle() + "|" + app.getSettings().getId(item))
                            .anchor(0.5F, 0.5F)
                            .icon(BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawable("ic_pin_" + item.getCategoryId(), ctx)))
                    );
                }
            }
        }
    }

    /**
     * Toggle view between Map and List
     *
     * @param viewId R.id of view to show
     */
    private void toggleView(int viewId) {
        this.selectedView = viewId;

        // The isSelected checks skip re-setting state when the requested button is already
        // selected.
        if (viewId == R.id.btnList && !btnList.isSelected()) {
            btnList.setSelected(true);
            btnMap.setSelected(false);
        } else if (viewId == R.id.btnMap && !btnMap.isSelected()) {
            btnMap.setSelected(true);
            btnList.setSelected(false);
        }

        // INVISIBLE rather than GONE keeps the map container in the layout, so its measured size
        // stays available for centering and popup placement.
        mapContainer.setVisibility(viewId == R.id.btnMap ? View.VISIBLE : View.INVISIBLE);

        // show empty view
        if (recyclerView.getAdapter().getItemCount() == 0 && selectedView == R.id.btnList) {
            txtNoItems.setVisibility(View.VISIBLE);
        } else {
            txtNoItems.setVisibility(View.GONE);
        }
    }

    /**
     * Center location on marker position
     */
    private void centerMap() {
        if (currentMarker == null) {
            return;
        }

        Point markerPoint = GoogleMapUtil.getMarkerPositionOnScreen(map, currentMarker);
        // Halves are computed in integer math before widening, so a width of 1001 gives 500.
        float screenX = mapContainer.getWidth() / 2;
        float screenY = mapContainer.getHeight() / 2;

        float x = screenX - markerPoint.x;
        float y = screenY - markerPoint.y;

        // x and y are the distance from the marker to the center; scrolling by their negation
        // moves it there, e.g. width 1000 and marker x 700 give x = -200 and scrollBy(200, …). The
        // callback then shows the popup.
        map.animateCamera(CameraUpdateFactory.scrollBy(-x, -y), 500, cancelableCallback);
    }

    /**
     * Shows an info window above the selected marker
     */
    private void showInfoWindow() {
        // no marker selected or view not loaded
        if (currentMarker == null || mapContainer == null) {
            return;
        }

        // The popup is built once and reused for every marker; only its content changes per tap.
        if (dabaInfoWindow == null) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.info_window, null);

            dabaInfoWindow = new DabaInfoWindow(v, getResources().getDimensionPixelSize(R.dimen.info_window_width),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            dabaInfoWindow.setClickListener(clickListener);
        }

        String[] splitTags = currentMarker.getTitle().split("\\|");
        int itemId = Integer.parseInt(splitTags[1]);
        // Looks the item up by the id taken from the marker title; updateContent receives whatever
        // findFirst returns.
        Item item = app.getItemsQuery().equalTo(app.getSettings().getId(), itemId).findFirst();

        dabaInfoWindow.updateContent(item, ctx);

        Point markerPoint = GoogleMapUtil.getMarkerPositionOnScreen(map, currentMarker);
        int screenX = mapContainer.getWidth() / 2;
        // Centers the popup horizontally over the container's middle, where centerMap has moved
        // the marker.
        int x = screenX - dabaInfoWindow.calculateViewWidth() / 2;

        int[] viewLocation = new int[2];
        mapContainer.getLocationOnScreen(viewLocation);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_10);
        // Places the popup above the pin: marker y plus the container's top on screen, minus the
        // pin height and the popup height, e.g. 400 + 200 - 60 - 150 = 390.
        int y = markerPoint.y + viewLocation[1] - bitmap.getHeight() - dabaInfoWindow.calculateViewHeight();

        dabaInfoWindow.showAtLocation(mapContainer, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Removes all current map items and adds them again
     */
    private void addMapItems() {
        // Removes everything already drawn so repeated calls do not duplicate shapes or markers.
        map.clear();
        addPolygons();
        addPolylines();
        addMarkers();
    }

    /**
     * Add polygons to the map, catering for holes within
     */
    private void addPolygons() {
        // Polygons are built from Realm only while the app's cache is empty; each one built is
        // stored there, and later calls redraw the cached options.
        if (app.getMapPolygons().isEmpty()) {
            RealmResults<Polygon> polygons = app.getPolygonsRealm().where(Polygon.class).findAll();

            for (Polygon polygon : polygons) {
                if (polygon.getCoordinates() != null && !polygon.getCoordinates().isEmpty()) {
                    ArrayList<LatLng> points = Polygon.getListOfPoints(polygon.getCoordinates());
                    ArrayList<LatLng> holes = Polygon.getListOfPoints(polygon.getHoles());

                    if (!points.isEmpty()) {
                        PolygonOptions polygonOptions = new PolygonOptions();
                        polygonOptions.addAll(points);

                        // A color of 0 leaves the map library's default fill or stroke in place.
                        if (polygon.getFillColor() != 0) {
                            polygonOptions.fillColor(polygon.getFillColor());
                        }

                        if (polygon.getStrokeColor() != 0) {
                            polygonOptions.strokeColor(polygon.getStrokeColor());
                        }

                        // All hole points are added as one hole ring, and only when there are any.
                        if (!holes.isEmpty()) {
                            polygonOptions.addHole(holes);
                        }

                        app.addMapPolygonOptions(polygonOptions);
                        map.addPolygon(polygonOptions);
                    }
                }
            }
        } else {
            for (PolygonOptions polygonOptions : app.getMapPolygons()) {
                map.addPolygon(polygonOptions);
            }
        }
    }

    /**
     * Add polylines to the map
     */
    private void addPolylines() {
        // Same caching as addPolygons: lines are read from Realm once and stored in the app
        // object, then reused.
        if (app.getMapPolylines().isEmpty()) {
            RealmResults<Line> polylines = app.getLinesRealm().where(Line.class).findAll();

            for (Line line : polylines) {
                if (line.getCoordinates() != null && !line.getCoordinates().isEmpty()) {
                    ArrayList<LatLng> points = Line.getListOfPoints(line.getCoordinates());

                    if (!points.isEmpty()) {
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.addAll(points);

                        if (line.getStrokeColor() != 0) {
                            polylineOptions.color(line.getStrokeColor());
                        }

                        app.addMapPolylineOptions(polylineOptions);
                        map.addPolyline(polylineOptions);
                    }
                }
            }
        } else {
            for (PolylineOptions polylineOptions : app.getMapPolylines()) {
                map.addPolyline(polylineOptions);
            }
        }
    }

    // MAP CALLBACK

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only the first map received after the view is created is set up; map is reset to null in
        // onDestroyView.
        if (map == null) {
            map = googleMap;

            final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

            // Without Play services the error dialog is shown and the map gets no listener, items
            // or camera position.
            if (errorCode != ConnectionResult.SUCCESS) {
                GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity) ctx, 1122).show();
                return;
            }

            map.getUiSettings().setMapToolbarEnabled(false);
            map.setOnMarkerClickListener(onMarkerClickListener);
            addMapItems();

            // Initial camera: zoom 7 with no tilt and no bearing over a fixed point.
            CameraPosition cameraPosition = new CameraPosition(new LatLng(56.93934631347656, 24.12918472290039), 7, 0, 0);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
}
