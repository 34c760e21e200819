package dalviza.jogosdofuturo.activities;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.adapters.MenuItemAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainMenuActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /*
    * Custom main menu that loads a singular activity for the different fragments to pe presented.
    *
    * INTENTMENU: String that stores the bundle string to pass extra data from MainMenuActivity to ContentActivity.
    * loading: Boolean to prevent double click on the grid view while the next activity is being started.
    * gridView: GridView with all the elements in MenuItemAdapter takes care of view display.
    * AppCompatDelegates: load vector graphics.
    * */
    private final String INTENTMENU = "menu";
    private volatile boolean loading;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Enables vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_main_menu);
        LinearLayout menuContainer = findViewById(R.id.mainmenucontainer);
        menuContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));

        AppCompatImageView imageView = findViewById(R.id.logoimage);
        imageView.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.background_horizontal_color));

        gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new MenuItemAdapter(this));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        //Tries to prevent double click

        if(loading == true)
            return;

        //Waits 200ms on a background thread before starting the content activity.

        loading = true;
        // A single-use executor; shutdown lets its thread end after the one task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The activity is started after this delay even if the sleep is interrupted.
                    Thread.sleep(200);
                }   catch (InterruptedException e) {
                    loading = false;
                }

                //Intent is used to start the ContentActivity class and uses the Bundle.putExtra method to send some interface data.
                Intent intent = new Intent(MainMenuActivity.this, ContentActivity.class);
                // The item title becomes the tag that ContentActivity loads.
                intent.putExtra(INTENTMENU, ((MenuItemAdapter)parent.getAdapter()).getItemTitle(position));
                startActivity(intent);
            }
        });
        executor.shutdown();
    }

    @Override
    public void onResume() {
        loading = false;
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // Back sends the app to the background instead of finishing the menu.
        moveTaskToBack(true);
    }
}
