/*
 * Runs the app's single stack of screens and keeps its stored data current. onCreate wires the
 * action bar, the category menu and the intro, and adds MainFragment only on a first start. While
 * the activity is resumed, a repeating task sends sync requests whose answers are written into the
 * Realm databases. Every commit on the items Realm, from a sync or from a distance update, calls
 * refreshScreens to redraw the screen on top. Location fixes are saved and turned into item
 * distances. The search text and the selected categories always reach MainFragment through
 * filterMain. Screens opened with openFragment hide the current one and go on the back stack, and
 * the back-stack listener retitles the action bar.
 */
package lv.cube.daba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lv.cube.daba.adapter.IntroAdapter;
import lv.cube.daba.adapter.MenuRecyclerAdapter;
import lv.cube.daba.api.API;
import lv.cube.daba.api.InputStreamRequest;
import lv.cube.daba.api.RequestListener;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.app.Settings;
import lv.cube.daba.base.BaseActivity;
import lv.cube.daba.custom.CirclePageIndicator;
import lv.cube.daba.fragment.FavoritesFragment;
import lv.cube.daba.fragment.IntroAboutFragment;
import lv.cube.daba.fragment.ItemFragment;
import lv.cube.daba.fragment.MainFragment;
import lv.cube.daba.fragment.RouteFragment;
import lv.cube.daba.fragment.SettingsFragment;
import lv.cube.daba.fragment.WatchFragment;
import lv.cube.daba.fragment.WebFragment;
import lv.cube.daba.listener.OnRecyclerItemClickListener;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Line;
import lv.cube.daba.object.Polygon;
import lv.cube.daba.object.Version;
import lv.cube.daba.util.DeviceUtil;
import lv.cube.daba.util.DialogUtil;
import lv.cube.daba.util.IOUtils;
import lv.cube.daba.util.InsetHelper;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The one activity: the action bar, the category menu, the intro and the screens, with the main
 * screen at the bottom of the back stack. It syncs the data of the current language and keeps
 * the device location.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Bound to the main looper, so the sync task and the posted rebuilds run on the UI thread.
     * onDestroy clears every callback it holds.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View menuPanel;
    private View btnBack;
    private View btnMenu;
    private View btnSearch;
    private View btnWalk;
    private View btnDrive;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private TextView txtFavoritesCount;
    private EditText editSearch;
    private View introContainer;
    private MenuRecyclerAdapter menuAdapter;
    private AlertDialog errorDialog;

    /**
     * Saved in onSaveInstanceState and restored in onCreate before the action bar is built, so the
     * search field comes back open with its text.
     */
    private boolean searchOn;
    private String searchText = "";
    /**
     * When false, onDestroy leaves the requests and databases alone; setCloseDB is the only way it
     * changes.
     */
    private boolean closeDB = true;
    /**
     * The back-stack size at the last change; comparing against it tells a pop (Back) from a push.
     */
    private int backStackCount;

    /**
     * Each run syncs and then schedules itself again after Settings.TIMER_DELAY. onResume starts
     * it at once and onPause removes it, so syncing happens only while the screen is in front.
     */
    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            sync();
            handler.postDelayed(this, Settings.TIMER_DELAY);
        }
    };

    /**
     * Fed by every enabled provider and also called directly with the last known fixes; each call
     * saves the location and then recomputes the distances.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            app.getSettings().saveCurrentLocation(location);
            updateDistance();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnBack) {
                // Pops one screen; the back-stack listener then updates the action bar for the
                // screen shown again.
                getSupportFragmentManager().popBackStack();
            } else if (id == R.id.btnMenu) {
                // Only reachable on phones, because initMenu hides btnMenu on tablets and keeps
                // the panel always visible there.
                menuPanel.setVisibility(menuPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else if (id == R.id.btnSearch) {
                if (searchOn) {
                    hideSearch();
                } else {
                    showSearch();
                }
            } else if (id == R.id.btnWalk) {
                startRoute(RouteFragment.DIRECTIONS_WALKING);
            } else if (id == R.id.btnDrive) {
                startRoute(RouteFragment.DIRECTIONS_DRIVING);
            } else if (id == R.id.btnMenuFavorites) {
                openFragment(new FavoritesFragment(), FavoritesFragment.TAG);
            } else if (id == R.id.btnMenuWatch) {
                openFragment(new WatchFragment(), WatchFragment.TAG);
            } else if (id == R.id.btnMenuSettings) {
                openFragment(new SettingsFragment(), SettingsFragment.TAG);
            } else if (id == R.id.btnCloseIntro) {
                // Persisted so that initIntro skips the intro on every later start.
                app.getSettings().saveBoolean(Settings.INTRO_SHOWN, true);
                introContainer.setVisibility(View.GONE);
            }
        }
    };

    private final OnRecyclerItemClickListener menuClickListener = new OnRecyclerItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
            // The adapter has already toggled a category; "all" (id 0) selects every one.
            if (Integer.parseInt(view.getTag().toString()) == 0) {
                // Marks every category selected and redraws the list.
                menuAdapter.setAllSelected();
            } else {
                // Redraws the list so it shows the toggle that the adapter has already made.
                menuAdapter.notifyDataSetChanged();
            }
            // Applies the new category selection together with the current search text.
            filterMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        InsetHelper.applyInsets(findViewById(R.id.root));

        // Stays null on a first start and is passed to the adapter as it is.
        ArrayList<Integer> selectedIds = null;
        if (savedInstanceState != null) {
            selectedIds = savedInstanceState.getIntegerArrayList(BundleKey.CATEGORIES);
            searchOn = savedInstanceState.getBoolean(BundleKey.SEARCH_IS_ON);
            searchText = savedInstanceState.getString(BundleKey.SEARCH_TEXT, "");
        }
        // initActionBar must run before initMenu, because initMenu sets the visibility of btnMenu,
        // which initActionBar finds.
        initActionBar();
        initMenu(selectedIds);
        initIntro();

        // After a recreation the fragment manager restores the fragments itself; adding
        // MainFragment again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new MainFragment(), MainFragment.TAG)
                    .commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment current = getCurrentFragment();
                if (current != null) {
                    // current is null only when no fragment in the container is visible.
                    updateActionBar(current);
                }
                // Favourites builds its list, count and pins with its view, so it is built again
                // when Back brings it on top.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (current instanceof FavoritesFragment && count < backStackCount) {
                    // Posted rather than run here, because rebuild uses commitNow, which the
                    // fragment manager refuses while it is still executing this back-stack change.
                    handler.post(() -> rebuild(current));
                }
                backStackCount = count;
            }
        });

        // Fires on every commit to the items Realm: sync answers, deletions and distance writes.
        app.getItemsRealm().addChangeListener(realm -> refreshScreens());
        // Without the permission, no updates start here; onPermissionsGranted starts them once it
        // is granted.
        if (hasLocationPermissions()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting runs the first sync as soon as the activity resumes, not after a delay.
        handler.post(syncTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(syncTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(BundleKey.CATEGORIES, menuAdapter.getSelectedIds());
        outState.putBoolean(BundleKey.SEARCH_IS_ON, searchOn);
        outState.putString(BundleKey.SEARCH_TEXT, searchText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the sync task and any
        // posted rebuild.
        handler.removeCallbacksAndMessages(null);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        DialogUtil.dismiss(errorDialog);
        if (closeDB) {
            // Cancels only the requests tagged with the current language, which is the tag
            // addRequest gives them.
            app.getRequestQueue().cancelAll(app.getSettings().getLanguage());
            app.getItemsRealm().removeAllChangeListeners();
            app.closeDBs();
        }
    }

    private void initActionBar() {
        btnBack = findViewById(R.id.btnBack);
        btnMenu = findViewById(R.id.btnMenu);
        btnSearch = findViewById(R.id.btnSearch);
        btnWalk = findViewById(R.id.btnWalk);
        btnDrive = findViewById(R.id.btnDrive);
        txtTitle = findViewById(R.id.txtActionBarTitle);
        txtSubtitle = findViewById(R.id.txtActionBarSubtitle);
        editSearch = findViewById(R.id.editSearch);

        // All five buttons share one listener, which branches on the view id.
        for (View button : new View[]{btnBack, btnMenu, btnSearch, btnWalk, btnDrive}) {
            button.setOnClickListener(clickListener);
        }
        // The restored text is set before the watcher is added, so restoring it does not start a
        // filter pass.
        editSearch.setText(searchText);
        editSearch.setVisibility(searchOn ? View.VISIBLE : View.GONE);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clearing done by hideSearch, stores the text and
                // filters the main screen again.
                searchText = s.toString();
                filterMain();
            }
        });
    }

    private void initMenu(ArrayList<Integer> selectedIds) {
        menuPanel = findViewById(R.id.menuPanel);
        // Tablets show the panel for good and hide the toggle button; phones start with the panel
        // closed.
        menuPanel.setVisibility(isTablet ? View.VISIBLE : View.GONE);
        btnMenu.setVisibility(isTablet ? View.GONE : View.VISIBLE);
        txtFavoritesCount = findViewById(R.id.txtFavoritesCount);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewMenu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new MenuRecyclerAdapter(this, menuClickListener, selectedIds);
        recyclerView.setAdapter(menuAdapter);

        findViewById(R.id.btnMenuFavorites).setOnClickListener(clickListener);
        findViewById(R.id.btnMenuWatch).setOnClickListener(clickListener);
        findViewById(R.id.btnMenuSettings).setOnClickListener(clickListener);
    }

    private void initIntro() {
        introContainer = findViewById(R.id.introContainer);
        // Once the intro has been closed, its pager and indicator are never built.
        if (app.getSettings().isIntroShown()) {
            introContainer.setVisibility(View.GONE);
            return;
        }
        ViewPager pager = findViewById(R.id.introPager);
        CirclePageIndicator indicator = findViewById(R.id.introIndicator);
        pager.setAdapter(new IntroAdapter(getSupportFragmentManager()));
        indicator.setViewPager(pager);
        indicator.setMargin(getResources().getDimensionPixelSize(R.dimen.indicator_margin));
        indicator.setColorNormal(getResources().getColor(R.color.indicator_normal));
        indicator.setColorSelected(getResources().getColor(R.color.indicator_selected));
        findViewById(R.id.btnCloseIntro).setOnClickListener(clickListener);
    }

    // SYNC

    /**
     * Asks for the current language's items changed since its last update, and for the polygons
     * and lines. Each request is tagged with the language, so a language change can cancel them.
     */
    private void sync() {
        // Read once, so all three requests carry the same tag even if the language changes while
        // they run.
        int language = app.getSettings().getLanguage();
        // Passes the timestamp saved from the last stored items answer, so only changes made since
        // then are asked for.
        String itemsUrl = new API.URLBuilder()
                .setMethod(API.Method.LOCATIONS_EXTENDED)
                .setParentId(API.ANY_PARENT)
                .setDistict(API.ANY_DISTRICT)
                .setPlace(API.ANY_PLACE)
                .setLanguage(app.getSettings().getLanguageForAPICall())
                .setTimestamp(app.getSettings().getLastTimestamp())
                .build();
        addRequest(itemsUrl, language, new SyncListener() {
            @Override
            void store(InputStream stream) {
                storeItems(stream);
            }
        });
        // Polygons and lines are fetched whole each time, and each answer replaces every stored
        // object of that class.
        addRequest(new API.URLBuilder().setMethod(API.Method.POLYLINES).build(), language, new SyncListener() {
            @Override
            void store(InputStream stream) {
                replaceAll(app.getPolygonsRealm(), Polygon.class, API.parsePolygons(stream));
            }
        });
        addRequest(new API.URLBuilder().setMethod(API.Method.LINES).build(), language, new SyncListener() {
            @Override
            void store(InputStream stream) {
                replaceAll(app.getLinesRealm(), Line.class, API.parseLines(stream));
            }
        });
    }

    private void addRequest(String url, int language, RequestListener listener) {
        InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url, listener);
        request.setTag(language);
        app.getRequestQueue().add(request);
    }

    /**
     * Subclasses supply only store. A RuntimeException thrown while parsing or storing shows the
     * no-data dialog. A network error shows the no-data dialog when a network is available and the
     * no-internet dialog when it is not.
     */
    private abstract class SyncListener implements RequestListener {
        abstract void store(InputStream stream);

        @Override
        public void onResponse(InputStream inputStream, Object tag) {
            try {
                store(inputStream);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // showErrorDialog shows at most one dialog at a time, so three failed requests
                // produce a single dialog.
                showErrorDialog(R.string.dialog_no_data);
            }
        }

        @Override
        public void onError(VolleyError error) {
            showErrorDialog(DeviceUtil.isNetworkAvailable(MainActivity.this)
                    ? R.string.dialog_no_data : R.string.dialog_no_internet);
        }
    }

    /**
     * One answer holds the server's time, the changed items and the deleted ids. Changed items
     * replace the stored ones with the same id (their cached images dropped); the time is saved
     * last, so a failed answer is asked for again.
     */
    private void storeItems(InputStream stream) {
        // The stream is read into memory once, because the answer is parsed three times, each time
        // from a fresh stream over the same bytes.
        byte[] data = IOUtils.copyOfInputStream(stream).toByteArray();
        Version version = API.parseVersion(new ByteArrayInputStream(data));
        if (version == null) {
            // Thrown before any write, so SyncListener shows the no-data dialog and the timestamp
            // stays as it was.
            throw new IllegalStateException("no version in the answer");
        }
        RealmList<Item> items = API.parseItems(new ByteArrayInputStream(data));
        ArrayList<Integer> deleted = API.deletedItems(new ByteArrayInputStream(data));

        Settings settings = app.getSettings();
        Realm realm = app.getItemsRealm();
        realm.beginTransaction();
        for (Item item : items) {
            // Every stored item with the same id is removed, with its cached images, before the
            // new copy goes in, so an id is never stored twice.
            for (Item old : app.getItemsQuery().equalTo(settings.getId(), settings.getId(item)).findAll()) {
                app.clearCache(old);
                old.deleteFromRealm();
            }
            if (lv.cube.daba.object.Location.isValid(item.getLocation())) {
                // For example, latitude 56.95 and longitude 24.1 give "56.95, 24.1".
                item.setLocationString(item.getLocation().getLatitude() + ", " + item.getLocation().getLongitude());
            }
            realm.copyToRealm(item);
        }
        // Deletions run after the changed items in the same transaction, so an id that is both
        // changed and deleted ends up removed.
        for (int id : deleted) {
            app.getItemsQuery().equalTo(settings.getId(), id).findAll().deleteAllFromRealm();
        }
        // This commit triggers the change listener, which redraws the screen on top.
        realm.commitTransaction();

        settings.saveLastTimestamp(version.getTimestamp());
        // Gives the new items their distances; that makes a second commit only if some distance
        // changed.
        updateDistance();
    }

    private <E> void replaceAll(Realm realm, Class<E> clazz, List<E> objects) {
        // Delete and copy share one transaction, so the change is committed in a single step.
        realm.beginTransaction();
        realm.delete(clazz);
        realm.copyToRealm(objects);
        realm.commitTransaction();
    }

    /**
     * Redraws the screen on top when it shows stored data: the main list and map, or Favourites.
     * A hidden main screen is filtered when it comes back, by updateActionBar.
     */
    private void refreshScreens() {
        Fragment current = getCurrentFragment();
        // Only the visible screen is refreshed. A hidden main screen is filtered when it comes
        // back, and a hidden Favourites screen is rebuilt by the back-stack listener.
        if (current instanceof MainFragment) {
            filterMain();
        } else if (current instanceof FavoritesFragment) {
            rebuild(current);
        }
    }

    /**
     * Builds the fragment's view again. Detach and attach go in two transactions, because one
     * transaction holding both does nothing.
     */
    private void rebuild(Fragment fragment) {
        // Skipped when the fragment is not added or is hidden under another screen.
        if (fragment.isAdded() && !fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        }
    }

    // LOCATION

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only providers that are enabled right now are used; a provider enabled later gets no
        // request.
        for (String provider : manager.getProviders(true)) {
            // A minimum time of 0 and a distance of 0 deliver every fix the provider reports, on
            // the main looper.
            manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                // The last known fix gives distances a value before the first new fix arrives.
                locationListener.onLocationChanged(last);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checked again because this callback reports any granted permission, and updates need the
        // location permissions in particular.
        if (hasLocationPermissions()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Sets each stored item's distance in metres from the saved location. Writes only when a
     * distance changed, so the change it makes doesn't start another refresh for nothing.
     */
    public void updateDistance() {
        Location userLocation = app.getSettings().getCurrentLocation();
        if (userLocation == null) {
            return;
        }
        RealmResults<Item> items = app.getItemsQuery().findAll();
        // All distances are computed before any write, so a transaction is opened only when at
        // least one value differs.
        double[] distances = new double[items.size()];
        boolean changed = false;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // distanceTo gives metres. An item without a valid location keeps its stored distance,
            // so it never counts as changed.
            distances[i] = lv.cube.daba.object.Location.isValid(item.getLocation())
                    ? userLocation.distanceTo(lv.cube.daba.object.Location.toGMLocation(item.getLocation()))
                    : item.getDistance();
            changed |= distances[i] != item.getDistance();
        }
        if (changed) {
            Realm realm = app.getItemsRealm();
            realm.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setDistance(distances[i]);
            }
            realm.commitTransaction();
        }
    }

    public boolean hasAllContent() {
        // 0 means no items answer has been stored yet, since storeItems saves the timestamp only
        // after a successful commit.
        return app.getSettings().getLastTimestamp() != 0;
    }

    // SCREENS

    public void openFragment(Fragment fragment, String tag) {
        // On phones, opening any screen closes the menu panel.
        menuPanel.setVisibility(isTablet ? View.VISIBLE : View.GONE);
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = getCurrentFragment();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (current != null) {
            // Hidden, not replaced, so the screen underneath keeps its view and state; popping the
            // entry shows it again.
            transaction.hide(current);
        }
        // The tag also names the back-stack entry. The commit is asynchronous, so the new screen
        // is not yet current when this returns.
        transaction.add(R.id.fragmentContainer, fragment, tag).addToBackStack(tag).commit();
    }

    public void openItem(int id) {
        Bundle args = new Bundle();
        args.putInt(BundleKey.ID, id);
        ItemFragment fragment = new ItemFragment();
        fragment.setArguments(args);
        openFragment(fragment, ItemFragment.TAG);
    }

    public void openWeb(int title, int link, boolean vimeo) {
        Bundle args = new Bundle();
        args.putInt(BundleKey.TITLE, title);
        args.putInt(BundleKey.LINK, link);
        args.putBoolean(BundleKey.VIMEO, vimeo);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        openFragment(fragment, WebFragment.TAG);
    }

    public void openReport() {
        openWeb(R.string.report_title, R.string.report_link, false);
    }

    public void startRoute(int directionMode) {
        // Does nothing unless a RouteFragment is in the manager; after the call, the walk and
        // drive buttons show its mode.
        RouteFragment route = (RouteFragment) getSupportFragmentManager().findFragmentByTag(RouteFragment.TAG);
        if (route != null) {
            route.startRoute(directionMode);
            btnWalk.setSelected(route.isWalkingMode());
            btnDrive.setSelected(route.isDrivingMode());
        }
    }

    public void setCloseDB(boolean closeDB) {
        this.closeDB = closeDB;
    }

    public void showErrorDialog(int message) {
        // Never shows a second dialog while one is open, and shows none while the activity is
        // finishing.
        if (DialogUtil.isShowing(errorDialog) || isFinishing()) {
            return;
        }
        errorDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        errorDialog.show();
    }

    public void updateFavoritesCount() {
        txtFavoritesCount.setText(String.valueOf(app.getSettings().getFavorites().size()));
    }

    private Fragment getCurrentFragment() {
        // Returns the first fragment in the container that is not hidden; because openFragment
        // hides the one below, that is the screen on top.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragmentContainer && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private void filterMain() {
        // Filters the main screen even while it is hidden; null only before it has been added.
        MainFragment main = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
        if (main != null) {
            main.filter(searchText, menuAdapter.getSelectedIds());
        }
    }

    // ACTION BAR

    /**
     * Sets the title, subtitle and buttons for the screen on top.
     */
    public void updateActionBar(Fragment fragment) {
        // Back shows only when something sits on the back stack, that is, on every screen except
        // the main one.
        resetBackButton();
        boolean main = fragment instanceof MainFragment;
        btnSearch.setVisibility(main ? View.VISIBLE : View.GONE);
        // searchOn survives while other screens are on top, so the field reappears when the main
        // screen returns.
        editSearch.setVisibility(main && searchOn ? View.VISIBLE : View.GONE);
        btnWalk.setVisibility(fragment instanceof RouteFragment ? View.VISIBLE : View.GONE);
        btnDrive.setVisibility(fragment instanceof RouteFragment ? View.VISIBLE : View.GONE);
        // Cleared for every screen; screens that want a subtitle set one through
        // setActionBarSubtitle.
        txtSubtitle.setText("");

        if (main) {
            setActionBarTitle(R.string.app_name);
            // Filters again on return, because data may have changed while the main screen was
            // hidden.
            filterMain();
        } else if (fragment instanceof FavoritesFragment) {
            setActionBarTitle(R.string.menu_favorites);
        } else if (fragment instanceof RouteFragment) {
            setActionBarTitle(R.string.route_title);
        } else if (fragment instanceof WatchFragment) {
            setActionBarTitle(R.string.menu_watch);
        } else if (fragment instanceof SettingsFragment) {
            setActionBarTitle(R.string.menu_settings);
        } else if (fragment instanceof ItemFragment) {
            setActionBarTitle(R.string.item_title);
        } else if (fragment instanceof IntroAboutFragment) {
            setActionBarTitle(R.string.settings_about);
        }
    }

    public void resetBackButton() {
        btnBack.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setActionBarTitle(int title) {
        txtTitle.setText(title);
    }

    public void setActionBarSubtitle(int subtitle) {
        txtSubtitle.setText(subtitle);
    }

    public void setActionBarSubtitle(String subtitle) {
        txtSubtitle.setText(subtitle);
    }

    public boolean isSearchOn() {
        return searchOn;
    }

    public void showSearch() {
        // Keeps any existing text; only hideSearch clears it.
        searchOn = true;
        editSearch.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
    }

    private void hideSearch() {
        searchOn = false;
        editSearch.setVisibility(View.GONE);
        // Clearing the text fires the watcher, which resets searchText to "" and shows the
        // unfiltered list.
        editSearch.setText("");
    }
}
