// Stub backend (not the real server): a small HTTP server on the JDK's com.sun.net.httpserver that answers the app's REST calls from in-memory state.
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes are "METHOD path" patterns whose {name} segments become path parameters. A handler
 * returns a String (sent as is) or an object (sent as JSON); null passes the request on to the
 * next route that matches (two areas may share a path, told apart by a parameter), 404 at the end.
 */
public class StubServer {

    public static final int PORT = 10030;
    public static final String SEED = "stubs/server/seed.json";

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final Map<String, String> path = new HashMap<>();
        /** query and url-encoded form parameters */
        public final Map<String, String> params = new HashMap<>();
        /** the Host header: how the app reached this server */
        public String host;
        /** the file parts of a multipart post, in the order sent */
        public final List<Upload> files = new ArrayList<>();
        /** the Authorization header: "Bearer {token}" on the leXue servers (Preload.leXueUser) */
        public String authorization;

        Request(String method) {
            this.method = method;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** A file sent in a multipart post, kept by the state under its id once stored. */
    public static class Upload {
        public String id;
        public final String name;
        public final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Request request, String[] parts) {
            if (!method.equals(request.method) || parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    request.path.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private static HttpServer server;
    /** The web's own port, where the code names a host without one (the companion apps' packages). */
    public static final int WEB_PORT = 80;
    private static HttpServer web;
    private static State state;
    private static final List<Route> routes = new ArrayList<>();
    private static final Gson gson = new Gson();

    /** A reply that is not text: an image or a file. */
    public static class Binary {
        final byte[] bytes;
        final String type;

        public Binary(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static {
        Login.register();
        Accounts.register();
        Preload.register();
        Tabs.register();
        Activeness.register();
        Files.register();
        Groups.register();
        Apps.register();
        Homework.register();
        Textbooks.register();
        Albums.register();
        Feed.register();
        Notices.register();
        Announcements.register();
        Beans.register();
        Chat.register();
        Contacts.register();
        Activities.register();
        Platform.register();
        Mail.register();
        Disk.register();
        Growth.register();
        Courses.register();
        Elective.register();
        Exams.register();
        Timetable.register();
        Lessons.register();
    }

    public static void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public static State state() {
        return state;
    }

    /** Starts on the given port with a fresh state from the seed file, and the chat server with it. */
    public static synchronized void start(int port) throws IOException {
        state = State.load(Paths.get(SEED));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StubServer::serve);
        server.start();
        try {
            web = HttpServer.create(new InetSocketAddress(WEB_PORT), 0);
            web.createContext("/", StubServer::serve);
            web.start();
        } catch (IOException e) {
            web = null;
            System.out.println("port " + WEB_PORT + " not served: " + e.getMessage());
        }
        Xmpp.start(state);
    }

    public static synchronized void stop() {
        Xmpp.stop();
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (web != null) {
            web.stop(0);
            web = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("stub server on port " + PORT + ", chat server on port " + Xmpp.PORT);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Request request = new Request(exchange.getRequestMethod());
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        parseParams(query, request.params);
        if ("POST".equals(request.method)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // each byte as one char, so that file parts keep their bytes
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(body, request.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
            }
        }
        String[] parts = uri.replaceAll("^/+", "").split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], "UTF-8");
        }
        int status = 404;
        String reply = "";
        Binary binary = null;
        for (Route route : routes) {
            if (route.matches(request, parts)) {
                try {
                    Object result = route.handler.handle(request);
                    if (result instanceof Binary) {
                        status = 200;
                        binary = (Binary) result;
                    } else if (result != null) {
                        status = 200;
                        reply = result instanceof String ? (String) result : gson.toJson(result);
                    }
                } catch (Exception e) {
                    status = 500;
                    reply = String.valueOf(e);
                }
                if (status != 404) {
                    break;
                }
            }
            request.path.clear();
        }
        System.out.println(request.method + " " + uri + (query == null ? "" : "?" + query) + " -> " + status);
        byte[] bytes = binary != null ? binary.bytes : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                binary != null ? binary.type : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseParams(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Form fields go to the params, file parts (those with a filename) to the files. */
    private static void parseMultipart(String body, String boundary, Request request) {
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = utf8(part.substring(0, split));
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                request.files.add(new Upload(filename, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (name != null) {
                request.params.put(name, utf8(content));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        return at < 0 ? null : headers.substring(at + name.length() + 3, headers.indexOf('"', at + name.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
