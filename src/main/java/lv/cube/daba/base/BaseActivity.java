/*
 * Base activity that applies the language chosen in the app settings before any resources load,
 * then on creation sets up shared fields, edge-to-edge drawing and screen orientation, and asks
 * for location access. attachBaseContext overrides the configuration's locale, and onCreate uses
 * the already localised resources. Permission requests and their results go through
 * EasyPermissions, and onRequestPermissionsResult hands each answer back to it.
 */
package lv.cube.daba.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import java.util.Locale;

import lv.cube.daba.R;
import lv.cube.daba.app.App;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Fine and coarse location are always checked and requested together as one set.
	 */
	public static String[] PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION, 
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Request code that ties the permission dialog's answer back to this request in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_LOCATION = 119;

	public Context ctx;
	public App app;

	public boolean isTablet;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Settings come from the application context because the activity's own app field is only
		// set later, in onCreate.
		App app = ((App) newBase.getApplicationContext());

		Locale locale = new Locale(app.getSettings().getLanguageCode());
		Configuration config = getConfigurationForLocale(newBase.getResources().getConfiguration(), locale);
		// The override configuration must be applied before the activity first reads its
		// resources, which is why this runs here rather than in onCreate.
		applyOverrideConfiguration(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so they are already filled when anything that
		// super.onCreate starts reads them.
		ctx = this;
		app = (App) getApplicationContext();
		isTablet = getResources().getBoolean(R.bool.is_tablet);

		super.onCreate(savedInstanceState);

		// Content is drawn behind the system bars, so layouts must handle window insets
		// themselves.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		// When locked, phones are held in portrait and tablets in landscape, following the
		// is_tablet resource flag.
		if (app.getSettings().lockOrientation())
			setRequestedOrientation(!isTablet ? 
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// The request is made on every creation while access is missing, including after each
		// rotation or recreation.
		if (!hasLocationPermissions())
			requestPermissions();
	}

	public boolean hasLocationPermissions() {
		return EasyPermissions.hasPermissions(this, PERMISSIONS);
	}

	public void requestPermissions() {
		// Checked again so callers can invoke this directly without checking first.
		if (hasLocationPermissions()) {
			return;
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.location_permissions_required),
					REQUEST_LOCATION, PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, 
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions needs the raw result to decide whether access was granted and to notify
		// this activity of the outcome.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, 
				grantResults, this);
	}

	private Configuration getConfigurationForLocale(Configuration config, Locale locale) {
		// From API 24 the locale list is set as well, and the process-wide default is changed so
		// code using the default locale formats in the chosen language; the passed configuration
		// is changed in place and returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			config.setLocale(locale);

			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);
		} else {
			config.setLocale(locale);
			Locale.setDefault(locale);
		}

		return config;
	}
}
