// Stand-in for the Google Maps SDK for Android, which needs Google Play services on the device.
// Hands the GoogleMap of its current view to the getMapAsync callbacks once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMapOptions options = new GoogleMapOptions();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        deliver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new GoogleMap(view, options.getCamera());
        deliver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** Hands over the map of the view that stands when the callback runs. */
    private void deliver() {
        if (map == null) {
            return;
        }
        List<OnMapReadyCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                callbacks.addAll(waiting);
                return;
            }
            for (OnMapReadyCallback callback : waiting) {
                callback.onMapReady(map);
            }
        });
    }
}
