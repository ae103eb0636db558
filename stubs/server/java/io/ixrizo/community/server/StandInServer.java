package io.ixrizo.community.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own REST backend: an HTTPS server (JDK com.sun.net.httpserver) on
 * 127.0.0.1 that answers the app's POST /api/... calls from an in-memory {@link Store}.
 * <p>
 * Start: {@link #start()} (one per JVM, reused); the app reaches it when the common preferences
 * hold key_domain_api (and key_domain_web) = ["127.0.0.1:PORT"] ({@link #host()}) and the JVM
 * trusts stubs/server/keystore.p12 (-Djavax.net.ssl.trustStore=stubs/server/keystore.p12; PKCS12,
 * password "standin", its certificates readable without it). By hand: run {@link #main} and call it
 * with {@code curl -sk -X POST https://127.0.0.1:PORT/api/account/guest_register -d '{}'}.
 * System properties: standin.dir (the folder holding seed.json and keystore.p12; found from the
 * working folder otherwise), standin.port (default 0, any free port), standin.log=true (one line
 * per call on System.out). Verification codes are always printed: "[stand-in] code for ...".
 * <p>
 * Request: POST, body the JSON text of the call's fields plus the header fields (h_av, h_did, ...)
 * and "session" (the token); an empty body is {}; the captcha calls also come as GET with a query
 * or as a form. The path " /api/..." (leading space) and "api/..." are taken as "/api/...".
 * Reply: HTTP 200 with {"code":0,"msg":"","data":...}, or on failure {"code":&lt;negative&gt;,
 * "msg":"&lt;Chinese message&gt;","data":{...}}. Codes:
 * <ul>
 * <li>-1 bad or missing parameter;</li>
 * <li>-11 unknown or expired session (every call except the account entry calls, get_app_conf and
 * app_data_report needs a live guest or signed-in session);</li>
 * <li>-12 the call needs a signed-in user and the session is a guest's;</li>
 * <li>-404 unknown path;</li>
 * <li>-1001 wrong phone or password (login); -1002 the phone is already registered; -1003 wrong or
 * expired verification code; -1004 no account with that phone (reset); -1005 wrong login password
 * (check_login_passwd, update_name); -1006 unknown invite code; -1007 nick/avatar changed less
 * than 30 days ago; -1008 bad ID card data or an application already made; -1009 captcha check
 * failed;</li>
 * <li>-1101 wrong withdraw password; -1102 no withdraw password set; -1103 balance too low (a
 * withdrawal, paying a mission condition in PVT); -1104 withdrawal below the coin's minimum; -1105 bad
 * address (withdrawal, bound wallet address); -1106 unknown wallet, or one that cannot be withdrawn
 * (PVT);</li>
 * <li>-1201 unknown mission; -1202 the mission cannot be taken part in (not started, ended, shares
 * gone, taken part already, conditions not done); -1203 unknown, collected or expired mining;
 * -1204 the mining piece is not ready yet;</li>
 * <li>-2009 the post does not exist or was deleted; -2010 the comment does not exist or was
 * deleted; -2011 not allowed (another's post or comment, a partner-only call); -2012 empty or too
 * long content; -2101 the user group does not exist or is another's;
 * -2103 the user does not exist; -2104 the tag does not exist; -2105 one
 * cannot follow oneself; -2106 the conditions to become a tag's bartender are not met (the message
 * says which); -2011 also for a bartender call by someone who is not the tag's bartender, or on a
 * post not in the tag;</li>
 * <li>-3001 unknown trading pair (or one not in the portfolio, update_xch_pair); -3002 the tag has
 * no market data; -3003 no asset record at that item_index.</li>
 * </ul>
 * Besides /api/, GET /h5/article/PID and /h5/post/PID serve a post as a small HTML page (the
 * article card's URL and the share URL), and GET /h5/invite?header=HEADER (the config's invite_url,
 * opened with the app's header JSON) the member's invite code; uploaded image keys are given out as
 * https://HOST/files/KEY. {@link Uploads} answers the Qiniu SDK's calls (GET /v2/query, the form
 * upload POST /) and serves /files/KEY; the app reaches it when Qiniu's AutoZone asks this server
 * instead of https://uc.qbox.me (TestApp sets that).
 * <p>
 * Groups: one {@link Group} subclass per path group, listed in the constructor; add new ones
 * there.
 */
public final class StandInServer {

    private static StandInServer instance;

    private final File dir;
    private final Store store;
    private final Views views;
    private final List<Group> groups = new ArrayList<>();
    private final Uploads uploads = new Uploads(this);
    private final boolean log;
    private HttpsServer http;

    private StandInServer(File dir) throws IOException {
        this.dir = dir;
        this.log = Boolean.getBoolean("standin.log");
        String seedText = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
        this.store = new Store(JSON.parseObject(seedText));
        this.views = new Views(store, this);
        groups.add(new AccountGroup(this));
        groups.add(new BackstageGroup(this));
        groups.add(new PostGroup(this));
        groups.add(new CommentGroup(this));
        groups.add(new FavorGroup(this));
        groups.add(new CenterGroup(this));
        groups.add(new SearchGroup(this));
        groups.add(new MiscGroup(this));
        groups.add(new TagGroup(this));
        groups.add(new BartenderGroup(this));
        groups.add(new QuoteGroup(this));
        groups.add(new HoldingGroup(this));
        groups.add(new RewardGroup(this));
    }

    /** Starts the server on first call; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                StandInServer s = new StandInServer(findDir());
                s.listen(Integer.getInteger("standin.port", 0));
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start: " + e, e);
            }
        }
        return instance;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the form of the app's stored domains. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    Views views() {
        return views;
    }

    /** The folder of seed.json and keystore.p12. */
    public File dir() {
        return dir;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println(s.host());
        System.out.flush();
        Thread.currentThread().join();
    }

    private static File findDir() {
        String given = System.getProperty("standin.dir");
        if (given != null) {
            return new File(given);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // Only the working folder is searched then.
        }
        for (File start : starts) {
            for (File f = start; f != null; f = f.getParentFile()) {
                for (String sub : new String[]{"stubs/server", "main/stubs/server"}) {
                    File d = new File(f, sub);
                    if (new File(d, "seed.json").isFile()) {
                        return d;
                    }
                }
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dstandin.dir");
    }

    private void listen(int port) throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        // The dispatcher thread takes the daemon state of the thread that starts the server: started
        // from a daemon thread, the server does not keep the JVM alive after the tests.
        Thread starter = new Thread(http::start, "stand-in-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = normalize(ex.getRequestURI().getRawPath());
            if (path.startsWith("/api/")) {
                JSONObject reply = call(path, body(ex));
                send(ex, 200, "application/json; charset=utf-8",
                        JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
            } else if (path.startsWith("/h5/article/") || path.startsWith("/h5/post/") || path.equals("/h5/invite")) {
                String header = body(ex).getString("header");
                String html;
                synchronized (store) {
                    html = path.equals("/h5/invite") ? Html.invite(store, header)
                            : Html.post(store, views, path.substring(path.lastIndexOf('/') + 1));
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "not found" : html);
            } else if (!uploads.handle(ex, path)) {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** Runs one call and builds the reply envelope. */
    JSONObject call(String path, JSONObject body) {
        JSONObject reply = new JSONObject(true);
        try {
            Object data;
            synchronized (store) {
                data = route(path, body);
            }
            reply.put("code", 0);
            reply.put("msg", "");
            reply.put("data", data == null ? new JSONObject() : data);
        } catch (ApiError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
            reply.put("data", e.data == null ? new JSONObject() : e.data);
        }
        if (log) {
            System.out.println("[stand-in] " + path + " " + body.toJSONString() + " -> " + reply.getIntValue("code")
                    + (reply.getIntValue("code") == 0 ? "" : " " + reply.getString("msg")));
        }
        return reply;
    }

    private Object route(String path, JSONObject body) {
        for (Group g : groups) {
            Group.Endpoint e = g.routes.get(path);
            if (e != null) {
                Call c = new Call(path, body, store, this);
                if (g.needsSession.get(path)) {
                    c.user();
                }
                return e.handle(c);
            }
        }
        throw new ApiError(ApiError.NO_PATH, "接口不存在: " + path);
    }

    /** "/api/x", " /api/x", "/%20/api/x", "api/x" and "/api/x/" are all "/api/x". */
    static String normalize(String raw) {
        String p;
        try {
            p = URLDecoder.decode(raw == null ? "" : raw.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            p = raw == null ? "" : raw;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : p.split("/")) {
            String s = part.trim();
            if (!s.isEmpty()) {
                sb.append('/').append(s);
            }
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** The call's fields: the JSON body, a form body, or the query of a GET. */
    private static JSONObject body(HttpExchange ex) throws IOException {
        JSONObject body = new JSONObject(true);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, body);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return body;
        }
        // JSON text whatever the content type says (curl -d sends it as a form); a form otherwise.
        if (!text.startsWith("{")) {
            form(text, body);
            return body;
        }
        try {
            JSONObject json = JSON.parseObject(text);
            if (json != null) {
                body.putAll(json);
            }
        } catch (RuntimeException e) {
            // A body that is no JSON is taken as a form, else as nothing.
            if (text.contains("=")) {
                form(text, body);
            }
        }
        return body;
    }

    private static void form(String text, JSONObject into) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
