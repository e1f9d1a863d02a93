/*
 * Base fragment for screens hosted by MainActivity that caches the context, the App and the tablet
 * flag in onCreate. On every resume it asks the host to refresh the action bar for this fragment
 * and the favourites count.
 */
package lv.cube.daba.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lv.cube.daba.MainActivity;
import lv.cube.daba.R;
import lv.cube.daba.app.App;

public abstract class BaseFragment extends Fragment {
	
	public Context ctx;
	public App app;
	public MainActivity mainView;

	public boolean isTablet;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		// The cast throws ClassCastException if the fragment is placed in any activity other than
		// MainActivity.
		mainView = (MainActivity) getActivity();
		ctx = getActivity();
		app = (App) ctx.getApplicationContext();
		isTablet = getResources().getBoolean(R.bool.is_tablet);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Run on every resume so the bar and count match whichever fragment is now showing,
		// including after returning from another screen.
		mainView.updateActionBar(this);
		mainView.updateFavoritesCount();
	}
}
