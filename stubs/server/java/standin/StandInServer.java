/*
 * Stand-in for the app's backend servers (the *.example hosts in the code, which do not exist):
 * one small HTTP(S) server on 127.0.0.1, state in memory (see Backend), plain JDK only.
 * The app reaches it through the hosts file stubs/hosts (-Djdk.net.hosts.file).
 *
 * In tests: StandInServer.start() (a second call returns the running one), StandInServer.stop().
 * From the command line: java -cp target/test-classes standin.StandInServer
 * Ports: -Dstandin.httpPort (80), -Dstandin.httpsPort (443), and plain HTTP on -Dstandin.frontPort
 * (40003, the recharge front's, TradeInfo.beijingFrontUrl) and -Dstandin.downloadPort (8813, the
 * bank's app download); HTTPS needs the key store that the
 * build makes with keytool, -Dstandin.keystore (target/standin/server.p12, password changeit).
 * -Dstandin.data=FILE gives it, as it starts, the companies, teams (with their tasks), challenge tasks, messages, helper cards,
 * promotions, random tasks and the activities that accounts joined, that a JSON file lists (see Backend.load).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** An endpoint: computes the reply fields from the request (and the backend's state). */
    public interface Handler {
        Map<String, Object> handle(Request request);
    }

    /** A request: the form fields and query parameters, or the parsed JSON body. */
    public static final class Request {
        public final String path;
        public final Map<String, String> form = new HashMap<String, String>();
        public final Map<String, Object> json;
        /** The request's Cookie header, or null. */
        String cookies;
        /** The files of a multipart/form-data request, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        Request(String path, Map<String, Object> json) {
            this.path = path;
            this.json = json == null ? new HashMap<String, Object>() : json;
        }

        /** A field from the form, or a top-level value of the JSON body as text. */
        public String param(String name) {
            String v = form.get(name);
            if (v == null && json.get(name) != null) {
                Object o = json.get(name);
                v = o instanceof Number && ((Number) o).doubleValue() == ((Number) o).longValue()
                        ? String.valueOf(((Number) o).longValue()) : String.valueOf(o);
            }
            return v;
        }

        /** A cookie the request carries, or null. */
        public String cookie(String name) {
            for (String c : cookies == null ? new String[0] : cookies.split(";")) {
                if (c.trim().startsWith(name + "=")) {
                    return c.trim().substring(name.length() + 1);
                }
            }
            return null;
        }
    }

    private static StandInServer running;

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Backend backend = new Backend();
    /** The plain HTTP listeners: the app's URLs' port 80, the recharge front's, the bank's download. */
    private final List<HttpServer> http = new ArrayList<HttpServer>();
    private HttpsServer https;
    private ExecutorService pool;

    private StandInServer() {
        backend.register(this);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (running == null) {
            StandInServer s = new StandInServer();
            try {
                s.listen(Integer.getInteger("standin.httpPort", 80), Integer.getInteger("standin.httpsPort", 443));
            } catch (Exception e) {
                s.close();
                throw new IllegalStateException("stand-in server cannot listen: " + e, e);
            }
            running = s;
            String data = System.getProperty("standin.data", "");
            if (!data.isEmpty()) {
                s.backend.load(data);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** The last verification code the running server sent to this phone (any type), or null. */
    public static synchronized String lastCode(String phone) {
        return running == null ? null : running.backend.lastCode(phone);
    }

    /** What the running server holds for this phone's account (a copy), or null. */
    public static synchronized Map<String, Object> account(String phone) {
        return running == null ? null : running.backend.account(phone);
    }

    /**
     * The operator sends a message (type code, title, text) to the account signed in on this push
     * client id; the push payload to deliver to that client, or null (see Backend.pushMessage).
     */
    public static synchronized String pushMessage(String clientId, String typeCode, String title, String content) {
        if (running == null) {
            return null;
        }
        synchronized (running.backend) {
            return running.backend.pushMessage(clientId, typeCode, title, content);
        }
    }

    /** The operator pushes to the account signed in on this push client (see Backend.push); the payload, or null. */
    public static synchronized String push(String clientId, Map<String, Object> fields) {
        synchronized (running.backend) {
            return running.backend.push(clientId, fields);
        }
    }

    /** Gives the running server what a data file lists, as -Dstandin.data does (see Backend.load). */
    public static synchronized void load(String file) {
        synchronized (running.backend) {
            running.backend.load(file);
        }
    }

    /** Gives the running server a company (the older screens' company registration lists them). */
    public static synchronized void addCorporation(String name, String code, Map<String, List<String>> subsidiaries) {
        running.backend.addCorporation(name, code, subsidiaries);
    }

    /**
     * The company's operator makes a team (of one of its departments, or led by someone: either may
     * be null), which its employees join with the code.
     */
    public static synchronized void addTeam(String corporation, String department, String name, String code, String leader) {
        running.backend.addTeam(corporation, department, name, code, leader);
    }

    /** The operator sets the team a task, from today for this many days. */
    public static synchronized void addTeamTask(String team, String name, int days) {
        running.backend.addTeamTask(team, name, days);
    }

    /** The points mall's orders made by this phone's account, each with whether it was paid. */
    public static synchronized List<Map<String, Object>> mallOrders(String phone) {
        synchronized (running.backend) {
            return running.backend.mallOrders(phone);
        }
    }

    /** A test opens this phone's account's stored-value wallet (its web page can't be shown here): pay password, balance. */
    public static synchronized void openWallet(String phone, String payPassword, long balanceFen) {
        synchronized (running.backend) {
            running.backend.openWallet(phone, payPassword, balanceFen);
        }
    }

    /** For tests only: whether the stored-value wallet's charges go through (else each is refused, unpaid). */
    public static synchronized void answerWalletPaidForTest(boolean paid) {
        synchronized (running.backend) {
            running.backend.answerWalletPaid(paid);
        }
    }

    /**
     * Adds an endpoint; the path is the URL path, e.g. /fitband-web/account/login, or a host's own
     * path where hosts share one (bububao.zhongan.com/index.php).
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The endpoint at this path, or null. */
    Handler routeOf(String path) {
        return routes.get(path);
    }

    /** Serves every endpoint under the prefix existing (e.g. /fitband-web/) under prefix too. */
    void alias(String prefix, String existing) {
        for (Map.Entry<String, Handler> e : new ArrayList<Map.Entry<String, Handler>>(routes.entrySet())) {
            if (e.getKey().startsWith(existing)) {
                routes.put(prefix + e.getKey().substring(existing.length()), e.getValue());
            }
        }
    }

    /** Sends a message of this type to the account of this phone, or to every account when phone is null. */
    public static synchronized void sendMessage(String phone, String type, String title, String content) {
        running.backend.sendMessage(phone, type, title, content);
    }

    /** Gives the running server a challenge task (see Backend.addActivity). */
    public static synchronized void addActivity(String name, String code, int steps, int days, int applyDays, String award) {
        running.backend.addActivity(name, code, steps, days, applyDays, award);
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler dispatch = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        };
        for (int port : new int[]{httpPort, Integer.getInteger("standin.frontPort", 40003),
                Integer.getInteger("standin.downloadPort", 8813)}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.createContext("/", dispatch);
            server.setExecutor(pool);
            server.start();
            http.add(server);
            log("listening on http://127.0.0.1:" + port);
        }
        File ks = new File(System.getProperty("standin.keystore", "target/standin/server.p12"));
        if (!ks.isFile()) {
            log("no key store at " + ks + ": HTTPS is off (the build makes it with keytool)");
            return;
        }
        char[] pass = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(ks);
        try {
            store.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        // A context of our own: the JVM's default one may be Robolectric's provider in tests.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", dispatch);
        https.setExecutor(pool);
        https.start();
        log("listening on https://127.0.0.1:" + httpsPort);
    }

    private void close() {
        for (HttpServer server : http) {
            server.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, "UTF-8");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> reply;
        int status = 200;
        try {
            Request req;
            if (type != null && type.startsWith("multipart/form-data")) {
                req = new Request(path, null);
                decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
            } else if (type != null && type.contains("json") || text.trim().startsWith("{")) {
                req = new Request(path, asMap(new JsonReader(text).value()));
            } else {
                req = new Request(path, null);
                decodeForm(text, req.form);
            }
            decodeForm(ex.getRequestURI().getRawQuery(), req.form);
            req.cookies = ex.getRequestHeaders().getFirst("Cookie");
            // a route of this host (name/path) before one that any host serves (path)
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Handler h = routes.containsKey(host + path) ? routes.get(host + path) : routes.get(path);
            if (h == null) {
                status = 404;
                reply = Backend.fail("a001", "no such endpoint on the stand-in server: " + path);
            } else {
                synchronized (backend) {
                    reply = h.handle(req);
                }
            }
        } catch (RuntimeException e) {
            reply = Backend.fail("a001", "stand-in server error: " + e);
        }
        // a page (Backend.HTML), a file (Backend.FILE) or JSON
        boolean page = reply.get(Backend.HTML) instanceof String;
        boolean file = reply.get(Backend.FILE) instanceof byte[];
        String out = page ? (String) reply.get(Backend.HTML) : file ? "(a file)" : json(reply);
        log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + out);
        byte[] bytes = file ? (byte[]) reply.get(Backend.FILE) : out.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : (page ? "text/html" : "application/json") + ";charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static void log(String msg) {
        System.out.println("[stand-in server] " + msg);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void decodeForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** The parts of a multipart/form-data body: text fields into the form, files into files. */
    private static void decodeMultipart(byte[] body, String boundary, Request into) throws IOException {
        String all = new String(body, "ISO-8859-1"); // one char a byte, so offsets are byte offsets
        String mark = "--" + boundary;
        for (int at = all.indexOf(mark); at >= 0; ) {
            int start = at + mark.length();
            int next = all.indexOf(mark, start);
            if (next < 0 || all.startsWith("--", start)) {
                break;
            }
            String part = all.substring(start, next);
            int head = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, head);
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
            int n = headers.indexOf("name=\"") + 6;
            String name = headers.substring(n, headers.indexOf('"', n));
            if (headers.contains("filename=")) {
                into.files.put(name, content);
            } else {
                into.form.put(name, new String(content, "UTF-8"));
            }
            at = next;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
    }

    /** Writes maps, lists, arrays, strings, numbers, booleans and null as JSON. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (o instanceof Iterable || o.getClass().isArray()) {
            List<Object> list = new ArrayList<Object>();
            if (o instanceof Iterable) {
                for (Object x : (Iterable<?>) o) {
                    list.add(x);
                }
            } else {
                for (int i = 0; i < Array.getLength(o); i++) {
                    list.add(Array.get(o, i));
                }
            }
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(list.get(i), sb);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Reads JSON into maps, lists, strings, Long/Double, Boolean and null. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON ends early");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    skip();
                    String k = string();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            } else if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.length() == 0) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        log("ready; Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
