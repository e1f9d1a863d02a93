/*
 * Application subclass that sets up crash reporting, the local database library and push messaging
 * at startup. It then serves lazily created shared objects: a Volley request queue, the Settings
 * wrapper, four cached Realm instances, an image loader, and in-memory lists of map shapes. All
 * four Realms open the same per-language database file built by getRealmConfigurationBuilder.
 * closeDBs releases them together with the cached favourites, so later getters reopen them against
 * the current language. Favourite items are queried through Realm using the ids and field name
 * supplied by Settings.
 */
package lv.cube.daba.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.ArrayList;

import lv.cube.daba.R;
import lv.cube.daba.api.API;
import lv.cube.daba.api.OkHttp3Stack;
import lv.cube.daba.db.Migration;
import lv.cube.daba.object.Image;
import lv.cube.daba.object.Item;
import lv.cube.daba.object.Line;
import lv.cube.daba.object.Polygon;

public class App extends Application {

    private Settings settings;
    private RequestQueue queue;
    private Realm itemsRealm;
    private Realm markersRealm;
    private Realm polygonsRealm;
    private Realm linesRealm;

    private ArrayList<PolygonOptions> mapPolygons = new ArrayList<>();
    private ArrayList<PolylineOptions> mapPolylines = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase must be initialised before the Crashlytics instance is fetched. Realm.init must
        // run before any Realm.getInstance call made by the getters below.
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        VolleyLog.DEBUG = false;

        Realm.init(this);
        initOneSignal();
        
        isHugeTablet();
    }

    public RealmConfiguration.Builder getRealmConfigurationBuilder() {
        // The file name comes from the current language, e.g. language 1 gives items_1.realm, so
        // each language has its own database. Instances opened earlier keep their file until they
        // are closed.
        return new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(3)
                .name(getSettings().getRealmName())
                .migration(new Migration());
    }

    public void initOneSignal() {
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getResources().getString(R.string.one_signal_app_id));
    }

    public boolean isHugeTablet() {
        // True only when the device model equals HUGE_TABLET_MODE exactly or its all-lowercase
        // form; an empty model gives false.
        if (!TextUtils.isEmpty(android.os.Build.MODEL) &&
                (Settings.HUGE_TABLET_MODE.equals(android.os.Build.MODEL)
                        || Settings.HUGE_TABLET_MODE.toLowerCase().equals(android.os.Build.MODEL)))
            return true;
        return false;
    }

    public RequestQueue getRequestQueue() {
        // Created once per process with OkHttp3Stack as the HTTP stack, then reused by every
        // caller.
        if (queue == null)
            queue = Volley.newRequestQueue(this, new OkHttp3Stack());
        return queue;
    }

    public Settings getSettings() {
        // There is one Settings per Application, so its cached favourites list is shared by all
        // callers.
        if (settings == null) {
            settings = new Settings(this);
        }
        return settings;
    }

    public Realm getItemsRealm() {
        if (itemsRealm == null) {
            // Get a Realm instance for this thread
            itemsRealm = Realm.getInstance(getRealmConfigurationBuilder().build());
        }

        return itemsRealm;
    }

    public Realm getPolygonsRealm() {
        if (polygonsRealm == null) {
            // Get a Realm instance for this thread
            polygonsRealm = Realm.getInstance(getRealmConfigurationBuilder().build());
        }

        return polygonsRealm;
    }

    public Realm getMarkersRealm() {
        if (markersRealm == null) {
            // Get a Realm instance for this thread
            markersRealm = Realm.getInstance(getRealmConfigurationBuilder().build());
        }

        return markersRealm;
    }

    public Realm getLinesRealm() {
        if (linesRealm == null) {
            // Get a Realm instance for this thread
            linesRealm = Realm.getInstance(getRealmConfigurationBuilder().build());
        }

        return linesRealm;
    }

    public RealmQuery<Item> getItemsQuery() {
        return getItemsRealm().where(Item.class);
    }

    public RealmQuery<Item> getFavoritedItems() {
        // Returns null, not an empty query, when there are no favourites, so callers must check
        // before use.
        if (getSettings().getFavorites().size() == 0) {
            return null;
        }

        // Chains one equality per id joined by or, e.g. favourites [5, 9] give field == 5 OR field
        // == 9. The field is uId or id, depending on Settings.getId().
        RealmQuery<Item> favQuery = getItemsQuery();
        int count = 0;
        for(int id : getSettings().getFavorites()) {
            favQuery = favQuery.equalTo(getSettings().getId(), id);
            ++count;
            // Skips or() after the last id so the query does not end with a dangling operator.
            if (count != getSettings().getFavorites().size()) {
                favQuery = favQuery.or();
            }
        }

        return favQuery;
    }

    public RealmQuery<Polygon> getPolygonsQuery() {
        return getPolygonsRealm().where(Polygon.class);
    }

    public RealmQuery<Line> getLinesQuery() {
        return getLinesRealm().where(Line.class);
    }

    /**
     * Also drops the cached favourites so they are read again, possibly under a new language key.
     * Each Realm field is nulled after closing so its getter opens a fresh instance.
     */
    public void closeDBs() {
        getSettings().closeFavorites();
        closeItemsRealm();
        
        if (polygonsRealm != null) {
            polygonsRealm.close();
            polygonsRealm = null;
        }

        if (linesRealm!= null) {
            linesRealm.close();
            linesRealm = null;
        }

        if (markersRealm != null) {
            markersRealm.close();
            markersRealm = null;
        }
    }

    public void closeItemsRealm() {
        if (itemsRealm != null) {
            itemsRealm.close();
            itemsRealm = null;
        }
    }

    public void addMapPolygonOptions(PolygonOptions p) {
        mapPolygons.add(p);
    }

    public void addMapPolylineOptions(PolylineOptions p) {
        mapPolylines.add(p);
    }

    public ImageLoader getImageLoader() {
        // The global ImageLoader singleton is configured only on the first call: four threads, one
        // cached size per image in memory, and a 100 MB disk cache with MD5 file names.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(4)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheSize(100 * 1024 * 1024) // max 100 MB
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .build();
            ImageLoader.getInstance().init(config);
        }

        return ImageLoader.getInstance();
    }

    // Remove img file from disc cache
    public void clearCache(Item item) {
        // Evicts all six size variants of the main image, which uses index -1, then the same six
        // variants for each gallery image by its list position.
        getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_1920, -1));
        getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_1280, -1));
        getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_960, -1));
        getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_500, -1));
        getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_330, -1));
        getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_170, -1));

        for (Image img:item.getGalleryImages()) {
            int index = item.getGalleryImages().indexOf(img);
            getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_1920, index));
            getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_1280, index));
            getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_960, index));
            getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_500, index));
            getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_330, index));
            getImageLoader().getDiskCache().remove(API.getImageURL(item, API.IMG_170, index));

        }
    }

    public ArrayList<PolygonOptions> getMapPolygons() {
        // Returns the live list, not a copy, so changes made by callers are visible app-wide for
        // the life of the process.
        return mapPolygons;
    }

    public ArrayList<PolylineOptions> getMapPolylines() {
        return mapPolylines;
    }
}
