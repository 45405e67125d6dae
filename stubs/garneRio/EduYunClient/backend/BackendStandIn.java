// Stand-in for the school backend (gate, application server, version check, Aliyun OSS), which
// can't be had: a plain HTTP server on 127.0.0.1 that speaks the app's own wire format (TcpClient:
// JSON packet -> gzip (ZipHelper) -> AES (AESHelper) -> Base64, the same way back) and answers
// with the data its caller put in (put / putError / putPath, or a data file through load).
// - GateServer.aspx answers IPUtil with this server's own address and port.
// - Any other wire-format request (Function*.aspx by command/command2, api/Comm/*.aspx by path) is
//   answered with the first reply put in that matches; with none, the common error reply
//   (command 1, command2 5).
// - Plain requests (GET Version.svc/...) get the reply's context as plain JSON, or the common error.
// - PUT stores the body under the path (Aliyun OSS uploads, /bucket/key); GET serves it back.
// Every request is recorded (requests()) so a test reads what the app sent.
// The app is pointed here by the system property eduyun.server (NetworkUtils.server); shared()
// starts one server per process and sets it.
package garneRio.EduYunClient.backend;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.helper.AESHelper;
import garneRio.EduYunClient.net.helper.ZipHelper;

public class BackendStandIn {
    public static final String SETTING = "eduyun.server";

    /** One request the app sent. */
    public static class Request {
        public final String method;
        public final String path;
        /** The decoded wire packet (command, command2, context, token, uid, ...), or null for a plain request. */
        public final JSONObject packet;
        public final int command;
        public final int command2;

        Request(String method, String path, JSONObject packet) {
            this.method = method;
            this.path = path;
            this.packet = packet;
            this.command = packet == null ? 0 : packet.optInt("command");
            this.command2 = packet == null ? 0 : packet.optInt("command2");
        }

        /** The packet's context (the request data), or an empty object. */
        public JSONObject context() {
            JSONObject context = packet == null ? null : packet.optJSONObject("context");
            return context == null ? new JSONObject() : context;
        }

        @Override
        public String toString() {
            return method + " /" + path + (packet == null ? "" : " " + command + "/" + command2 + " " + context());
        }
    }

    private static class Reply {
        String path;
        int command;
        int command2;
        JSONObject match;
        Object context;
        int enumErro = -1;
        String message;

