package garneRio.EduYunClient.chat;

import com.mitator.chatdemo.MyExtensionElement;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;

/**
 * The chat server the app's XMPP login reaches: Debian's prosody on 127.0.0.1, started once per
 * JVM from src/test/resources/prosody/prosody.cfg.lua in target/prosody/<port> (stopped at exit), with the
 * accounts of the data file's users, made by in-band registration with the password the app logs
 * in with.
 */
public final class ChatServer {
    public static final String HOST = "127.0.0.1";
    static final String PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
    /**
     * Accounts registered on each new server; the tests log in or act as these uids.
     */
    private static final long[] ACCOUNTS = {20001, 20002, 20003};
    private static int sPort;

    private ChatServer() {
    }

    /** Starts the server when it isn't running and puts its address as the reply to 20/21 (GET_IP). */
    public static synchronized void put(BackendStandIn backend) throws Exception {
        // 0 means no server yet in this JVM. start sets sPort only once the server answers, so a
        // failed start leaves 0 and the next put tries again.
        if (sPort == 0) {
            start();
        }
        backend.put(20, 21, new JSONObject().put("ip", HOST).put("port", String.valueOf(sPort)));
    }

    private static void start() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket is closed before prosody binds
        // that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // One directory per server: surefire runs several test JVMs at once, each with its own server.
        File dir = new File("target/prosody/" + port).getAbsoluteFile();
        // Clears whatever an earlier run left on this port, so the data directory starts empty and
        // every account below is registered fresh.
        deleteTree(dir);
        new File(dir, "data").mkdirs();
        String config;
        try (InputStream in = ChatServer.class.getResourceAsStream("/prosody/prosody.cfg.lua")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File cfg = new File(dir, "prosody.cfg.lua");
        // The resource is a template: __PORT__ and __DIR__ become this server's port and absolute
        // directory.
        Files.write(cfg.toPath(), config.replace("__PORT__", String.valueOf(port))
                .replace("__DIR__", dir.getPath()).getBytes(StandardCharsets.UTF_8));
        final Process process = new ProcessBuilder("prosody", "--config", cfg.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "stdout.log")).start();
        // The prosody process ends with the JVM, including when a test fails.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls every 50 ms for up to 15 s until the port accepts a connection. It gives up at
        // once if prosody has exited; its output is in dir/stdout.log.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket s = new Socket(HOST, port)) {
                break;
            } catch (Exception e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("prosody did not start, see " + dir);
                }
                Thread.sleep(50);
            }
        }
        // Set before registering, since config() reads sPort.
        sPort = port;
        for (long uid : ACCOUNTS) {
            XMPPConnection c = new XMPPTCPConnection(config());
            c.connect();
            // In-band registration. Each uid is new here because the data directory was emptied.
            AccountManager.getInstance(c).createAccount(String.valueOf(uid), PASSWORD);
            c.disconnect();
        }
    }

    private static ConnectionConfiguration config() {
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, sPort, HOST);
        // Plain connection with no TLS negotiation.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        return config;
    }

    /** A plain Smack client logged in as uid (another user of the chat, outside the app). */
    public static XMPPConnection client(long uid) throws Exception {
        XMPPConnection c = new XMPPTCPConnection(config());
        c.connect();
        // Logs in with resource "test", so the sender's full address is uid@host/test.
        c.login(String.valueOf(uid), PASSWORD, "test");
        return c;
    }

    /**
     * uid, a plain Smack client, enters the live room roomId once the app's user appUid is in it and
     * says text there as the live screens send it (kind 11, the sender's nick in the "user" element).
     * Returns the client, for the test to disconnect.
     */
    public static XMPPConnection sayInLiveRoom(long uid, String nick, long roomId, long appUid, String text) throws Exception {
        XMPPConnection c = client(uid);
        final String jid = roomId + "@conference." + HOST;
        final MultiUserChat room = new MultiUserChat(c, jid);
        room.join(String.valueOf(uid));
        // Sends only once the app's user is an occupant, so the message reaches that user live.
        StandIn.waitFor(() -> room.getOccupants().contains(jid + "/" + appUid));
        Message message = room.createMessage();
        message.addExtension(new MyExtensionElement("cg_cmd_msg_type", "11"));
        MyExtensionElement user = new MyExtensionElement("user", "0");
        user.addAttr("nick_name", nick);
        message.addExtension(user);
        message.setBody(text);
        room.sendMessage(message);
        return c;
    }

    /** client, already in the live room roomId, sends it a room notice: kind 11 with ext (the notice's JSON). */
    public static void notice(XMPPConnection client, long roomId, String ext) throws Exception {
        // Joins nothing. client must already be in the room; createMessage only addresses the
        // message to the room.
        Message message = new MultiUserChat(client, roomId + "@conference." + HOST).createMessage();
        message.addExtension(new MyExtensionElement("cg_cmd_msg_type", "11"));
        message.addExtension(new MyExtensionElement("ext", ext));
        client.sendPacket(message);
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
