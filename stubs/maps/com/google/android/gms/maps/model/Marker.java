// Stand-in for Google Maps' Marker: drawn on the blank map as its icon, placed around the camera's
// target; a tap on it, or
// showInfoWindow, has the map show its info window.
package com.google.android.gms.maps.model;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;
    private final ImageView icon;

    public Marker(GoogleMap map, MarkerOptions options, ViewGroup mapView) {
        this.map = map;
        this.options = options;
        icon = new ImageView(mapView.getContext());
        if (options.icon != null)
            icon.setImageBitmap(options.icon.bitmap);
        icon.setContentDescription(options.title);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow();
            }
        });
        mapView.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Puts the icon where its position falls on a map centred on target, at that zoom, scrolled. */
    public void place(LatLng target, float zoom, float scrollX, float scrollY) {
        // This is linear in latitude, unlike Google Maps' Mercator projection; zoom 15 gives about
        // 23302 pixels per degree.
        double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        icon.setTranslationX((float) ((options.position.longitude - target.longitude) * pixelsPerDegree) - scrollX);
        icon.setTranslationY((float) ((target.latitude - options.position.latitude) * pixelsPerDegree) - scrollY);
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
