/*
 * Starts the main activity with English saved as the language and fine location denied. It checks
 * what startup sets up: Crashlytics collection, the OneSignal app id, the visible main fragment,
 * the English locale, portrait orientation and a location permission request. It then grants the
 * permission and checks that a new device location is stored in the settings.
 */
package lv.cube.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import org.junit.Test;

import lv.cube.daba.app.App;
import lv.cube.daba.app.Settings;
import lv.cube.daba.fragment.MainFragment;

public class MainActivityTest extends AppTest {

    @Test
    public void startOpensMainScreenInSettingsLanguageAndOrientation() {
        ((App) app).getSettings().saveInt(Settings.LANGUAGE, Settings.LANG_EN);
        // Denied first, so the activity has to ask, and its request code is recorded as the last
        // requested permission.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);

        MainActivity activity = startMain().get();

        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertEquals(app.getString(R.string.one_signal_app_id), OneSignal.getAppId());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG).isVisible());
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(lv.cube.daba.base.BaseActivity.REQUEST_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        // granted: the device location is followed from then on
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by hand. 0 is PackageManager.PERMISSION_GRANTED for each
        // permission.
        activity.onRequestPermissionsResult(lv.cube.daba.base.BaseActivity.REQUEST_LOCATION,
                lv.cube.daba.base.BaseActivity.PERMISSIONS, new int[]{0, 0});
        setDeviceLocation(57.0, 24.0);
        // Once granted, a new device fix is written to the settings' current location.
        assertEquals(57.0, ((App) app).getSettings().getCurrentLocation().getLatitude(), 1e-9);
    }
}
