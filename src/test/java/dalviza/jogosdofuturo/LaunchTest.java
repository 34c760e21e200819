/*
 * Tests the splash launch that loads the site's events, venues, news, entities and tags, both with
 * the site reachable and after stop(), and the main menu that opens the sections. setUp writes one
 * item of each kind, including a logo file that is not an image. The online launch must fill
 * ApplicationData and the shared preferences, start MainMenuActivity and finish; the offline
 * launch must read those preferences back and open the menu only after its error dialog's OK. The
 * menu tests map the nine menu positions to the fragment classes ContentActivity shows.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.activities.MainMenuActivity;
import dalviza.jogosdofuturo.activities.SplashActivity;
import dalviza.jogosdofuturo.adapters.MenuItemAdapter;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.ApplicationData;
import dalviza.jogosdofuturo.fragments.Contact;
import dalviza.jogosdofuturo.fragments.Entities;
import dalviza.jogosdofuturo.fragments.EventList;
import dalviza.jogosdofuturo.fragments.Form;
import dalviza.jogosdofuturo.fragments.GmapFragment;
import dalviza.jogosdofuturo.fragments.Home;
import dalviza.jogosdofuturo.fragments.Info;
import dalviza.jogosdofuturo.fragments.NewsFeed;
import dalviza.jogosdofuturo.fragments.Newsletter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static dalviza.jogosdofuturo.TestSite.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launch, online and offline, and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
        // The null end date and, in venues, the empty phone are part of what the launch must load
        // without failing.
        write("events.json", "[{'eventurl':'www.site.example/e1.html','locid':'1','startevent':'2026-06-12 10:00:00','endevent':null,'eventtitle':'Corrida','description':'5 km'}]");
        write("venues.json", "[{'locid':'1','geolat':40.2,'geolon':-8.4,'title':'Estádio','street':'Rua A','postcode':'3000','city':'Coimbra','phone':''}]");
        write("news.json", "[{'newsurl':'www.site.example/n1.html','title':'Inscrições','introtext':'<p>Abertas.</p>','publish_up':'2026-05-20','images':'','tags':[1]}]");
        write("entities.json", "[{'name':'Câmara','clickurl':'','title':'Organização','images':'https://www.site.example/logo.png'}]");
        // The logo file holds plain text, so the launch must still complete when a logo cannot be
        // decoded.
        write("logo.png", "not an image");
        write("tags.json", "[{'id':1,'title':'Desporto'}]");
    }

    @Test
    public void launchLoadsTheSiteSavesItAndOpensTheMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ApplicationData data = app.getApplicationData();
        assertEquals("Corrida", data.getEvents().get(0).getTitle());
        assertEquals("Estádio", data.getEventLocations().get(0).getLocationame());
        assertEquals("Inscrições", data.getNews().get(0).getTitle());
        assertEquals("Câmara", data.getEntities().get(0).getName());
        assertEquals("Desporto", data.getTags().get(0).toString());
        assertTrue(data.getHomehtml().contains("Bem-vindos"));
        assertTrue(data.getContactshtml().contains("Rua do Estádio"));
        // The events are also saved in the APPJOGOSDOFUTURO preferences; the offline test reads
        // them back from there.
        assertTrue(app.getSharedPreferences("APPJOGOSDOFUTURO", 0).getString("APPJOGOSDOFUTUROEVENTS", "").contains("Corrida"));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineLaunchReadsTheSavedDataAndOkOpensTheMenu() {
        // A first launch with the site up fills the saved preferences.
        shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        stop();
        app.onCreate(); // a new process: nothing in memory

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The events still come back, now from the preferences, and the splash shows the "Erro -
        // Servidor" dialog and waits: no activity starts until OK is tapped and the main looper
        // has run its pending work.
        assertEquals("Corrida", app.getApplicationData().getEvents().get(0).getTitle());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog from appcompat puts its title in the view with this id.
        assertEquals("Erro - Servidor", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheMenuOpensThatSection() throws Exception {
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        GridView grid = menu.findViewById(R.id.gridView);
        // Nine menu entries, one per section listed in everySectionOpensFromItsMenuTitle.
        assertEquals(9, grid.getAdapter().getCount());

        // Position 2 is the programme; the menu starts ContentActivity only after a delay, hence
        // the wait.
        grid.performItemClick(null, 2, 0);
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals("Programa", intent.getStringExtra("menu"));
        // Building ContentActivity from the started intent, whose menu extra is "Programa", must
        // show EventList.
        assertTrue(shown(Robolectric.buildActivity(ContentActivity.class, intent).setup().get()) instanceof EventList);
    }

    @Test
    public void everySectionOpensFromItsMenuTitle() {
        // The splash launch runs first so the site data is loaded before any section is built.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MenuItemAdapter entries = new MenuItemAdapter(app);
        // The order matches menu positions 0 to 8, and titles come from MenuItemAdapter, so
        // reordering the menu means reordering this array.
        Class<?>[] sections = {Home.class, NewsFeed.class, EventList.class, Entities.class, Form.class,
                GmapFragment.class, Newsletter.class, Contact.class, Info.class};
        for (int i = 0; i < sections.length; i++) {
            Intent intent = new Intent(app, ContentActivity.class).putExtra("menu", entries.getItemTitle(i));
            ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
            assertEquals(sections[i], shown(content).getClass());
            // The toolbar shows the same menu title the section was opened with.
            assertEquals(entries.getItemTitle(i), ((TextView) content.findViewById(R.id.toolbar_title)).getText().toString());
        }
    }
}
