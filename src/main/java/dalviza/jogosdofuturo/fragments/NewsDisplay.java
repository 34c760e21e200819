/*
 * Shows one news article: the fragment downloads the page named by its newsurl argument, keeps
 * only the elements carrying a class name taken from resources, restyles the result and renders it
 * in a WebView. newInstance copies the tag and the URL out of the caller's extras into its
 * arguments, onCreate reads them, and onCreateView sets up the WebView and starts a GetNewsContent
 * task. The task downloads and rewrites the HTML off the UI thread, then on the UI thread either
 * loads the result into the shared WebView field or shows an error toast and pops the back stack
 * of the host ContentActivity. The same WebView field is used by pause, resume and destroy.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.classes.FontCache;
import dalviza.jogosdofuturo.classes.WebClientAllowFilesOnly;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDisplay extends Fragment {

    /**
     * Argument keys; their values "tag" and "newsurl" must match the keys callers put in the
     * extras passed to newInstance.
     */
    private static final String TAG = "tag";
    private static final String NEWSURL = "newsurl";
    private String tag;
    private String newsurl;
    private WebView mWebView;
    /**
     * Activity captured in onCreateView so the background task can read string resources and show
     * toasts through it.
     */
    private FragmentActivity activity;

    public NewsDisplay() {
    }

    /**
     * Only these two keys are copied out of extras; a key that is missing there is stored as null.
     */
    public static NewsDisplay newInstance(String tag, Bundle extras) {
        NewsDisplay fragment = new NewsDisplay();
        Bundle args = new Bundle();
        args.putString(NewsDisplay.TAG, extras.getString(NewsDisplay.TAG));
        args.putString(NEWSURL, extras.getString(NEWSURL));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(NewsDisplay.TAG);
            newsurl = getArguments().getString(NEWSURL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.activity = getActivity();
        TextView toolbartitle = activity.findViewById(R.id.toolbar_title);
        // The toolbar shows the news section title from resources.
        toolbartitle.setText(this.activity.getString(R.string.nav_title_news));
        BottomNavigationView bottomnav = this.activity.findViewById(R.id.navigation);
        // Index 1 of the bottom menu is marked as the current section.
        bottomnav.getMenu().getItem(1).setChecked(true);

        View view = inflater.inflate(R.layout.fragment_news_display, container, false);

        TextView waiting = view.findViewById(R.id.waitingnews);
        waiting.setTypeface(FontCache.get("fonts/MYRIADPRO-REGULAR.OTF", this.activity));

        // A WebView left from an earlier view of this fragment is destroyed before the field is
        // pointed at the new one.
        if (mWebView != null)
            mWebView.destroy();
        mWebView = view.findViewById(R.id.newdisplaywebview);
        mWebView.setInitialScale(100);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        // Overview mode is off here; the viewport meta tag injected by the task sets the page's
        // starting scale instead.
        webSettings.setLoadWithOverviewMode(false);
        // The client is set before the download task starts, so the page loaded later goes through
        // it.
        mWebView.setWebViewClient(new WebClientAllowFilesOnly(this.activity, view.findViewById(R.id.progressbarnewsdisplaycontainer)));

        // execute GetNewsContent async task
        new GetNewsContent().execute();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume () {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy(){
        if (mWebView!=null) {
            mWebView.destroy();
            mWebView=null;
        }
        super.onDestroy();
    }

    //async task which downloads the news page's content
    private class GetNewsContent extends AsyncTask<Void, String, String> {
        /**
         * Set to false only when the download throws IOException; onPostExecute reads it to choose
         * between error handling and loading the page.
         */
        private boolean success=true;

        @Override
        protected String doInBackground(Void... voids) {

            try {

                String url = "https://" + newsurl;
                // get document of news page
                Document doc = Jsoup.connect(url).get();
                // select the element containing good stuff
                String goodstuff = doc.getElementsByClass(activity.getString(R.string.classnews)).outerHtml();
                // empty document's body
                Element body = doc.body().empty();
                // append desired content
                body.append(goodstuff);
                // apply a few CSS settings
                body.attr("style", "background:none !important; margin: 10px 0px !important;"); //makes the background transparent and lessens the top and bottom margins
                // Every image is forced to full width with no float, so it spans the column
                // instead of sitting beside the text.
                Elements images = doc.select("img");
                images.attr("style", "float:none !important; width:100% !important; padding: 10px 0px !important;");
                // The viewport tag fixes the starting zoom at 1.0, which matches the initial scale
                // of 100 set on the WebView.
                doc.head().append("<meta name=\"viewport\" content=\"initial-scale=1.00\">");
                // Fonts load from the app's assets by file URL; every element is forced to 14px and
                // headings to 20px bold.
                doc.head().append("<style>@font-face {font-family: 'MyriadPro';src: url('file:///android_asset/fonts/MYRIADPRO-REGULAR.OTF');}\n" +
                        "@font-face {font-family: 'MyriadProBold';src: url('file:///android_asset/fonts/MYRIADPRO-BOLD.OTF');}\n" +
                        "\n" +
                        "* {font-family: 'MyriadPro' !important; font-size: 14px !important;}" +
                                "table {width:100% !important}" +
                                ".tags a {padding: 2px 2px !important}" +
                                "h1, h1 *{font-family: 'MyriadProBold' !important; font-size: 20px !important; margin: 0 !important; line-height: 120% !important}" +
                        "</style>");

                // Serializes the whole rewritten document, head included, as the HTML string
                // handed to onPostExecute.
                return doc.toString();

            } catch (IOException e) {
                // The flag, not the null return value, is what onPostExecute checks to detect the
                // failure.
                success=false;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The task can outlive the fragment; once it is detached, neither the toast nor the
            // WebView is touched.
            if (isAdded()==false) return;
            if (success==false) {
                // On failure the user sees a connection-error toast and the screen is removed by
                // popping the back stack, so no empty article stays open.
                Toast.makeText(activity, getString(R.string.connerror), Toast.LENGTH_SHORT).show();
                ((ContentActivity) activity).popBackStack();
            }
            else {
                if (result!=null) {
                    // mWebView is null after onDestroy, which can run while the download is still
                    // in progress.
                    if (mWebView!=null)
                        mWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                }
            }
        }
    }
}
