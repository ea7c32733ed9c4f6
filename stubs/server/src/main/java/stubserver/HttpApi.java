// Stand-in for the app's HTTP backend: the server, its routes, the request encodings and the envelope.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's HTTP backend: the JDK's HTTP server, a router from path to handler, the
 * request encodings the app sends (JSON, the Base64-and-signed JSON, form fields, query parameters,
 * multipart uploads) and the {code, msg, data} envelope. The handlers live in the *Api classes.
 */
final class HttpApi {

    /** Where most of the driver's paths live. */
    static final String DRIVER_PATH = "api/freight/open/driver/";

    /** A server-side refusal: answered as the envelope's code and msg. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer that is not an envelope (a page, a picture, an uploaded file). */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    /** One request: its parameters whatever the encoding, its files, and the signed-in driver. */
    static final class Call {
        final String path;
        final JsonElement body;
        final JsonObject params = new JsonObject();
        final Map<String, Part> files = new HashMap<>();
        Store.Session session;

        Call(String path, JsonElement body) {
            this.path = path;
            this.body = body;
        }

        String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String key) {
            String v = str(key);
            if (v == null || v.isEmpty()) throw new ApiError(Store.ERR, "缺少参数" + key);
            return v;
        }

        /** A parameter the app sends Base64-encoded, decoded. */
        String needBase64(String key) {
            try {
                return new String(Base64.getDecoder().decode(need(key)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(Store.ERR, "参数格式错误" + key);
            }
        }

        double dbl(String key) {
            String v = str(key);
            try {
                return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(Store.ERR, "参数格式错误" + key);
            }
        }

        /** The signed-in driver. */
        JsonObject driver() {
            return session.driver;
        }

        String driverId() {
            return session.driver.get("driverId").getAsString();
        }
    }

    static final class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private HttpServer server;

    HttpApi(Store store) {
        this.store = store;
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** A path that carries a value after [prefix] (e.g. "faceImg/{id}"). */
    void routePrefix(String prefix, Handler h) {
        prefixRoutes.put(prefix, h);
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Handler h = routes.get(path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (path.startsWith(e.getKey())) h = e.getValue();
                }
            }
            if (h == null) {
                status = 404;
                out = envelope(404, "接口不存在: " + path, JsonNull.INSTANCE);
            } else {
                Call call = read(ex, path);
                synchronized (store) {
                    call.session = store.authenticate(path, ex.getRequestHeaders().getFirst("token"));
                    decodeSigned(call);
                    Object data = h.handle(call);
                    out = data instanceof Raw ? data : envelope(0, "成功", store.gson.toJsonTree(data));
                }
            }
        } catch (ApiError e) {
            if (e.code == 404) status = 404;
            out = envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = envelope(500, "服务器错误: " + e, JsonNull.INSTANCE);
        }
        byte[] bytes;
        String type;
        if (out instanceof Raw) {
            bytes = ((Raw) out).bytes;
            type = ((Raw) out).type;
        } else {
            bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        // a null data is left out: Gson can't read "data": null into the JsonObject many callers ask for
        if (data != null && !data.isJsonNull()) o.add("data", data);
        return o;
    }

    /** Query parameters, then the body by its content type, into call.params. */
    private static Call read(HttpExchange ex, String path) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String type = contentType.toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonElement body = JsonNull.INSTANCE;
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Part> files = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            multipart(raw, contentType.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, files);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text, fields);
        } else if (!text.isEmpty()) {
            try {
                body = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                body = new JsonPrimitive(text);   // a bare id sent as plain text
            }
        }
        Call call = new Call(path, body);
        form(ex.getRequestURI().getRawQuery(), fields);
        for (Map.Entry<String, String> f : fields.entrySet()) call.params.addProperty(f.getKey(), f.getValue());
        if (body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) call.params.add(e.getKey(), e.getValue());
        }
        call.files.putAll(files);
        return call;
    }

    /**
     * The signed form {"object": Base64(JSON), "sign": md5hex(object + random_key)}: the key is the
     * session's (the text "null" before login); a wrong sign is refused, a right one unwraps the JSON.
     */
    private static void decodeSigned(Call call) {
        if (call.params.size() != 2 || !call.params.has("object") || !call.params.has("sign")) return;
        String object = call.str("object");
        String key = call.session == null ? "null" : call.session.randomKey;
        if (!Store.md5(object + key).equals(call.str("sign"))) throw new ApiError(40002, "签名错误，请重新登录");
        JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(object), StandardCharsets.UTF_8)).getAsJsonObject();
        call.params.remove("object");
        call.params.remove("sign");
        for (Map.Entry<String, JsonElement> e : json.entrySet()) call.params.add(e.getKey(), e.getValue());
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts into fields, parts with a file name into files. */
    private static void multipart(byte[] raw, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;                 // past the boundary's CRLF
            int next = indexOf(raw, delim, start);
            if (next < 0 || start >= raw.length) break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) files.put(name, new Part(fileName, content));
            else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
