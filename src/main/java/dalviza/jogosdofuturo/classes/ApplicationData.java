/*
 * Keeps the app's web content in memory: events, event locations, news, entities, tags and two
 * cleaned HTML pages. LoadApplicationData fetches all seven at once on a thread pool. Each loader
 * builds a fresh list and puts it in its field in one assignment, so readers get either the old
 * data or the new. A thread started by the constructor repeats that load on a fixed interval and,
 * after a load with no errors, tells observers through UpdateObservable. SaveToMemory and
 * ReadFromMemory copy the fields to and from SharedPreferences as Gson JSON, and the getters
 * return the current references.
 */
package dalviza.jogosdofuturo.classes;

import dalviza.jogosdofuturo.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * ApplicationClass.onCreate makes the one instance, so its getters can be read from the UI while
 * loads run on worker threads.
 */
public class ApplicationData {

    //<editor-fold desc="Attributes">

    private volatile List<Event> events = new ArrayList<>();
    /**
     * Lists are volatile so a reader sees a list replaced by a load or by ReadFromMemory; a list
     * once published is never changed, so a reader can go through it while a load runs.
     */
    private volatile List<EventLocation> eventLocations = new ArrayList<>();
    private volatile List<New> news = new ArrayList<>();
    private volatile List<Entity> entities = new ArrayList<>();
    private volatile List<Tag> tags = new ArrayList<>();
    /**
     * The HTML fields are replaced whole by their load tasks and stay null until the first load or
     * read.
     */
    private volatile String homehtml;
    private volatile String contactshtml;

    /**
     * DATATAG names the private SharedPreferences file; the other tags are the keys of the seven
     * stored values inside it.
     */
    private final String DATATAG = "APPJOGOSDOFUTURO";
    private final String EVENTSTAG = "APPJOGOSDOFUTUROEVENTS";
    private final String LOCATIONSTAG = "APPJOGOSDOFUTUROLOCATIONS";
    private final String NEWSTAG = "APPJOGOSDOFUTURONEWS";
    private final String ENTITIESTAG = "APPJOGOSDOFUTUROENTITIES";
    private final String TAGSTAG = "APPJOGOSDOFUTUROTAGS";
    private final String HOMETAG = "APPJOGOSDOFUTUROHOME";
    private final String CONTACTSTAG = "APPJOGOSDOFUTUROCONTACTS";
    /**
     * getObserver hands this to observers; it is notified from the update thread, so observers run
     * on that thread and not on the UI thread.
     */
    private UpdateObservable updateObservable = new UpdateObservable();

    /**
     * The refresh thread keeps the Context given to the constructor for as long as it runs.
     */
    private Thread updateThread;

    //</editor-fold>

    //<editor-fold desc="Constructor">

