/*
 * Shows the user's favorited items one at a time on a Google map, with a marker per item and a
 * walking or driving route from the device's location to the selected item. onCreateView loads the
 * favorites, wires the left and right buttons and requests the map asynchronously. onMapReady then
 * installs the location and map-loaded listeners, shows the first item and asks mainView to start
 * a route. Every route request goes through getUserPolyline to GMDAPI, and its response listener
 * draws the line, fills in time and length, and may fit the camera. currentIndex, directionsMode
 * and zoom are shared by button clicks, location updates and that callback.
 */
package lv.cube.daba.fragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lv.cube.daba.R;
import lv.cube.daba.api.API;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.app.Settings;
import lv.cube.daba.base.BaseActivity;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.base.textview.CLBTextView;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.custom.MapWindowAdapter;
import lv.cube.daba.directions.GMDAPI;
import lv.cube.daba.directions.Route;
import lv.cube.daba.object.Item;
import lv.cube.daba.util.DeviceUtil;
import lv.cube.daba.util.ResourceUtil;

public class RouteFragment extends BaseFragment implements OnMapReadyCallback {

	public static final String TAG = "routeFragment";
	/**
	 * Travel mode codes. directionsMode is saved under BundleKey.DIRECTION_MODE so it survives
	 * recreation, and 0 means no mode was chosen yet.
	 */
	public static final int DIRECTIONS_INVALID = 0;
	public static final int DIRECTIONS_WALKING = 1;
	public static final int DIRECTIONS_DRIVING = 2;

	/**
	 * Tag under which the child map fragment is added, so it can be found again after recreation
	 * instead of adding a second map.
	 */
	private static final String TAG_ROUTE_MAP = "routeMap";

	private GoogleMap map;
	private SupportMapFragment mapFragment;
	/**
	 * Host activity cast once in onCreate; used for the location-permission checks before any
	 * route is requested.
	 */
	private BaseActivity context;
	private FrameLayout mapContainer;

	private CLBTextView txtTime, txtLength;
	private CLRTextView txtItem;
	private ImageView imgItem;
	private ImageButton btnLeft, btnRight;
	private LinearLayout routeInfoContainer;

	/**
	 * Favorited items in display order; currentIndex indexes into it, and it stays null when the
	 * app returns no query.
	 */
	private RealmResults<Item> favorites;
	/**
	 * Markers currently on the map; each snippet holds the item id as text so updateMarkers can
	 * match a marker back to its item.
	 */
	private ArrayList<Marker> markers = new ArrayList<>();

	/**
	 * Last drawn route line, removed before a new one is added; while it is null the next response
	 * also fits the camera.
	 */
	private Polyline userPolyline;

