/*
 * onCreateDialog asks PackageManager for activities that accept the map intent for the stored
 * coordinates and turns them into a list dialog. Choosing the first entry puts clipboardText on
 * the clipboard and shows a toast; choosing any other builds a map, navigation or Waze intent and
 * sends it straight to the chosen activity. The fields are written to the instance state and read
 * back when the dialog is recreated.
 */
package lv.cube.daba.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import lv.cube.daba.R;
import lv.cube.daba.util.IntentUtil;

/**
 * Lists a "copy coordinates" entry followed by every app able to show the location. The public
 * fields must be set before showing, as showDialog does; they are saved with the dialog's state.
 */
public class LocationDialogFragment extends DialogFragment {
    /**
     * Coordinates passed to every intent this dialog builds, including the query that lists the
     * apps.
     */
    public double latitude;
    public double longitude;
    public String clipboardText;
    /**
     * When true, non-Waze apps get a navigation intent and Waze gets the flag in its own intent;
     * when false, a plain map intent is used.
     */
    public boolean navigation = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment starts with default field values, so the values saved in
        // onSaveInstanceState are read back before the intents are built.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("latitude");
            longitude = savedInstanceState.getDouble("longitude");
            clipboardText = savedInstanceState.getString("clipboardText");
            navigation = savedInstanceState.getBoolean("navigation");
        }
        // Here we use PackageManager to get list of all map apps.

        final PackageManager packageManager = getActivity().getPackageManager();
        // Only activities that answer the plain map intent with the default category are listed,
        // even when navigation is requested.
        final List<ResolveInfo> mapApps = packageManager.queryIntentActivities(
                IntentUtil.map(latitude, longitude, ""), PackageManager.MATCH_DEFAULT_ONLY
        );
        final List<CharSequence> labels = new ArrayList<>();

        // The copy entry is always first, so dialog index which maps to mapApps.get(which - 1),
        // e.g. which 2 picks mapApps[1].
        labels.add(getString(R.string.item_info_navigate_copy_coord_btn));
        for (ResolveInfo info : mapApps) {
            labels.add(info.activityInfo.loadLabel(packageManager));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.item_info_navigate_usage_btn)
                .setNegativeButton(R.string.item_info_navigate_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) { // copy coordinates option
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(null, clipboardText);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), R.string.item_info_navigate_coord_copied_btn, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent;

                            // use mapIntent to create an intent used to start the map
                            if (mapApps.get(which - 1).activityInfo.applicationInfo.packageName.equals("com.waze")) {
                                intent = IntentUtil.mapWaze(latitude, longitude, navigation);
                            } else {
                                if (navigation) {
                                    intent = IntentUtil.navigation(latitude, longitude);
                                } else {
                                    intent = IntentUtil.map(latitude, longitude, "");
                                }
                            }
                            // set class name to app that handle mapIntent
                            intent.setClassName(mapApps.get(which - 1).activityInfo.applicationInfo.packageName,
                                    mapApps.get(which - 1).activityInfo.name);
                            // start app determined to handle map intent
                            startActivity(intent);
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
        outState.putString("clipboardText", clipboardText);
        outState.putBoolean("navigation", navigation);
    }

    /**
     * The title view exists only once the dialog is shown, and the lookup may return null, hence
     * the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        /* Center the dialog title. */
        TextView title = getDialog().findViewById(R.id.alertTitle);
        if (title != null) {
            title.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Sets the fields before show(), which onCreateDialog then reads; context must be a
     * FragmentActivity or the cast fails.
     */
    static void showDialog(Context context, double lat, double lng, boolean navigate, String clipboard) {
        final FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();
        LocationDialogFragment locationDialog = new LocationDialogFragment();
        locationDialog.navigation = navigate;
        locationDialog.clipboardText = clipboard;
        locationDialog.latitude = lat;
        locationDialog.longitude = lng;
        locationDialog.show(fm, "location_dialog");
    }
}