        boolean matches(Request request) {
            if (path != null) {
                if (!request.path.startsWith(path)) return false;
            } else if (request.packet == null || request.command != command || request.command2 != command2) {
                return false;
            }
            if (match != null) {
                JSONObject context = request.context();
                Iterator<String> keys = match.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object sent = context.has(key) ? context.opt(key) : request.packet == null ? null : request.packet.opt(key);
                    if (sent == null || !String.valueOf(sent).equals(String.valueOf(match.opt(key)))) return false;
                }
            }
            return true;
        }
    }

    private static BackendStandIn sShared;

    private HttpServer server;
    private final List<Reply> replies = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();

    /** The one stand-in of this process, started on first use; sets the eduyun.server property to it. */
    public static synchronized BackendStandIn shared() throws IOException {
        if (sShared == null) {
            sShared = new BackendStandIn().start();
        }
        System.setProperty(SETTING, sShared.url());
        return sShared;
    }

    /** Starts on a free port of 127.0.0.1. */
    public BackendStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the eduyun.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Forgets every reply, request and stored object. */
    public synchronized void reset() {
        replies.clear();
        requests.clear();
        objects.clear();
    }

    /** Answers command/command2 with context (a JSONObject, JSONArray, String or number). */
    public void put(int command, int command2, Object context) {
        put(command, command2, null, context);
    }

    /** As put, only for requests whose context (or packet) has every key/value of match. */
    public synchronized void put(int command, int command2, JSONObject match, Object context) {
        Reply reply = new Reply();
        reply.command = command;
        reply.command2 = command2;
        reply.match = match;
        reply.context = context;
        replies.add(reply);
    }

    /** Answers command/command2 with the common error reply (command 1, command2 5) carrying enum_erro and message. */
    public synchronized void putError(int command, int command2, int enumErro, String message) {
        Reply reply = new Reply();
        reply.command = command;
        reply.command2 = command2;
        reply.enumErro = enumErro;
        reply.message = message;
        replies.add(reply);
    }

    /** Answers requests whose path (without the leading '/') starts with path. */
    public synchronized void putPath(String path, Object context) {
        Reply reply = new Reply();
        reply.path = path.startsWith("/") ? path.substring(1) : path;
        reply.context = context;
        replies.add(reply);
    }

    /**
     * Loads a data file: {"replies":[{"command":3,"command2":1,"match":{..},"context":..},
     * {"path":"api/Comm/..","context":..}, {"command":..,"command2":..,"enum_erro":1,"message":".."}]}.
     */
    public void load(InputStream in) throws Exception {
        JSONArray array = new JSONObject(new String(readAll(in), "UTF-8")).getJSONArray("replies");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.has("path")) {
                putPath(item.getString("path"), item.opt("context"));
            } else if (item.has("enum_erro")) {
                putError(item.getInt("command"), item.getInt("command2"), item.getInt("enum_erro"), item.optString("message"));
            } else {
                put(item.getInt("command"), item.getInt("command2"), item.optJSONObject("match"), item.opt("context"));
            }
        }
    }

    /** Every request so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests with this command/command2, oldest first. */
    public synchronized List<Request> requests(int command, int command2) {
        List<Request> list = new ArrayList<>();
        for (Request request : requests) {
            if (request.packet != null && request.command == command && request.command2 == command2) {
                list.add(request);
            }
        }
        return list;
    }

    /** A stored object (OSS upload) by its path, e.g. "bucket/avatar/1/a.jpg", or null. */
    public synchronized byte[] object(String path) {
        return objects.get(path);
    }

    /** Packs a JSON text in the wire format (gzip, AES, Base64). */
    public static String encode(String json) throws Exception {
        return AESHelper.encrypt(ZipHelper.compressForGzip(json));
    }

    /** Unpacks a wire-format body. */
    public static String decode(byte[] body) throws Exception {
        return ZipHelper.decompressForGzip(AESHelper.decrypt(Base64.decode(body, Base64.DEFAULT)));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        if ("PUT".equals(method)) {
            synchronized (this) {
                objects.put(path, body);
                requests.add(new Request(method, path, null));
            }
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", String.valueOf(System.nanoTime()));
            send(exchange, 200, new byte[0]);
            return;
        }
        JSONObject packet = null;
        if (body.length > 0) {
            try {
                packet = new JSONObject(decode(body));
            } catch (Exception e) {
                packet = null;
            }
        }
        Request request = new Request(method, path, packet);
        byte[] object;
        Reply reply = null;
        synchronized (this) {
            requests.add(request);
            object = packet == null ? objects.get(path) : null;
            for (Reply r : replies) {
                if (r.matches(request)) {
                    reply = r;
                    break;
                }
            }
        }
        try {
            if (object != null) {
                send(exchange, 200, object);
            } else if (packet == null) {
                String text = reply != null && reply.enumErro < 0 ? String.valueOf(reply.context) : errorPacket(0, "no reply").toString();
                send(exchange, 200, text.getBytes("UTF-8"));
            } else if (path.endsWith("GateServer.aspx")) {
                JSONObject gate = new JSONObject();
                gate.put("ip", "127.0.0.1");
                gate.put("port", port());
                send(exchange, 200, encode(gate.toString()).getBytes("UTF-8"));
            } else {
                JSONObject answer;
                if (reply == null) {
                    answer = errorPacket(0, "no reply for " + request.command + "/" + request.command2 + " " + path);
                } else if (reply.enumErro >= 0) {
                    answer = errorPacket(reply.enumErro, reply.message);
                } else {
                    answer = new JSONObject();
                    answer.put("command", request.command);
                    answer.put("command2", request.command2);
                    answer.put("context", reply.context == null ? JSONObject.NULL : reply.context);
                }
                send(exchange, 200, encode(answer.toString()).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The common error reply: command 1, command2 5, context {enum_erro, message}. */
    private static JSONObject errorPacket(int enumErro, String message) throws Exception {
        JSONObject context = new JSONObject();
        context.put("enum_erro", enumErro);
        context.put("message", message);
        JSONObject packet = new JSONObject();
        packet.put("command", 1);
        packet.put("command2", 5);
        packet.put("context", context);
        return packet;
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }
}
