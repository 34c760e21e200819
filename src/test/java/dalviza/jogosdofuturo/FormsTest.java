/*
 * Robolectric tests that drive the entities list, the contact form with image attachments and the
 * newsletter sign-up through their views, then check the toasts, the field errors and the records
 * the app leaves in the site's files. Each test calls reset() first, opens its section by menu
 * title and searches the shown fragment's view by id. Images are copied from a stub PNG into PICS,
 * and the Media provider hands their paths to the form when a picked content URI is resolved.
 * check() runs a table of field cases on one screen and requires that only the last, valid case is
 * sent.
 */
package dalviza.jogosdofuturo;

import dalviza.jogosdofuturo.activities.ContentActivity;
import dalviza.jogosdofuturo.classes.Entity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static dalviza.jogosdofuturo.TestSite.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Entities, the contact form and the newsletter, and their field checks. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Folder the Media provider resolves picked image names into; png() fills it before each form
     * test.
     */
    private static final File PICS = new File("target/fotos");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Creates the parent folders first because Files.copy fails when the target's directory is
     * missing; REPLACE_EXISTING lets a later test copy over a file an earlier one left.
     */
    private static void png(File target) throws Exception {
        target.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/site-data/imagens/entidade1.png"), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void entitiesAreGroupedUnderTheirTitlesWithTheirLogosAndOpenTheirSites() throws Exception {
        // The string also closes each object, so every entity gets the same logo and the three
        // pieces below join into three complete objects; only the first entity has a click URL,
        // the other two have empty ones.
        String logo = "'images':'https://www.site.example/logo.png'}";
        write("entities.json", "[{'name':'Câmara','clickurl':'https://www.site.example/inicio.html','title':'Organização'," + logo
                + ",{'name':'Clube','clickurl':'','title':'Patrocinadores'," + logo
                + ",{'name':'Escola','clickurl':'','title':'Organização'," + logo + "]");
        // The logo the app downloads is this stub image, which the width check below relies on.
        png(new File(DIR, "logo.png"));
        ContentActivity activity = open("Entidades");

        // Two distinct titles give four children, a title TextView followed by its GridView; the
        // two entities titled Organização share one group.
        LinearLayout list = shown(activity).getView().findViewById(R.id.entities);
        assertEquals(4, list.getChildCount());
        Map<String, GridView> groups = new HashMap<>();
        // Groups are read by their title rather than their position, so the test does not depend
        // on which group comes first.
        for (int i = 0; i < 4; i += 2)
            groups.put(((TextView) list.getChildAt(i)).getText().toString(), (GridView) list.getChildAt(i + 1));
        GridView org = groups.get("Organização"), sponsors = groups.get("Patrocinadores");
        // Within a group the entities keep their order from the JSON.
        assertEquals(2, org.getCount());
        assertEquals("Câmara", ((Entity) org.getItemAtPosition(0)).getName());
        assertEquals("Escola", ((Entity) org.getItemAtPosition(1)).getName());
        assertEquals(1, sponsors.getCount());
        // Asking the adapter for the first cell gives its image view with the decoded logo, which
        // must be 64 pixels wide.
        ImageView image = org.getAdapter().getView(0, null, org).findViewById(R.id.image_org);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The first entity has a click URL, so tapping it must start a VIEW intent for that URL;
        // the sponsor's URL is empty, so tapping it must start nothing and toast nowebsite
        // instead.
        org.performItemClick(null, 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.site.example/inicio.html", web.getDataString());
        sponsors.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.nowebsite), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Content provider for the form's image lookups: each query returns one row whose single value
     * is the absolute path of the file in PICS named by the URI's last segment, so a URI ending in
     * a.png maps to target/fotos/a.png. The caller must ask for exactly one column, since addRow
     * needs one value per column.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{new File(PICS, uri.getLastPathSegment()).getAbsolutePath()});
            return cursor;
        }
        /**
         * The remaining operations return null or 0 and change nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Taps attach, takes the PICK intent the activity started for a result and answers it with
     * RESULT_OK and a content URI under the media authority, which Media maps to the named file.
     * Read permission must already be granted, or no picker is started.
     */
    private static void pick(ContentActivity activity, String name) {
        activity.findViewById(R.id.btnAttach).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + name)));
    }

    @Test
    public void formAsksForReadingPicksImagesDropsATappedOneAndSendsTheRest() throws Exception {
        png(new File(PICS, "a.png"));
        png(new File(PICS, "b.png"));
        // Registers Media under the "media" authority so the URIs pick() returns are resolved by
        // it.
        Robolectric.setupContentProvider(Media.class, "media");
        ContentActivity activity = open("Formulário");
        View form = shown(activity).getView();

        // Without read permission, attach must ask for READ_EXTERNAL_STORAGE with request code 2
        // instead of opening the picker.
        form.findViewById(R.id.btnAttach).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Once granted, each attach opens the picker, so both images are added.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        pick(activity, "a.png");
        pick(activity, "b.png");
        ListView images = form.findViewById(R.id.listviewimages);
        assertEquals(2, images.getAdapter().getCount());
        // Tapping the first row removes a.png, leaving b.png as the only attachment.
        images.performItemClick(null, 0, 0);
        assertEquals(1, images.getAdapter().getCount());
        View row = images.getAdapter().getView(0, null, images);
        assertEquals("b.png", ((TextView) row.findViewById(R.id.textViewfilename)).getText().toString());

        ((EditText) form.findViewById(R.id.formName)).setText("Ana Sá");
        ((EditText) form.findViewById(R.id.formEmail)).setText("ana@site.pt");
        ((EditText) form.findViewById(R.id.formMessage)).setText("Olá\nAté já");
        form.findViewById(R.id.btnSend).performClick();
        // The send finishes asynchronously, so the test waits for its toast before checking the
        // files.
        await(() -> ShadowToast.shownToastCount() > 0);

        assertEquals(app.getString(R.string.formsucess), ShadowToast.getTextOfLatestToast());
        // The record is one tab-separated line: name, email, the message with its line break
        // written as a backslash and n, then the remaining attachment's name.
        assertEquals("Ana Sá\tana@site.pt\tOlá\\nAté já\tb.png\n", read("form.txt"));
        // The uploaded copy must match b.png byte for byte, and a.png, removed before sending,
        // must not be uploaded.
        assertArrayEquals(Files.readAllBytes(new File(PICS, "b.png").toPath()), Files.readAllBytes(new File(DIR, "uploads/b.png").toPath()));
        assertFalse(new File(DIR, "uploads/a.png").exists());
    }

    @Test
    public void newsletterSignsUpAndTellsWhenTheSiteFails() throws Exception {
        // The ampersand in the name and the plus in the email must reach the record unchanged.
        View letter = shown(open("Newsletter")).getView();
        ((EditText) letter.findViewById(R.id.newsLetterName)).setText("Ana Sá & Rui");
        ((EditText) letter.findViewById(R.id.newsLetterEmail)).setText("ana+n@site.pt");
        letter.findViewById(R.id.btnSubmit).performClick();
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.newslettersucess), ShadowToast.getTextOfLatestToast());
        assertEquals("Ana Sá & Rui\tana+n@site.pt\n", read("newsletter.txt"));

        // After stop(), the same submit must end in a second toast, newslettererror, instead of a
        // second sign-up.
        stop();
        letter.findViewById(R.id.btnSubmit).performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.newslettererror), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each case is the fields' values and a 1 for each field that must show its error; the last
     * case is valid, and must be the only one sent.
     */
    private void check(View screen, int send, int[] fields, int[] errors, String file, String record, String... cases) throws Exception {
        // Clears earlier toasts so the count at the end covers only this call's sends.
        ShadowToast.reset();
        for (String c : cases) {
            // The pieces are the field values in the order of fields, then a mask with one digit
            // per field; for "Rui||01" the name is Rui, the email is empty and only the email must
            // show its error.
            String[] v = c.split("\\|", -1);
            for (int i = 0; i < fields.length; i++) {
                EditText field = screen.findViewById(fields[i]);
                // Clearing the error first keeps an error left by the previous case from
                // satisfying this case's check.
                field.setError(null);
                field.setText(v[i]);
            }
            screen.findViewById(send).performClick();
            for (int i = 0; i < fields.length; i++) {
                CharSequence error = ((EditText) screen.findViewById(fields[i])).getError();
                // The case string is the assertion message, so a failure names its case; the
                // expected error is the field's string when its mask digit is 1, and none
                // otherwise.
                assertEquals(c, v[fields.length].charAt(i) == '1' ? app.getString(errors[i]) : null, error == null ? null : error.toString());
            }
        }
        // All invalid cases must send nothing: after the loop there is exactly one toast, and the
        // file holds only the valid case's record.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(record, read(file));
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndSendNothing() throws Exception {
        // Newsletter cases: an empty name, emails "a@b", "ab.pt" and empty, and both errors at
        // once; only "Rui" with a full address may be written.
        check(shown(open("Newsletter")).getView(), R.id.btnSubmit, new int[]{R.id.newsLetterName, R.id.newsLetterEmail},
                new int[]{R.string.validNome, R.string.validEmail}, "newsletter.txt", "Rui\trui@site.pt\n",
                "|rui@site.pt|10", "Rui|a@b|01", "Rui|ab.pt|01", "Rui||01", "|ab.pt|11", "Rui|rui@site.pt|00");
        // The form adds the message field, which must not be empty; its record has no attachment
        // names because nothing was picked.
        check(shown(open("Formulário")).getView(), R.id.btnSend, new int[]{R.id.formName, R.id.formEmail, R.id.formMessage},
                new int[]{R.string.validNome, R.string.validEmail, R.string.validMensagem}, "form.txt", "Rui\tr@site.pt\tOlá\n",
                "|r@site.pt|Olá|100", "Rui|a@b|Olá|010", "Rui|ab.pt|Olá|010", "Rui||Olá|010", "Rui|r@site.pt||001",
                "||Olá|110", "|ab.pt||111", "Rui|r@site.pt|Olá|000");
    }
}
