package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.activities.SplashActivity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import site.SiteServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the site stand-in from stubs/ on a data folder that the tests write, and the app
 * started against it as a user starts it.
 */
class TestSite {

    static final File DIR = new File("target/test-site");
    /**
     * Kept across tests; only stop clears it.
     */
    private static SiteServer server;

    /** Empties the data folder but for the two pages every load needs, and starts the stand-in. */
    static void reset() throws Exception {
        delete(DIR);
        write("inicio.html", "<div class='artigo'><h3>Bem-vindos</h3></div>");
        write("contactos.html", "<div class='contactos'>Rua do Estádio</div>");
        // Started only once, because the server binds ports 80 and 443 and a second start could
        // not take them again.
        if (server == null)
            server = SiteServer.start(DIR);
    }

    static void stop() {
        server.stop();
        // Cleared so the next reset starts a new server.
        server = null;
    }

    /** Stops the stand-in and holds its https port with a socket that answers nothing until closed. */
    static ServerSocket silentSite() throws Exception {
        stop();
        // This socket must be closed before the next reset, which binds 443 again.
        return new ServerSocket(443);
    }

    /** Writes a file of the site; single quotes stand for double ones, to keep JSON readable. */
    static void write(String name, String text) throws Exception {
        File file = new File(DIR, name);
        file.getParentFile().mkdirs();
        // Text cannot hold a literal single quote, and HTML attributes come out in double quotes.
        Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the splash (which loads the site), then the content screen on a menu entry's title. */
    static ContentActivity open(String title) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent menu = shadowOf(splash).getNextStartedActivity();
        Intent content = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("menu", title);
        // A null intent means the splash did not move on after loading.
        assertTrue(menu != null);
        return Robolectric.buildActivity(ContentActivity.class, content).setup().get();
    }

    static Fragment shown(ContentActivity activity) {
        // Runs pending main-thread work first, so fragment changes are done before the lookup.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds (10 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries, 50 ms apart, make the 10 s limit; the condition is checked before the first
        // sleep.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles is null for a plain file or a missing path, which ends the recursion; failed
        // deletes are ignored.
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        file.delete();
    }
}
