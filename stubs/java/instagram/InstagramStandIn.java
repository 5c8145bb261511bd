// Stand-in for Instagram's servers, written for this project: a small HTTP server on the loopback
// address that tests start in-process. Every answer is computed from the request and the data file
// (stubs/instagram/accounts.json: accounts and their stories); the placeholder media next to it
// (media/: an 8x8 solid-colour JPEG, a few bytes labelled video/mp4) are served under /media/.
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds an HTTP server to a free loopback port and reads the accounts array once in the
 * constructor. It answers every path through handle, which logs the path into requests and
 * dispatches on its segments. JSON replies are built fresh for each request from the account
 * entries by find, user, reel and search. Every media URL is prefixed with base, so clients reach
 * this server rather than Instagram's hosts. Unknown paths get a 404 with status fail, and JSON
 * errors surface from handle as IOException.
 */
public class InstagramStandIn implements HttpHandler {
    private static final int SIDE = 8; // the placeholder media's width and height
    private final HttpServer server;
    private final File dir;
    private final JSONArray accounts;
    /** The address to put before the paths, e.g. http://127.0.0.1:40123/ */
    public final String base;
    /** Path and query of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free port, answering from stubs/instagram/accounts.json. */
    public static InstagramStandIn start() throws IOException {
        return new InstagramStandIn(new File("stubs/instagram/accounts.json"));
    }

    public InstagramStandIn(File data) throws IOException {
        dir = data.getParentFile();
        try {
            accounts = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("accounts");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        String[] p = path.substring(1).split("/");
        try {
            if (path.equals("/feed/reels_tray/")) {
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                // Only the presence of the text sessionid= is checked. Instagram validates the
                // session itself, so here any cookie carrying that text passes.
                if (cookie == null || !cookie.contains("sessionid=")) json(ex, 403, fail("login_required"));
                else json(ex, 200, tray());
            } else if (p.length == 3 && p[0].equals("feed") && p[1].equals("reel")) {
                JSONObject account = find("pk", p[2]);
                if (account == null) json(ex, 404, fail("Not found"));
                else json(ex, 200, reel(account, true).put("status", "ok"));
            } else if (p.length == 2 && p[0].equals("stories")) {
                JSONObject account = find("username", p[1]);
                if (account == null) send(ex, 404, "text/html", "<html><body>Page not found</body></html>");
                else send(ex, 200, "text/html; charset=utf-8", page(account));
            } else if (path.equals("/search/")) {
                json(ex, 200, search(query == null ? "" : query.replaceFirst("^query=", "")));
            } else if (p.length == 3 && p[0].equals("users") && p[2].equals("info")) {
                JSONObject account = find("pk", p[1]);
                if (account == null) json(ex, 404, fail("User not found"));
                else json(ex, 200, new JSONObject().put("status", "ok").put("user", user(account)));
            } else if (p.length == 2 && p[0].equals("media") && new File(dir, "media/" + p[1]).isFile()) {
                byte[] bytes = Files.readAllBytes(new File(dir, "media/" + p[1]).toPath());
                send(ex, 200, p[1].endsWith(".mp4") ? "video/mp4" : "image/jpeg", bytes);
            } else {
                json(ex, 404, fail("Not found"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject find(String key, String value) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString(key).equals(value)) return accounts.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "fail").put("message", message);
    }

    private String media(String file) {
        return base + "media/" + file;
    }

    private JSONObject user(JSONObject account) throws JSONException {
        return new JSONObject().put("pk", account.getString("pk")).put("username", account.getString("username"))
                .put("full_name", account.getString("full_name")).put("profile_pic_url", media(account.getString("pic")));
    }

    /** Accounts whose user name or full name contains the query, ignoring case, each wrapped under "user". */
    private JSONObject search(String query) throws JSONException {
        String q = query.toLowerCase(Locale.ROOT);
        JSONArray users = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("username").toLowerCase(Locale.ROOT).contains(q)
                    || a.getString("full_name").toLowerCase(Locale.ROOT).contains(q)) {
                users.put(new JSONObject().put("position", users.length()).put("user", user(a)));
            }
        }
        return new JSONObject().put("status", "ok").put("users", users);
    }

    /** The reels of the accounts that have stories, without their items. */
    private JSONObject tray() throws JSONException {
        JSONArray tray = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getJSONArray("stories").length() > 0) tray.put(reel(a, false));
        }
        return new JSONObject().put("status", "ok").put("tray", tray);
    }

    private JSONObject reel(JSONObject account, boolean withItems) throws JSONException {
        JSONArray stories = account.getJSONArray("stories");
        JSONArray items = new JSONArray();
        long latest = 0;
        for (int i = 0; i < stories.length(); i++) {
            JSONObject s = stories.getJSONObject(i);
            latest = Math.max(latest, s.getLong("taken_at"));
            boolean video = s.getInt("media_type") == 2;
            JSONObject item = new JSONObject().put("pk", s.getString("pk")).put("media_type", s.getInt("media_type"))
                    .put("taken_at", s.getLong("taken_at"))
                    .put("image_versions2", new JSONObject().put("candidates",
                            new JSONArray().put(version(video ? s.getString("thumb") : s.getString("file")))));
            if (video) {
                item.put("video_versions", new JSONArray().put(version(s.getString("file"))))
                        .put("has_audio", false).put("video_duration", s.getInt("duration"));
            }
            items.put(item);
        }
        JSONObject reel = new JSONObject().put("id", account.getString("pk"))
                .put("latest_reel_media", latest).put("user", user(account));
        return withItems ? reel.put("items", items) : reel;
    }

    private JSONObject version(String file) throws JSONException {
        // Every candidate reports 8 by 8 whatever its file holds, video entries included, whereas
        // Instagram reports each media's real dimensions.
        return new JSONObject().put("width", SIDE).put("height", SIDE).put("url", media(file));
    }

    /** The guest story page: one <article> per story, a <video src> or an <img src>. */
    private String page(JSONObject account) throws JSONException {
        StringBuilder html = new StringBuilder("<html><body><h1>").append(account.getString("username")).append("</h1>\n");
        JSONArray stories = account.getJSONArray("stories");
        for (int i = 0; i < stories.length(); i++) {
            JSONObject s = stories.getJSONObject(i);
            String url = media(s.getString("file"));
            html.append(s.getInt("media_type") == 2
                    ? "<article><video src=\"" + url + "\" poster=\"" + media(s.getString("thumb")) + "\"></video></article>\n"
                    : "<article><img src=\"" + url + "\" alt=\"story\"></article>\n");
        }
        return html.append("</body></html>").toString();
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
