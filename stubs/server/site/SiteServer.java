// Stands in for the event's web site (www.site.example: web services, pages, files, contact form)
// and for the newsletter sign-up of www.newsletter-site.example. Everything is read from a data
// folder at each request; sign-ups, form messages and uploads are recorded in that folder.
package site;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class SiteServer {

    private static final String TEXT = "text/plain; charset=utf-8", HTML = "text/html; charset=utf-8",
            JSON = "application/json; charset=utf-8";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final File dir;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static SiteServer start(File dataDir) throws Exception {
        return new SiteServer(dataDir);
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        System.out.println("SiteServer: a servir " + args[0] + " nas portas 80 e 443");
    }

    private SiteServer(File dataDir) throws Exception {
        dir = dataDir;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpHandler handler = ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, TEXT, "Erro: " + e);
            } finally {
                ex.close();
            }
        };
        http = HttpServer.create(new InetSocketAddress(80), 0);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(pool);
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = read(ex.getRequestBody());
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());

        if (path.equals("/app/events.php")) {
            send(ex, 200, JSON, events().toString());
        } else if (path.equals("/app/locations.php")) {
            send(ex, 200, JSON, locations().toString());
        } else if (path.equals("/app/news.php")) {
            Map<String, String> form = params(new String(body, StandardCharsets.UTF_8));
            form.putAll(query);
            send(ex, 200, JSON, news(form.get("tagid")).toString());
        } else if (path.equals("/app/entities.php")) {
            send(ex, 200, JSON, pick(array("entities.json"), "name", "clickurl", "title", "images").toString());
        } else if (path.equals("/app/tags.php")) {
            send(ex, 200, JSON, pick(array("tags.json"), "id", "title").toString());
        } else if (path.equals("/app/form.php")) {
            form(ex, body);
        } else if (path.equals("/index.php") && "com_acymailing".equals(query.get("option"))) {
            String name = query.get("user[name]");
            String email = query.get("user[email]");
            if (name == null || name.isEmpty() || email == null || email.isEmpty()) {
                send(ex, 400, TEXT, "Nome e e-mail obrigatórios");
            } else {
                record("newsletter.txt", Arrays.asList(name, email));
                send(ex, 200, HTML, "<p>Inscrição registada.</p>");
            }
        } else if (method.equals("GET") || method.equals("HEAD")) {
            file(ex, path, method.equals("HEAD"));
        } else {
            send(ex, 405, TEXT, "Método não suportado");
        }
    }

    /** Events joined with their venue; an unknown or empty locid means no venue. */
    private JsonArray events() throws IOException {
        Map<String, JsonObject> venues = new HashMap<>();
        for (JsonElement v : array("venues.json"))
            venues.put(str(v.getAsJsonObject(), "locid"), v.getAsJsonObject());

        JsonArray result = new JsonArray();
        for (JsonElement e : array("events.json")) {
            JsonObject event = e.getAsJsonObject();
            JsonObject venue = venues.get(str(event, "locid"));
            JsonObject o = new JsonObject();
            o.addProperty("eventurl", str(event, "eventurl"));
            o.addProperty("locid", venue == null ? "" : str(event, "locid"));
            o.add("startevent", event.has("startevent") ? event.get("startevent") : JsonNull.INSTANCE);
            o.add("endevent", event.has("endevent") ? event.get("endevent") : JsonNull.INSTANCE);
            o.addProperty("eventtitle", str(event, "eventtitle"));
            o.addProperty("description", str(event, "description"));
            if (venue != null)
                addVenue(o, venue, "loctitle");
            result.add(o);
        }
        return result;
    }

    /** Venues that have events, each with the titles of its events. */
    private JsonArray locations() throws IOException {
        JsonArray events = array("events.json");
        JsonArray result = new JsonArray();
        for (JsonElement v : array("venues.json")) {
            JsonObject venue = v.getAsJsonObject();
            JsonArray titles = new JsonArray();
            for (JsonElement e : events)
                if (str(e.getAsJsonObject(), "locid").equals(str(venue, "locid")))
                    titles.add(str(e.getAsJsonObject(), "eventtitle"));
            if (titles.size() == 0)
                continue;
            JsonObject o = new JsonObject();
            addVenue(o, venue, "title");
            o.add("events", titles);
            result.add(o);
        }
        return result;
    }

    /** Adds the venue's coordinates (as numbers), its title under titleKey, and its address. */
    private static void addVenue(JsonObject o, JsonObject venue, String titleKey) {
        o.addProperty("geolat", venue.get("geolat").getAsDouble());
        o.addProperty("geolon", venue.get("geolon").getAsDouble());
        o.addProperty(titleKey, str(venue, "title"));
        for (String k : new String[]{"street", "postcode", "city", "phone"})
            o.addProperty(k, str(venue, k));
    }

    /** All news, or only those carrying the tag when tagid is given and not 0. */
    private JsonArray news(String tagid) throws IOException {
        int tag = tagid == null || tagid.trim().isEmpty() ? 0 : Integer.parseInt(tagid.trim());
        JsonArray chosen = new JsonArray();
        for (JsonElement n : array("news.json")) {
            boolean tagged = tag == 0;
            JsonElement tags = n.getAsJsonObject().get("tags");
            if (tags != null && tags.isJsonArray())
                for (JsonElement t : tags.getAsJsonArray())
                    tagged |= t.getAsInt() == tag;
            if (tagged)
                chosen.add(n);
        }
        return pick(chosen, "newsurl", "title", "introtext", "publish_up", "images");
    }

    /** Contact form: text parts name, email, message; every part with a file name is stored. */
    private void form(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            send(ex, 400, TEXT, "Pedido não é multipart/form-data");
            return;
        }
        // ISO-8859-1 maps each byte to one char, so file contents survive the split unchanged
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + m.group(1);
        Map<String, String> fields = new HashMap<>();
        List<String> stored = new ArrayList<>();
        int pos = all.indexOf(boundary);
        while (pos >= 0 && !all.startsWith("--", pos + boundary.length())) {
            int start = all.indexOf("\r\n", pos) + 2;
            int end = all.indexOf("\r\n" + boundary, start);
            int split = all.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || split < 0 || split > end)
                break;
            String headers = new String(all.substring(start, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = all.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find()) {
                if (!filename.group(1).isEmpty())
                    stored.add(store(filename.group(1), content));
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        List<String> values = new ArrayList<>();
        for (String k : new String[]{"name", "email", "message"})
            values.add(fields.containsKey(k) ? fields.get(k) : "");
        values.addAll(stored);
        record("form.txt", values);
        send(ex, 200, HTML, "<p>Mensagem recebida.</p>");
    }

    /** Stores an uploaded file under uploads/ by its own name, numbered if the name is taken. */
    private synchronized String store(String filename, byte[] content) throws IOException {
        String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        File uploads = new File(dir, "uploads");
        uploads.mkdirs();
        File target = new File(uploads, name);
        for (int i = 1; target.exists(); i++)
            target = new File(uploads, i + "-" + name);
        Files.write(target.toPath(), content);
        return target.getName();
    }

    private void file(HttpExchange ex, String path, boolean head) throws IOException {
        File f = new File(dir, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, TEXT, "Página não encontrada");
            return;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("html") ? HTML : ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg"
                : ext.equals("pdf") ? "application/pdf" : ext.equals("css") ? "text/css"
                : ext.equals("txt") ? TEXT : "application/octet-stream";
        if (head) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        }
    }

    /** A JSON array file of the data folder; a missing file reads as an empty array. */
    private JsonArray array(String name) throws IOException {
        File f = new File(dir, name);
        if (!f.isFile())
            return new JsonArray();
        try (Reader reader = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    /** Copies only the given fields of each object, a missing or null one as "". */
    private static JsonArray pick(JsonArray items, String... keys) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonObject o = new JsonObject();
            for (String k : keys) {
                JsonElement v = item.getAsJsonObject().get(k);
                o.add(k, v == null || v.isJsonNull() ? new JsonPrimitive("") : v);
            }
            result.add(o);
        }
        return result;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Decodes form-encoded pairs (query string or POST body), keys included. */
    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            }
        return result;
    }

    /** Appends one line to the file: fields separated by tabs, with \, tab and line breaks escaped. */
    private synchronized void record(String name, List<String> fields) throws IOException {
        StringBuilder line = new StringBuilder();
        for (String f : fields)
            line.append('\t').append(f.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n"));
        Files.write(new File(dir, name).toPath(), (line.substring(1) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }
}
