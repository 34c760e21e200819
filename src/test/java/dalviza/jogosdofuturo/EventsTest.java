/*
 * Robolectric tests that drive the programme list, an event's detail page and the venue map
 * through ContentActivity against site files written in setUp. The six events spread over three
 * days plus one without a date, and venues 1 and 2 host events while venue 3 hosts none. Helpers
 * read row texts by view id, take the map's info box as the last LinearLayout in the map view, and
 * check the directions intent the activity started last.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.fragments.EventList;
import dalviza.jogosdofuturo.fragments.EventLocal;
import dalviza.jogosdofuturo.fragments.GmapFragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static dalviza.jogosdofuturo.TestSite.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The programme by day, its refresh, an event's detail, the map of venues. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Events 3, 4 and 6 have no venue, event 6 has no start date, and only e1 and e4 get detail
     * pages below.
     */
    private static final String EVENTS = "[{'eventurl':'www.site.example/eventos/e1.html','locid':'1','startevent':'2026-06-12 10:00:00','endevent':'2026-06-12 11:30:00','eventtitle':'Corrida','description':'5 km'},"
            + "{'eventurl':'www.site.example/eventos/e2.html','locid':'1','startevent':'2026-06-12 16:00:00','endevent':null,'eventtitle':'Salto','description':'Em altura'},"
            + "{'eventurl':'www.site.example/eventos/e3.html','locid':'','startevent':'2026-06-13 09:00:00','endevent':null,'eventtitle':'Aula','description':''},"
            + "{'eventurl':'www.site.example/eventos/e4.html','locid':'','startevent':'2026-06-13 15:00:00','endevent':null,'eventtitle':'Palestra','description':'Sobre desporto'},"
            + "{'eventurl':'www.site.example/eventos/e5.html','locid':'2','startevent':'2026-06-14 10:00:00','endevent':null,'eventtitle':'Natação','description':'100 m'},"
            + "{'eventurl':'www.site.example/eventos/e6.html','locid':'','startevent':null,'endevent':null,'eventtitle':'Sorteio','description':''}]";

    @Before
    public void setUp() throws Exception {
        reset();
        write("events.json", EVENTS);
        write("venues.json", "[{'locid':'1','geolat':40.2,'geolon':-8.4,'title':'Estádio','street':'Rua A','postcode':'3000','city':'Coimbra','phone':''},"
                + "{'locid':'2','geolat':40.3,'geolon':-8.5,'title':'Piscina','street':'Rua B','postcode':'3001','city':'Coimbra','phone':'239000000'},"
                + "{'locid':'3','geolat':40.4,'geolon':-8.6,'title':'Pavilhão','street':'Rua C','postcode':'3002','city':'Coimbra','phone':''}]");
        // e1's page has a menu block and an evento block, so the detail test can check that only
        // the evento part is shown.
        write("eventos/e1.html", "<html><body><div class='menu'>Menu do site</div><div class='evento'><h3>Corrida</h3><p>Partida às 10h</p></div></body></html>");
        write("eventos/e4.html", "<html><body><div class='evento'><p>Fala o treinador</p></div></body></html>");
    }

    @Test
    public void programmeShowsEveryEventThenEachDayAndAnEventWithoutDataOpensNothing() {
        ContentActivity activity = open("Programa");
        EventList list = (EventList) shown(activity);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ListView events = activity.findViewById(R.id.listviewevent);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            names.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("Todos", "12 Jun", "13 Jun", "14 Jun"), names);
        assertEquals(Arrays.asList("Corrida", "Salto", "Aula", "Palestra", "Natação", "Sorteio"), titles(events));
        // Row 5 is Sorteio; with no start date its start-time container is hidden.
        assertEquals(View.GONE, events.getAdapter().getView(5, null, events).findViewById(R.id.container_horaInicio).getVisibility());
        View row = events.getAdapter().getView(0, null, events);
        assertEquals("12", text(row, R.id.ev_dia));
        assertEquals("10:00", text(row, R.id.ev_horaInicio));
        assertEquals("11:30", text(row, R.id.ev_horaFim));
        // Salto has no end time, so only its end-time container is hidden.
        assertEquals(View.GONE, events.getAdapter().getView(1, null, events).findViewById(R.id.container_horaFim).getVisibility());

        // Tab 3 is 14 Jun, which holds only Natação; tab 2 is 13 Jun, with Aula and Palestra.
        tabs.getTabAt(3).select();
        assertEquals(Arrays.asList("Natação"), titles(events));
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Aula", "Palestra"), titles(events));

        // Row 0 of the 13 Jun list is Aula, which has no venue and an empty description; its click
        // shows the no-data toast and leaves the list showing.
        events.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.noeventdata), ShadowToast.getTextOfLatestToast());
        assertSame(list, shown(activity));
    }

    @Test
    public void swipeRefreshReloadsTheDayShown() throws Exception {
        ContentActivity activity = open("Programa");
        shown(activity);
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).select();
        ListView events = activity.findViewById(R.id.listviewevent);
        assertEquals(Arrays.asList("Corrida", "Salto"), titles(events));
        // Renames Salto and moves Aula's start to 12 Jun at 18:00, so after a refresh the 12 Jun
        // tab must list three events.
        write("events.json", EVENTS.replace("Salto", "Lançamento").replace("2026-06-13 09:00:00", "2026-06-12 18:00:00"));

        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefreshevent);
        // The swipe listener is read by reflection from SwipeRefreshLayout's private mListener
        // field, as the class has no public getter; calling it stands for a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh runs in the background; the test waits until the spinner is off, then checks
        // the same tab's list.
        await(() -> !swipe.isRefreshing());

        assertEquals(Arrays.asList("Corrida", "Lançamento", "Aula"), titles(events));
    }

    @Test
    public void anEventWithAVenueShowsItsPageAndItsMapThatLeadsThere() throws Exception {
        ContentActivity activity = open("Programa");
        shown(activity);
        ((ListView) activity.findViewById(R.id.listviewevent)).performItemClick(null, 0, 0);
        // Clicking row 0 opened the detail for Corrida, which has venue 1 and the page e1.
        final EventLocal local = (EventLocal) shown(activity);

        // The page is fetched in the background, so the test waits until the WebView has received
        // its HTML.
        await(() -> shadowOf((WebView) local.getView().findViewById(R.id.textWebDescription)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf((WebView) local.getView().findViewById(R.id.textWebDescription)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Partida às 10h"));
        assertFalse(page.contains("Menu do site"));

        Fragment map = local.getChildFragmentManager().findFragmentById(R.id.maplocal);
        idle();
        LinearLayout box = box((ViewGroup) map.getView());
        // The detail map's box has three lines: the event title, the venue name and the venue's
        // address text without its events.
        assertEquals("Corrida", text(box, 0));
        assertEquals("Estádio", text(box, 1));
        assertEquals("Rua A 3000\nLocalidade: Coimbra\nGPS: 40.2 , -8.4", text(box, 2));
        box.performClick();
        // 40.2 and -8.4 come out as 40.200000,-8.400000 through the six-decimal format.
        directions(activity, "40.200000,-8.400000");

        activity = open("Programa");
        shown(activity);
        ((ListView) activity.findViewById(R.id.listviewevent)).performItemClick(null, 3, 0);
        // Row 3 is Palestra, which has a page but no venue, so the detail shows the no-map notice
        // and creates no map fragment.
        final EventLocal other = (EventLocal) shown(activity);
        assertEquals(View.VISIBLE, other.getView().findViewById(R.id.nomapinfo).getVisibility());
        assertNull(other.getChildFragmentManager().findFragmentById(R.id.maplocal));
        await(() -> shadowOf((WebView) other.getView().findViewById(R.id.textWebDescription)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) other.getView().findViewById(R.id.textWebDescription)).getLastLoadDataWithBaseURL().data.contains("Fala o treinador"));
    }

    @Test
    public void mapShowsEveryVenueAndItsBoxLeadsThere() {
        ContentActivity activity = open("Mapa");
        GmapFragment gmap = (GmapFragment) shown(activity);
        ViewGroup mapView = (ViewGroup) gmap.getChildFragmentManager().findFragmentById(R.id.gmap).getView();
        idle();

        List<String> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++)
            if (mapView.getChildAt(i) instanceof ImageView)
                markers.add(mapView.getChildAt(i).getContentDescription().toString());
        // Pavilhão, venue 3, hosts no event and gets no marker, so only two marker views appear.
        assertEquals(Arrays.asList("Estádio", "Piscina"), markers);

        // Child 1 is the Piscina marker; its box lists its single event after Evento: and includes
        // its phone.
        mapView.getChildAt(1).performClick();
        LinearLayout box = box(mapView);
        assertEquals("Piscina", text(box, 0));
        assertEquals("Evento: Natação\nRua B 3001\nLocalidade: Coimbra\nContacto: 239000000\nGPS: 40.3 , -8.5", text(box, 1));

        // The Estádio box heads its two events with Eventos:, and a tap on the box must start the
        // directions intent.
        mapView.getChildAt(0).performClick();
        box = box(mapView);
        assertEquals("Estádio", text(box, 0));
        assertEquals("Eventos:\nCorrida\nSalto\nRua A 3000\nLocalidade: Coimbra\nGPS: 40.2 , -8.4", text(box, 1));
        box.performClick();
        directions(activity, "40.200000,-8.400000");
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.ev_categoria));
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(LinearLayout box, int index) {
        return ((TextView) box.getChildAt(index)).getText().toString();
    }

    /**
     * Keeps the last LinearLayout child, so after several marker clicks it returns the box found
     * last in child order.
     */
    private static LinearLayout box(ViewGroup mapView) {
        LinearLayout box = null;
        for (int i = 0; i < mapView.getChildCount(); i++)
            if (mapView.getChildAt(i) instanceof LinearLayout)
                box = (LinearLayout) mapView.getChildAt(i);
        assertNotNull(box);
        return box;
    }

    private static void directions(ContentActivity activity, String place) {
        // Checks the intent the activity started last: a view action on a google.navigation URI,
        // limited to the Maps package.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("google.navigation:q=" + place, intent.getDataString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
    }
}
