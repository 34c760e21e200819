/*
 * Map fragment that puts a marker on each venue from the application data and opens turn-by-turn
 * directions from a marker's info box. onCreateView embeds a SupportMapFragment and asks it for
 * the map. onMapReady then adds the markers, centres the camera and installs two listeners. The
 * info-box adapter builds its view from each marker's own title and snippet, and the click
 * listener reads the marker's position to build the navigation intent.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.EventLocation;
import dalviza.jogosdofuturo.classes.FontCache;
import dalviza.jogosdofuturo.classes.Utils;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

/**
 * Map of every event venue; a marker's info box shows the venue and its events, and a tap on the
 * box asks for directions.
 */
public class GmapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "tag";
    private String tag;
    /**
     * Kept from onCreateView so the map callbacks, which run later, have a context and the
     * application without calling getActivity again.
     */
    private FragmentActivity activity;

    public GmapFragment() {
        // Required empty public constructor
    }

    public static GmapFragment newInstance(String tag) {
        GmapFragment fragment = new GmapFragment();
        Bundle args = new Bundle();
        args.putString(TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(tag);
        ((NavigationView) activity.findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_map);
        // Index 4 is the map entry, the last of the bottom menu.
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().getItem(4).setChecked(true);

        View view = inflater.inflate(R.layout.fragment_gmap, container, false);

        // The map is a child fragment, so it is placed into R.id.gmap through the child manager
        // and goes away with this fragment.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.gmap, mapFragment);
        transaction.commit();
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The venues come from data the application already holds; nothing is fetched here.
        List<EventLocation> locations = ((ApplicationClass) activity.getApplication()).getApplicationData().getEventLocations();

        for (EventLocation location : locations) {
            // Each marker carries its text in title and snippet; the snippet is the venue's
            // toString, which the info box shows as it is.
            googleMap.addMarker(new MarkerOptions().position(location.getGpslocation())
                    .icon(Utils.getBitmapDescriptor(activity, R.drawable.map_location))
                    .title(location.getLocationame())
                    .snippet(location.toString()));
        }

        // With no venues the camera is left where it is; otherwise it centres on the first venue
        // at zoom level 10.
        if (!locations.isEmpty())
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locations.get(0).getGpslocation(), 10));

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    // Locale.ENGLISH keeps the decimal point a dot, and %f gives six decimals, so
                    // a venue at 40.2, -8.4 becomes google.navigation:q=40.200000,-8.400000.
                    Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", marker.getPosition().latitude, marker.getPosition().longitude));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricting the intent to the Google Maps package makes startActivity throw
                    // when that app is absent, and the catch turns that into a toast.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } catch (Exception e) {
                    Toast.makeText(activity, getString(R.string.googlemapserror), Toast.LENGTH_SHORT).show();
                }
            }
        });

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default info-window frame, so only the contents come
                // from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is built for each box shown; it stacks the title, in the app's red,
                // bold and 18 sp, over the snippet, in dark grey, light and 14 sp.
                LinearLayout info = new LinearLayout(activity);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(activity);
                title.setTextColor(ContextCompat.getColor(activity, R.color.appred));
                title.setTypeface(FontCache.get("fonts/MYRIADPRO-BOLD.OTF", activity));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(activity);
                snippet.setTextColor(Color.parseColor("#333333"));
                snippet.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", activity));
                snippet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);
                return info;
            }
        });
    }
}
