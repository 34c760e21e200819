/*
 * Tests the news list, filtering news by tag, refreshes and the article view. setUp writes two
 * news items, the first with a picture copied from a stub PNG and the second with none, plus two
 * tags. The list tests read rows straight from the list adapter; the filter test picks tags from
 * the dialog filter() opens and also fires the data observer from another thread. The article test
 * writes a page for the first item only, so tapping the second must fail back to the list.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.ApplicationData;
import dalviza.jogosdofuturo.fragments.NewsFeed;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import static dalviza.jogosdofuturo.TestSite.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The news list, news by tag and a news article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Left without its closing bracket so tests can append more items before closing the array.
     */
    private static final String NEWS = "[{'newsurl':'www.site.example/n1.html','title':'Inscrições','introtext':'<p>Abertas.</p>','publish_up':'2026-05-20','images':'https://www.site.example/n1.png','tags':[1]},"
            + "{'newsurl':'www.site.example/n2.html','title':'Concerto','introtext':'<p>Confirmado.</p>','publish_up':'2026-06-01','images':'','tags':[2]}";

    @Before
    public void setUp() throws Exception {
        reset();
        // The picture named by the first item's images field; the second item's images is empty.
        Files.copy(Paths.get("stubs/site-data/imagens/noticia1.png"), new File(DIR, "n1.png").toPath());
        write("news.json", NEWS + "]");
        write("tags.json", "[{'id':1,'title':'Desporto'},{'id':2,'title':'Cultura'}]");
    }

    @Test
    public void newsListShowsEachNewsAndRefreshReloadsIt() throws Exception {
        ContentActivity activity = open("Notícias");
        View feed = shown(activity).getView();
        ListView list = feed.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Inscrições", text(row, R.id.noticias_titulo));
        // The description is the intro text with its HTML removed, then a space and read_more:
        // "<p>Abertas.</p>" becomes "Abertas. " plus that string.
        assertEquals("Abertas. " + activity.getString(R.string.read_more), text(row, R.id.noticias_descricao));
        assertEquals("2026-05-20", text(row, R.id.noticas_data));
        ImageView picture = row.findViewById(R.id.iv_noticias);
        // The row must show the very bitmap held in the app data, not a new decode of it.
        assertSame(((ApplicationClass) activity.getApplication()).getApplicationData().getNews().get(0).getImage(),
                ((BitmapDrawable) picture.getDrawable()).getBitmap());
        picture = list.getAdapter().getView(1, null, list).findViewById(R.id.iv_noticias);
        // An item with empty images falls back to the placeholder drawable.
        assertEquals(R.drawable.placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A third item with an empty intro, which gives a description of just a space and
        // read_more.
        write("news.json", NEWS + ",{'newsurl':'www.site.example/n3.html','title':'Prémios','introtext':'','publish_up':'2026-06-02','images':'','tags':[]}]");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swiperefreshnews);
        // Refresh shows the spinner at once; the list is checked only after it stops.
        assertTrue(swipe.isRefreshing());
        await(() -> !swipe.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(" " + activity.getString(R.string.read_more), text(list.getAdapter().getView(2, null, list), R.id.noticias_descricao));
    }

    @Test
    public void filterLoadsTheNewsOfTheTagPicked() throws Exception {
        ContentActivity activity = open("Notícias");
        ListView list = shown(activity).getView().findViewById(R.id.listview);
        TextView title = activity.findViewById(R.id.toolbar_title);

        ListView tags = filter(activity);
        // The tag list puts "Todas" first and then the tags in file order, so position 2 is
        // Cultura.
        assertEquals(3, tags.getAdapter().getCount());
        assertEquals("Todas", tags.getAdapter().getItem(0).toString());
        assertEquals("Cultura", tags.getAdapter().getItem(2).toString());
        tags.performItemClick(null, 2, 2);
        // Picking Cultura sets the toolbar to "Notícias - Cultura" and keeps only the item tagged
        // 2.
        await(() -> title.getText().toString().equals("Notícias - Cultura"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Concerto", text(list.getAdapter().getView(0, null, list), R.id.noticias_titulo));

        // the refresh cycle's notification reloads the tag picked
        write("news.json", NEWS + ",{'newsurl':'www.site.example/n4.html','title':'Teatro','introtext':'<p>Peça.</p>','publish_up':'2026-06-03','images':'','tags':[2]}]");
        ApplicationData data = ((ApplicationClass) activity.getApplication()).getApplicationData();
        // After the reload the Cultura filter holds both Concerto and Teatro.
        Executors.newSingleThreadExecutor().submit(() -> data.getObserver().notifyUpdate());
        await(() -> list.getAdapter().getCount() == 2);

        // Picking "Todas" again shows all three items.
        filter(activity).performItemClick(null, 0, 0);
        await(() -> title.getText().toString().equals("Notícias - Todas"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aTapShowsTheNewsPageOrBackToTheListOnError() throws Exception {
        // A page with a menu block and a news block; no page is written for the second item.
        write("n1.html", "<html><body><div class='menu'>Topo</div><div class='noticia'><h1>Inscrições</h1><img src='n1.png'></div></body></html>");
        ContentActivity activity = open("Notícias");
        NewsFeed feed = (NewsFeed) shown(activity);

        ((ListView) feed.getView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        // Opening the second item fails, so connerror is toasted and the same feed fragment stays
        // shown.
        await(() -> activity.getString(R.string.connerror).equals(ShadowToast.getTextOfLatestToast()));
        assertSame(feed, shown(activity));

        ((ListView) feed.getView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        WebView web = shown(activity).getView().findViewById(R.id.newdisplaywebview);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Only the news block is loaded: the menu's text is gone, and the image gets double-quoted
        // attributes with an inline style that includes width:100% !important.
        assertTrue(page, page.contains("<h1>Inscrições</h1>") && !page.contains("Topo"));
        assertTrue(page, page.matches("(?s).*<img src=\"n1.png\" style=\"[^\"]*width:100% !important.*"));
    }

    /**
     * Taps the filter menu item and returns the list of the dialog it opens.
     */
    private static ListView filter(ContentActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.filter_category);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
