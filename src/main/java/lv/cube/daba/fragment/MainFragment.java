/*
 * Shows the app's items either as a sorted list or on a Google map, and narrows both by search
 * text, category and radius. onCreateView builds the list, attaches a child SupportMapFragment and
 * applies the saved list/map and nearest/alphabetical choices. onMapReady then sets up the map,
 * and onMapLoaded draws the polygons, the polylines and one marker per located item. filter runs
 * two Realm queries, one on title and one on address or location string, merges them into the
 * adapter without duplicates, and shows or hides each marker by the item id kept in its snippet.
 * Tapping a marker scrolls it to the center and, once that animation finishes, opens a popup that
 * can open the item.
 */
package lv.cube.daba.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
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
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import io.realm.Case;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;

import lv.cube.daba.R;
import lv.cube.daba.adapter.ItemRecyclerAdapter;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.app.Settings;
import lv.cube.daba.base.BaseActivity;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.base.button.CLBButton;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.custom.CLBCenteredIconButton;
import lv.cube.daba.custom.DabaInfoWindow;
import lv.cube.daba.custom.Divider;
import lv.cube.daba.custom.GridDivider;
import lv.cube.daba.listener.OnRecyclerItemClickListener;
import lv.cube.daba.object.Category;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Line;
import lv.cube.daba.object.Location;
import lv.cube.daba.object.Polygon;
import lv.cube.daba.util.Converter;
import lv.cube.daba.util.GoogleMapUtil;
import lv.cube.daba.util.PopupWindowUtil;
import lv.cube.daba.util.ResourceUtil;

public class MainFragment extends BaseFragment implements OnMapReadyCallback {

    public static final String TAG = "MainFragment";
    /**
     * Tag of the child map fragment, looked up in initGoogleMap so a fragment the child
     * FragmentManager already holds is reused rather than added again.
     */
    public static final String TAG_MAP = "MapFragment";

    /**
     * Non-null only when the fragment was restored from saved state; onMapReady uses it to decide
     * whether to reopen the search.
     */
    private Bundle tempBundle;

    private CLRTextView txtNoItems;
    private RecyclerView recyclerView;
    private CLBButton btnNearest;
    private CLBButton btnAlphabetical;
    private Button btnReportActionBarMein;
    private CLBCenteredIconButton btnList;
    private CLBCenteredIconButton btnMap;
    private FrameLayout mapContainer;
    private DabaInfoWindow dabaInfoWindow;

    /**
     * Set by a marker tap and read once by cancelableCallback, so the popup appears only after the
     * centering animation that the tap started.
     */
    private boolean showInfoWindow;
    /**
     * The last tapped marker; its snippet holds the item id that the popup and its click handler
     * parse back.
     */
    private Marker currentMarker;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Every marker currently on the map, rebuilt by addMapItems; filter walks this list to toggle
     * visibility.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Locale-aware comparison that the adapter uses for alphabetical sorting; it is created in
     * onCreateView before the first sort.
     */
    private Collator collator;

    // STATE vars
    private int selectedView = R.id.btnList;
    /**
     * Both state fields hold button view ids, not indexes, and are saved and restored as plain
     * ints.
     */
    private int selectedFilter = R.id.btnNearest;