    /**
     * Constructor
     * */
    public ApplicationData(final Context context)
    {
        // The first periodic load happens one full interval after construction. Until then, data
        // comes only from direct calls to LoadApplicationData or ReadFromMemory.
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean run = true;

                // The loop only stops on interruption; nothing in the app interrupts this thread,
                // so it lives as long as the process.
                while (run && !Thread.currentThread().isInterrupted()) {

                    try
                    {
                        Thread.sleep(900000); // Espera 15 minutos

                        try
                        {
                            LoadApplicationData(context);
                            // Reached only when every task succeeded. After a failed load,
                            // observers hear nothing that cycle, even though the tasks that did
                            // succeed have already replaced their fields.
                            updateObservable.notifyUpdate();
                        }
                        catch (Exception ex)
                        {
                            // falha na atualização: tenta de novo no próximo ciclo
                        }

                    }
                    catch (InterruptedException e)
                    {
                        // The sleep was interrupted, so the loop ends and the thread finishes.
                        run = false;
                    }
                }
            }
        });
        updateThread.start();
    }

    //</editor-fold>

    //<editor-fold desc="LoadApplicationData">

    public void LoadApplicationData(final Context context) throws Exception {

        //<editor-fold desc="MT load">

        ExecutorService execute = Executors.newFixedThreadPool(7);

        // Each task reads its URL from string resources. It then either calls a loader that
        // replaces a list field or assigns one of the HTML fields directly.
        List<Callable<Void>> calls = Arrays.asList(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        LoadEvents(context.getResources().getString(R.string.webserviceevents));
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        LoadEventsLocations(context.getResources().getString(R.string.webserviceeventslocations));
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        LoadNews(context.getResources().getString(R.string.webserviceintronews));
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        LoadEntities(context.getResources().getString(R.string.webserviceentities));
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        LoadTags(context.getResources().getString(R.string.webservicetags));
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        homehtml = LoadHtml(context.getResources().getString(R.string.urlhome), context.getResources().getString(R.string.classarticle));
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        contactshtml = LoadHtml(context.getResources().getString(R.string.urlcontacts), context.getResources().getString(R.string.classcontacts));
                        return null;
                    }
                }
        );

        try
        {
            // invokeAll returns only after every task has ended, so every field whose task worked
            // is replaced before any failure shows. get then rethrows the first failure in list
            // order, wrapped in ExecutionException. Example: if the news task fails, events,
            // locations, entities, tags and both pages are still new, but the method throws.
            for(Future<Void> result: execute.invokeAll(calls))
                result.get();
        }
        finally
        {
            // Releases the pool's threads whether the load worked or failed, since every call
            // makes its own pool.
            execute.shutdownNow();
        }

        //</editor-fold>
    }

    /**
     * Observers added here are called only after successful periodic loads, not after direct calls
     * to LoadApplicationData.
     */
    public UpdateObservable getObserver()
    {
        return updateObservable;
    }

    /**
     * Fetch all events
     * */
    private void LoadEvents(String webserviceevents) throws Exception
    {
        JSONArray jsonevents;
        List<Event> auxevents = new ArrayList<>();
        Event event;

        // getting events
        JSONParser jParser = new JSONParser();
        // An empty map sends a POST with no fields; a null result skips the loop and keeps the
        // current events.
        jsonevents = jParser.makeHttpRequest(webserviceevents, "POST", new HashMap<String, String>());

        if(jsonevents != null)
        {

            // looping through all events
            for (int i = 0; i < jsonevents.length(); i++) {

                JSONObject c = jsonevents.getJSONObject(i);

                // A blank locid gives the event no place. Otherwise a location is built from the
                // same row, with the event's title as its only event. A missing key makes
                // getString throw JSONException.
                if(c.getString("locid").trim().isEmpty())
                {
                    // startevent and endevent may be JSON null; they are then passed as null, and
                    // Event leaves that time unset.
                    event =
                    new Event
                    (
                            c.getString("eventurl"),
                            null,
                            c.isNull("startevent") ? null : c.getString("startevent"),
                            c.isNull("endevent") ? null : c.getString("endevent"),
                            c.getString("eventtitle"),
                            c.getString("description")
                    );

                    auxevents.add(event);
                }
                else
                {
                    event =
                    new Event
                    (
                            c.getString("eventurl"),
                            new EventLocation(new LatLng(c.getDouble("geolat"), c.getDouble("geolon")),
                                    c.getString("loctitle"),
                                    c.getString("street"),
                                    c.getString("postcode"),
                                    c.getString("city"),
                                    c.getString("phone"),
                                    c.getString("eventtitle")
                                    ),
                            c.isNull("startevent") ? null : c.getString("startevent"),
                            c.isNull("endevent") ? null : c.getString("endevent"),
                            c.getString("eventtitle"),
                            c.getString("description")
                    );

                    auxevents.add(event);
                }
            }

            // Lists are rebuilt off to the side and swapped in at the end, so a parse error
            // partway leaves the old data intact and a reader never sees a half-filled list.
            events = auxevents;
        }
    }

    /**
     * Fetch all events locations
     * */
    private void LoadEventsLocations(String url) throws Exception
    {
        JSONArray jsonlocations;
        List<EventLocation> auxlocations = new ArrayList<>();

        // getting locations
        JSONParser jParser = new JSONParser();
        jsonlocations = jParser.makeHttpRequest(url, "POST", new HashMap<String, String>());

        if(jsonlocations != null) {

            // looping through all locations
            for (int i = 0; i < jsonlocations.length(); i++) {
                JSONObject c = jsonlocations.getJSONObject(i);

                // Each location row carries an events array of titles, so one place can list
                // several events, unlike the one-title locations built in LoadEvents.
                EventLocation el =
                        new EventLocation(
                                new LatLng(c.getDouble("geolat"),c.getDouble("geolon")),
                                c.getString("title"),
                                c.getString("street"),
                                c.getString("postcode"),
                                c.getString("city"),
                                c.getString("phone"),
                                c.getJSONArray("events")
                        );

                auxlocations.add(el);
            }

            eventLocations = auxlocations;
        }
    }

    /**
     * Fetch all news
     * */
    public void LoadNews(String url) throws Exception
    {
        JSONArray jsonnews;
        List<New> auxnews = new ArrayList<>();

        // getting news
        JSONParser jParser = new JSONParser();
        jsonnews = jParser.makeHttpRequest(url, "POST", new HashMap<String, String>());

        if(jsonnews != null) {

            // looping through all news
            for (int i = 0; i < jsonnews.length(); i++) {
                JSONObject c = jsonnews.getJSONObject(i);

                // An empty images string means no picture. Any other value must be a full URL and
                // is downloaded here, one picture after another, so this task lasts as long as all
                // its downloads. A bad URL or a failed download throws and keeps the previous news
                // list.
                if (!c.getString("images").isEmpty()) {
                    URL newurl = new URL(c.getString("images"));

                    New aux = new New(c.getString("newsurl"), c.getString("title"), c.getString("introtext"), c.getString("publish_up"), LoadImage(newurl));
                    auxnews.add(aux);
                } else {
                    New aux = new New(c.getString("newsurl"), c.getString("title"), c.getString("introtext"), c.getString("publish_up"));
                    auxnews.add(aux);
                }
            }

            news = auxnews;
        }
    }

    /**
     * Unlike LoadNews(url), this posts the tag, for example tag 7 sends tagid=7. It returns a new
     * list to the caller without touching the news field, and a null response gives an empty list.
     * It does network I/O on the calling thread, so it cannot run on the Android main thread.
     */
    public ArrayList<New> LoadNews(String url, int tagid) throws Exception
    {
        JSONArray jsonnews;
        ArrayList<New> tagnews = new ArrayList<>();

        // getting news
        JSONParser jParser = new JSONParser();
        HashMap<String, String> params = new HashMap<>();
        params.put("tagid", String.valueOf(tagid));

        jsonnews = jParser.makeHttpRequest(url, "POST", params);

        if(jsonnews != null) {

            // looping through all news
            for (int i = 0; i < jsonnews.length(); i++) {
                JSONObject c = jsonnews.getJSONObject(i);

                if (!c.getString("images").isEmpty()) {
                    URL newurl = new URL(c.getString("images"));

                    New aux = new New(c.getString("newsurl"), c.getString("title"), c.getString("introtext"), c.getString("publish_up"), LoadImage(newurl));
                    tagnews.add(aux);
                } else {
                    New aux = new New(c.getString("newsurl"), c.getString("title"), c.getString("introtext"), c.getString("publish_up"));
                    tagnews.add(aux);
                }
            }
        }

        return tagnews;
    }

    /**
     * Downloads and decodes a picture; its stream is closed once read.
     */
    private static Bitmap LoadImage(URL url) throws Exception
    {
        try (InputStream image = url.openConnection().getInputStream())
        {
            // decodeStream returns null for data it cannot decode, so a New or Entity can end up
            // holding a null picture.
            return BitmapFactory.decodeStream(image);
        }
    }

    /**
     * Fetch all entities
     * */
    private void LoadEntities(String url) throws Exception
    {
        JSONArray jsonentities;
        List<Entity> auxentities = new ArrayList<>();

        // getting entities
        JSONParser jParser = new JSONParser();
        jsonentities = jParser.makeHttpRequest(url, "POST", new HashMap<String, String>());

        if(jsonentities != null) {

            // looping through all entities
            for (int i = 0; i < jsonentities.length(); i++) {
                JSONObject c = jsonentities.getJSONObject(i);

                // Every entity needs a picture URL. An empty or malformed images value throws
                // MalformedURLException and keeps the previous entities list.
                URL urlimage = new URL(c.getString("images"));

                Entity aux = new Entity(c.getString("name"), c.getString("clickurl"), c.getString("title"), LoadImage(urlimage));

                auxentities.add(aux);
            }

            entities = auxentities;
        }
    }

    /**
     * Fetch all tags
     * */
    private void LoadTags(String url) throws Exception
    {
        JSONArray jsontags;
        List<Tag> auxtags = new ArrayList<>();

        // getting tags
        JSONParser jParser = new JSONParser();
        jsontags = jParser.makeHttpRequest(url, "POST", new HashMap<String, String>());

        if(jsontags != null) {

            // looping through all tags
            for (int i = 0; i < jsontags.length(); i++) {
                JSONObject c = jsontags.getJSONObject(i);

                // getInt accepts a number or numeric text for id and throws otherwise, which keeps
                // the previous tag list.
                Tag aux = new Tag(c.getInt("id"), c.getString("title"));

                auxtags.add(aux);
            }

            tags = auxtags;
        }
    }

    /**
     * The body is replaced by all elements of the class cssClass, then styled for an in-app
     * WebView.
     */
    public String LoadHtml(String url, String cssClass) throws Exception
    {
        // Fetches and parses the page; a network or HTTP error throws and fails this task.
        Document doc = Jsoup.connect(url).get();
        // outerHtml joins every element that has the class, in document order; if none match, the
        // body ends up empty.
        String article = doc.getElementsByClass(cssClass).outerHtml();
        Element body = doc.body().empty().append(article);
        body.attr("style", "background:none !important; margin: 10px 15px !important;");
        Element head = doc.head();
        head.append("<meta name=\"viewport\" content=\"initial-scale=1.00\">");
        // The fonts are read from the app's assets through the android_asset path, which resolves
        // only in an in-app WebView. h3 headings get the bold face and every other element gets
        // the regular one at a fixed size.
        head.append("<style>@font-face {font-family: 'MyriadPro';src: url('file:///android_asset/fonts/MYRIADPRO-REGULAR.OTF');}\n@font-face {font-family: 'MyriadProBold';src: url('file:///android_asset/fonts/MYRIADPRO-BOLD.OTF');}\n\n*:not(h3) {font-family: 'MyriadPro' !important; font-size: 14px !important; margin-left: 0 !important; margin-right: 0 !important;}h3{font-family: 'MyriadProBold' !important; color:black !important; font-size: 20px !important; line-height: 120% !important; margin-left: 0 !important; margin-right: 0 !important;} </style>");

        Elements pngs = doc.body().select("img");

        // Images are removed after the new body is in place, so pictures inside the copied
        // elements never show.
        pngs.remove();

        // The whole document is returned, head included, so the styles and viewport travel with
        // the text.
        return doc.toString();
    }

    //</editor-fold>

    //<editor-fold desc="Save or Load application data to/from memory">

    public void SaveToMemory(Context context) throws Exception
    {
        SharedPreferences settings = context.getSharedPreferences(DATATAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();

        // Gson leaves out transient fields, so the Bitmaps in New and Entity are not stored.
        String jsonevents = gson.toJson(events);
        String jsonlocations = gson.toJson(eventLocations);
        String jsonnews = gson.toJson(news);
        String jsonentities = gson.toJson(entities);
        String jsontags = gson.toJson(tags);

        editor.putString(EVENTSTAG, jsonevents);
        editor.putString(LOCATIONSTAG, jsonlocations);
        editor.putString(NEWSTAG, jsonnews);
        editor.putString(ENTITIESTAG, jsonentities);
        editor.putString(TAGSTAG, jsontags);
        // A null HTML value removes its key instead of storing text, and ReadFromMemory then reads
        // it back as an empty string.
        editor.putString(HOMETAG, homehtml);
        editor.putString(CONTACTSTAG, contactshtml);

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting errors.
        editor.apply();
    }

    public void ReadFromMemory(Context context) throws Exception
    {
        SharedPreferences settings = context.getSharedPreferences(DATATAG, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String jsonevents = settings.getString(EVENTSTAG, null);
        String jsonlocations = settings.getString(LOCATIONSTAG, null);
        String jsonnews = settings.getString(NEWSTAG, null);
        String jsonentities = settings.getString(ENTITIESTAG, null);
        String jsontags = settings.getString(TAGSTAG, null);

        // A missing key leaves the list already in memory; on a first start with no saved data,
        // that is the empty list from construction.
        if (jsonevents != null)
            events = gson.fromJson(jsonevents, new TypeToken<List<Event>>() {}.getType());
        if (jsonlocations != null)
            eventLocations = gson.fromJson(jsonlocations, new TypeToken<List<EventLocation>>(){}.getType());
        // News and entities come back with no pictures, since those were never saved.
        if (jsonnews != null)
            news = gson.fromJson(jsonnews, new TypeToken<List<New>>(){}.getType());
        if (jsonentities != null)
            entities = gson.fromJson(jsonentities, new TypeToken<List<Entity>>(){}.getType());
        if (jsontags != null)
            tags = gson.fromJson(jsontags, new TypeToken<List<Tag>>(){}.getType());

        // Unlike the lists, the HTML fields are always replaced, with an empty string when nothing
        // was saved.
        homehtml = settings.getString(HOMETAG, "");
        contactshtml = settings.getString(CONTACTSTAG, "");
    }

    //</editor-fold>

    //<editor-fold desc="GET-SET for Webservice Data">

    /**
     * Get all events for the selected date
     *
     * @param date contain the selected date to filter
     * @return List containing all filtered events on success, all events if date is not valid
     */
    public List<Event> getEventsByDate(String date) {

        List<Event> filtroEvent = new ArrayList<>();
        // The same formatter both checks the input and formats each event's start, so a match
        // needs the exact text form. For example, a day written without its leading zero parses
        // but equals no formatted start, and the result is an empty list.
        SimpleDateFormat formatador = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            formatador.parse(date);

            for (Event e : this.events) {
                // Events with no start time never match, and end times are ignored, so a multi-day
                // event appears only on its first day.
                if (e.getStartevent() != null && formatador.format(e.getStartevent().getTime()).equals(date))
                    filtroEvent.add(e);
            }

        } catch (ParseException e) {
            // Returns the current list itself, which a later load replaces and never changes.
            return this.events;
        }

        return filtroEvent;
    }

    /**
     * Get a list containing all events
     *
     * @return all Event
     */
    public List<Event> getEvents() {
        // Returns the live reference, not a copy; a later load replaces the field, so call the
        // getter again to see new data.
        return this.events;
    }

    /**
     * Get a list containing all events locations
     *
     * @return all EventLocation
     */
    public List<EventLocation> getEventLocations() {
        return this.eventLocations;
    }

    /**
     * Get a list containing all news
     *
     * @return all New
     */
    public List<New> getNews() {
        return this.news;
    }

    /**
     * Get a list containing all entities
     *
     * @return all Entity
     */
    public List<Entity> getEntities() {
        return this.entities;
    }

    /**
     * Get a list containing all tags
     *
     * @return all Tag
     */
    public List<Tag> getTags() {
        return this.tags;
    }

    /**
     * Null before any load or read; after ReadFromMemory, a page that was never saved is empty
     * text.
     */
    public String getHomehtml() {
        return this.homehtml;
    }

    public String getContactshtml() {
        return this.contactshtml;
    }

    //</editor-fold>
}
