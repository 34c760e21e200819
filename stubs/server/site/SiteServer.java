// Stands in for the event's web site (www.site.example: web services, pages, files, contact form)
// and for the newsletter sign-up of www.newsletter-site.example. Everything is read from a data
// folder at each request; sign-ups, form messages and uploads are recorded in that folder.
package site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {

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

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", "Erro: " + e.getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        };
        http = HttpServer.create(new InetSocketAddress(80), 0);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.setExecutor(pool);
        https.setExecutor(pool);
        http.start();
        https.start();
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
            json(ex, events());
        } else if (path.equals("/app/locations.php")) {
            json(ex, locations());
        } else if (path.equals("/app/news.php")) {
            Map<String, String> form = params(new String(body, StandardCharsets.UTF_8));
            form.putAll(query);
            json(ex, news(form.get("tagid")));
        } else if (path.equals("/app/entities.php")) {
            json(ex, pick(array("entities.json"), "name", "clickurl", "title", "images"));
        } else if (path.equals("/app/tags.php")) {
            json(ex, pick(array("tags.json"), "id", "title"));
        } else if (path.equals("/app/form.php")) {
            form(ex, body);
        } else if (path.equals("/index.php") && "com_acymailing".equals(query.get("option"))) {
            String name = query.get("user[name]");
            String email = query.get("user[email]");
            if (name == null || name.isEmpty() || email == null || email.isEmpty()) {
                send(ex, 400, "text/plain; charset=utf-8", "Nome e e-mail obrigatórios".getBytes(StandardCharsets.UTF_8));
            } else {
                record("newsletter.txt", line(name, email));
                send(ex, 200, "text/html; charset=utf-8", "<p>Inscrição registada.</p>".getBytes(StandardCharsets.UTF_8));
            }
        } else if (method.equals("GET") || method.equals("HEAD")) {
            file(ex, path, method.equals("HEAD"));
        } else {
            send(ex, 405, "text/plain; charset=utf-8", "Método não suportado".getBytes(StandardCharsets.UTF_8));
        }
    }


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
            o.add("startevent", orNull(event, "startevent"));
            o.add("endevent", orNull(event, "endevent"));
            o.addProperty("eventtitle", str(event, "eventtitle"));
            o.addProperty("description", str(event, "description"));
            if (venue != null) {
                o.addProperty("geolat", venue.get("geolat").getAsDouble());
                o.addProperty("geolon", venue.get("geolon").getAsDouble());
                o.addProperty("loctitle", str(venue, "title"));
                for (String k : new String[]{"street", "postcode", "city", "phone"})
                    o.addProperty(k, str(venue, k));
            }
            result.add(o);
        }
        return result;
    }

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
            o.addProperty("geolat", venue.get("geolat").getAsDouble());
            o.addProperty("geolon", venue.get("geolon").getAsDouble());
            for (String k : new String[]{"title", "street", "postcode", "city", "phone"})
                o.addProperty(k, str(venue, k));
            o.add("events", titles);
            result.add(o);
        }
        return result;
    }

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



    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private void form(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (m == null || !type.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            send(ex, 400, "text/plain; charset=utf-8", "Pedido não é multipart/form-data".getBytes(StandardCharsets.UTF_8));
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
            if (end < 0 || split < 0 || split > end)
                break;
            String headers = utf8(all.substring(start, split));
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
        record("form.txt", line(values.toArray(new String[0])));
        send(ex, 200, "text/html; charset=utf-8", "<p>Mensagem recebida.</p>".getBytes(StandardCharsets.UTF_8));
    }

    /** Stores an uploaded file under uploads/, keeping its name, numbered if it already exists. */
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
            send(ex, 404, "text/plain; charset=utf-8", "Página não encontrada".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("png") ? "image/png"
                : ext.equals("jpg") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("css") ? "text/css" : ext.equals("txt") ? "text/plain; charset=utf-8"
                : "application/octet-stream";
        if (head) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        }
    }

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

    private static JsonElement orNull(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null ? JsonNull.INSTANCE : v;
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return result;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    /** One record per line: fields separated by tabs, with \, tab and line breaks escaped. */
    private static String line(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (sb.length() > 0)
                sb.append('\t');
            sb.append(f.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n"));
        }
        return sb.append('\n').toString();
    }

    private synchronized void record(String name, String line) throws IOException {
        Files.write(new File(dir, name).toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JsonArray array) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", array.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        OutputStream out = ex.getResponseBody();
        out.write(content);
        out.close();
    }

}
