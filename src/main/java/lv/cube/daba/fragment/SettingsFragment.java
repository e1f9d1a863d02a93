/*
 * Settings screen whose values are read from and written to app.getSettings(). Row taps go to
 * clickListener, which toggles the orientation lock, opens one of three list dialogs, shows the
 * About fragment or opens a URL in a browser. All three dialogs share dialogOnClickListener, which
 * tells them apart by comparing the dialog with the unitDialog, languageDialog and radiusDialog
 * fields, so a dialog must be stored in its field before it is shown. onCreateView binds the views
 * before initSettingValues fills them. A language change relabels the screen and can restart
 * MainActivity.
 */
package lv.cube.daba.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import lv.cube.daba.MainActivity;
import lv.cube.daba.R;
import lv.cube.daba.app.BundleKey;
import lv.cube.daba.app.Settings;
import lv.cube.daba.base.BaseFragment;
import lv.cube.daba.base.textview.CLRTextView;
import lv.cube.daba.util.DialogUtil;

public class SettingsFragment extends BaseFragment {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Each field holds the most recently created dialog for its setting; a new one replaces it on
     * every tap, and onDestroy dismisses whichever are set.
     */
    private AlertDialog unitDialog;
    private AlertDialog languageDialog;
    private AlertDialog radiusDialog;
    private CLRTextView txtTitleRotation, txtTitleUnits, txtUnits, txtTitleLanguage,
            txtLanguage, txtVersion, txtTitleAbout, txtUpdateTime, txtTitleTerms,
            textTitlePolicies, txtTitleAccesability;
    private ImageButton btnRotation;
    private Intent browserIntent;

    // since we have optional language we need to store what language was selected
    private int previousLang;

    /**
     * Filled from string-array resources in initSettingValues; the stored int setting is used
     * directly as an index, so units 1 displays valuesUnits[1].
     */
    private String[] valuesRadius;
    private String[] valuesUnits;
    private String [] valuesLanguage;

