package standin;

import app.util2.DataCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the product's backend (the server that commands the children's phones), on this machine.
 * A MockWebServer on 127.0.0.1 whose Dispatcher decodes the form field {@code param} with the app's own
 * DataCodec, hands it to the route registered for the path (the ApiService method name) and answers
 * {@code DataCodec.encodeData({"code":..,"msg":..,"data":..})}. State lives in {@link State} (in memory);
 * what only the child's phone would report comes from child-phone.json. Also: the websocket at /ws
 * ({@link #push}) and a Qiniu-style form upload at "/" (multipart token/key/file → {"key","hash"}),
 * whose files are served back by GET /key.
 */
public class BackendStandIn {

    /** Answers one request: returns the {@code data} (JSONObject, JSONArray, Map, List, String, number or null),
     *  a {@link Reply} for another msg, or throws {@link Fail} for code -1 (token invalid) / other codes. */
    public interface Route {
        Object answer(Req req) throws Exception;
    }

    /** A success answer with its own message. */
    public static final class Reply {
        final Object data;
        final String msg;

        public Reply(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    /** The handler classes, by name: a missing one is skipped. One line per area. */
    static final String[] HANDLERS = {
            "standin.LoginHandlers",     // server (login, account, gesture)
            "standin.HomeHandlers",      // screens-b
            "standin.SettingHandlers",   // screens-c
            "standin.PersonalHandlers",  // screens-d
            "standin.NetHandlers",       // screens-e
            "standin.AccountHandlers",   // screens-a (WeChat's sns API)
    };

    private static BackendStandIn instance;

    /** The one stand-in of this class loader: started on first use, {@code lxw.server} set to its URL. */
    public static synchronized BackendStandIn get() {
        if (instance == null) {
            instance = new BackendStandIn();
            instance.start();
        }
        return instance;
    }

    public final State state = new State();
    private final Map<String, List<Route>> routes = new LinkedHashMap<>();
    private final MockWebServer server = new MockWebServer();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile WebSocket socket;
    private final List<String> framesFromApp = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> failing = Collections.synchronizedMap(new LinkedHashMap<>());

    private BackendStandIn() {
        for (String name : HANDLERS) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Handlers) c.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in: cannot register " + name, e);
            }
        }
        reset();
    }

    /** What a route returns for a request that belongs to another area's route on the same path
     *  (e.g. syncSettings carries a gesture payload and a blacklist payload): the next route is asked. */
    public static final Object NOT_MINE = new Object();

    /** Adds a route for a path (the ApiService method name, or "Option/..."); routes of one path are asked in
     *  registration order until one answers something other than NOT_MINE. */
    public void on(String path, Route route) {
        routes.computeIfAbsent(path, k -> new ArrayList<>()).add(route);
    }

    private final Map<String, Route> plainRoutes = new LinkedHashMap<>();

    /** Adds a route answering plain JSON (not an encoded ResultBean), for an outside API the app calls as it is
     *  (WeChat's sns/...): {@code r.p} holds the query fields; a Fail answers {"errcode","errmsg"}. */
    public void onPlain(String path, Route route) {
        plainRoutes.put(path, route);
    }

    /** Held so that the quieter level stays (java.util.logging keeps loggers weakly). */
    private static final java.util.logging.Logger MWS_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    private void start() {
        MWS_LOG.setLevel(java.util.logging.Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return BackendStandIn.this.dispatch(request);
            }
        });
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: cannot start", e);
        }
        System.setProperty("lxw.server", url());
    }

    /** Base URL, e.g. http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public int port() {
        return server.getPort();
    }

    /** Forgets everything (accounts, tokens, codes, devices, lists, uploads, the log) and reloads the child's phone,
     *  whose apps' icons are served by their names. */
    public synchronized void reset() {
        state.clear(loadPhone());
        log.clear();
        files.clear();
        framesFromApp.clear();
        failing.clear();
        JSONArray apps = state.phone.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) serve(apps.optJSONObject(i).optString("icon"), NetHandlers.PNG);
    }

    /** Until the next reset, requests on the path fail: code 0 as a server error (HTTP 500, the app's onError),
     *  another code as a refusal with that code; the path "upload" fails the storage upload (500, or 401 a rejected token). */
    public void fail(String path, int code) {
        failing.put(path, code);
    }

    /** Ends fail(path, ...) before the next reset: the path answers from its route again. */
    public void pass(String path) {
        failing.remove(path);
    }

    /** Paths asked so far (since the last reset), in order. */
    public List<String> calls() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // ---------------------------------------------------------------- membership (billing)

    /** Billing: the account bought the product (PersonalHandlers.PLANS) and is a member as that purchase makes it
     *  (only a test's own call does this). */
    public void grantMembership(Account account, int productId) {
        Object[] plan = PersonalHandlers.find(productId);
        int days = (int) plan[5];
        account.level = 1;
        account.payUser = 1;
        account.productId = productId;
        account.legalType = (int) plan[6];
        account.isSuperVip = days == 0;
        account.expireTime = System.currentTimeMillis() / 1000 + (days == 0 ? 100 * 365 : days) * 86400L;
    }

    // ---------------------------------------------------------------- websocket

    /** Sends a text frame to the app, as the child's phone (through the server) would. False when no app is connected. */
    public boolean push(String frame) {
        WebSocket ws = socket;
        return ws != null && ws.send(frame);
    }

    public boolean socketConnected() {
        return socket != null;
    }

    /** Text frames the app sent over the websocket. */
    public List<String> framesFromApp() {
        synchronized (framesFromApp) {
            return new ArrayList<>(framesFromApp);
        }
    }

    /** Serves bytes at GET /key (as if uploaded), e.g. a published release's APK. */
    public void serve(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    /** A file uploaded through the Qiniu-style endpoint, by key (null when none). */
    public byte[] uploaded(String key) {
        return files.get(key);
    }

    // ---------------------------------------------------------------- dispatch

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        int q = path.indexOf('?');
        String query = q < 0 ? "" : path.substring(q + 1);
        path = (q < 0 ? path : path.substring(0, q)).replaceAll("^/+", "").replaceAll("/+$", "");
        if (path.equals("ws")) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    socket = webSocket;
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    framesFromApp.add(text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, reason);
                    if (socket == webSocket) socket = null;
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    if (socket == webSocket) socket = null;
                }
            });
        }
        String contentType = String.valueOf(request.getHeader("Content-Type"));
        if (contentType.startsWith("multipart/form-data") && !routes.containsKey(path)) {
            Integer upFail = failing.get("upload");
            if (upFail != null) return new MockResponse().setResponseCode(upFail == 0 ? 500 : 401);
            return upload(request, contentType);
        }
        if ("GET".equals(request.getMethod()) && files.containsKey(path)) {
            return new MockResponse().setBody(new Buffer().write(files.get(path)));
        }
        log.add(path);
        if (plainRoutes.containsKey(path)) return plain(plainRoutes.get(path), path, query, request);
        Integer failCode = failing.get(path);
        if (failCode != null && failCode == 0) return new MockResponse().setResponseCode(500);
        List<Route> route = failCode != null ? List.of(r -> { throw new Fail(failCode, "refused"); }) : routes.get(path);
        int code = 0;
        String msg = "ok";
        Object data = null;
        if (route == null) {
            System.err.println("stand-in: no route for " + path);
            return new MockResponse().setResponseCode(404);
        } else {
            try {
                Req req = new Req(this, path, params(request, query), request);
                Object out = NOT_MINE;
                synchronized (this) {
                    for (int i = 0; i < route.size() && out == NOT_MINE; i++) out = route.get(i).answer(req);
                }
                if (out == NOT_MINE) {
                    System.err.println("stand-in: no route of " + path + " took " + req.p);
                    throw new Fail(1, "no route took: " + path);
                } else if (out instanceof Reply) {
                    data = ((Reply) out).data;
                    msg = ((Reply) out).msg;
                } else {
                    data = out;
                }
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                code = 1;
                msg = "stand-in error: " + e;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("msg", msg);
            body.put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody(DataCodec.encodeData(body.toString()));
    }

    private MockResponse plain(Route route, String path, String query, RecordedRequest request) {
        Object out;
        try {
            JSONObject p = new JSONObject();
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            synchronized (this) {
                out = route.answer(new Req(this, path, p, request));
            }
        } catch (Fail f) {
            out = new JSONObject(Map.of("errcode", f.code, "errmsg", String.valueOf(f.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            out = new JSONObject(Map.of("errcode", -1, "errmsg", "stand-in error: " + e));
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(String.valueOf(JSONObject.wrap(out)));
    }

    /** The decoded {@code param} field (form body or query), as JSON; {} when empty. */
    private static JSONObject params(RecordedRequest request, String query) throws Exception {
        String form = request.getBody().readUtf8();
        String param = field(form, "param");
        if (param == null) param = field(query, "param");
        String json = param == null ? "" : DataCodec.decodeData(param);
        return json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
    }

    private static String field(String form, String name) throws Exception {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** Qiniu-style form upload: multipart fields token, key, file → {"key","hash"}. */
    private MockResponse upload(RecordedRequest request, String contentType) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        String key = null;
        String token = null;
        byte[] file = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4).replaceAll("\r\n$", "");
            String name = headers.replaceAll("(?s).*?[;\\s]name=\"([^\"]*)\".*", "$1"); // not filename=
            if (name.equals("key")) key = value;
            else if (name.equals("token")) token = value;
            else if (name.equals("file")) file = value.getBytes(StandardCharsets.ISO_8859_1);
        }
        if (token == null || token.isEmpty() || file == null) {
            return new MockResponse().setResponseCode(401).setBody("{\"error\":\"bad token or no file\"}");
        }
        String hash;
        try {
            hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (key == null || key.isEmpty()) key = hash;
        files.put(key, file);
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"key\":" + JSONObject.quote(key) + ",\"hash\":" + JSONObject.quote(hash) + "}");
    }

    /** child-phone.json (stubs/server/standin), or the file named by the property lxw.childPhone. */
    private static JSONObject loadPhone() {
        String name = System.getProperty("lxw.childPhone", "stubs/server/standin/child-phone.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: cannot read " + name, e);
        }
    }

    static JSONArray array(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }
}
