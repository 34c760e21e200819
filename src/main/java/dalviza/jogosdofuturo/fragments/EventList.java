/*
 * Lists events for one date tab at a time. When its view is created, the fragment registers as an
 * Observer of the application data and fills the adapter. It then builds tabs from two string
 * arrays paired by index and filters the list by the first tab's tag. Three paths refill the
 * adapter with getEventsByDate for the current tab tag: selecting a tab, a notification from the
 * observable, and a refresh by swipe or menu. A refresh reloads the application data on a single
 * worker thread and posts the list and spinner updates back to the UI thread. The observer is
 * removed when the view is destroyed.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.adapters.EventAdapter;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.FontCache;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventList extends Fragment implements Observer {
    private String tag;
    private static final String TAG = "tag";

    private ListView listvEvent;
    private EventAdapter eventadapter;
    /**
     * Tag of the selected tab; the tab listener and update both read it, so the list always stays
     * on the chosen date.
     */
    private String tabtag;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static EventList newInstance(String tag) {
        EventList fragment = new EventList();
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
        // Needed so that onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((TextView)getActivity().findViewById(R.id.toolbar_title)).setText(tag);
        BottomNavigationView bottomnavview = getActivity().findViewById(R.id.navigation);
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_program);
        // Assumes the third bottom-bar item is the programme entry.
        bottomnavview.getMenu().getItem(2).setChecked(true);
        View view = inflater.inflate(R.layout.fragment_event_list, container, false);
        ((ApplicationClass)getActivity().getApplication()).getApplicationData().getObserver().addObserver(this);
        // Starts with every event, but the update call below replaces them with the first tab's
        // events.
        eventadapter = new EventAdapter(getActivity().getApplicationContext(), 0,
                new ArrayList<>(((ApplicationClass)getActivity().getApplication()).getApplicationData().getEvents()));
        listvEvent = view.findViewById(R.id.listviewevent);
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshevent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
        listvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no location and an empty description there is nothing to show, so a toast
                // appears instead of the detail page; the description must be non-null.
                if (eventadapter.getItem(i).getEventlocation()==null &&
                        eventadapter.getItem(i).getDescription().isEmpty()){
                    Toast.makeText(getActivity(), getString(R.string.noeventdata), Toast.LENGTH_SHORT).show();
                }
                else {
                    Gson gson = new Gson();
                    Bundle bundlelocal = new Bundle();
                    // The location travels as a JSON string; a null location becomes the text
                    // "null".
                    bundlelocal.putString("eventlocation", gson.toJson(eventadapter.getItem(i).getEventlocation()));
                    bundlelocal.putString("eventdescription", eventadapter.getItem(i).getDescription());
                    bundlelocal.putString("eventsurl", eventadapter.getItem(i).getEventurl());
                    ((ContentActivity) getActivity()).LoadFragmentbyTag("EventLocal", bundlelocal, false, true);
                }
            }
        });
        listvEvent.setAdapter(eventadapter);
        String[] tabnames = getResources().getStringArray(R.array.tabtext);
        String[] tabtags = getResources().getStringArray(R.array.tabvalues);
        TabLayout tablayout = view.findViewById(R.id.tablayout);
        // Names and tags are paired by index, so the tag array must be at least as long as the
        // name array.
        for (int i =0; i< tabnames.length; i++){
            tablayout.addTab(tablayout.newTab().setText(tabnames[i]).setTag(tabtags[i]));
        }
        // Adding the first tab selects it before the listener is attached, so the initial tag is
        // read, and its events shown, by hand.
        tabtag = tablayout.getTabAt(0).getTag().toString();
        // update only posts a Runnable, so the filtered list appears just after this method
        // returns.
        update(null, null);
        // The first child of the TabLayout holds one view per tab, and each TextView inside those
        // gets the font. This must run after the tabs are added.
        ViewGroup tabLayout = (ViewGroup) tablayout.getChildAt(0);
        int tabsCount = tabLayout.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabViewChild = (ViewGroup) tabLayout.getChildAt(j);
            int tabChildCount = tabViewChild.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChildChild = tabViewChild.getChildAt(i);
                if (tabViewChildChild instanceof TextView) {
                    //Change the font here
                    ((TextView) tabViewChildChild).setTypeface(FontCache.get("fonts/MyriadPro-Black.otf", getActivity()));
                }
            }
        }
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Kept so that a later refresh or observer update stays on the date the user
                // picked.
                tabtag = tab.getTag().toString();
                eventadapter.setEventItems(
                        ((ApplicationClass)getActivity().getApplication()).getApplicationData().getEventsByDate(tabtag));
                eventadapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        return view;
    }

    /**
     * Reloads data off the UI thread; update then refills the list with the current tab's events,
     * and the finally block stops the spinner whether the load failed or not.
     */
    private void updateData(){
        // Kept for the worker, which may end after the fragment has left its activity.
        final Activity activity = getActivity();
        // A new executor is made for each refresh; the shutdown below lets this task finish and
        // then ends the thread.
        ExecutorService esingle = Executors.newSingleThreadExecutor();
        esingle.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ((ApplicationClass)activity.getApplication()).getApplicationData().LoadApplicationData(activity);
                    // If the fragment has been detached in the meantime, update does nothing and
                    // the list is left as it was.
                    update(null, null);
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.connerror), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                finally{
                    // Runs on success and on failure alike, so the spinner always stops. It uses
                    // the view fields of the fragment as they are when this block runs.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            eventadapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // Only stops new tasks from being accepted; it does not wait for the reload.
        esingle.shutdown();
    }

    @Override
    public void onDestroyView() {
        // The observer added in onCreateView goes with the view, so a screen left behind is
        // neither kept nor called by the application data.
        ((ApplicationClass)getActivity().getApplication()).getApplicationData().getObserver().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh){
            // Swipe starts the spinner by itself, but the menu path has to start it by hand.
            swipeRefreshLayout.setRefreshing(true);
            updateData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Called from the observable and from the refresh worker, possibly off the UI thread; the
        // guard skips work once the fragment is no longer attached, and runOnUiThread moves the
        // adapter change onto the UI thread.
        if (this.isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // tabtag is read when the Runnable runs, so a tab change made in between is
                    // respected.
                    eventadapter.setEventItems(
                            ((ApplicationClass)getActivity().getApplication()).getApplicationData().getEventsByDate(tabtag));
                    eventadapter.notifyDataSetChanged();
                }
            });
        }
    }
}
