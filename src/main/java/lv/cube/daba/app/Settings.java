/*
 * Wraps one private SharedPreferences file holding user options, per-language update timestamps,
 * favourites and flags. Every write goes through commit, so it reaches storage before the call
 * returns. Values tied to the current language are stored under a language suffix or a
 * language-specific key, so changing LANGUAGE switches which values are read. Favourite ids are
 * cached in memory after the first load and stored as a semicolon-separated string. closeFavorites
 * drops the cache so the next access reloads it.
 */
package lv.cube.daba.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;

import lv.cube.daba.object.Item;

public class Settings {

    private static final String PREFS_NAME = "daba_prefs";

    public static final String VERSION = "version";
    public static final String UNITS = "units";
    public static final String LANGUAGE = "language";
    public static final String LV_UPDATE_TIMESTAMP = "LVUpdateTimestamp";
    public static final String RADIUS = "radius";
    public static final String FAVORITES = "favorites";
    public static final String CURRENT_LOCATION = "currentLocation";
    public static final String EN_UPDATE_TIMESTAMP = "ENUpdateTimestamp";
    public static final String RU_UPDATE_TIMESTAMP = "RUUpdateTimestamp";
    public static final String LT_UPDATE_TIMESTAMP = "LTUpdateTimestamp";
    public static final String LOCK_ORIENTATION = "lockOrientation";
    public static final String DR_API_KEY = "drAPIKey";
    public static final String INFO_FIXED = "infoFixed";
    public static final String POLYLINE_UPDATE_TIMESTAMP = "polylineUpdateTimestamp";

    public static final String LANGUAGE_IS_SET = "languageIsSet";
    public static final String INTRO_SHOWN = "introShown";

    public static final long TIMER_DELAY = 300000; // 5 min

    /**
     * Language ids feed the realm file name, the key suffixes and the choice of timestamp key.
     * LANG_LV is also the default language.
     */
    public static final int LANG_LV = 0;
    public static final int LANG_EN = 1;
    public static final int LANG_RU = 2;
    public static final int LANG_LT = 3;
    public static final int LANG_INVALID = -1;

    public static final int UNITS_KM_M = 0;
    public static final int UNITS_MI_Y = 1;
    public static final int RADIUS_NO_LIMIT = 0;

    public static final String REALM_POLYLINES = "polylines.realm";
    public static final String HUGE_TABLET_MODE = "ODROID-U";

    private static final int VERSION_NR = 1;

    private SharedPreferences prefs;

    private ArrayList<Integer> favorites;

