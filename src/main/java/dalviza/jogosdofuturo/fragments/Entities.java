/*
 * Shows the entities grouped by title. A copy of the application's entity list is scanned for
 * distinct titles. For each title, the fragment adds a bold header followed by a four-column grid
 * of the entities with that title. Tapping an entity opens its URL in an external app, or shows a
 * toast when the URL is empty. Like the other pages, it hides the bottom navigation from onStart
 * until its view is destroyed.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.adapters.EntitiesAdapter;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.Entity;
import dalviza.jogosdofuturo.classes.ExpandableHeightGridView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Entities extends Fragment {
    private String tag;
    private static final String TAG = "tag";

    public Entities() {
        // Required empty public constructor
    }

    public static Entities newInstance(String tag) {
        Entities fragment = new Entities();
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
        ((NavigationView) getActivity().findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_entity);
        View view = inflater.inflate(R.layout.fragment_entities, container, false);
        // A copy is passed so that building the groups never touches the application's own list.
        LoadGridEntities(view, new ArrayList<>(((ApplicationClass)getActivity().getApplication()).getApplicationData().getEntities()));
        view.setBackgroundColor(Color.WHITE);
        return view;
    }
    /**
     * Overwritten for every title, so after loading it refers only to the last group's adapter;
     * each grid keeps its own adapter.
     */
    private EntitiesAdapter adapter;
    private void LoadGridEntities(View view, List<Entity> entities) {
        // With a null list the container stays empty and only the white background shows.
        if (entities != null) {
            LinearLayout container = view.findViewById(R.id.entities);
            Set<String> set;
            //Collect the distinct entity titles, one header is created per title
            set = new HashSet<>();
            for (Entity a : entities) {
                set.add(a.getTitle());
            }
            ArrayList<String> titles = new ArrayList<>(set);
            Collections.reverse(titles);
            //For each title a TextView with the title and an Expandable Grid View with its entities is created
            for (String title : titles) {
                ArrayList<Entity> titleEntities = new ArrayList<>();
                TextView header = new TextView(getContext());
                header.setText(title);
                // Padding in pixels: left 20, top 10, right 0, bottom 25.
                header.setPadding(20, 10, 0, 25);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                header.setTypeface(null, Typeface.BOLD);
                ExpandableHeightGridView entidadesgrupo = new ExpandableHeightGridView(getContext());
                entidadesgrupo.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // Four fixed columns regardless of screen width.
                entidadesgrupo.setNumColumns(4);
                entidadesgrupo.setClickable(true);
                //Retrieve all entities with this title in order to provide them to the EntitiesAdapter
                for (Entity a : entities) {
                    // Exact, case-sensitive match. Three entities titled "Partners" give that grid
                    // three items, in the order they appear in the list.
                    if (a.getTitle().equals(title)) titleEntities.add(a);
                }
                adapter = new EntitiesAdapter(getContext(), R.layout.entity_item, titleEntities);
                entidadesgrupo.setAdapter(adapter);
                entidadesgrupo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Entity ent = (Entity)adapterView.getItemAtPosition(i);
                        // An empty URL string means there is no website; getUrl is expected to be
                        // non-null here.
                        if (ent.getUrl().isEmpty()) Toast.makeText(getActivity(), getString(R.string.nowebsite), Toast.LENGTH_SHORT).show();
                        else {
                            Intent intentweb = new Intent(Intent.ACTION_VIEW, Uri.parse(ent.getUrl()));
                            startActivity(intentweb);
                        }
                    }
                });
                // The header is added before its grid, so each title sits directly above its
                // entities.
                container.addView(header);
                entidadesgrupo.setExpanded(true);
                container.addView(entidadesgrupo);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onDestroyView, which shows the bottom bar again.
        getActivity().findViewById(R.id.navigation).setVisibility(View.GONE);
    }
    @Override
    public void onDestroyView() {
        getActivity().findViewById(R.id.navigation).setVisibility(View.VISIBLE);
        super.onDestroyView();
    }
}
