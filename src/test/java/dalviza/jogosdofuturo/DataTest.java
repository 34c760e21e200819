/*
 * Robolectric tests of ApplicationData against the site JSON written in setUp: events by date, the
 * text each venue builds, data saved and read back, and a background reload reaching the open
 * lists. Each test starts from the same fixtures, and a test that needs other data rewrites a file
 * before loading.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.SplashActivity;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.ApplicationData;
import dalviza.jogosdofuturo.classes.Event;
import dalviza.jogosdofuturo.classes.EventLocation;

import android.widget.ListView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import static dalviza.jogosdofuturo.TestSite.*;
import static org.junit.Assert.*;

/** The rules the data rests on: events by date, venue texts, the saved data, the refresh cycle. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Left without its closing bracket so a test can append more events before adding the bracket;
     * setUp closes it as it stands.
     */
    private static final String EVENTS = "[{'eventurl':'','locid':'1','startevent':'2026-06-05 10:00:00','endevent':null,'eventtitle':'Corrida','description':''},"
            + "{'eventurl':'','locid':'1','startevent':'2026-06-12 21:00:00','endevent':'2026-06-12 23:00:00','eventtitle':'Torneio','description':''},"
            + "{'eventurl':'','locid':'2','startevent':'2026-06-12 09:00:00','endevent':null,'eventtitle':'Concerto','description':''}";
    private static final String NEWS = "[{'newsurl':'www.site.example/n1.html','title':'Inscrições','introtext':'<p>Abertas.</p>','publish_up':'2026-05-20','images':'https://www.site.example/img.png','tags':[1]}";

    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
        // The news and entity records refer to img.png, so a real PNG is placed under that name;
        // savedDataReadsBackWithoutImages expects their images to load.
        Files.copy(Paths.get("stubs/site-data/imagens/entidade1.png"), new File(DIR, "img.png").toPath());
        write("events.json", EVENTS + "]");
        // Venue 1 has a street, postcode and city but no phone, and venue 2 only a phone, so the
        // venue test sees each kind of line left out.
        write("venues.json", "[{'locid':'1','geolat':40.2,'geolon':-8.4,'title':'Estádio','street':'Rua A','postcode':'3000','city':'Coimbra','phone':''},"
                + "{'locid':'2','geolat':40.1,'geolon':-8.5,'title':'Pavilhão','street':'','postcode':'','city':'','phone':'239000000'}]");
        write("news.json", NEWS + "]");
        write("entities.json", "[{'name':'Câmara','clickurl':'www.site.example','title':'Organização','images':'https://www.site.example/img.png'}]");
        write("tags.json", "[{'id':1,'title':'Desporto'}]");
    }

    @Test
    public void eventsByDateGiveThatDaysEventsAndANonDateAll() throws Exception {
        write("events.json", EVENTS + ",{'eventurl':'','locid':'','startevent':null,'endevent':null,'eventtitle':'Feira','description':''}]");
        app.getApplicationData().LoadApplicationData(app);
        ApplicationData data = app.getApplicationData();
        // Dates are given as dd/MM/yyyy; 12/06/2026 picks the two events that start that day, in
        // the order they came.
        assertEquals("[Corrida]", titles(data.getEventsByDate("05/06/2026")));
        assertEquals("[Torneio, Concerto]", titles(data.getEventsByDate("12/06/2026")));
        assertEquals("[Corrida, Torneio, Concerto, Feira]", titles(data.getEventsByDate("todos")));

        // a list being read while the next load runs stays as it was
        Iterator<Event> reading = data.getEvents().iterator();
        data.LoadApplicationData(app);
        assertEquals("Corrida", reading.next().getTitle());
    }

    @Test
    public void venueTextsHeadTheirEventsAndLeaveOutEmptyLines() throws Exception {
        app.getApplicationData().LoadApplicationData(app);
        List<EventLocation> venues = app.getApplicationData().getEventLocations();
        // Venue 1 has two events, so the text heads them with Eventos: and one title per line, and
        // the empty phone gives no Contacto line.
        assertEquals("Eventos:\nCorrida\nTorneio\nRua A 3000\nLocalidade: Coimbra\nGPS: 40.2 , -8.4", venues.get(0).toString());
        assertEquals("Rua A 3000\nLocalidade: Coimbra\nGPS: 40.2 , -8.4", venues.get(0).getFullAddresstoString());
        // With one event the heading becomes Evento: on the same line, and the empty street,
        // postcode and city leave out both address lines.
        assertEquals("Evento: Concerto\nContacto: 239000000\nGPS: 40.1 , -8.5", venues.get(1).toString());
        assertEquals("Contacto: 239000000\nGPS: 40.1 , -8.5", venues.get(1).getFullAddresstoString());
        // A venue with no events and empty fields gives an empty text.
        assertEquals("", new EventLocation(null, "Estádio", "", "", "", "", new JSONArray()).toString());
    }

    @Test
    public void savedDataReadsBackWithoutImages() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        String saved = dump(app.getApplicationData());
        assertNotNull(app.getApplicationData().getNews().get(0).getImage());
        assertNotNull(app.getApplicationData().getEntities().get(0).getImage());
        app.onCreate();
        app.getApplicationData().ReadFromMemory(app);
        ApplicationData data = app.getApplicationData();
        // The read-back data must serialise to the same JSON as the loaded data, while the images
        // come back null.
        assertEquals(saved, dump(data));
        assertNull(data.getNews().get(0).getImage());
        assertNull(data.getEntities().get(0).getImage());
    }

    @Test
    public void refreshCycleReloadsTheOpenProgrammeAndNewsLists() throws Exception {
        ListView events = shown(open("Programa")).getView().findViewById(R.id.listviewevent);
        ListView news = shown(open("Notícias")).getView().findViewById(R.id.listview);
        assertEquals(3, events.getAdapter().getCount());
        assertEquals(1, news.getAdapter().getCount());
        write("events.json", EVENTS + ",{'eventurl':'','locid':'2','startevent':'2026-06-14 15:00:00','endevent':null,'eventtitle':'Final','description':''}]");
        write("news.json", NEWS + ",{'newsurl':'www.site.example/n2.html','title':'Resultados','introtext':'<p>Já saíram.</p>','publish_up':'2026-06-14','images':'','tags':[]}]");
        ApplicationData data = app.getApplicationData();
        // The reload and notifyUpdate run on another thread, so the lists change only if the
        // fragments pass the update to the main thread; the await waits for 4 events and 2 news.
        Executors.newSingleThreadExecutor().submit(() -> {
            data.LoadApplicationData(app);
            data.getObserver().notifyUpdate();
            return null;
        });
        await(() -> events.getAdapter().getCount() == 4 && news.getAdapter().getCount() == 2);
    }

    private static String titles(List<Event> events) {
        return events.stream().map(Event::getTitle).collect(Collectors.toList()).toString();
    }

    private static String dump(ApplicationData d) {
        // Gson serialises all seven parts into one array, so a difference in any list or page
        // gives a different string.
        return new Gson().toJson(new Object[]{d.getEvents(), d.getEventLocations(), d.getNews(), d.getEntities(), d.getTags(), d.getHomehtml(), d.getContactshtml()});
    }
}