	/**
	 * Position of the shown item in favorites. There is no bounds check, so checkButtons hides the
	 * button that would step past either end.
	 */
	private int currentIndex;
	private int directionsMode;
	/**
	 * Set by the arrow buttons so the next route response fits the camera to both points, then
	 * cleared there.
	 */
	private boolean zoom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_route, container, false);
		routeInfoContainer = v.findViewById(R.id.routeInfoContainer);
		if (savedInstanceState != null) {
			// Restores the travel mode, falling back to 0 (no mode) when the bundle lacks the key.
			directionsMode = savedInstanceState.getInt(BundleKey.DIRECTION_MODE, DIRECTIONS_INVALID);
		}
		RealmQuery<Item> query = app.getFavoritedItems();
		if (query != null) {
			favorites = query.findAll();
		}

		if (favorites != null) {
			favorites.sort("distance");
		}
		// View references must be set before the map is requested, because onMapReady fills them
		// through setItemInfo.
		initBottomContainer(v);
		initGoogleMap();
		return v;
	}

	private void clearRouteInfo() {
		routeInfoContainer.setVisibility(View.GONE);
	}

	/**
	 * Distance is formatted in the unit chosen in settings; the info panel only becomes visible
	 * once a route arrived.
	 */
	private void setRouteInfo(double distance, long seconds) {
		txtLength.setText(lv.cube.daba.object.Location.getFormattedDistance(ctx, distance, app.getSettings().getUnits()));
		txtTime.setText(getFormattedTime(seconds));
		routeInfoContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the largest whole unit and drops the remainder below minutes. For example, 3725 s gives
	 * 1 hour and 62 % 60 = 2, so "1 h 2 min"; 3600 s gives "1 h"; 90 s gives "1 min"; 45 s gives
	 * "45 s".
	 */
	private String getFormattedTime(long seconds) {
		if (TimeUnit.SECONDS.toHours(seconds) >= 1) {
			if (TimeUnit.SECONDS.toMinutes(seconds) % 60 != 0) {
				return TimeUnit.SECONDS.toHours(seconds) + " " + getString(R.string.h) + " " + TimeUnit.SECONDS.toMinutes(seconds) % 60 + " " + getString(R.string.min);
			}
			else {
				return TimeUnit.SECONDS.toHours(seconds) + " " + getString(R.string.h);
			}
		}
		else if (TimeUnit.SECONDS.toMinutes(seconds) >= 1) {
			return TimeUnit.SECONDS.toMinutes(seconds) + " " + getString(R.string.min);
		}
		else {
			return seconds + " " + getString(R.string.s);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BundleKey.DIRECTION_MODE, directionsMode);
	}

	private void initGoogleMap() {
		// Makes repeated calls no-ops once a map fragment exists or the map is ready.
		if (mapFragment == null && map == null) {
			final FragmentManager fm = getChildFragmentManager();
			SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag(TAG_ROUTE_MAP);
			if (mapFragment == null) {
				mapFragment = SupportMapFragment.newInstance();
				final FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.mapContainer, mapFragment, TAG_ROUTE_MAP);
				transaction.commit();
				// Runs the commit at once so the map fragment is attached before getMapAsync is
				// called on it.
				fm.executePendingTransactions();
			}
			// The map arrives later in onMapReady; until then map is null and the route and marker
			// methods return early.
			mapFragment.getMapAsync(this);
			this.mapFragment = mapFragment;
		}
	}

	private void initBottomContainer(View v) {
		txtTime = v.findViewById(R.id.txtTime);
		txtLength = v.findViewById(R.id.txtLength);
		txtItem = v.findViewById(R.id.txtItemName);
		btnLeft = v.findViewById(R.id.btnLeft);
		btnRight = v.findViewById(R.id.btnRight);
		imgItem = v.findViewById(R.id.imgItem);

		btnRight.setOnClickListener(onClickListener);
		btnLeft.setOnClickListener(onClickListener);
	}

	/**
	 * Only this entry point checks for an empty list; setItemInfo itself would fail on an index
	 * outside favorites.
	 */
	private void setInitialItemInfo() {
		if (favorites == null || favorites.isEmpty()) {
			return;
		}
		setItemInfo(currentIndex);
	}

	private void setNextItem() {
		currentIndex++;
		setItemInfo(currentIndex);
	}

	private void setPrevItem() {
		currentIndex--;
		setItemInfo(currentIndex);
	}

	private void setItemInfo(int index) {
		Item item = favorites.get(index);
		txtItem.setText(item.getTitle() + "");
		int phImage = API.getPlaceHolderImage(ctx, API.IMG_330);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(phImage)
				.showImageOnFail(phImage)
				.showImageOnLoading(phImage)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		app.getImageLoader().displayImage(API.getImageURL(item, API.IMG_330, -1), imgItem, options);
		// Markers are built only when none exist yet; otherwise only the highlight moves to the
		// newly selected item.
		updateMarkers(markers.size() == 0);
		checkButtons();
		getUserPolyline(item);

	}

	/**
	 * With a single favorite both arrows are hidden, since index 0 is also the last index.
	 */
	private void checkButtons() {
		btnLeft.setVisibility(currentIndex == 0 ? View.INVISIBLE : View.VISIBLE);
		btnRight.setVisibility(currentIndex == favorites.size() - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	private void updateMarkers(boolean clear) {
		if (favorites != null) {
			// Clearing the map also removes the drawn route line along with the markers, so both
			// are rebuilt afterwards.
			if (clear && map != null) {
				map.clear();
				markers.clear();
			}
			if (clear) {
				addMarkers();
			}

			// highlight the marker of the selected item, the id is kept in the snippet
			Item item = favorites.get(currentIndex);
			for (Marker m : markers) {
				// The snippet text is parsed back to an int and compared with the selected item's
				// id. The match gets the big pin and its info window, and all other markers get
				// the small pin.
				if (Integer.parseInt(m.getSnippet()) != app.getSettings().getId(item)) {
					m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_route));
				}
				else {
					m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_route_big));
					m.showInfoWindow();
				}
			}
		}
	}

	private void addMarkers() {
		if (map == null) {
			return;
		}
		markers.clear();
		for (Item item : favorites) {
			// Items without a valid location get no marker, so markers can hold fewer entries than
			// favorites.
			if (lv.cube.daba.object.Location.isValid(item.getLocation())) {
				markers.add(map.addMarker(new MarkerOptions().position(new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude()))
						.snippet(app.getSettings().getId(item) + "")
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawable("ic_pin_" + item.getCategoryId(), ctx)))));
			}
		}
	}

	/**
	 * Public entry to switch travel mode. It hides the old route info, rebuilds all markers and
	 * then requests a route for the current item in the new mode.
	 */
	public void startRoute(int directionMode) {
		if (map == null) {
			return;
		}
		clearRouteInfo();
		updateMarkers(true);
		this.directionsMode = directionMode;
		getUserPolyline(favorites.get(currentIndex));
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnLeft:
					zoom = true;
					setPrevItem();
					break;
				case R.id.btnRight:
					zoom = true;
					setNextItem();
					break;
			}
		}
	};

	private GoogleMap.OnMapLoadedCallback mapLoadedCallback = new GoogleMap.OnMapLoadedCallback() {
		@Override
		public void onMapLoaded() {
			// Retries the route once tiles are loaded, since an earlier request may have stopped
			// on a missing location fix.
			getUserPolyline(favorites.get(currentIndex));
		}
	};

	private GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
		@Override
		public void onMyLocationChange(Location location) {
			// refresh the route at most every two minutes
			if (app.getSettings().getLastPolylineUpdateTime() == 0
					|| System.currentTimeMillis() - app.getSettings().getLastPolylineUpdateTime() > 120000L) {
				getUserPolyline(favorites.get(currentIndex));
				app.getSettings().saveLong(Settings.POLYLINE_UPDATE_TIMESTAMP, System.currentTimeMillis());
			}
		}
	};

	private void getUserPolyline(Item item) {
		if (map == null) {
			return;
		}
		// The GPS and permission failures show a toast, while a missing location fix below returns
		// silently and is retried by the listeners.
		if (!DeviceUtil.isGPSEnabled(ctx)) {
			Toast.makeText(ctx, R.string.toast_no_gps, Toast.LENGTH_LONG).show();
			return;
		}
		if (!context.hasLocationPermissions() || !map.isMyLocationEnabled()) {
			Toast.makeText(getActivity(), R.string.toast_no_gps, Toast.LENGTH_LONG).show();
			return;
		}
		final Location location = map.getMyLocation();
		if (location == null) {
			return;
		}
		ArrayList<LatLng> waypoints = new ArrayList<>();

		// Destination first and current location second; the response listener acts only on
		// results that report wasReversed.
		waypoints.add(new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude()));
		waypoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
		// Any mode other than walking, including 0, requests a driving route.
		new GMDAPI(GMDAPI.Output.JSON, isWalkingMode() ? GMDAPI.TravelMode.WALKING : GMDAPI.TravelMode.DRIVING, responseListener).getDirections(app.getRequestQueue(), waypoints, true);
	}

	private GMDAPI.ResponseListener responseListener = new GMDAPI.ResponseListener() {
		@Override
		public void onResponse(Route route, boolean wasReversed) {
			// Responses where wasReversed is false are dropped without updating the view.
			if (wasReversed) {
				setRouteInfo(route.getDistance(), route.getTime());
				if (userPolyline != null) {
					userPolyline.remove();
				}
				// Only the first drawn route or a button change moves the camera; periodic
				// location refreshes leave the user's view alone.
				if (map != null && map.isMyLocationEnabled() && context.hasLocationPermissions() && (zoom || userPolyline == null)) {
					if (map.getMyLocation() != null) {
						final LatLngBounds.Builder builder = new LatLngBounds.Builder();
						builder.include(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
						builder.include(new LatLng(favorites.get(currentIndex).getLocation().getLatitude(), favorites.get(currentIndex).getLocation().getLongitude()));
						// Fits both the current position and the selected item into view with 100
						// px padding.
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
					}
					zoom = false;
				}
				userPolyline = map.addPolyline(new PolylineOptions()
						.addAll(route.getDecodedPolyline())
						.color(ctx.getResources().getColor(R.color.route_polyline))
				);
			}
		}

		@Override
		public void onError(VolleyError error) {
			// A missing network is reported first; other error types apart from server and parse
			// errors show no dialog.
			if (!DeviceUtil.isNetworkAvailable(ctx)) {
				mainView.showErrorDialog(R.string.dialog_no_internet);
			}
			else if (error instanceof ServerError || error instanceof ParseError) {
				mainView.showErrorDialog(R.string.dialog_no_data);
			}
		}
	};

	//implements OnMapReadyCallback
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;
		int googleErrorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
		// Without Play services the method shows the error dialog and returns before any listener,
		// marker or route is set up.
		if (googleErrorCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(googleErrorCode, (Activity) ctx, 1122).show();
			return;
		}
		// A freshly delivered map starts empty, and references to markers from an earlier map are
		// dropped.
		this.map.clear();
		markers.clear();

		if (context.hasLocationPermissions()) {
			this.map.setOnMyLocationChangeListener(onMyLocationChangeListener);
			this.map.setMyLocationEnabled(true);
		}
		this.map.setOnMapLoadedCallback(mapLoadedCallback);
		this.map.getUiSettings().setMapToolbarEnabled(false);
		this.map.setInfoWindowAdapter(new MapWindowAdapter(ctx));
		setInitialItemInfo();
		app.getSettings().saveLong(Settings.POLYLINE_UPDATE_TIMESTAMP, 0L);

		// Walking is the default when no mode was saved.
		mainView.startRoute(directionsMode == DIRECTIONS_INVALID ? DIRECTIONS_WALKING : directionsMode);

		// Sets a fixed starting position at zoom 7; a later route response with zoom set, or with
		// no line drawn yet, replaces it with the fitted bounds.
		this.map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(56.93934631347656, 24.12918472290039), 7.0f, 0.0f, 0.0f)));
	}

	/**
	 * Mode 0 is neither walking nor driving for these checks.
	 */
	public boolean isDrivingMode() {
		return directionsMode == DIRECTIONS_DRIVING;
	}

	public boolean isWalkingMode() {
		return directionsMode == DIRECTIONS_WALKING;
	}
}
