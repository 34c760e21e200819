package dalviza.jogosdofuturo.activities;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.BottomNavigationViewEx;
import dalviza.jogosdofuturo.classes.CustomFontTypeFaceSpan;
import dalviza.jogosdofuturo.classes.FontCache;
import dalviza.jogosdofuturo.classes.WebClientAllowFilesOnly;
import dalviza.jogosdofuturo.fragments.Contact;
import dalviza.jogosdofuturo.fragments.Entities;
import dalviza.jogosdofuturo.fragments.EventList;
import dalviza.jogosdofuturo.fragments.EventLocal;
import dalviza.jogosdofuturo.fragments.Form;
import dalviza.jogosdofuturo.fragments.GmapFragment;
import dalviza.jogosdofuturo.fragments.Home;
import dalviza.jogosdofuturo.fragments.Info;
import dalviza.jogosdofuturo.fragments.NewsDisplay;
import dalviza.jogosdofuturo.fragments.NewsFeed;
import dalviza.jogosdofuturo.fragments.Newsletter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /*
    * Main activity that loads all my custom fragments.
    *
    * MENUTITLE: String that stores the bundle string to pass extra data from MainMenuActivity to ContentActivity.
    * customBackstack: ArrayList that stores the fragment tags so i can control the backstack myself.
    * loadedFragments: HashMap that stores loaded fragment so i dont have to keep creating fragments every single time.
    *
    * currentFragmentTag: String that stores the tag of the current shown fragment.
    * currentFragment: Fragment currently being shown in the activity.
    * */
    private final String MENUTITLE = "menu";
    private ArrayList<String> customBackstack;
    private HashMap<String, Fragment> loadedFragments;
    private String currentFragmentTag;
    private Fragment currentFragment;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        //Init objects
        customBackstack = new ArrayList<>();
        loadedFragments = new HashMap<>();

        //loads the fragment that should be shown
        String menu = getIntent().getStringExtra(MENUTITLE);

        //Navigation drawer start
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        final TextView toolbarTitle  = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf",getApplicationContext()));
        setSupportActionBar(toolbar);

        // Find our drawer view
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description */
                R.string.navigation_drawer_close  /* "close drawer" description */
        );

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        //Find navigation view then define the listener, also code for the logo background.
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        AppCompatImageView imageView = navigationView.getHeaderView(0).findViewById(R.id.img_logoDrawer);
        imageView.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.background_horizontal_color));


        //changes NavigationView font to MyriadPro-Semibold
        Menu menuitems = navigationView.getMenu();
        for (int i =0; i< menuitems.size(); i++)
        {
            MenuItem menuItem = menuitems.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            //apply font
            if(subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(menuItem);
        }

        //BottomNavigation bar Logic
        BottomNavigationViewEx bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.setTextVisibility(true);

        bottomNavigationView.setTextSize(11);
        bottomNavigationView.setTypeface(FontCache.get("fonts/MYRIADPRO-REGULAR.OTF",this));

        bottomNavigationView.setIconSize(30, 30);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        bottomNavigationView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.appmaincolor));

        // The tag comes from the intent extra sent by MainMenuActivity; a missing extra makes the
        // normalisation in LoadFragmentbyTag fail.
        LoadFragmentbyTag(menu,null,true,false);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            return LoadFragmentbyTag(item.getTitle().toString(),null,true,false);
        }
    };


    private void applyFontToMenuItem(MenuItem mi) {

        // Titles are upper-cased before the span is applied, so LoadFragmentbyTag must normalise
        // the case when these titles are clicked.
        SpannableString mNewTitle = new SpannableString(mi.getTitle().toString().toUpperCase());
        mNewTitle.setSpan(new CustomFontTypeFaceSpan("", FontCache.get("fonts/MYRIADPRO-SEMIBOLD.OTF", getApplicationContext())), 0, mNewTitle.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // The request codes must match those used by the fragments that start the requests; an
            // unknown code is ignored.
            case Form.READ_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Request code 2 chains into request code 4: once the first permission is
                    // granted, write access is asked for next.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            4);
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.permissionsfileerror),Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case WebClientAllowFilesOnly.STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),getString(R.string.permissionsuccess),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.permissionserror),Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),getString(R.string.permissionfilesuccess),Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(),getString(R.string.permissionsfileerror),Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    /**
     * Shows the fragment for a menu title. isReplace pushes the tag on the custom back stack;
     * selectedItem pushes a placeholder and keeps the new fragment out of the cache. Returns false
     * when the title matches no fragment, which the bottom bar takes as not selecting the item.
     */
    public boolean LoadFragmentbyTag(String tag, Bundle data, boolean isReplace, boolean selectedItem) {
        //(Format is being taken care of in new format ( First letter upper the rest lowercase)
        tag = tag.substring(0,1).toUpperCase() + tag.substring(1).toLowerCase();

        // Get the fragment manager
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;

        //Get the correct part of the menu clicked.
        if(tag.equals(getString(R.string.nav_title_home))){
            fragment = Home.newInstance(tag);
        }
        else if(tag.equals(getString(R.string.nav_title_news)))
            fragment = NewsFeed.newInstance(tag);
        else if(tag.equals(getString(R.string.nav_title_program)))
            fragment = EventList.newInstance(tag);
        else if(tag.equals(getString(R.string.nav_title_entity)))
            fragment = Entities.newInstance(tag);
        else if(tag.equals(getString(R.string.nav_title_form)))
            fragment = Form.newInstance(tag);
        else if(tag.equals(getString(R.string.nav_title_map)))
            fragment = GmapFragment.newInstance(tag);
        else if(tag.equals(getString(R.string.nav_title_newsletter)))
            fragment = Newsletter.newInstance(tag);
        else if(tag.equals(getString(R.string.nav_title_contact)))
            fragment = Contact.newInstance(tag);
        else if(tag.equals(getString(R.string.nav_title_info)))
            fragment = Info.newInstance(tag);
        else if(tag.equals("Eventlocal"))
            fragment = EventLocal.newInstance(tag,data);
        else if(tag.equals("Newsdisplay"))
            fragment = NewsDisplay.newInstance(tag,data);

        //if tag doesnt exist, none of the fragments is loaded.
        if(fragment == null)
            return false;


        //Fill in back stack.
        //Verifies if the current fragment is the same as the one picked.
        if(currentFragment == null || !currentFragmentTag.equals(tag)) {

            //Drops a trailing placeholder entry left by a previous selected-item load.
            if(!customBackstack.isEmpty()) {
                // A null entry is a placeholder pushed by a selected-item load; it is dropped
                // before the next push so it never becomes a back target.
                if (customBackstack.get(customBackstack.size() - 1) == null) {
                    customBackstack.remove(customBackstack.size() - 1);
                }
            }

            //Replace loads push the tag, selected-item loads push a placeholder.
            if(isReplace){
                customBackstack.add(tag);
            }else if(selectedItem){
                // Placeholder instead of the tag, so the entry counts for the back stack depth but
                // is removed by the next load that changes fragment.
                customBackstack.add(null);
            }
        }


        //Reuse an already loaded fragment if there is one.
        Fragment loadedFragment = loadedFragments.get(tag);
        if(loadedFragment != null){
            ft.replace(R.id.fragmentcontent, loadedFragment, tag);
            ft.commit();

            currentFragment = loadedFragment;
            currentFragmentTag = tag;
            return true;
        }else {
            // Only fragments from non-selected-item loads are cached.
            if(!selectedItem)
                loadedFragments.put(tag, fragment);
        }

        currentFragment = fragment;
        currentFragmentTag = tag;

        ft.replace(R.id.fragmentcontent, fragment,tag);
        ft.commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; the fragment back stack is used only when it
        // is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            popBackStack();
        }
    }
    public void popBackStack() {
        if(customBackstack.isEmpty()) {
            super.onBackPressed();
            return;
        }
        // Removes the entry for the fragment now shown; the new last entry is the one to go back
        // to.
        customBackstack.remove(customBackstack.size()-1);
        // One entry means the first fragment is shown, so back leaves the activity instead of
        // reloading it.
        if(customBackstack.size() == 0) {

            super.onBackPressed();
            return;
        }
        String backFragment = customBackstack.get(customBackstack.size()-1);
        //Going back should not be added to the back stack again
        LoadFragmentbyTag(backFragment,null,false,false);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        LoadFragmentbyTag(item.toString(),null,true,false);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
