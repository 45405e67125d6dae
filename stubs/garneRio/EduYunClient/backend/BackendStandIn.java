// Stand-in for the school backend (gate, application server, version check, Aliyun OSS), which
// can't be had: a plain HTTP server on 127.0.0.1 that speaks the app's own wire format (TcpClient:
// JSON packet -> gzip (ZipHelper) -> AES (AESHelper) -> Base64, the same way back) and answers
// with the data its caller put in (put / putError / putPath, or a data file through load).
// - GateServer.aspx answers IPUtil with this server's own address and port.
// - Any other wire-format request (Function*.aspx by command/command2, api/Comm/*.aspx by path) is
//   answered with the first reply put in that matches (replies put after a data file was loaded
//   come before the file's); with none, the common error reply
//   (command 1, command2 5).
// - Plain requests (GET Version.svc/...) get the reply's context as plain JSON, or the common error.
// - PUT stores the body under the path (Aliyun OSS uploads, /bucket/key; the OSS SDK, sent to an
//   IP, asks for //key, which is stored as bucket/key); GET serves it back.
// The server is a plain socket server (one request a connection), as the JDK's own HTTP server
// refuses the OSS SDK's //key request line.
// Every request is recorded (requests()) so a test reads what the app sent.
// The app is pointed here by the system property eduyun.server (NetworkUtils.server); shared()
// starts one server per process and sets it.
package garneRio.EduYunClient.backend;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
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

    /** The OSS bucket (net.OSSImpl) that an upload without one goes to. */
    private static final String BUCKET = "eduyunclient";

    private ServerSocket server;
    private final List<Reply> replies = new ArrayList<>();
    /** How many replies came from the data file; those put after it are tried first. */
    private int loaded;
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
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    serve(new Exchange(socket));
                                } catch (IOException ignored) {
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** http://127.0.0.1:PORT, the value for the eduyun.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Forgets every reply, request and stored object. */
    public synchronized void reset() {
        replies.clear();
        loaded = 0;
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
        loaded = replies.size();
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

    private void serve(Exchange exchange) throws IOException {
        String method = exchange.method;
        String path = exchange.path.substring(1);
        byte[] body = exchange.body;
        if ("PUT".equals(method)) {
            if (path.startsWith("/")) {//OSS SDK按IP访问时不带bucket
                path = BUCKET + path;
            }
            synchronized (this) {
                objects.put(path, body);
                requests.add(new Request(method, path, null));
            }
            exchange.headers.put("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
            exchange.headers.put("x-oss-request-id", String.valueOf(System.nanoTime()));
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
            for (int i = 0; i < replies.size(); i++) {//先查加载数据文件之后放入的回复
                Reply r = replies.get((i + loaded) % replies.size());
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

    private static void send(Exchange exchange, int code, byte[] data) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n");
        for (Map.Entry<String, String> header : exchange.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(data.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = exchange.socket.getOutputStream();
        out.write(head.toString().getBytes("UTF-8"));
        out.write(data);
        out.flush();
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

    /** One HTTP request read from a connection: request line, headers, body (by length or chunked). */
    private static final class Exchange {
        final Socket socket;
        final String method;
        final String path;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Exchange(Socket socket) throws IOException {
            this.socket = socket;
            InputStream in = socket.getInputStream();
            String[] request = readLine(in).split(" ");
            method = request[0];
            String target = request.length > 1 ? request[1] : "/";
            int query = target.indexOf('?');
            path = java.net.URLDecoder.decode(query < 0 ? target : target.substring(0, query), "UTF-8");
            Map<String, String> received = new HashMap<>();
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    received.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(received.get("expect"))) {
                socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(received.get("transfer-encoding"))) {
                int size;
                while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                    copy(in, bos, size);
                    readLine(in);
                }
                readLine(in);
            } else if (received.containsKey("content-length")) {
                copy(in, bos, Integer.parseInt(received.get("content-length")));
            }
            body = bos.toByteArray();
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString("UTF-8");
        }

        private static void copy(InputStream in, OutputStream out, int size) throws IOException {
            byte[] buf = new byte[8192];
            int len;
            while (size > 0 && (len = in.read(buf, 0, Math.min(buf.length, size))) > 0) {
                out.write(buf, 0, len);
                size -= len;
            }
        }
    }
}
