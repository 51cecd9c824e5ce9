/*
 * Every area registers its routes in construction order into one list. dispatch tries them in that
 * order, and the first non-null reply wins. A path that matches only under another method gets
 * 405, and an unmatched path gets 404. Any exception becomes a 500 server_error. Each {name} in a
 * template becomes a ([^/]*) group, which is URL-decoded into params. Every request body is kept
 * by path for lastBody. An empty reply body is sent with length -1, so no body goes out. The
 * worker threads are daemons, so main joins its own thread to keep running.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the insurer's servers (not the real service): one small HTTP server on a loopback
 * port that answers the app's calls, written from the app's Retrofit interfaces. Every host the app
 * calls is sent here when the system property {@code tipapp.server} names this server's URL (see
 * the app's LocalServerInterceptor); the paths keep their own prefixes (/tip/api, /auth/api,
 * /mobileAPI-3.1, /tipinsuranceAPI-3.1, /api-3.1, /rest), so one server holds them all.
 * State (users, tokens, PINs, orders, policies) lives in memory; master data and the rate table
 * come from data.json.
 *
 * Run: java -cp target/classes:GSON_JAR stubs.server.StandInServer [port] [data.json]
 */
public final class StandInServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** A handled call: the request's parts and the reply the route writes. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        String[] params = new String[0];

        Call(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.query = decodeForm(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        String param(int i) {
            return params[i];
        }

        String query(String name) {
            return query.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        Map<String, String> form() {
            return decodeForm(body);
        }

        JsonObject json() {
            if (body == null || body.trim().isEmpty()) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** What a route answers: a status with a JSON body, or raw bytes. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        }

        static Reply ok(Object body) {
            return json(200, body);
        }

        /** The OAuth-style error body the app parses into ErrorResult. */
        static Reply error(int status, String error, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            o.addProperty("error_description", description);
            o.addProperty("status", String.valueOf(status));
            return json(status, o);
        }
    }

    interface Handler {
        /** The reply, or null to pass the call on to the next route that matches it. */
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(template.replaceAll("\\{[^/]+?\\}", "([^/]*)"));
            this.handler = handler;
        }
    }

    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> lastBodies = new java.util.concurrent.ConcurrentHashMap<>();
    final JsonObject data;
    private final Path dataDir;
    final Accounts accounts;
    final Orders orders;

    private StandInServer(int port, JsonObject data, Path dataDir) throws IOException {
        this.data = data;
        this.dataDir = dataDir;
        this.accounts = new Accounts(data);
        this.orders = new Orders(accounts);
        new Fire(areaData("fire"), orders).routes(this);
        new MasterData(data).routes(this);
        new Rates(data).routes(this);
        new Places(data).routes(this);
        new ChatForm().routes(this);
        new PaCalls(data).routes(this);
        new TaCalls(data).routes(this);
        accounts.routes(this);
        orders.routes(this);
        new Policies(areaData("policies"), accounts).routes(this);
        new Inspections().routes(this);
        new Dashboard(areaData("dashboard")).routes(this);
        new Bills(areaData("bills"), orders, accounts).routes(this);
        new Car(this).routes(this);
        new Voluntary(areaData("voluntary"), orders).routes(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new StandInServer(port, JsonParser.parseReader(reader).getAsJsonObject(),
                    dataFile.toAbsolutePath().getParent());
        }
    }

    /** An area's own data file beside data.json (for example {@code car} reads car.json). */
    JsonObject areaData(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve(name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Starts on a free port with the data file of the project directory. */
    public static StandInServer start() throws IOException {
        return start(0, Paths.get(DEFAULT_DATA));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's {@code tipapp.server} setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The billing side of the 2C2P gateway: marks an order from payment/new as paid. Only a test's
     * own call reaches this; no HTTP request can.
     */
    public void markPaid(String orderId) {
        orders.markPaid(orderId);
    }

    /** The policy that confirm-buy recorded for an order (its premium, names, dates), or null. */
    public JsonObject policyOf(String orderId) {
        return orders.policyOf(orderId);
    }

    /** What the user finds in the mailbox after a password reset: the mailed code, or null. */
    public String mailedResetCode(String username) {
        return accounts.mailedResetCode(username);
    }

    /** Publishes a new app version: what the device-token registration tells from now on. */
    public void publishVersion(String version) {
        accounts.publishVersion(version);
    }

    /** Lets time pass for the issued tokens, so a test can see them expire. */
    public void passTime(long seconds) {
        accounts.passTime(seconds);
    }

    /** The body of the last request to a path (for example a confirm-buy), or null. */
    public String lastBody(String path) {
        return lastBodies.get(path);
    }

    void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, readBody(exchange.getRequestBody()));
            lastBodies.put(call.path, call.body);
            reply = dispatch(call);
        } catch (Exception e) {
            reply = Reply.error(500, "server_error", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(call.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            call.params = new String[m.groupCount()];
            for (int i = 0; i < m.groupCount(); i++) {
                call.params[i] = URLDecoder.decode(m.group(i + 1), "UTF-8");
            }
            Reply reply = route.handler.handle(call);
            if (reply != null) {
                return reply;
            }
        }
        return pathKnown ? Reply.error(405, "method_not_allowed", call.method + " " + call.path)
                : Reply.error(404, "not_found", call.path);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        StandInServer server = start(port, dataFile);
        System.out.println("Stand-in server at " + server.url()
                + "  (run the app with -Dtipapp.server=" + server.url() + ")");
        Thread.currentThread().join();
    }
}
