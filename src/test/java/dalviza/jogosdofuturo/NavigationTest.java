/*
 * Tests how ContentActivity moves between sections: the drawer, the bottom bar and back,
 * LoadFragmentbyTag with titles in any case, refreshes left before they end, closing an open
 * drawer on back, and the toasts and follow-up request for each permission answer. drawer() fires
 * a NavigationView item as if tapped, and observers() counts the observers on the app data's
 * observer, which shows which sections are listening for updates.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.fragments.Contact;
import dalviza.jogosdofuturo.fragments.EventList;
import dalviza.jogosdofuturo.fragments.EventLocal;
import dalviza.jogosdofuturo.fragments.Home;
import dalviza.jogosdofuturo.fragments.Info;
import dalviza.jogosdofuturo.fragments.NewsFeed;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static dalviza.jogosdofuturo.TestSite.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Moving between sections, the rules of LoadFragmentbyTag and back, and the permission answers. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * performIdentifierAction runs the item's selection handling without opening the drawer.
     */
    private static void drawer(ContentActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void drawerBottomBarAndBackMoveBetweenSections() {
        ContentActivity a = open("Início");
        drawer(a, R.id.nav_news);
        assertTrue(shown(a) instanceof NewsFeed);
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_program);
        assertTrue(shown(a) instanceof EventList);
        // The programme section registers one observer; back at Home the count is 0, so leaving a
        // section must remove its observer.
        assertEquals(1, observers(a));

        // Back pops sections in reverse order of opening, and only at Home does it finish the
        // activity.
        a.onBackPressed();
        assertTrue(shown(a) instanceof NewsFeed);
        a.onBackPressed();
        assertTrue(shown(a) instanceof Home);
        assertEquals(0, observers(a));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static int observers(ContentActivity a) {
        return ((ApplicationClass) a.getApplication()).getApplicationData().getObserver().countObservers();
    }

    @Test
    public void refreshesLeftBeforeTheyEndStillReportTheirErrorAndLeaveTheNewTitle() throws Exception {
        ContentActivity a = open("Notícias");
        shown(a);
        // Each refresh is started against a site that never answers and its section is left at
        // once; the socket is closed when the block ends.
        try (ServerSocket silent = silentSite()) {
            shadowOf(a).clickMenuItem(R.id.menu_refresh);
            drawer(a, R.id.nav_program);
            shown(a);
            shadowOf(a).clickMenuItem(R.id.menu_refresh);
            drawer(a, R.id.nav_home);
            shown(a);
        }
        // Both abandoned refreshes must still toast connerror, and the toolbar must keep Home's
        // title rather than one set by a late refresh.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(a.getString(R.string.connerror), ShadowToast.getTextOfLatestToast());
        assertEquals("Início", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void titlesLoadInAnyCaseAndUnknownOnesChangeNothing() {
        ContentActivity a = open("Início");
        // An upper-case title still loads Contact and returns true; an unknown title returns false
        // and leaves Contact shown.
        assertTrue(a.LoadFragmentbyTag("CONTACTOS", null, true, false));
        assertTrue(shown(a) instanceof Contact);
        assertFalse(a.LoadFragmentbyTag("Loja", null, true, false));
        assertTrue(shown(a) instanceof Contact);
        // Back from Contact goes to Home, so the unknown title added nothing to the back stack.
        a.onBackPressed();
        assertTrue(shown(a) instanceof Home);
    }

    @Test
    public void backSkipsTheSelectedItemPlaceholderAndClosesAnOpenDrawerFirst() {
        ContentActivity a = open("Programa");
        Bundle event = new Bundle();
        // EventLocal is given the string "null" as its location and an empty description.
        event.putString("eventlocation", "null");
        event.putString("eventdescription", "");
        // EventLocal is loaded with the last flag true; back from Info must skip it and land on
        // EventList.
        assertTrue(a.LoadFragmentbyTag("EventLocal", event, false, true));
        assertTrue(shown(a) instanceof EventLocal);
        drawer(a, R.id.nav_info);
        assertTrue(shown(a) instanceof Info);

        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        // The drawer opens without animation; back must close it and leave Info shown.
        layout.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // Lets the close animation run for a second of looper time, then the scroll step and
        // idle() settle the drawer before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll(); // the frame drawn after the slide
        idle();
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertTrue(shown(a) instanceof Info);

        a.onBackPressed();
        assertTrue(shown(a) instanceof EventList);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void permissionAnswersShowTheirToastsAndReadAccessAsksForWriteAccess() {
        ContentActivity a = open("Início");
        String[] asked = {READ_EXTERNAL_STORAGE};
        // Request code and answer pairs with their expected toast: 2 denied gives
        // permissionsfileerror, 3 granted permissionsuccess, 3 denied permissionserror, 4 granted
        // permissionfilesuccess, and 4 denied permissionsfileerror again.
        int[] codes = {2, 3, 3, 4, 4}, answers = {PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_DENIED};
        int[] toasts = {R.string.permissionsfileerror, R.string.permissionsuccess, R.string.permissionserror,
                R.string.permissionfilesuccess, R.string.permissionsfileerror};
        for (int i = 0; i < codes.length; i++) {
            a.onRequestPermissionsResult(codes[i], asked, new int[]{answers[i]});
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }

        // Granting code 2 shows no toast but must ask for WRITE_EXTERNAL_STORAGE with code 4, so
        // the toast count stays at five.
        a.onRequestPermissionsResult(2, asked, new int[]{PERMISSION_GRANTED});
        ShadowActivity.PermissionsRequest next = shadowOf(a).getLastRequestedPermission();
        assertEquals(4, next.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, next.requestedPermissions);
        assertEquals(codes.length, ShadowToast.shownToastCount());
    }
}
