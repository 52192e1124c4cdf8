/*
 * Stand-in for the operator's API, which cannot be reached from here: a small working server on
 * loopback (the JDK's com.sun.net.httpserver) for the paths in MFKeys. It keeps its state in
 * memory, starting from seed data, checks the Bearer token on authenticated calls and computes
 * every answer from its state and the request. Route groups register themselves in start().
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /** Answers one request. */
    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** One request: method, the path after the route (for routes ending in "/"), query, body, caller. */
    public static class Req {
        public String method;
        public String path;
        public String rest = "";
        public Map<String, String> query = new HashMap<>();
        public JsonObject body = new JsonObject();
        public String rawBody = "";
        /** The msisdn the access token was given to; null on calls without a valid token. */
        public String msisdn;
    }

    /** One answer: status and body text ("" for none). */
    public static class Resp {
        public final int status;
        public final String body;

        public Resp(int status, String body) {
            this.status = status;
            this.body = body == null ? "" : body;
        }

        public static Resp ok(JsonElement json) { return new Resp(200, json.toString()); }
        public static Resp created(JsonElement json) { return new Resp(201, json == null ? "" : json.toString()); }
        public static Resp noContent() { return new Resp(204, ""); }

        /** An error: {"error": code, "message": message}. */
        public static Resp error(int status, String code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", code);
            o.addProperty("message", message);
            return new Resp(status, o.toString());
        }
    }

    private static class Route {
        String method; String path; boolean auth; Handler handler;
    }

    /** Users, profiles, SIMs, portability, devices, tickets (AccountRoutes.java). */
    public AccountRoutes accounts;
    /** Subscriptions, balances, tariffs, bundles, payments, top-ups, transfers, history (MoneyRoutes.java). */
    public MoneyRoutes money;

    /** Access tokens live this long; tests end them early with expireAccessTokens. */
    private static final long TOKEN_LIFETIME_MILLIS = 3600_000L;

    /** Every request served, as "METHOD path", in order (tests read it). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();   // token -> {msisdn, expiry}
    private final Map<String, String> refreshTokens = new HashMap<>();    // token -> msisdn
    private HttpServer server;

    /** Starts a server with its seed data on a free loopback port. */
    public static BackendServer start() throws Exception {
        BackendServer b = new BackendServer();
        // Route groups: each registers its paths on b.
        b.accounts = new AccountRoutes(b);
        b.money = new MoneyRoutes(b);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public void stop() { server.stop(0); }

    /** The base URL to give the app (MFConnector's setting). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers a route; a path ending in "/" matches every path under it (Req.rest holds the remainder). */
    public void route(String method, String path, boolean auth, Handler handler) {
        Route r = new Route();
        r.method = method; r.path = path; r.auth = auth; r.handler = handler;
        routes.add(r);
    }

    /** Gives out a new access and refresh token pair for msisdn: {"access_token","refresh_token","token_type","expires_in"}. */
    public synchronized JsonObject issueTokens(String msisdn) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new String[]{msisdn, String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)});
        refreshTokens.put(refresh, msisdn);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_LIFETIME_MILLIS / 1000);
        return o;
    }

    /** The msisdn a refresh token was given to (used once), or null. */
    public synchronized String useRefreshToken(String refresh) {
        return refresh == null ? null : refreshTokens.remove(refresh);
    }

    /** The msisdn a valid access token was given to, or null (for the payment portal stand-in). */
    public String msisdnOfToken(String access) {
        return msisdnFor("Bearer " + access);
    }

    /** Makes every access token given so far expire now. */
    public synchronized void expireAccessTokens() {
        for (String[] v : accessTokens.values()) v[1] = "0";
    }

    private synchronized String msisdnFor(String header) {
        if (header == null || !header.startsWith("Bearer ")) return null;
        String[] v = accessTokens.get(header.substring(7).trim());
        if (v == null || Long.parseLong(v[1]) < System.currentTimeMillis()) return null;
        return v[0];
    }

    private void serve(HttpExchange ex) {
        Resp resp;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod().toUpperCase();
            String full = ex.getRequestURI().getRawPath().substring(1);
            req.path = URLDecoder.decode(full, "UTF-8");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) req.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            req.rawBody = read(ex.getRequestBody());
            if (!req.rawBody.trim().isEmpty()) {
                JsonElement e = JsonParser.parseString(req.rawBody);
                if (e.isJsonObject()) req.body = e.getAsJsonObject();
            }
            requests.add(req.method + " " + req.path);
            req.msisdn = msisdnFor(ex.getRequestHeaders().getFirst("Authorization"));
            Route found = null;
            for (Route r : routes) {
                if (!r.method.equals(req.method)) continue;
                if (r.path.equals(req.path)) { found = r; req.rest = ""; break; }
                if (r.path.endsWith("/") && req.path.startsWith(r.path)
                        && (found == null || r.path.length() > found.path.length())) {
                    found = r;
                }
            }
            if (found == null) {
                resp = Resp.error(404, "NotFound", "No such path: " + req.method + " " + req.path);
            } else {
                if (found.path.endsWith("/") && !found.path.equals(req.path)) req.rest = req.path.substring(found.path.length());
                if (found.auth && req.msisdn == null) {
                    resp = Resp.error(401, "Unauthorized", "Invalid or expired token");
                } else {
                    synchronized (this) {
                        resp = found.handler.handle(req);
                    }
                }
            }
        } catch (Exception e) {
            resp = Resp.error(500, "InternalError", String.valueOf(e));
        }
        try {
            byte[] out = resp.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(resp.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) { os.write(out); }
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
