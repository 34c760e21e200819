/*
 * Shows one event's place on a Google map with a custom info window and, when a description is
 * supplied, HTML fetched in the background into a WebView. newInstance copies three strings from a
 * caller bundle, plus a tag, into the arguments. onCreate parses the location JSON with Gson.
 * onCreateView updates the host activity's toolbar and bottom navigation, starts the HTML load and
 * adds a map fragment whose callback is onMapReady. onMapReady places the marker and builds the
 * info window; once the window is measured, moveInfoBox scrolls the camera so the window fits on
 * screen, and the animation flag limits that scroll to once per fragment instance.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.EventLocation;
import dalviza.jogosdofuturo.classes.FontCache;
import dalviza.jogosdofuturo.classes.Utils;
import dalviza.jogosdofuturo.classes.WebClientAllowFilesOnly;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.Locale;

public class EventLocal extends Fragment implements OnMapReadyCallback {

    private String tag;
    private FragmentActivity activity;
    /**
     * Set to true after the first info-window camera shift, so later calls of getInfoContents
     * don't scroll the map again.
     */
    private boolean animation = false;
    /**
     * Half the map container's height in pixels, measured after layout inside getInfoContents and
     * read by moveInfoBox.
     */
    private int halfheight;
    private static final String TAG_NAME = "tag";
    private static final String EVENTLOCATION = "eventlocation";
    private static final String EVENTDESCRIPTION = "eventdescription";
    private static final String EVENTURL = "eventsurl";

    private String eventDescription;
    private EventLocation eventItem;
    private String eventsurl;
    private FrameLayout framecontainer;
    protected ProgressBar progressBar;
    private WebView eventWebView;
    private GoogleMap mMap;

    /**
     * The bundle must be non-null; values are copied by key, so a missing key becomes a null
     * argument.
     */
    public static EventLocal newInstance(String tag, Bundle bundle) {
        EventLocal fragment = new EventLocal();
        Bundle args = new Bundle();
        args.putString(TAG_NAME, tag);
        args.putString(EVENTLOCATION, bundle.getString(EVENTLOCATION));
        args.putString(EVENTDESCRIPTION, bundle.getString(EVENTDESCRIPTION));
        args.putString(EVENTURL, bundle.getString(EVENTURL));
        fragment.setArguments(args);
        return fragment;
    }

    public EventLocal() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(TAG_NAME);

            // Gson returns null for a null string, which leaves eventItem null and leads
            // onCreateView to show the no-map message instead of a map.
            String location = getArguments().getString(EVENTLOCATION);
            Gson gson = new Gson();
            eventItem = gson.fromJson(location, EventLocation.class);
            eventDescription = getArguments().getString(EVENTDESCRIPTION);
            eventsurl = getArguments().getString(EVENTURL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Menu item index 2 is the third tab; checking it keeps the bottom navigation highlighting
        // that tab while this fragment is shown.
        BottomNavigationView navigationView = activity.findViewById(R.id.navigation);
        MenuItem programItem = navigationView.getMenu().getItem(2);
        programItem.setChecked(true);
        final View view = inflater.inflate(R.layout.fragment_event_local, container, false);

        // The toolbar title lives in the activity's layout, not in this fragment's view, so it is
        // looked up through the activity.
        TextView title = activity.findViewById(R.id.toolbar_title);
        title.setText(activity.getString(R.string.eventlocation));

        eventWebView = view.findViewById(R.id.textWebDescription);
        eventWebView.setInitialScale(100);
        framecontainer = view.findViewById(R.id.maplocal);
        progressBar = view.findViewById(R.id.progressbarevent);

        // An empty description hides the WebView's whole parent container and skips the network
        // load entirely.
        if (eventDescription.isEmpty()) {
            View parent = (View) eventWebView.getParent();
            parent.setVisibility(View.GONE);
        } else {
            WebSettings webSettings = eventWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            eventWebView.setWebViewClient(new WebClientAllowFilesOnly(activity, progressBar));

            // The task reads eventsurl and writes into eventWebView and progressBar, so those
            // fields must already be set before it starts.
            new GetEventContent().execute();
        }

        // The map is added as a child fragment. getMapAsync can be called right after the
        // asynchronous commit, and onMapReady arrives later on the main thread.
        if (eventItem != null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.maplocal, mapFragment);
            transaction.commit();
            mapFragment.getMapAsync(this);
        } else {
            TextView nomapinfo = view.findViewById(R.id.nomapinfo);
            nomapinfo.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        Marker marker = mMap.addMarker(new MarkerOptions().position(eventItem.getGpslocation()).icon(Utils.getBitmapDescriptor(activity, R.drawable.map_location)));

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventItem.getGpslocation(), 17));
        // Tapping the info window opens turn-by-turn navigation in the Google Maps app.
        // Locale.ENGLISH keeps a decimal point, so 38.7 never becomes 38,7, which would break the
        // comma-separated lat,lng pair. If the app is missing, the failed startActivity shows a
        // toast.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", eventItem.getGpslocation().latitude, eventItem.getGpslocation().longitude));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } catch (Exception e) {
                    Toast.makeText(activity, getString(R.string.googlemapserror), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Returning null here keeps the default window frame and fills it with the view from
            // getInfoContents.
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                final LinearLayout info = new LinearLayout(activity);
                info.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams paramsforcontainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The box is the screen width minus 40dp; for example, 1080px at density 3 gives
                // 1080 - 120 = 960px.
                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
                paramsforcontainer.width = (dm.widthPixels - (int) padding);
                info.setLayoutParams(paramsforcontainer);

                int dppadding = (int) Utils.pxFromDp(activity, 5);
                info.setPadding(dppadding, dppadding, dppadding, dppadding);

                TextView title = new TextView(activity);
                title.setTextColor(ContextCompat.getColor(activity, R.color.appred));
                title.setTypeface(FontCache.get("fonts/MYRIADPRO-BOLD.OTF", activity));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setText(eventItem.getEventstoString());
                title.setIncludeFontPadding(false);

                TextView name = new TextView(activity);
                name.setTextColor(Color.parseColor("#333333"));
                name.setTypeface(FontCache.get("fonts/MYRIADPRO-BOLD.OTF", activity));
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                name.setText(eventItem.getLocationame());
                name.setIncludeFontPadding(false);

                TextView address = new TextView(activity);
                address.setPadding(0, (int) Utils.pxFromDp(activity, 10), 0, 0);
                address.setTextColor(Color.parseColor("#333333"));
                address.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", activity));
                address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                address.setText(eventItem.getFullAddresstoString());

                TextView directions = new TextView(activity);
                directions.setTextColor(Color.parseColor("#636161"));
                directions.setTypeface(FontCache.get("fonts/MYRIADPRO-SEMIBOLD.OTF", activity));
                directions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                directions.setText("Obter direcções");
                directions.setGravity(Gravity.CENTER);
                directions.setPadding(0, dppadding, 0, 0);

                info.addView(title);
                info.addView(name);
                info.addView(address);

                info.addView(directions);

                // The check is posted so it runs after layout, when the container has a height. If
                // the info view still reports height 0, it posts once more on that view to wait
                // for its measure.
                framecontainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!animation) {
                            halfheight = framecontainer.getHeight() / 2;
                            if (info.getHeight() == 0) {
                                info.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        moveInfoBox(info.getHeight());
                                    }
                                });
                            } else {
                                moveInfoBox(info.getHeight());
                            }
                            animation = true;
                        }
                    }
                });

                return info;
            }
        });

        marker.showInfoWindow();
    }

    private void moveInfoBox(int infoheight) {
        // The height needed is the info box plus a 65dp margin for the marker icon; at density 2
        // with a 400px box, that is 400 + 130 = 530px.
        int moveamount = infoheight + (int) Utils.pxFromDp(activity, 65);

        // The camera scrolls only when the box and margin exceed the space above the centred
        // marker; for example, halfheight 500 and moveamount 530 give scrollby 30 and scrollBy(0,
        // -30), which moves the marker 30px down the screen.
        if (halfheight < moveamount) {
            int scrollby = moveamount - halfheight;

            // The scroll is capped so the marker stays 10dp above the bottom edge; for example,
            // halfheight 500, moveamount 1230 and density 2 give scrollby 730 > 500, so the scroll
            // is 20 - 500 = -480px.
            if (scrollby > halfheight) {
                mMap.animateCamera(CameraUpdateFactory.scrollBy(0, (int) Utils.pxFromDp(activity, 10) - halfheight));
            } else {
                mMap.animateCamera(CameraUpdateFactory.scrollBy(0, -scrollby));
            }
        }
    }

    /**
     * Loads the description HTML off the main thread and hands it to the WebView; success tells a
     * failed load apart from a null result.
     */
    private class GetEventContent extends AsyncTask<Void, String, String> {

        private boolean success = true;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return ((ApplicationClass) getActivity().getApplication()).getApplicationData()
                        .LoadHtml("https://" + eventsurl, activity.getString(R.string.classevent));
            } catch (Exception e) {
                success = false;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached before the load finished; getString and the
            // views would then be unusable, so the result is dropped.
            if (!isAdded()) {
                return;
            }

            // Only the failure path hides the progress bar here; on success it is left as is.
            if (!success) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, getString(R.string.connerror), Toast.LENGTH_SHORT).show();
            } else {
                if (result != null) {
                    // A null base URL loads the HTML as UTF-8 text; a null result with success
                    // still true leaves the WebView empty.
                    eventWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                }
            }
        }
    }
}
