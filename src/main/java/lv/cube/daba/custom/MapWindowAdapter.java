/*
 * Info window adapter for Google Maps that replaces the whole window of every marker with one
 * fixed inflated layout. The context passed in must be an Activity, or getInfoWindow throws
 * ClassCastException.
 */
package lv.cube.daba.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import lv.cube.daba.R;

public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	private Context context;
	
	public MapWindowAdapter(Context ctx) {
		context = ctx;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		Activity activity = (Activity) context;
		return activity.getLayoutInflater().inflate(R.layout.info_window_fake, null);
	}

	@Override
	public View getInfoContents(Marker marker) {
        // The map uses this only when getInfoWindow returns null, and here getInfoWindow always
        // returns a view.
        return null;
	}
}
