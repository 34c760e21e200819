/*
 * Shows the news list with a tag filter and two refresh paths. onCreateView fills a NewsAdapter
 * from a copy of the application data's news, builds a TagsAdapter from its tags, and registers
 * this fragment with the data's observable, which onDestroyView undoes. A swipe or the refresh
 * menu item calls updateData, which reloads the application data on a worker thread, then puts the
 * news into the list and resets the toolbar title on the UI thread. Picking a tag in the filter
 * dialog runs PostAsync, which loads that tag's news and appends the tag name to the title.
 * tagposition records the chosen tag, and update uses it to decide whether a data notification
 * shows all news or reloads the selected tag.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.adapters.NewsAdapter;
import dalviza.jogosdofuturo.adapters.TagsAdapter;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.New;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsFeed extends Fragment implements Observer {

    /**
     * Argument key, also used when handing the tag to NewsDisplay, whose key has the same value.
     */
    private static final String TAG = "tag";
    private String tag;
    /**
     * Toolbar text: the tag alone, or the tag followed by the chosen filter name after PostAsync
     * succeeds.
     */
    private String title;
    private NewsAdapter newsadapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listview;
    private TagsAdapter tagsadapter;
    /**
     * A value of 0 makes update show the full news list; any other value makes it reload the news
     * for that tag.
     */
    private int tagposition;// the position in the tags adapter list

    public NewsFeed() {
        // Both the constructor and onCreate ask for an options menu, so the menu appears however
        // the fragment was created.
        setHasOptionsMenu(true);
    }

    public static NewsFeed newInstance(String tag) {
        final NewsFeed fragment = new NewsFeed();
        final Bundle args = new Bundle();
        args.putString(NewsFeed.TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(NewsFeed.TAG);
            title = tag;
            // Only a fragment created with arguments starts at the first tag position here.
            tagposition = 0; // first position in the tags list
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Before inflating, the toolbar title is set and this fragment is registered as an
        // observer of the application data; the registration is undone in onDestroyView.
        final TextView toolbartitle = getActivity().findViewById(R.id.toolbar_title);
        toolbartitle.setText(title);
        ((ApplicationClass) (getActivity().getApplication())).getApplicationData().getObserver().addObserver(this);
        final NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        final BottomNavigationView bottomnav = getActivity().findViewById(R.id.navigation);
        navigationView.setCheckedItem(R.id.nav_news);
        // Index 1 of the bottom menu is marked as the current section.
        bottomnav.getMenu().getItem(1).setChecked(true);

        // inflate and return the layout
        final View view = inflater.inflate(R.layout.fragment_news_feed, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swiperefreshnews);
        // A pull on the list starts updateData; the layout shows its own spinner, which the final
        // step of updateData turns off.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        updateData();
                    }
                }
        );

        // The adapter gets its own ArrayList copy of the stored news, separate from the list held
        // by the application data.
        newsadapter = new NewsAdapter(getActivity().getApplicationContext(), 0, new ArrayList<>(((ApplicationClass) (getActivity().getApplication())).getApplicationData().getNews()));
        listview = view.findViewById(R.id.listview);
        listview.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // Opens the tapped article through the host ContentActivity, passing the tag
                    // and the item's news URL under the keys NewsDisplay reads.
                    public void onItemClick(AdapterView<?> p, View arg1, int position, long id) {
                        Bundle args=new Bundle();
                        args.putString(NewsFeed.TAG, tag);
                        args.putString("newsurl", newsadapter.getItem(position).getNewsUrl());
                        ((ContentActivity) getActivity()).LoadFragmentbyTag("NewsDisplay", args, false, true);
                    }}
        );

        listview.setAdapter(newsadapter);

        // The tags adapter copies the stored tags and backs the filter dialog built in
        // onOptionsItemSelected.
        tagsadapter = new TagsAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(((ApplicationClass) (getActivity().getApplication())).getApplicationData().getTags()));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);
        // Both menu resources are inflated into the same menu.
        inflater.inflate(R.menu.refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // The observer added in onCreateView goes with the view, so a screen left behind is
        // neither kept nor called by the application data.
        ((ApplicationClass) (getActivity().getApplication())).getApplicationData().getObserver().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Filter item: lists the tags in a dialog, and choosing one starts PostAsync for that
        // position.
        if (id == R.id.filter_category) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.spinner_news));
            builder.setAdapter(tagsadapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The assignment stores the chosen index in tagposition and passes the same
                    // value to the task; for example, picking the third row sets tagposition to 2
                    // and loads the news of tags item 2.
                    new PostAsync().execute(tagposition = which); // sets tagposition, saves as current var and loads that position
                }
            });

            final AlertDialog alertDialog = builder.create();

            alertDialog.show();

            return true;

        } else if (id == R.id.menu_refresh) {
            // The spinner is switched on by hand because a menu tap does not trigger the swipe
            // layout's own indicator.
            swipeRefreshLayout.setRefreshing(true);
            updateData();
            return true;
        }
        // Any other item gets the default handling, which returns false.
        return super.onOptionsItemSelected(item);
    }

    private void updateData (){

        // Kept for the worker, which may end after the fragment has left its activity.
        final Activity activity = getActivity();
        // A new single-thread executor is made for each call; calling shutdown right after
        // submitting lets the thread end once the task finishes, without cancelling it.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {

            @Override
            public void run() {
                // The reload runs off the UI thread; the activity captured above is used because
                // the fragment may be detached by the time it ends.
                try {
                    ((ApplicationClass) (activity.getApplication())).getApplicationData().LoadApplicationData(activity);
                    // The adapter copies the list on the UI thread, which reads the adapter.
                    final List<New> news = ((ApplicationClass) (activity.getApplication())).getApplicationData().getNews();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The list gets its new items on the UI thread; notifyDataSetChanged
                            // in the final step then redraws it.
                            newsadapter.setNewItems(news);
                        }
                    });
                } catch (Exception e) {
                    // If the reload fails in any way, a connection-error toast is shown and the
                    // adapter keeps its previous items.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.connerror), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs whether loading worked or not, so the spinner always stops and the
                    // toolbar falls back to the plain title, dropping any tag suffix; once the
                    // fragment has left, the toolbar is another screen's and stays as it is.
                    activity.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    if (isAdded() == false) return;
                                    swipeRefreshLayout.setRefreshing(false);
                                    TextView toolbartitle = activity.findViewById(R.id.toolbar_title);
                                    title = tag;
                                    toolbartitle.setText(title);
                                    newsadapter.notifyDataSetChanged();
                                }
                            }
                    );
                }
            }
        });

        executor.shutdown();

    }

    // called when the application data's observable notifies its observers
    @Override
    public void update(final Observable observable, final Object arg ) {

        // A notification can arrive after the fragment has been detached, when getActivity returns
        // null, so it is ignored then.
        if (isAdded() == false )
            return;

        // Unfiltered: the full news list of the application data is shown again.
        if (tagposition == 0){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    newsadapter.setNewItems(((ApplicationClass) (getActivity().getApplication())).getApplicationData().getNews());
                    newsadapter.notifyDataSetChanged();
                }
            });
        }
        else
            try{
                // The network load runs on the notifying thread, the refresh thread, and only the
                // list change on the UI thread; any exception is swallowed so the list stays as it
                // was.
                final ArrayList<New> tagnews = ((ApplicationClass) (getActivity().getApplication())).getApplicationData().LoadNews(getString(R.string.webserviceintronews), tagsadapter.getItem(tagposition).getId());
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        newsadapter.setNewItems(tagnews);
                        newsadapter.notifyDataSetChanged();
                    }
                });
            }catch (Exception e) {}
    }

    /**
     * Loads one tag's news behind a cancelable progress dialog; doInBackground fills position and
     * tagnews, and onPostExecute uses them on the UI thread.
     */
    private class PostAsync extends AsyncTask<Integer, Integer, Boolean> {
        private ProgressDialog pDialog;
        int position;
        ArrayList<New> tagnews;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.loadingnews));
            pDialog.setIndeterminate(false);
            // Being cancelable lets the user dismiss the dialog; no cancel listener is set, so the
            // task keeps running and its result still updates the list.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Integer... args) {
            Boolean success=true;
            try {
                // position is kept on the task so onPostExecute can name the same tag in the
                // toolbar.
                position=args[0];
                // Loaded here, handed to the adapter on the UI thread in onPostExecute.
                tagnews = ((ApplicationClass) (getActivity().getApplication())).getApplicationData().LoadNews(getString(R.string.webserviceintronews), tagsadapter.getItem(position).getId());
            } catch (Exception e) {
                // Any exception turns the result into false, and tagnews is then left unset.
                success=false;
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected  void onPostExecute(Boolean success)
        {
            // Returns before touching the dialog or any view once the fragment is no longer
            // attached.
            if (isAdded()==false) return;
            if ( pDialog != null && pDialog.isShowing() ){
                pDialog.dismiss();
            }

            if (success==false) Toast.makeText(getActivity(), getString(R.string.connerror), Toast.LENGTH_SHORT).show();
            else {
                newsadapter.setNewItems(tagnews);
                newsadapter.notifyDataSetChanged();
                // For example, a tag "News" and a tags item whose text is "Sport" give the title
                // "News - Sport"; the final step of updateData later sets it back to the tag
                // alone.
                title=tag + " - " + tagsadapter.getItem(position).toString(); // atualiza " -tag.x" na toolbar
                TextView toolbartitle = getActivity().findViewById(R.id.toolbar_title);
                toolbartitle.setText(title);
            }
        }
    }
}
