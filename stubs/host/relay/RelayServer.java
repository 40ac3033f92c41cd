/*
 * Stand-in for the relay server that the app talks to (NetClient: relay.example, port 9201), which
 * can't be had. A small working server that speaks the protocol as the client code reads it (see
 * ../shared/NOTES.md): its own RSA key pair (Core.PUBLIC_KEY is its public half), users and
 * messages kept in memory, the service number 10000, version answers and the update download.
 */
package relay;

import com.dorvidex.idear.chipher.Chipher;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class RelayServer {

    public static final int PORT = 9201;
    public static final int HTTP_PORT = 9202;
    public static final String SERVICE_NUMBER = "10000";
    /** The client reads with a 90 s timeout, so every connection gets a line this often. */
    public static final long HEARTBEAT_MILLIS = 60000L;
    /** Messages a new account may send before it is charged. */
    public static final int FREE_MESSAGES = 50;

    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBANp0wYO+eTwuuUQbNMN3WyhDdcbPKe8lQMvLYuUigtyimfCe1QSXQwRTk6YyLQKEITCtrAH9GhQhkyLkvoK9zLYSnh39vfIB7oQCRYFTfCkBbmzm16bClbsZruJwQHnf50vvSdIblcnpV2ScgZP4EUusm1tTEeq7UHdEh0YaqK5LAgMBAAECgYBiGfV/Cq3Z22eiUI9gyfw7OBQvW//KX5HaEvNNz7Ixj6mOt10UyzKywi93fmfdDeXzvMIWQImSCcPP8yYkg0RmmM2DmyvK+vphKh/LHls9Te8ydzPOHR7YZgcUeBBxBuxwJ+QAI5DmYIhDddZ2T5hM/QWB6gN8zcPkpdaT//XLBQJBAOrHhlt1phtUMDRroncpF/YLC9CAiWvvjHvwOhZOhRklQk2eyeIDWOehZ8X85z+lTFEcazF5CXSUAxLBO1kth10CQQDuM4gj7fG8C/5EjPPKzF6aUARw28NrNnEHsBVYnFc9YizxxDj85UXjlj89ueUZVbPej1bqmQH4vEAO5kaLV/nHAkEAlawlZ2EVSA7fvEtyA21bLSvVmFKZSQoqEUkQfvAHwgQSxNEZ+tAPeXtYYMvd0KFcickIPT3gXUWOwAIYB74SsQJBAN0+8AyvTgCkAyAY67hJ6vTZrcZF2VUT1BiX7LvJOx7AuY41+9ip/ChPvZ3PtIO7nr3x1YFBbRtjfvxX1t5GcLECQQCeyXmrDBQtiYgTJmcUiZdhB8SVxwppi/SXPQHuGHhz711br66qB7kByDtb9SbJAQfsK4BPmGcS8fAtf3t/oqpW";

    /** A relay account. */
    public static class Account {
        public final String uid;
        public final String email;
        public volatile String passHash;
        public volatile int sent;

        Account(String uid, String email, String passHash) {
            this.uid = uid;
            this.email = email;
            this.passHash = passHash;
        }
    }

    /** A message on its way to a user: the fields of request 200, after the id. */
    public static class Delivery {
        public final String id;
        public final String from;
        public final String to;
        public final String content;
        public final long sendTime;

        Delivery(String id, String from, String to, String content, long sendTime) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.content = content;
            this.sendTime = sendTime;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Messages not yet acknowledged by their receiver, by receiver UID. */
    private final Map<String, List<Delivery>> held = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final AtomicLong nextUid = new AtomicLong(100001);
    private final AtomicLong nextMsgId = new AtomicLong(1);
    private final PrivateKey privateKey;
    private volatile Integer newestVersion;
    private volatile Integer lowestVersion;
    private ServerSocket serverSocket;
    private HttpServer httpServer;
    private Thread heartbeat;

    public RelayServer() {
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the versions the relay offers; null newest means the client's own version is the newest. */
    public void setVersion(Integer newest, Integer lowest) {
        this.newestVersion = newest;
        this.lowestVersion = lowest;
    }

    /** Opens an account, as a registration by another client would; gives its UID. */
    public String addAccount(String email, String passHash) {
        Account a = new Account(String.valueOf(nextUid.getAndIncrement()), email, passHash);
        accounts.put(a.uid, a);
        return a.uid;
    }

    /** Sends a message from one user to another, as that user's client would. */
    public void sendMessage(String from, String to, String text) {
        deliver(new Delivery(String.valueOf(nextMsgId.getAndIncrement()), from, to, b64(text), System.currentTimeMillis()));
    }

    public Account account(String uid) {
        return accounts.get(uid);
    }

    public List<Delivery> heldFor(String uid) {
        return new ArrayList<>(held.getOrDefault(uid, List.of()));
    }

    public synchronized RelayServer start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(loopback, PORT));
        httpServer = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        httpServer.createContext("/", exchange -> {
            byte[] body = ("update package of version " + newestVersion).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        httpServer.start();
        Thread acceptor = new Thread(this::acceptLoop, "relay-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        heartbeat = new Thread(this::heartbeatLoop, "relay-heartbeat");
        heartbeat.setDaemon(true);
        heartbeat.start();
        return this;
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        if (httpServer != null) {
            httpServer.stop(0);
        }
        if (heartbeat != null) {
            heartbeat.interrupt();
        }
        dropConnections();
    }

    /** Closes every client connection, as a relay restart or a network cut would. */
    public void dropConnections() {
        for (Connection c : connections) {
            c.close();
        }
    }

    /** Number of connections that are logged in as this UID. */
    public int onlineCount(String uid) {
        int n = 0;
        for (Connection c : connections) {
            if (c.account != null && c.account.uid.equals(uid)) {
                n++;
            }
        }
        return n;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c, "relay-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void heartbeatLoop() {
        while (true) {
            try {
                Thread.sleep(HEARTBEAT_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            for (Connection c : connections) {
                c.send("P#0#0");
            }
        }
    }

    /** Sends a message to its receiver if online; it stays held until the receiver acknowledges it. */
    private void deliver(Delivery d) {
        held.computeIfAbsent(d.to, k -> new CopyOnWriteArrayList<>()).add(d);
        for (Connection c : connections) {
            if (c.account != null && c.account.uid.equals(d.to)) {
                c.push(d);
            }
        }
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** One client connection: its session key and, once logged in, its account. */
    private class Connection implements Runnable {
        private final Socket socket;
        private final PrintWriter out;
        private volatile byte[] sessionKey;
        private volatile Account account;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("#", -1);
                    if (f.length == 3) {
                        handle(f[0], f[1], f[2]);
                    }
                }
            } catch (Exception e) {
                // the connection ends
            } finally {
                close();
            }
        }

        synchronized void send(String line) {
            out.println(line);
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        private void reply(String protocol, String text) {
            send("P#" + protocol + "#" + encrypt(text));
        }

        private String encrypt(String text) {
            return Base64.getEncoder().encodeToString(Chipher.encrypt(text, sessionKey));
        }

        void push(Delivery d) {
            send("R#200#" + encrypt(d.id + "#" + d.from + "#" + d.to + "#" + d.content + "#" + d.sendTime));
        }

        private void loggedIn(Account a) {
            account = a;
            for (Delivery d : heldFor(a.uid)) {
                push(d);
            }
        }

        private void handle(String type, String protocol, String payload) throws Exception {
            if (protocol.equals("300") || protocol.equals("310")) {
                String[] device = payload.split("_");
                int code = Integer.parseInt(device[device.length - 1]);
                Integer newest = newestVersion;
                if (newest == null || code >= newest) {
                    send("P#" + protocol + "#" + b64("newest"));
                } else {
                    int lowest = lowestVersion == null ? 0 : lowestVersion;
                    String url = "http://relay.example:" + HTTP_PORT + "/iDear-" + newest + ".apk";
                    send("P#" + protocol + "#" + b64(newest + "#" + lowest + "#" + newest + ".0#1KB#"
                            + b64(url) + "#" + b64(code < lowest ? "此版本已停用" : "") + "#" + b64("版本 " + newest)));
                }
                return;
            }
            if (protocol.equals("1")) {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, privateKey);
                try {
                    sessionKey = rsa.doFinal(Base64.getDecoder().decode(payload));
                    send("P#1#OK");
                } catch (Exception e) {
                    send("P#1#Failed");
                }
                return;
            }
            if (sessionKey == null || protocol.equals("0")) {
                return;
            }
            String[] f = new String(Chipher.decrypt(Base64.getDecoder().decode(payload), sessionKey),
                    StandardCharsets.UTF_8).split("#", -1);
            if (type.equals("P")) {
                if (protocol.equals("200") && account != null) {
                    List<Delivery> mine = held.get(account.uid);
                    if (mine != null) {
                        mine.removeIf(d -> d.id.equals(f[0]));
                    }
                }
                return;
            }
            switch (protocol) {
                case "2": {
                    Account a = accounts.get(f[0]);
                    if (a == null) {
                        a = accounts.values().stream().filter(x -> x.email.equals(f[0])).findFirst().orElse(null);
                    }
                    if (a != null && f.length > 1 && a.passHash.equals(f[1])) {
                        reply("2", "OK#" + a.uid + "#" + a.email);
                        loggedIn(a);
                    } else {
                        reply("2", "Failed");
                    }
                    break;
                }
                case "100": {
                    Account a;
                    synchronized (accounts) {
                        if (accounts.values().stream().anyMatch(x -> x.email.equals(f[0]))) {
                            reply("100", "Exist");
                            break;
                        }
                        a = new Account(String.valueOf(nextUid.getAndIncrement()), f[0], f[1]);
                        accounts.put(a.uid, a);
                    }
                    reply("100", "OK#" + a.uid + "#" + a.email + "#" + a.passHash);
                    loggedIn(a);
                    break;
                }
                case "110": {
                    Account a = accounts.get(f[0]);
                    if (a == null) {
                        reply("110", "Failed");
                    } else {
                        reply("110", "OK#" + a.passHash + "#" + a.email);
                        loggedIn(a);
                    }
                    break;
                }
                case "200": {
                    if (account == null) {
                        break;
                    }
                    reply("200", f[0]);
                    account.sent++;
                    if (accounts.containsKey(f[2])) {
                        deliver(new Delivery(String.valueOf(nextMsgId.getAndIncrement()), account.uid, f[2], f[3],
                                Long.parseLong(f[4])));
                    }
                    break;
                }
                case "500": {
                    if (account == null) {
                        reply("500", "Failed");
                        break;
                    }
                    reply("500", "0");
                    int balance = FREE_MESSAGES - account.sent;
                    deliver(new Delivery(String.valueOf(nextMsgId.getAndIncrement()), SERVICE_NUMBER, account.uid,
                            b64("您的余额为" + balance + "条短信"), System.currentTimeMillis()));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** Runs the relay alone: java relay.RelayServer [newestVersion [lowestVersion]]. */
    public static void main(String[] args) throws Exception {
        RelayServer relay = new RelayServer();
        if (args.length > 0) {
            relay.setVersion(Integer.valueOf(args[0]), args.length > 1 ? Integer.valueOf(args[1]) : null);
        }
        relay.start();
        System.out.println("relay listening on port " + PORT);
        Thread.currentThread().join();
    }
}
