// Stand-in for the app's PHP backend and its poster host (neither can be had here): a small
// server on the JDK's HTTP server, on 127.0.0.1 with a port picked at start, seeded from
// seed.json beside it. It stores and filters for real and answers by the script name at the end
// of the path, whatever host or folder the app uses. Start it with new Backend().start(), then
// point the app at url() through the "chitika.server" system property.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {

    private static final String[] EVENT_FIELDS = {"title", "price", "event_description", "date",
            "start_time", "end_time", "location_id", "organiser_id", "event_type_id"};

    private final Map<String, JSONObject> locations = new LinkedHashMap<>();
    private final Map<String, JSONObject> organisers = new LinkedHashMap<>();
    private final Map<String, JSONObject> types = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Link of the last poster uploaded under each title */
    private final Map<String, String> posters = new HashMap<>();
    private HttpServer server;

    public Backend() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(readAll(Backend.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
        index(seed.getJSONArray("locations"), "location_id", locations);
        index(seed.getJSONArray("organisers"), "organiser_id", organisers);
        index(seed.getJSONArray("event_types"), "event_type_id", types);
        JSONArray seeded = seed.getJSONArray("events");
        for (int i = 0; i < seeded.length(); i++) {
            events.add(seeded.getJSONObject(i));
        }
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored events, joined as get_events.php sends them */
    public synchronized JSONArray events() throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject event : events) {
            all.put(join(event));
        }
        return all;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (path.endsWith("/3/image")) {
            uploadPoster(exchange, params);
        } else if (path.contains("/images/") && images.containsKey(script)) {
            reply(exchange, 200, "image/jpeg", images.get(script));
        } else if (script.equals("get_imgur.php")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            json(exchange, new JSONArray().put(new JSONObject().put("token", token)));
        } else if (script.equals("get_all_locations.php")) {
            json(exchange, new JSONArray(locations.values()));
        } else if (script.equals("get_all_organisers.php")) {
            json(exchange, new JSONArray(organisers.values()));
        } else if (script.equals("get_event_type.php")) {
            json(exchange, new JSONArray(types.values()));
        } else if (script.equals("add_event.php")) {
            reply(exchange, 200, "text/plain; charset=utf-8", addEvent(params).getBytes(StandardCharsets.UTF_8));
        } else if (script.equals("get_events.php") || script.equals("get_district_events.php")
                || script.equals("get_location_events.php") || script.equals("get_suggested_events.php")) {
            JSONArray found = new JSONArray();
            for (JSONObject event : events) {
                JSONObject joined = join(event);
                if (matches(script, joined, params)) {
                    found.put(joined);
                }
            }
            json(exchange, found);
        } else {
            reply(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean matches(String script, JSONObject event, Map<String, String> params) throws JSONException {
        switch (script) {
            case "get_district_events.php":
                JSONArray wanted = new JSONArray(params.getOrDefault("types", "[]"));
                boolean typeWanted = false;
                for (int i = 0; i < wanted.length(); i++) {
                    typeWanted |= wanted.getString(i).equals(event.getString("event_type_id"));
                }
                return typeWanted && event.getString("district").equalsIgnoreCase(params.get("district"));
            case "get_location_events.php":
                return event.getString("location_id").equals(params.get("location_id"));
            case "get_suggested_events.php":
                return !event.getString("event_id").equals(params.get("event_id"))
                        && (event.getString("location_id").equals(params.get("location_id"))
                        || event.getString("organiser_id").equals(params.get("organiser_id"))
                        || event.getString("event_type_id").equals(params.get("event_type_id")));
            default:
                return true;
        }
    }

    private String addEvent(Map<String, String> params) {
        JSONObject event = new JSONObject();
        try {
            for (String field : EVENT_FIELDS) {
                String value = params.get(field);
                if (value == null || value.isEmpty()) {
                    return "failed";
                }
                event.put(field, value);
            }
            if (!locations.containsKey(params.get("location_id")) || !organisers.containsKey(params.get("organiser_id"))
                    || !types.containsKey(params.get("event_type_id"))) {
                return "failed";
            }
            event.put("event_id", String.valueOf(events.size() + 1));
            events.add(event);
            return "success";
        } catch (JSONException e) {
            return "failed";
        }
    }

    private void uploadPoster(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only tokens handed out by this server's get_imgur.php pass, whereas Imgur also takes a
        // Client-ID header. Imgur answers a refusal with an error object and a status field, not
        // just success false.
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))
                || params.get("image") == null) {
            reply(exchange, 403, "application/json; charset=utf-8", "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = UUID.randomUUID() + ".jpg";
        // Reads the image field only as base64, whereas Imgur also accepts an image URL or a raw
        // file upload there.
        images.put(name, Base64.getMimeDecoder().decode(params.get("image")));
        String link = url() + "/images/" + name;
        posters.put(params.get("title"), link);
        // Imgur's reply also carries a status field and many more data fields, such as id and
        // size. Its link points at Imgur's image host, not at this server.
        json(exchange, new JSONObject().put("success", true).put("data", new JSONObject().put("link", link)));
    }

    private JSONObject join(JSONObject event) throws JSONException {
        JSONObject location = locations.get(event.getString("location_id"));
        JSONObject organiser = organisers.get(event.getString("organiser_id"));
        JSONObject type = types.get(event.getString("event_type_id"));
        JSONObject joined = new JSONObject(event.toString());
        for (JSONObject part : new JSONObject[]{location, organiser, type}) {
            for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                joined.put(key, part.get(key));
            }
        }
        String poster = posters.get(event.getString("title"));
        return joined.put("media_link", poster == null ? "" : poster);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void index(JSONArray rows, String id, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            into.put(rows.getJSONObject(i).getString(id), rows.getJSONObject(i));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
