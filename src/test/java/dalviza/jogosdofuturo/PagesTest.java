/*
 * Robolectric tests of what the home, contacts and info pages show and of what a tap on a link in
 * a page's WebView does. reset() rewrites the served data folder before each test, the test writes
 * the pages it needs, and open() then runs the splash and the content screen on a menu title. Link
 * checks call the WebView client directly and use await() for the intent, toast or download that
 * the app produces in the background.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.fragments.Home;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static dalviza.jogosdofuturo.TestSite.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home, contacts and info pages, and links tapped in the pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() throws Exception {
        // Deletes files left by an earlier test and restores the default inicio.html and
        // contactos.html; the server itself is started only once and then kept.
        reset();
    }

    /**
     * Surrounds the article div with a menu and a footer and puts an image inside it, then checks
     * that the WebView got the heading and the text but none of those three.
     */
    private static void assertArticleOnly(String title, String file, String cls, int webView) throws Exception {
        write(file, "<html><body><div class='menu'>Menu do site</div><div class='" + cls + "'><h3>Abertura</h3>"
                + "<p>Texto do " + cls + "</p><img src='foto.png'></div><p>Rodapé</p></body></html>");
        // shown() idles the main looper first so the fragment exists; this reads the HTML that the
        // fragment passed to loadDataWithBaseURL.
        String data = shadowOf((WebView) shown(open(title)).getView().findViewById(webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("<h3>Abertura</h3>") && data.contains("Texto do " + cls));
        assertFalse(data.contains("Menu do site") || data.contains("Rodapé") || data.contains("<img"));
    }

    @Test
    public void homeShowsTheArticleOfTheSiteHomePage() throws Exception {
        assertArticleOnly("Início", "inicio.html", "artigo", R.id.homewebview);
    }

    @Test
    public void contactShowsTheContactsOfTheSiteContactsPage() throws Exception {
        assertArticleOnly("Contactos", "contactos.html", "contactos", R.id.contactwebview);
    }

    @Test
    public void infoShowsTheCreditsWithTheirLinkAndHidesTheBottomBar() {
        ContentActivity a = open("Info");
        Spanned credits = (Spanned) ((TextView) shown(a).getView().findViewById(R.id.textViewInfo10)).getText();
        assertEquals(Html.fromHtml(a.getString(R.string.made)).toString(), credits.toString());
        assertEquals("https://www.site.example/creditos.html", credits.getSpans(0, credits.length(), URLSpan.class)[0].getURL());
        View bar = a.findViewById(R.id.navigation);
        assertEquals(View.GONE, bar.getVisibility());

        // Going back to Início must show the bottom navigation again, so Info hides it only while
        // it is the page shown.
        a.LoadFragmentbyTag("Início", null, true, false);
        assertTrue(shown(a) instanceof Home);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    private static void tap(ContentActivity a, int webView, String url) {
        WebView view = shown(a).getView().findViewById(webView);
        // Calls the client's override check as a tap would; true means the WebView does not load
        // the URL itself and the app handles it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void aLinkToAPageOpensTheBrowserAndAPhoneOrMailLinkItsApp() throws Exception {
        write("pagina.html", "<p>Página</p>");
        ContentActivity a = open("Início");
        for (String url : new String[]{"https://www.site.example/pagina.html", "tel:239000000", "mailto:geral@site.example"}) {
            tap(a, R.id.homewebview, url);
            // The intent comes from background work, so wait for it; getNextStartedActivity then
            // removes it, so each URL is checked against its own intent.
            await(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent app = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, app.getAction());
            assertEquals(url, app.getDataString());
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aLinkToAFileIsDownloadedWithWriteAccessElseAsksForItAndAMissingServerIsAnError() throws Exception {
        write("ficheiros/guia.pdf", "%PDF-1.4");
        ContentActivity a = open("Contactos");
        String pdf = "https://www.site.example/ficheiros/guia.pdf";
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));

        // Without the write permission the PDF tap may only ask for it, and the second host, with
        // no server behind it, must give the connection-error toast.
        tap(a, R.id.contactwebview, pdf);
        tap(a, R.id.contactwebview, "https://www.outro-site.example/guia.pdf");
        await(() -> ShadowToast.shownToastCount() > 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.connerror), ShadowToast.getTextOfLatestToast());
        // No download is queued before the permission is granted.
        assertEquals(0, downloads.getRequestCount());

        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        tap(a, R.id.contactwebview, pdf);
        // The error toast already counts as one, so waiting for a second toast waits for this
        // download's result.
        await(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(a.getString(R.string.downloadsucess), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
        assertEquals(pdf, shadowOf(downloads.getRequest(0)).getUri().toString());
    }
}
