// Stand-in for Google Maps' Marker: drawn on the blank map as its icon; a tap on it, or
// showInfoWindow, has the map show its info window.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options, ViewGroup mapView) {
        this.map = map;
        this.options = options;
        ImageView icon = new ImageView(mapView.getContext());
        if (options.icon != null)
            icon.setImageBitmap(options.icon.bitmap);
        icon.setContentDescription(options.title);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow();
            }
        });
        mapView.addView(icon);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