    public Settings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Records VERSION_NR in the preferences each time a Settings object is built.
        upgrade(getVersion(), VERSION_NR);
    }

    private void upgrade(int version, int newVersion) {
        saveInt(VERSION, newVersion);
    }

    private int getVersion() {
        return prefs.getInt(VERSION, 0);
    }

    public void saveBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread before returning, here and in every
        // other save helper.
        prefs.edit().putBoolean(key, value).commit();
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void saveFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    public void saveLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public String getDRAPIKey() {
        return prefs.getString(DR_API_KEY, "");
    }

    public void saveCurrentLocation(Location loc) {
        // Stored as latitude;longitude text, e.g. 1.5;-2.25, which getCurrentLocation splits back
        // apart.
        prefs.edit().putString(CURRENT_LOCATION, loc.getLatitude() + ";" + loc.getLongitude()).commit();
    }

    public Location getCurrentLocation() {
        String coordinates = prefs.getString(CURRENT_LOCATION, null);

        if (coordinates != null) {
            // Builds a Location with an empty provider name; only latitude and longitude are
            // restored.
            Location loc = new Location("");

            String[] arr = coordinates.split(";");
            loc.setLatitude(Double.parseDouble(arr[0]));
            loc.setLongitude(Double.parseDouble(arr[1]));

            return loc;
        }

        return null;
    }

    public long getLastPolylineUpdateTime() {
        return prefs.getLong(POLYLINE_UPDATE_TIMESTAMP, 0);
    }

    public long getLastTimestamp() {
        // Zero, the default, stands for no recorded update, and an unknown language id also gives
        // zero.
        switch (getLanguage()) {
            case LANG_LV: return prefs.getLong(LV_UPDATE_TIMESTAMP, 0);
            case LANG_EN: return prefs.getLong(EN_UPDATE_TIMESTAMP, 0);
            case LANG_RU: return prefs.getLong(RU_UPDATE_TIMESTAMP, 0);
            case LANG_LT: return prefs.getLong(LT_UPDATE_TIMESTAMP, 0);
            default : return 0;
        }
    }

    /**
     * Saves the time of the current language's last update under that language's key.
     */
    public void saveLastTimestamp(long timestamp) {
        // An unknown language id matches no case, so nothing is saved.
        switch (getLanguage()) {
            case LANG_LV: saveLong(LV_UPDATE_TIMESTAMP, timestamp); break;
            case LANG_EN: saveLong(EN_UPDATE_TIMESTAMP, timestamp); break;
            case LANG_RU: saveLong(RU_UPDATE_TIMESTAMP, timestamp); break;
            case LANG_LT: saveLong(LT_UPDATE_TIMESTAMP, timestamp); break;
        }
    }

    public int getRadius() {
        return prefs.getInt(RADIUS, RADIUS_NO_LIMIT);
    }

    public int getUnits() {
        return prefs.getInt(UNITS, UNITS_KM_M); // default is metric
    }

    public boolean lockOrientation() {
        return prefs.getBoolean(LOCK_ORIENTATION, true);
    }

    public boolean isIntroShown() {
        return prefs.getBoolean(INTRO_SHOWN, false);
    }

    public boolean isLanguageSet() {
        return prefs.getBoolean(LANGUAGE_IS_SET, false);
    }

    public int getLanguage() {
        return prefs.getInt(LANGUAGE, LANG_LV); // default is LV
    }

    public String getLanguageCode() {
        // LANG_LV and any unknown id both map to lv.
        switch (getLanguage()) {
            case LANG_EN: return "en";
            case LANG_RU: return "ru";
            case LANG_LT: return "lt";
            default : return "lv";
        }
    }

    public String getLanguageForAPICall() {
        return getLanguageForAPICall(getLanguage());
    }

    public String getLanguageForAPICall(int language) {
        // Unlike getLanguageCode, an unknown id gives an empty string here.
        switch (language) {
            case LANG_LV: return "lat";
            case LANG_EN: return "eng";
            case LANG_RU: return "rus";
            case LANG_LT: return "lie";
            default : return "";
        }
    }

    public String getRealmName() {
        // For example, language 2 gives items_2.realm, and App opens its Realms with this name.
        return "items_" + getLanguage() + ".realm";
    }

    public String getRealmName(int language) {
        return "items_" + language + ".realm";
    }

    public void addOrRemoveFromFavorites(int id) {
        // get favorites from shared prefs
        checkFavorites();

        // check if exists, if yes, remove and save
        for (int i = favorites.size() -1; i>=0; i--) {
            // The scan runs from the end, so with duplicate ids only the last stored copy is
            // removed. On a match it saves and returns, so a present id is toggled off and an
            // absent one is appended.
            if (favorites.get(i) == id) {
                favorites.remove(i);
                saveFavorites(favorites);
                return;
            }
        }

        // if not exists, add and save
        favorites.add(id);
        saveFavorites(favorites);
    }

    public boolean isInFavorites(int id) {
        checkFavorites();

        for (int fav:favorites) {
            if (fav == id) return true;
        }

        return false;
    }

    public ArrayList<Integer> getFavorites() {
        checkFavorites();
        return favorites;
    }

    private void checkFavorites() {
        if (favorites == null) {
            favorites = new ArrayList<Integer>();
            // Loaded once per cache lifetime from the key for the current language, e.g.
            // favorites_2 for LANG_RU.
            String strFavs = prefs.getString(FAVORITES + "_" + getLanguage(), "");
            if (!TextUtils.isEmpty(strFavs)) {
                String[] arr = strFavs.split(";");
                if (arr != null) {
                    for (String idString:arr) {
                        try {
                            // Entries that fail to parse are skipped, e.g. 3;7;x loads [3, 7].
                            favorites.add(Integer.parseInt(idString));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void saveFavorites(ArrayList<Integer> favorites) {
        // For example, [3, 7] becomes 3;7, and an empty list becomes the empty string, which
        // checkFavorites reads back as no favourites.
        String strFavs = "";
        for (int i=0; i<favorites.size(); i++) {
            strFavs += String.valueOf(favorites.get(i));
            if (i != favorites.size() - 1) {
                strFavs += ";";
            }
        }

        // Saved under the current language's key, the same key checkFavorites reads.
        saveString(FAVORITES + "_" + getLanguage(), strFavs);
    }

    public void setInfoFixed() {
        // The flag is per language, and once it is set both getId overloads use uId for that
        // language.
        prefs.edit().putBoolean(INFO_FIXED + "_" + getLanguage(), true).commit();
    }

    public boolean isInfoFixed() {
        return prefs.getBoolean(INFO_FIXED + "_" + getLanguage(), false);
    }

    /**
     * Name of the item id field: "uId" once info is fixed, otherwise "id".
     */
    public String getId() {
        // App.getFavoritedItems queries this field, so it must agree with getId(Item), which picks
        // the matching value.
        return (isInfoFixed() ? "uId" : "id");
    }

    public int getId(Item item) {
        return (isInfoFixed() ? item.getuId() : item.getId());
    }

    public void closeFavorites() {
        // The next favourites access reloads from preferences, using the current language's key.
        favorites = null;
    }
}
