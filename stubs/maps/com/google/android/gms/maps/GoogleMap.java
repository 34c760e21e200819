// Stand-in for Google Maps' GoogleMap: a blank map view that shows its markers' icons, keeps its
// camera, and shows a marker's info window (from the app's adapter) on top of itself; a click on
// the window reaches the app's info-window listener.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout mapView;
    private final List<Marker> markers = new ArrayList<>();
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

    /**
     * Unlike Google Maps, a marker with no position is not rejected here.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options, mapView);
        markers.add(marker);
        if (target != null)
            marker.place(target, zoom, scrollX, scrollY);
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
        for (int i = 0; target != null && i < markers.size(); i++)
            markers.get(i).place(target, zoom, scrollX, scrollY);
    }

    /**
     * Applies the update at once with no animation, unlike Google Maps, which animates the camera
     * over time.
     */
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
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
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
            // contents go in the map's own white box
            view.setBackgroundColor(Color.WHITE);
        }
        // The box is added as a live view, so clicks on its own child views also work, unlike
        // Google Maps, which draws the window as a still image.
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
        ViewGroup.LayoutParams size = view.getLayoutParams();
        mapView.addView(view, new FrameLayout.LayoutParams(size == null ? ViewGroup.LayoutParams.WRAP_CONTENT : size.width,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }
}
