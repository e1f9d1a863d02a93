/*
 * Inflates a fixed intro layout with no logic of its own; it holds no state, and its view teardown
 * only defers to the superclass.
 */
package lv.cube.daba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lv.cube.daba.R;

public class IntroMenuFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_menu, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
