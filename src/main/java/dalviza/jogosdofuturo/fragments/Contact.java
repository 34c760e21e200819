/*
 * Shows the contact page: an HTML string held in the application data is loaded into a WebView
 * whose links go through WebClientAllowFilesOnly, which hides the progress container once the page
 * has finished. The fragment sets the toolbar title from its argument and marks the contact drawer
 * item. While its view exists it hides the bottom navigation. It forwards pause and resume to the
 * WebView and destroys the WebView when the view or the fragment goes away.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.FontCache;
import dalviza.jogosdofuturo.classes.WebClientAllowFilesOnly;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class Contact extends Fragment {
    private String tag;
    /**
     * Bundle key for the title passed to newInstance.
     */
    private static final String TAG = "TAG";
    private WebView mWebView;

    public Contact() {
        // Required empty public constructor
    }

    public static Contact newInstance(String tag) {
        Contact fragment = new Contact();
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
        ((TextView)getActivity().findViewById(R.id.toolbar_title)).setText(tag);
        ((NavigationView) getActivity().findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_contact);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // When the view is rebuilt, for example on return from the back stack, the WebView from
        // the previous view is destroyed before the field is pointed at the new one.
        if (mWebView!=null){
            mWebView.destroy();
        }
        ((TextView)view.findViewById(R.id.waitingcontact)).setTypeface(FontCache.get("fonts/MYRIADPRO-REGULAR.OTF", getActivity()));
        mWebView = view.findViewById(R.id.contactwebview);
        // Starts at 100 percent scale; with overview mode and pinch zoom, the user can zoom
        // without the on-screen buttons.
        mWebView.setInitialScale(100);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebClientAllowFilesOnly(getActivity(), view.findViewById(R.id.progressbarcontactcontainer)));
        // A null base URL means relative links in the HTML have no origin to resolve against.
        mWebView.loadDataWithBaseURL(null, ((ApplicationClass)getActivity().getApplication()).getApplicationData().getContactshtml(), "text/html", "UTF-8", null);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Hidden here and shown again in onDestroyView, so the bottom bar is absent only while
        // this page is on screen.
        getActivity().findViewById(R.id.navigation).setVisibility(View.GONE);
    }
    @Override
    public void onDestroyView() {
        getActivity().findViewById(R.id.navigation).setVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mWebView is set in onCreateView, which runs before onResume and onPause; onDestroy nulls
        // it only after both have stopped being called.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
