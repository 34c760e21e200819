/*
 * Runs the app's start-up end to end under Robolectric and prints what it loaded instead of
 * asserting. After the splash it answers any dialog, then opens MainMenuActivity with the intent
 * the splash started and prints each grid label. The finally block always stops the server,
 * flushes pending preference writes and copies the preferences back.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.MainMenuActivity;
import dalviza.jogosdofuturo.activities.SplashActivity;
import dalviza.jogosdofuturo.classes.ApplicationClass;
import dalviza.jogosdofuturo.classes.ApplicationData;

import android.app.Application;
import android.app.Dialog;
import android.app.QueuedWork;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import site.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see README): the site stand-in on the data folder given as -Dsite.data (the
 * example one by default; a missing folder leaves the site offline), then SplashActivity through the
 * manifest, ApplicationClass first, up to the main menu. The app's saved data is kept in
 * target/app-data between starts, as a phone keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("site.data", "stubs/site-data"));
        // With no folder there is no server, and site stays null so the finally block skips stop.
        SiteServer site = data.isDirectory() ? SiteServer.start(data) : null;
        System.out.println(site != null ? "site stand-in serving " + data : "no site: " + data + " is not a folder");
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File("target/app-data"), prefs = new File(app.getDataDir(), "shared_prefs");
        // Runs before the activity is built so the app reads the preferences saved by the previous
        // run; on a first run the saved folder is absent, listFiles gives null and nothing is
        // copied.
        copy(saved, prefs);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ApplicationData appData = ((ApplicationClass) app).getApplicationData();
            System.out.println("loaded: " + appData.getEvents().size() + " events, " + appData.getEventLocations().size() + " venues, "
                    + appData.getNews().size() + " news, " + appData.getEntities().size() + " entities, " + appData.getTags().size() + " tags; home page "
                    + (isEmpty(appData.getHomehtml()) ? "missing" : "loaded") + ", contacts page " + (isEmpty(appData.getContactshtml()) ? "missing" : "loaded"));
            // Only the latest dialog is checked; its positive button is pressed and the main
            // looper idled so the button's posted work runs before the next intent is read.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                System.out.println("dialog: " + ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // The splash's next started activity becomes the intent for MainMenuActivity, so the
            // menu receives whatever extras the splash passed.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
            GridView grid = menu.findViewById(R.id.gridView);
            System.out.println("main menu:");
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                System.out.println("  " + ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.icon_text)).getText());
        } finally {
            if (site != null)
                site.stop();
            // Waits for queued SharedPreferences writes, which apply commits asynchronously;
            // copying before that could save stale files.
            QueuedWork.waitToFinish();
            copy(prefs, saved);
        }
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        to.mkdirs();
        // The null check covers a folder that does not exist; only top-level files are copied,
        // with no subfolders.
        for (int i = 0; files != null && i < files.length; i++)
            Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