    private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // check if only new option selected
            if (dialog == unitDialog && app.getSettings().getUnits() != which) {
                // Units are saved only when the tapped index differs from the stored one; the
                // label is then read back from the saved value rather than from which.
                app.getSettings().saveInt(Settings.UNITS, which);
                txtUnits.setText(valuesUnits[app.getSettings().getUnits()]);
            } else if (dialog == languageDialog && app.getSettings().getLanguage() != which) {
                // Arrays and titles are reloaded before the restart check so the screen reflects
                // the new choice even when no restart follows.
                app.getSettings().saveInt(Settings.LANGUAGE, which);
                initSettingValues();
                resetTexts();

                // previousLang is the language seen when this screen was first created. With
                // previousLang 0 and a tap on index 1, index 1 is saved, 1 != 0, and openMain
                // restarts the activity.
                if (previousLang != app.getSettings().getLanguage()) {
                    openMain();
                }

            } else if (dialog == radiusDialog) {
                // Unlike units and language, the radius is saved on every tap, even if unchanged.
                // Index 0 always maps to RADIUS_NO_LIMIT; any other index is parsed as an integer
                // from its entry, so an entry "5" saves 5 and a non-numeric entry would throw
                // NumberFormatException.
                app.getSettings().saveInt(Settings.RADIUS, which == 0 ? Settings.RADIUS_NO_LIMIT : Integer.parseInt(valuesRadius[which]));
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnRotation:
                    // Flips the stored lock. The button's selected state is the inverse of the
                    // lock, so selected means free rotation: lock false becomes true and the
                    // button is deselected.
                    app.getSettings().saveBoolean(Settings.LOCK_ORIENTATION, !app.getSettings().lockOrientation());
                    btnRotation.setSelected(!app.getSettings().lockOrientation());

                    if (app.getSettings().lockOrientation()) {
                        // set orientation to portrait or landscape if is tablet
                        mainView.setRequestedOrientation(!isTablet
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        // set orientation to automatic detect
                        mainView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }

                    break;
                case R.id.btnUnits:
                    // A fresh dialog is built on every tap and assigned to its field before
                    // show(), which is what lets the shared dialog listener identify it.
                    unitDialog = createDialog(valuesUnits);
                    unitDialog.show();
                    break;
                case R.id.btnLanguage:
                    languageDialog = createDialog(valuesLanguage);
                    languageDialog.show();
                    break;
                case R.id.btnRadius:
                    radiusDialog = createDialog(valuesRadius);
                    radiusDialog.show();
                    break;
                case R.id.btnAbout:
                    mainView.openFragment(new IntroAboutFragment(), null);
                    break;
                case R.id.btnTerms:
                    // Opens the URL from a string resource in whatever app handles ACTION_VIEW;
                    // startActivity throws ActivityNotFoundException if none does.
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_terms_url)));
                    startActivity(browserIntent);
                    break;
                case R.id.btnPolicies:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_policies_url)));
                    startActivity(browserIntent);
                    break;
                case R.id.btnSettingAccessibility:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_accessibility_url)));
                    startActivity(browserIntent);
                    break;
                case R.id.btnSettingContactsInfo:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_contact_info_url)));
                    startActivity(browserIntent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // On first creation the current language becomes the baseline; on recreation the saved
        // baseline is kept, so a rotation does not reset it.
        if (savedInstanceState == null) {
            previousLang = app.getSettings().getLanguage();
        } else {
            // restore from instance
            previousLang = savedInstanceState.getInt(BundleKey.PREVIOUS_LANG);
        }

        // Views must be looked up before initSettingValues writes to txtUnits, txtLanguage,
        // btnRotation and the other views.
        initButtons(view);
        initTextViews(view);
        initSettingValues();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the baseline language across recreation, read back in onCreateView.
        outState.putInt(BundleKey.PREVIOUS_LANG, previousLang);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses any dialog still on screen when the fragment is destroyed.
        DialogUtil.dismissAll(unitDialog, languageDialog, radiusDialog);
    }

    private void openMain() {
        // Cancels queued requests tagged with previousLang and removes Realm change listeners,
        // then closes the databases and calls setCloseDB(false) before the activity finishes and a
        // new MainActivity starts.
        app.getRequestQueue().cancelAll(previousLang);
        app.getItemsRealm().removeAllChangeListeners();
        app.closeDBs();
        mainView.setCloseDB(false);
        mainView.finish();
        startActivity(new Intent(ctx, MainActivity.class));
    }

    private void initButtons(View view) {
        btnRotation = view.findViewById(R.id.btnRotation);
        btnRotation.setOnClickListener(clickListener);

        view.findViewById(R.id.btnUnits).setOnClickListener(clickListener);
        view.findViewById(R.id.btnLanguage).setOnClickListener(clickListener);
        view.findViewById(R.id.btnRadius).setOnClickListener(clickListener);
        view.findViewById(R.id.btnAbout).setOnClickListener(clickListener);
        view.findViewById(R.id.btnTerms).setOnClickListener(clickListener);
        view.findViewById(R.id.btnPolicies).setOnClickListener(clickListener);
        view.findViewById(R.id.btnSettingAccessibility).setOnClickListener(clickListener);
        view.findViewById(R.id.btnSettingContactsInfo).setOnClickListener(clickListener);
    }

    private void initTextViews(View view) {
        txtUnits = view.findViewById(R.id.txtUnits);
        txtLanguage = view.findViewById(R.id.txtLanguage);
        txtVersion = view.findViewById(R.id.txtVersion);
        txtUpdateTime = view.findViewById(R.id.txtUpdateTime);
        txtTitleRotation = view.findViewById(R.id.txtTitleRotation);
        txtTitleUnits = view.findViewById(R.id.txtTitleUnits);
        txtTitleLanguage = view.findViewById(R.id.txtTitleLanguage);
        txtTitleAbout = view.findViewById(R.id.txtTitleAbout);
        txtTitleTerms = view.findViewById(R.id.txtTitleTerms);
        textTitlePolicies = view.findViewById(R.id.txtTitlePolicies);
        txtTitleAccesability = view.findViewById(R.id.txtTitleAccessibility);
    }

    private void initSettingValues() {
        valuesRadius = getResources().getStringArray(R.array.settings_radius);
        valuesUnits = getResources().getStringArray(R.array.settings_units);
        valuesLanguage = getResources().getStringArray(R.array.settings_lang);

        // getUnits and getLanguage must stay within their arrays' bounds, or this lookup throws
        // ArrayIndexOutOfBoundsException.
        txtUnits.setText(valuesUnits[app.getSettings().getUnits()]);
        txtLanguage.setText(valuesLanguage[app.getSettings().getLanguage()]);
        btnRotation.setSelected(!app.getSettings().lockOrientation());
        // getVersion may return an empty string, in which case the version text is formatted with
        // "".
        txtVersion.setText(getString(R.string.settings_version, getVersion()));

        setDate();
    }

    private void setDate() {
        long timestamp = app.getSettings().getLastTimestamp();

        // A timestamp of 0 is treated as never updated and shows the literal "NaN" in place of a
        // date.
        if (timestamp != 0) {
            // Formats the epoch milliseconds in the device's default time zone, giving a string
            // such as 2020-01-31 14:05:09.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date result = new Date(timestamp);
            txtUpdateTime.setText(getString(R.string.settings_update_time, sdf.format(result)));
        } else {
            txtUpdateTime.setText(getString(R.string.settings_update_time, "NaN"));
        }
    }

    private String getVersion() {
        // Stays empty if the package lookup fails; the exception is only logged.
        String version = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            Log.e("nameNotFoundSendRev", nameNotFound.getMessage() + " ");
        }
        return version;
    }

    private void resetTexts() {
        // Refreshes the activity's back button, action bar and every title label from resources
        // after a language change.
        mainView.resetBackButton();
        mainView.updateActionBar(this);

        txtTitleRotation.setText(R.string.settings_screen_rotation);
        txtTitleUnits.setText(R.string.settings_unit);
        txtTitleLanguage.setText(R.string.settings_language);
        txtTitleAbout.setText(R.string.settings_about);
        txtTitleTerms.setText(R.string.settings_terms);
        textTitlePolicies.setText(R.string.settings_policies);
        txtTitleAccesability.setText(R.string.settings_accessibility);
    }

    private AlertDialog createDialog(String[] values) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Items are shown as plain text rows; a tap passes its index as which to
        // dialogOnClickListener, and the list dialog closes on selection.
        builder.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, values),
                dialogOnClickListener);

        return builder.create();
    }

}
