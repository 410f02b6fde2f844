// Stand-in for the app's server: a small HTTP server (the JDK's com.sun.net.httpserver) that answers
// the app's form and multipart POSTs to /<controller>.do?<action> from in-memory state seeded from
// stubs/backend/data.json. The endpoints live in the area files (AppApi, ...), each registering its
// handlers with on("path?action", handler).
package com.ixdemex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {

    /** One endpoint: returns a JSONObject (sent as JSON), a byte[] (sent as is) or null (404). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** One request: the query and body parameters in one map, and the uploaded files by field name. */
    public static class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        /** The parameter, or "" when it was not sent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double doubleParam(String name, double def) {
            try {
                return Double.parseDouble(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A parameter that carries a JSON object as text (orderInfo, chartInfo, subjectInfo...). */
        public JSONObject json(String name) throws JSONException {
            return new JSONObject(param(name));
        }
    }

    /** All state: the data file's lists, changed in place by the handlers. */
    public final JSONObject data;

    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private int lastId = 1000; // seed ids stay below this
    private HttpServer server;

    private Backend() throws IOException, JSONException {
        String file = System.getProperty("ixdemex.backend.data", "stubs/backend/data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONObject seedPics = data.optJSONObject("pictures");
        if (seedPics != null) {
            for (Iterator<String> it = seedPics.keys(); it.hasNext(); ) {
                String id = it.next();
                pictures.put(id, solidPng(Color.decode(seedPics.getString(id)), 240, 240));
            }
        }
        AppApi.register(this);
        MallApi.register(this);
        GoodsApi.register(this);
        StoreApi.register(this);
        PersonApi.register(this);
        FoundApi.register(this);
    }

    public static Backend start(int port) throws IOException, JSONException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void on(String pathAndAction, Handler h) {
        handlers.put(pathAndAction, h);
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The named list of the data, created empty when the data has none yet. */
    public synchronized JSONArray list(String name) throws JSONException {
        JSONArray a = data.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            data.put(name, a);
        }
        return a;
    }

    /** The entry of the named list whose "id" is id, or null. */
    public synchronized JSONObject find(String listName, String id) throws JSONException {
        JSONArray a = list(listName);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    public synchronized String putPicture(byte[] bytes) {
        String id = nextId();
        pictures.put(id, bytes);
        return id;
    }

    /** The stored bytes of a picture, or null for an unknown id. */
    public synchronized byte[] picture(String id) {
        return pictures.get(id);
    }

    static byte[] solidPng(Color c, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String action = "";
            if (query != null) {
                // A GET built from a url that already holds "?action" gets a second '?'.
                String[] tokens = query.replace('?', '&').split("&");
                if (!tokens[0].contains("=")) {
                    action = tokens[0];
                }
                parseForm(query.replace('?', '&'), r.params);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }

            Handler h = handlers.get(path + "?" + action);
            Object result = null;
            if (h != null) {
                synchronized (this) {
                    result = h.handle(r);
                    if (result instanceof JSONObject) {
                        // written out under the lock, as it may hold live parts of the data
                        result = result.toString();
                    }
                }
            }
            if (result instanceof String) {
                send(ex, 200, "application/json;charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            } else if (result instanceof byte[]) {
                byte[] bytes = (byte[]) result;
                String mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
                send(ex, 200, mime == null ? "application/octet-stream" : mime, bytes);
            } else {
                send(ex, 404, "text/plain", ("no " + path + "?" + action).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a GET query the app appended without encoding
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go to params (UTF-8), parts with a filename to files. */
    private static void parseMultipart(byte[] body, String type, Request r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break; // the closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                Matcher name = NAME.matcher(head.replace("\r\n", ";"));
                if (name.find()) {
                    if (FILENAME.matcher(head).find()) {
                        r.files.put(name.group(1), content);
                    } else {
                        r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend on http://127.0.0.1:" + b.port());
    }
}
