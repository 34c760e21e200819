// Stand-in for Google Maps' GoogleMap: a blank map view that shows its markers' icons, keeps its
// camera, and shows a marker's info window (from the app's adapter) on top of itself; a click on
// the window reaches the app's info-window listener.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout mapView;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindow;
    private LatLng target;
    private float zoom;
    private float scrollX;
    private float scrollY;

    GoogleMap(FrameLayout mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options, mapView);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
            zoom = update.zoom;
            scrollX = 0;
            scrollY = 0;
        }
        scrollX += update.xPixel;
        scrollY += update.yPixel;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow: replaces the box shown with this marker's. */
    public void showInfoWindow(final Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null)
                view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            LinearLayout box = new LinearLayout(mapView.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            TextView snippet = new TextView(mapView.getContext());
            snippet.setText(marker.getSnippet());
            box.addView(title);
            box.addView(snippet);
            view = box;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        if (infoWindow != null)
            mapView.removeView(infoWindow);
        infoWindow = view;
        mapView.addView(view);
    }
}
