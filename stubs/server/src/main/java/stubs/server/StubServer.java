// Stand-in for the apps' servers (the phone backend and the TV server), written from the apps'
// callers: entry point, HTTP routes (phone forms, multipart uploads and the files they stored, the
// TV's update/disable calls, power images, operator admin routes) and the TV's socket.io server.
// Usage: java ... stubs.server.StubServer <httpPort> <socketPort>; prints "READY http=P socket=S",
// one line per request or event, and exits when stdin reaches EOF.
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final Store store = new Store();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StubServer <httpPort> <socketPort>");
            System.exit(2);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        int port = http.getAddress().getPort();
        store.base = "http://127.0.0.1:" + port;
        http.start();

        Configuration conf = new Configuration();
        conf.setHostname("127.0.0.1");
        conf.setPort(Integer.parseInt(args[1]));
        SocketIOServer io = new SocketIOServer(conf);
        for (String ev : List.of("tv_power_on", "register_tv", "RequestMessages", "tv_heartbeat", "tv_power_off", "tv_shutdown"))
            io.addEventListener(ev, Map.class, (client, data, ack) -> store.tvEvent(ev, client, data));
        io.addConnectListener(c -> log("SOCKET connect " + c.getSessionId()));
        io.addDisconnectListener(store::disconnected);
        io.start();

        log("READY http=" + port + " socket=" + conf.getPort());
        System.in.transferTo(OutputStream.nullOutputStream()); // until the parent goes away
        io.stop();
        http.stop(0);
        System.exit(0);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.equals("get_register.php") || path.equals("unsubscribe.php")) {
                q.putAll(form(new String(body, UTF_8)));
                StringBuilder line = new StringBuilder("HTTP " + path);
                for (String k : List.of("tag", "uid", "groupId", "tvId", "messageId")) if (q.containsKey(k)) line.append(' ').append(k).append('=').append(q.get(k));
                log(line.toString());
                json(x, 200, store.phone(q));
            } else if (path.equals("upload_avatar.php") || path.equals("sendMessageWithImage.php")) {
                String dir = path.equals("upload_avatar.php") ? "img_avatar_users" : "img_messages";
                Part p = filePart(x.getRequestHeaders().getFirst("Content-Type"), body);
                if (p == null) {
                    log("HTTP " + path + " no part 'file'");
                    json(x, 400, new JSONObject().put("success", false).put("error", "no multipart part named file"));
                } else {
                    String name = store.saveFile(dir, p.filename, p.data);
                    log("HTTP " + path + " file=" + name + " bytes=" + p.data.length);
                    json(x, 200, new JSONObject().put("success", true).put("file", name));
                }
            } else if (path.startsWith("img_avatar_users/") || path.startsWith("img_messages/")) {
                int s = path.indexOf('/');
                byte[] b = store.file(path.substring(0, s), path.substring(s + 1));
                log("HTTP GET " + path + (b == null ? " 404" : " " + b.length + " bytes"));
                if (b == null) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(x, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), b);
            } else if (path.equals("power/on.png") || path.equals("power/off.png")) {
                log("HTTP GET " + path);
                try (InputStream in = StubServer.class.getResourceAsStream("/" + path)) {
                    send(x, 200, "image/png", in.readAllBytes());
                }
            } else if (path.equals("note_tv/update_tv.php") || path.equals("note_tv/disable_tv.php")) {
                String tvId = q.getOrDefault("tvId", "");
                log("HTTP " + path + " tvId=" + tvId + (q.containsKey("version") ? " version=" + q.get("version") : ""));
                if (tvId.isEmpty()) { json(x, 400, new JSONObject().put("success", false).put("error", "tvId missing")); return; }
                Store.Tv t = path.endsWith("update_tv.php") ? store.otaVersion(tvId, q.getOrDefault("version", "")) : store.disable(tvId);
                json(x, 200, new JSONObject().put("success", true).put("tvId", t.tvId).put("version", t.version).put("status", t.status));
            } else if (path.equals("admin/maintenance") || path.equals("admin/maintenance_off") || path.equals("admin/silent_update")) {
                String ev = path.substring("admin/".length()), tvId = q.getOrDefault("tvId", "");
                Map<String, Object> data = new LinkedHashMap<>();
                if (ev.equals("silent_update")) {
                    data.put("latestVersion", q.getOrDefault("latestVersion", ""));
                    data.put("apkUrl", q.getOrDefault("apkUrl", ""));
                }
                log("HTTP " + path + " tvId=" + (tvId.isEmpty() ? "*" : tvId));
                json(x, 200, new JSONObject().put("sent", store.command(tvId, ev, data)));
            } else {
                log("HTTP " + x.getRequestMethod() + " " + path + " 404");
                send(x, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            log("ERROR " + e);
            try { send(x, 500, "text/plain", e.toString().getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            x.close();
        }
    }

    static void json(HttpExchange x, int code, JSONObject o) throws IOException {
        send(x, code, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    /** x-www-form-urlencoded (or a query string) into a map. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    record Part(String filename, byte[] data) { }

    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** The part named "file" of a multipart/form-data body, or null. */
    static Part filePart(String contentType, byte[] body) {
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!b.find()) return null;
        byte[] delim = ("--" + b.group(1)).getBytes(ISO_8859_1), next = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            Matcher n = NAME.matcher(head);
            if (n.find() && n.group(1).equals("file")) {
                Matcher fn = FILENAME.matcher(head);
                return new Part(fn.find() ? fn.group(1) : "file", Arrays.copyOfRange(body, headEnd + 4, end));
            }
            pos = end + 2;
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
