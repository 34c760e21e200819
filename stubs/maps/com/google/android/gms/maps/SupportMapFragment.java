// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is the blank map;
// getMapAsync hands the GoogleMap to the callback once that view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        // A plain grey frame takes the map's place; no map tiles are drawn, unlike Google Maps.
        mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        map = new GoogleMap(mapView);
        for (OnMapReadyCallback callback : callbacks)
            post(mapView, callback);
        callbacks.clear();
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null)
            post(getView(), callback);
        else
            callbacks.add(callback);
    }

    private void post(View mapView, final OnMapReadyCallback callback) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
