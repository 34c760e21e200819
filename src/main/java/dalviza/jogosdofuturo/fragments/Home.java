/*
 * Shows the home screen: a fragment that takes its toolbar title through its arguments, marks the
 * home entries in the host activity's drawer and bottom bar, and renders an HTML string held by
 * the application data in a WebView. newInstance stores the title in the argument bundle, onCreate
 * reads it back, and onCreateView shows it before setting up and loading the WebView. The WebView
 * field is shared by the lifecycle methods, which pass pause and resume on to it and destroy it
 * with the fragment.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.FontCache;
import dalviza.jogosdofuturo.classes.WebClientAllowFilesOnly;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class Home extends Fragment {

    /**
     * Argument-bundle key for the toolbar title; newInstance and onCreate must use the same key.
     */
    private static final String TAG = "TAG";
    private String tag;

    private WebView mWebView;

    public Home() {
    }

    /**
     * The title goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back then too.
     */
    public static Home newInstance(String tag) {
        Home fragment = new Home();
        Bundle args = new Bundle();
        args.putString(Home.TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(Home.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Toolbar, drawer and bottom bar belong to the host activity, so they are looked up there
        // and must exist in its layout before this view is created.
        TextView toolbartitle = getActivity().findViewById(R.id.toolbar_title);
        toolbartitle.setText(tag);
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        BottomNavigationView bottomnav = getActivity().findViewById(R.id.navigation);
        navigationView.setCheckedItem(R.id.nav_home);
        // Index 0 of the bottom menu is marked as the current section.
        bottomnav.getMenu().getItem(0).setChecked(true);

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        TextView waiting = view.findViewById(R.id.waitinghome);
        waiting.setTypeface(FontCache.get("fonts/MYRIADPRO-REGULAR.OTF", getActivity()));

        // A WebView left over from an earlier view of this same fragment instance is destroyed
        // before the field points at the new one.
        if (mWebView != null)
            mWebView.destroy();
        mWebView = view.findViewById(R.id.homewebview);
        mWebView.setInitialScale(100);
        // JavaScript and DOM storage are enabled for the loaded page; pinch zoom works while the
        // on-screen zoom buttons stay hidden, and overview mode zooms out to fit the page width
        // when it loads.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // The client is given the activity and the progress-bar container of this layout.
        mWebView.setWebViewClient(new WebClientAllowFilesOnly(getActivity(), view.findViewById(R.id.progressbarhomecontainer)));
        // The HTML is passed in as a string with a null base URL, so the page itself is not
        // fetched from the network.
        mWebView.loadDataWithBaseURL(null, ((ApplicationClass) (getActivity().getApplication())).getApplicationData().getHomehtml(), "text/html", "UTF-8", null); //loads the home html held by the application data

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the fragment's pause on to the WebView so it can suspend its work while the
        // screen is hidden.
        mWebView.onPause();
    }

    @Override
    public void onResume () {
        // The WebView is resumed before the fragment's own resume.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy(){
        // The null check covers a fragment whose view was never created; nulling the field lets
        // the destroyed WebView be released.
        if (mWebView!=null) {
            mWebView.destroy();
            mWebView=null;
        }

        super.onDestroy();
    }
}