    private final OnRecyclerItemClickListener itemClickListener = new OnRecyclerItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
            // Each list row carries its item id as its view tag, so the position argument is not
            // needed.
            mainView.openItem(Integer.parseInt(view.getTag().toString()));
        }
    };

    private final GoogleMap.OnMapLoadedCallback onMapLoadedCallback = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            // Markers and shapes are drawn only once the map has loaded, and the camera is then
            // moved to a fixed view at zoom 7, replacing the initial camera given to the map
            // fragment.
            addMapItems();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(56.93934631347656, 24.12918472290039), 7.0f, 0.0f, 0.0f)));
        }
    };

    private final GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            showInfoWindow = true;
            currentMarker = marker;
            centerMap();
            // Returning true consumes the tap, so the map's default behaviour of moving the camera
            // and showing its own info window does not happen; centerMap and the popup replace it.
            return true;
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the toolbar buttons, the four toggle buttons and the popup
            // window, routing each by its view id.
            switch (v.getId()) {
                case R.id.btnReportActionBarMein:
                    mainView.openReport();
                    break;
                case R.id.btnAlphabetical:
                case R.id.btnNearest:
                    toggleList(v.getId());
                    break;
                case R.id.btnList:
                case R.id.btnMap:
                    toggleView(v.getId());
                    break;
                case R.id.infoWindowContainer:
                    PopupWindowUtil.dismiss(dabaInfoWindow);
                    // The popup is dismissed before the item opens, and the id comes back from the
                    // marker snippet set in addMarkers.
                    mainView.openItem(Integer.parseInt(currentMarker.getSnippet()));
                    break;
                default:
                    break;
            }
        }
    };

    // shows the info window once the camera has been centered on the marker
    private final GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            // onFinish only shows the popup if a marker tap set the flag, and it clears the flag
            // either way so a later unrelated animation shows nothing.
            if (showInfoWindow) {
                showInfoWindow();
            }
            showInfoWindow = false;
        }

        @Override
        public void onCancel() {
            // An interrupted animation, for example one stopped by another camera move, drops the
            // pending popup.
            showInfoWindow = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up fresh on every call because onCreateView can run again for the same
        // fragment instance while fields such as map survive.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        txtNoItems = view.findViewById(R.id.txtNoItems);
        txtNoItems.setText(R.string.main_no_items);

        // Order matters: initButtons calls toggleList, which needs the adapter from initList and
        // the collator, and toggleView, which needs mapContainer from initGoogleMap.
        collator = Collator.getInstance(getResources().getConfiguration().locale);
        initList(view);
        initGoogleMap(view);
        initButtons(view);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the list/map choice and the sort choice, falling back to list view and
            // nearest sort when a key is missing.
            selectedView = savedInstanceState.getInt(BundleKey.SELECTED_VIEW, R.id.btnList);
            selectedFilter = savedInstanceState.getInt(BundleKey.SELECTED_FILTER, R.id.btnNearest);
            tempBundle = savedInstanceState;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two button ids are saved; markers, popup and query results are rebuilt from
        // Realm after recreation.
        outState.putInt(BundleKey.SELECTED_VIEW, selectedView);
        outState.putInt(BundleKey.SELECTED_FILTER, selectedFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is attached to mapContainer, so it is dismissed here to keep it from outliving
        // the view it was shown over.
        PopupWindowUtil.dismiss(dabaInfoWindow);
    }

    private void initList(View view) {
        int dividerRowHeight = getResources().getDimensionPixelSize(R.dimen.main_row_divider);
        int dividerColor = getResources().getColor(R.color.main_list_divider);

        // Tablets get a grid of 3 columns in landscape or 2 in portrait with a GridDivider, and
        // phones get a single column with a coloured Divider.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        recyclerView = view.findViewById(R.id.recyclerViewMain);
        recyclerView.addItemDecoration(isTablet ? new GridDivider(dividerRowHeight) : new Divider(dividerRowHeight, dividerColor));
        // Fixed size tells RecyclerView that adapter changes do not resize the list itself, so it
        // can skip a full layout pass on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ItemRecyclerAdapter(ctx, itemClickListener));
        recyclerView.setLayoutManager(isTablet ? new GridLayoutManager(ctx, isLandscape ? 3 : 2) : new LinearLayoutManager(ctx));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initGoogleMap(View view) {
        // The map fragment is created only once per fragment instance; when the view is rebuilt,
        // the existing map is kept and only mapContainer is rebound below.
        if (mapFragment == null && map == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            mapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag(TAG_MAP);
            if (mapFragment == null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(56.56, 24.6))
                        .zoom(13.0f)
                        .build();
                // The initial camera set here is replaced by the one in onMapLoadedCallback once
                // the map has loaded.
                mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition));
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.mapContainer, mapFragment, TAG_MAP);
                fragmentTransaction.commit();
                // Runs the commit at once rather than later on the main thread, so the child
                // fragment is added before getMapAsync is requested on it.
                fragmentManager.executePendingTransactions();
            }
            // onMapReady receives the result; it ignores repeat deliveries once map is set.
            mapFragment.getMapAsync(this);
        }
        // Always reassigned because it belongs to the newly inflated view, even when the map
        // fragment is reused.
        mapContainer = view.findViewById(R.id.mapContainer);
    }

    private void initButtons(View view) {
        btnNearest = view.findViewById(R.id.btnNearest);
        btnAlphabetical = view.findViewById(R.id.btnAlphabetical);
        btnReportActionBarMein = view.findViewById(R.id.btnReportActionBarMein);
        btnList = view.findViewById(R.id.btnList);
        btnMap = view.findViewById(R.id.btnMap);

        btnNearest.setOnClickListener(clickListener);
        btnAlphabetical.setOnClickListener(clickListener);
        btnReportActionBarMein.setOnClickListener(clickListener);
        btnList.setOnClickListener(clickListener);
        btnMap.setOnClickListener(clickListener);

        // Applies the saved or default choices; this is why initList and initGoogleMap must run
        // first.
        toggleList(selectedFilter);
        toggleView(selectedView);
    }

    private void addMarkers() {
        //get and add pin markers
        Item item;
        int markerResourceId;
        BitmapDescriptor markerIcon;
        MarkerOptions markerOptions;

        // Runs over the full items query, not the current filter; filter later hides markers that
        // do not match.
        RealmResults<Item> realmItems = app.getItemsQuery().findAll();
        for (int i = 0; i < realmItems.size(); i++) {
            item = realmItems.get(i);

            // Items without a valid location get no marker, so they never appear on the map.
            if (!Location.isValid(item.getLocation())) {
                continue;
            }

            // The pin drawable is looked up by name from the category id; a category with no
            // matching drawable yields 0 and its items get no marker.
            markerResourceId = ResourceUtil.getDrawable("ic_pin_" + item.getCategoryId(), ctx);

            if (markerResourceId != 0) {
                markerIcon = BitmapDescriptorFactory.fromResource(markerResourceId);
                markerOptions = new MarkerOptions()
                        .position(new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude()))
                        .snippet(app.getSettings().getId(item) + "")//uses snippet to hold/identify item's id
                        .anchor(0.5f, 0.5f)
                        .icon(markerIcon);

                markers.add(map.addMarker(markerOptions));
            }
        }
    }

    private void addPolygons() {
        // The built PolygonOptions are cached on app, so only the first call reads Realm and later
        // redraws after map.clear reuse them.
        if (app.getMapPolygons().isEmpty()) {
            RealmResults<Polygon> polygons = app.getPolygonsRealm().where(Polygon.class).findAll();

            PolygonOptions options;
            ArrayList<LatLng> coords;
            ArrayList<LatLng> holes;

            for (Polygon polygon : polygons) {
                // Polygons without coordinates are skipped; a polygon whose points parse to an
                // empty list is skipped too.
                if (polygon.getCoordinates() == null || polygon.getCoordinates().isEmpty()) {
                    continue;
                }

                coords = Polygon.getListOfPoints(polygon.getCoordinates());
                holes = Polygon.getListOfPoints(polygon.getHoles());

                if (!coords.isEmpty()) {
                    options = new PolygonOptions();
                    options.addAll(coords);

                    // A colour of 0 means none is stored, so the map's default fill and stroke are
                    // kept.
                    if (polygon.getFillColor() != 0) {
                        options.fillColor(polygon.getFillColor());
                    }

                    if (polygon.getStrokeColor() != 0) {
                        options.strokeColor(polygon.getStrokeColor());
                    }

                    // At most one hole is added, built from the polygon's holes field as a single
                    // ring.
                    if (!holes.isEmpty()) {
                        options.addHole(holes);
                    }

                    app.addMapPolygonOptions(options);
                    map.addPolygon(options);
                }
            }
        } else {
            //reuse the already built options
            for (PolygonOptions options : app.getMapPolygons()) {
                map.addPolygon(options);
            }
        }
    }

    private void addPolylines() {
        // Same caching as addPolygons: line options are built once from Realm and redrawn from the
        // app-level list afterwards.
        if (app.getMapPolylines().isEmpty()) {
            RealmResults<Line> lines = app.getLinesRealm().where(Line.class).findAll();

            PolylineOptions options;
            ArrayList<LatLng> coords;

            for (Line line : lines) {
                if (line.getCoordinates() == null || line.getCoordinates().isEmpty()) {
                    continue;
                }

                coords = Line.getListOfPoints(line.getCoordinates());

                if (!coords.isEmpty()) {
                    options = new PolylineOptions();
                    options.addAll(coords);

                    // A stroke colour of 0 leaves the map's default polyline colour.
                    if (line.getStrokeColor() != 0) {
                        options.color(line.getStrokeColor());
                    }

                    app.addMapPolylineOptions(options);
                    map.addPolyline(options);
                }
            }
        } else {
            //reuse the already built options
            for (PolylineOptions options : app.getMapPolylines()) {
                map.addPolyline(options);
            }
        }
    }

    private void toggleList(int btnId) {
        // The filter id is stored even when nothing changes, so filter and saved state always see
        // the last pressed button.
        selectedFilter = btnId;
        // Re-sorting happens only when the pressed button was not already selected, so tapping the
        // active sort again does nothing to the list.
        if (btnId == R.id.btnNearest && !btnNearest.isSelected()) {
            btnNearest.setSelected(true);
            btnAlphabetical.setSelected(false);

            ItemRecyclerAdapter adapter = (ItemRecyclerAdapter) recyclerView.getAdapter();
            adapter.sortByNearest();
            adapter.notifyDataSetChanged();
        } else if (btnId == R.id.btnAlphabetical && !btnAlphabetical.isSelected()) {
            btnNearest.setSelected(false);
            btnAlphabetical.setSelected(true);

            ItemRecyclerAdapter adapter = (ItemRecyclerAdapter) recyclerView.getAdapter();
            adapter.sortByTitle(collator);
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleView(int btnId) {
        // The view id is recorded before the checks, so showing the empty-list text in filter
        // follows this choice.
        selectedView = btnId;

        //change button state
        if (btnId == R.id.btnList && !btnList.isSelected()) {
            btnList.setSelected(true);
            btnMap.setSelected(false);
        } else if (btnId == R.id.btnMap && !btnMap.isSelected()) {
            btnMap.setSelected(true);
            btnList.setSelected(false);
        }

        //change group visibility
        mapContainer.setVisibility(btnId == R.id.btnMap ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Scrolls the camera so the tapped marker lands in the middle of the map container, then lets
     * cancelableCallback show the popup after the 500 ms animation.
     */
    private void centerMap() {
        if (currentMarker == null) {
            return;
        }

        Point coords = GoogleMapUtil.getMarkerPositionOnScreen(map, currentMarker);

        // Integer division runs before the float conversion, so an odd size such as 1001 gives
        // 500.
        float width = mapContainer.getWidth() / 2;
        float height = mapContainer.getHeight() / 2;

        float mapOffsetX = width - coords.x;
        float mapOffsetY = height - coords.y;

        // Example: a 1000x800 container with the marker at (700, 300) gives offsets of -200 and
        // 100, so the camera scrolls by (200, -100), which moves the marker 200 px left and 100 px
        // down to (500, 400).
        map.animateCamera(CameraUpdateFactory.scrollBy(-mapOffsetX, -mapOffsetY), 500, cancelableCallback);
    }

    private void showInfoWindow() {
        if (currentMarker == null || mapContainer == null) {
            return;
        }

        // The popup is created once and then reused, and only its content and position change per
        // marker.
        if (dabaInfoWindow == null) {
            View infoWindow = LayoutInflater.from(ctx).inflate(R.layout.info_window, null);

            dabaInfoWindow = new DabaInfoWindow(infoWindow, getResources().getDimensionPixelSize(R.dimen.info_window_width), LinearLayout.LayoutParams.WRAP_CONTENT);
            dabaInfoWindow.setClickListener(clickListener);
        }

        int id = Integer.parseInt(currentMarker.getSnippet());
        // The item is looked up by the id field name from settings, the same field whose value was
        // written into the snippet.
        Item item = app.getItemsQuery().equalTo(app.getSettings().getId(), id).findFirst();

        dabaInfoWindow.updateContent(item, ctx);

        Point coords = GoogleMapUtil.getMarkerPositionOnScreen(map, currentMarker);

        int width = mapContainer.getWidth();
        int contentWidth = dabaInfoWindow.calculateViewWidth();

        // Centers the popup horizontally in the container; with a width of 1000 and content 600
        // wide, x is 200.
        int x = ((width / 2) - (contentWidth / 2));

        int[] locationOnScreen = new int[2];
        mapContainer.getLocationOnScreen(locationOnScreen);

        Bitmap icItemMarkerBlue = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_10);
        int viewHeight = dabaInfoWindow.calculateViewHeight();
        // Places the popup's bottom edge one pin-image height above the marker point, using the
        // container's top on screen to turn the marker point into screen coordinates; the
        // ic_pin_10 image height is used for every category.
        int y = coords.y + locationOnScreen[1] - icItemMarkerBlue.getHeight() - viewHeight;

        dabaInfoWindow.showAtLocation(mapContainer, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * filter by category with empty search text
     */
    public void filter(ArrayList<Category> categories) {
        // Turns the selected categories into ids and runs the full filter with no search text.
        ArrayList<Integer> ids = new ArrayList<>();
        for (Category category : categories) {
            ids.add(category.getId());
        }

        filter("", ids);
    }

    /**
     * filter by search text and category
     */
    public void filter(String searchText, ArrayList<Integer> categories) {
        // Before onCreateView has built the list there is nothing to update, so the call is
        // ignored.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }

        boolean isEmpty = TextUtils.isEmpty(searchText);
        RealmQuery<Item> byTitle = app.getItemsQuery();
        RealmList<Item> combined = new RealmList<>();
        RealmResults<Item> filteredByTitle;
        RealmResults<Item> filteredByAddress;

        // With no categories, both result sets come from one query on id 0, and combined stays
        // empty.
        if (categories.isEmpty()) {
            //no category selected, display nothing
            filteredByTitle = byTitle.equalTo(app.getSettings().getId(), 0).findAll();
            filteredByAddress = filteredByTitle;
        } else {
            // The title query is the title match, when there is search text, AND the category
            // group AND the optional distance group.
            if (!isEmpty) {
                byTitle.beginGroup();
                // Title matching ignores case, while the address search below passes no case flag
                // and so uses Realm's default casing.
                byTitle = byTitle.contains("title", searchText, Case.INSENSITIVE);//AND
                byTitle.endGroup();
            }

            RealmQuery<Item> byCategory = byTitle.beginGroup();
            for (int i = 0; i < categories.size(); i++) {
                // Category id 0 is skipped and adds no condition to the OR group.
                if (categories.get(i) != 0) {
                    byCategory = byCategory.equalTo("categoryId", categories.get(i));

                    if (i + 1 != categories.size()) {
                        byCategory = byCategory.or();
                    }
                }
            }
            byCategory = byCategory.endGroup();//AND

            //filter by distance
            double distance = app.getSettings().getRadius();
            // A radius of 0 means no distance limit, and the same scaled distance is reused for
            // the address query.
            if (distance != 0) {
                // The radius is scaled before the comparison, e.g. a radius of 5 becomes 5000,
                // then passes through milesToKM when the units are miles.
                distance = distance * 1000;
                if (app.getSettings().getUnits() == Settings.UNITS_MI_Y) {
                    distance = Converter.milesToKM(distance);
                }

                byCategory = byCategory.beginGroup().lessThanOrEqualTo("distance", distance).endGroup();
            }

            filteredByTitle = byCategory.findAll();
            // Starts a second, independent query for matches on address or location string; it has
            // the same category and distance groups as the title query.
            byTitle = app.getItemsQuery();

            //search by address and location string
            if (!isEmpty) {
                byTitle.beginGroup();
                byTitle = byTitle.contains("address", searchText).or()
                        .contains("locationString", searchText);//OR
                byTitle.endGroup();
            }

            byCategory = byTitle.beginGroup();
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i) != 0) {
                    byCategory = byCategory.equalTo("categoryId", categories.get(i));

                    if (i + 1 != categories.size()) {
                        byCategory = byCategory.or();
                    }
                }
            }
            byCategory = byCategory.endGroup();

            //filter by distance
            if (distance != 0) {
                byCategory = byCategory.beginGroup().lessThanOrEqualTo("distance", distance).endGroup();
            }

            filteredByAddress = byCategory.findAll();

            if (selectedFilter == R.id.btnNearest) {
                // Distances are refreshed before results are sorted by them.
                mainView.updateDistance();
                filteredByTitle.sort("distance");
                filteredByAddress.sort("distance");
            } else {
                filteredByTitle.sort("title");
                filteredByAddress.sort("title");
            }

            // Copies every address match, then removes those already in the title results, so an
            // item matching both appears once.
            combined.addAll(filteredByAddress.subList(0, filteredByAddress.size()));
            Iterator<Item> iterator = combined.iterator();
            Item item;
            while (iterator.hasNext()) {
                item = iterator.next();
                if (filteredByTitle.contains(item)) {
                    iterator.remove();
                }
            }
        }

        ItemRecyclerAdapter adapter = (ItemRecyclerAdapter) recyclerView.getAdapter();

        // Title matches go in first and the address-only matches are appended, then the whole list
        // is sorted again, so the final order spans both sets.
        adapter.setItems(filteredByTitle);
        adapter.addItems(combined);

        if (selectedFilter == R.id.btnNearest) {
            adapter.sortByNearest();
        } else {
            adapter.sortByTitle(collator);
        }
        adapter.notifyDataSetChanged();

        //toggle the visibility of map markers
        if (markers.isEmpty()) {
            addMapItems();
        }

        // When either result set has items, each marker is shown only if its id is in one of them;
        // a snippet that fails to parse leaves that marker unchanged.
        if (filteredByTitle.size() != 0 || filteredByAddress.size() != 0) {
            for (Marker marker : markers) {
                try {
                    int id = Integer.parseInt(marker.getSnippet());
                    Item item = filteredByTitle.where().equalTo(app.getSettings().getId(), id).findFirst();
                    if (item == null) {
                        item = filteredByAddress.where().equalTo(app.getSettings().getId(), id).findFirst();
                    }
                    marker.setVisible(item != null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //hide all when no category is selected
            for (Marker marker : markers) {
                // With no results, markers are hidden only when no category is selected; otherwise
                // they keep their current visibility.
                if (categories.isEmpty()) {
                    marker.setVisible(false);
                }

            }
        }

        //show the empty list header
        if (filteredByTitle.size() == 0 && filteredByAddress.size() == 0 && selectedView == R.id.btnList && mainView.hasAllContent()) {
            txtNoItems.setVisibility(View.VISIBLE);
        } else {
            txtNoItems.setVisibility(View.GONE);
        }

        //set filter name is action bar
        if (categories.size() == getResources().getStringArray(R.array.menu_categories).length ||
                categories.size() == getResources().getStringArray(R.array.menu_categories).length - 1) {
            mainView.setActionBarSubtitle(R.string.ab_subtitle_main);
        } else {
            String actionBarText = "";

            for (Category category : Category.getAllCategories(ctx)) {
                if (category.getId() != 0) {
                    if (categories.contains(category.getId())) {
                        if (!TextUtils.isEmpty(actionBarText)) {
                            actionBarText += ", " + category.getName();
                        } else {
                            actionBarText += category.getName();
                        }
                    }
                }
            }

            mainView.setActionBarSubtitle(actionBarText);
        }
    }


    /**
     * load map pins associated with each marker
     */
    private void addMapItems() {
        // Nothing can be drawn before onMapReady has stored the map.
        if (map == null) {
            return;
        }

        markers.clear();//clear marker list
        // map.clear() removes every marker, polygon and polyline on the map, so all are added again.
        map.clear();//clear markers from display
        // Shapes are added before markers, in the same order every time the map is rebuilt.
        addPolygons();
        addPolylines();
        addMarkers();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Ignores any repeat call once a map has been stored, so the listeners are set only once.
        if (map != null) {
            return;
        }

        // The map is kept even when Play services are unavailable, but in that case no callbacks
        // or listeners are attached.
        map = googleMap;

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

        if (result != ConnectionResult.SUCCESS) {
            // Shows the Play services error dialog for the returned status code; this requires ctx
            // to be an Activity.
            GooglePlayServicesUtil.getErrorDialog(result, (Activity) ctx, 1122).show();
        } else {
            map.setOnMapLoadedCallback(onMapLoadedCallback);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setOnMarkerClickListener(onMarkerClickListener);

            FragmentActivity activity = requireActivity();
            // The my-location layer is enabled only when the host is a BaseActivity that reports
            // location permissions.
            if (activity instanceof BaseActivity && ((BaseActivity) activity).hasLocationPermissions()) {
                map.setMyLocationEnabled(true);
            }

            // After a restore, the search is reopened once the map is ready if mainView reports it
            // was open.
            if (tempBundle != null && mainView.isSearchOn()) {
                mainView.showSearch();
            }
        }
    }

}
