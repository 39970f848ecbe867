/*
 * Stand-in for the AOE push platform (its DNS registration server, passkey server and gateway),
 * which can't be had here. Written on the project's own message classes and StreamParser, it
 * listens on 127.0.0.1 on ephemeral ports and answers what the client sends:
 * DNS: REG -> REGRSP with AOI (the gateway's address and ports);
 * passkey (TLS, with the key and trust stores the client opens): PASS -> PASSRSP with PASS;
 * gateway: REG "+appId" -> REGRSP with TOKEN and HB, REG "-appId" -> REGRSP without TOKEN,
 * ACT -> ACTRSP, POST -> POSTRSP, PSTA -> PSTARSP, LOG -> LOGRSP; push() sends a NOTI to a
 * token, and the client's NOTIRSP with its MSGID is kept in acks.
 * Start: PushServer.start(context); the client finds it through Settings.System aoi_dns_ip and
 * aoi_dns_port, which its starter sets to 127.0.0.1 and dnsPort.
 */
package com.cmcc.aoe.server;

import android.content.Context;

import com.aop.protocol.message.IdMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.NotificationMessage;
import com.aop.protocol.message.RegisterMessage;
import com.aop.protocol.message.RegisterResponse;
import com.net.protocol.core.stream.StreamParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public final class PushServer {
    /** Heartbeat interval (seconds) the gateway gives in REGRSP HB. */
    public static final int HEARTBEAT = 300;
    private static final String B32 = "abcdefghijklmnopqrstuvwxyz234567";
    private static final String PASSWORD = "KEYSTORE_PASSWORD";

    public final int dnsPort;
    public final int passkeyPort;
    public final int gatewayPort;
    /** Every message the three listeners received, in order. */
    public final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    /** The NOTIRSP acks the client sent, by MSGID. */
    public final Map<String, RegisterResponse> acks = new ConcurrentHashMap<String, RegisterResponse>();
    /** The gateway answers ACT while this is true. */
    public volatile boolean answerHeartbeat = true;

    private final ServerSocket dns;
    private final ServerSocket passkey;
    private final ServerSocket gateway;
    private final List<Socket> open = new CopyOnWriteArrayList<Socket>();
    private final Map<String, String> appOfToken = new ConcurrentHashMap<String, String>();
    private final Map<String, Socket> socketOfToken = new ConcurrentHashMap<String, Socket>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    private PushServer(Context context) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        dns = new ServerSocket(0, 50, loopback);
        gateway = new ServerSocket(0, 50, loopback);
        passkey = tls(context).getServerSocketFactory().createServerSocket(0, 50, loopback);
        ((SSLServerSocket) passkey).setNeedClientAuth(true);
        dnsPort = dns.getLocalPort();
        passkeyPort = passkey.getLocalPort();
        gatewayPort = gateway.getLocalPort();
    }

    /** Opens the three listeners and serves each connection on its own thread. */
    public static PushServer start(Context context) throws Exception {
        PushServer server = new PushServer(context);
        server.listen(server.dns);
        server.listen(server.passkey);
        server.listen(server.gateway);
        return server;
    }

    /** The passkey server's TLS: the client's own key store and trust store (assets). */
    private static SSLContext tls(Context context) throws Exception {
        KeyStore keys = KeyStore.getInstance("BKS");
        keys.load(context.getAssets().open("users_key.keystore"), PASSWORD.toCharArray());
        KeyStore trust = KeyStore.getInstance("BKS");
        trust.load(context.getAssets().open("users_trust.bks"), PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    private void listen(final ServerSocket listener) {
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = listener.accept();
                        open.add(socket);
                        daemon(new Runnable() {
                            public void run() {
                                serve(listener, socket);
                            }
                        });
                    }
                } catch (IOException closed) {
                    // close() ends the listener
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "PushServer");
        t.setDaemon(true);
        t.start();
    }

    private void serve(ServerSocket listener, Socket socket) {
        StreamParser parser = new StreamParser();
        byte[] buf = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                parser.feed(chunk);
                for (Message m = parser.readMessage(); m != null; m = parser.readMessage()) {
                    received.add(m);
                    Message answer = listener == dns ? dnsAnswer(m)
                            : listener == passkey ? passkeyAnswer(m) : gatewayAnswer(m, socket);
                    if (answer != null) {
                        write(socket, answer.toBytes());
                    }
                }
            }
        } catch (Exception e) {
            // a dropped connection or a message the parser rejects ends this connection
        } finally {
            closeQuietly(socket);
        }
    }

    private RegisterResponse dnsAnswer(Message m) throws Exception {
        if (m.getType() != MessageType.REG) {
            return null;
        }
        return answer(m, "AOI", "IP=127.0.0.1;PORT=" + gatewayPort + ";SSLPORT=" + passkeyPort);
    }

    private RegisterResponse passkeyAnswer(Message m) throws Exception {
        if (!(m instanceof IdMessage)) {
            return null;
        }
        return answer(m, "PASS", Long.toHexString(random.nextLong()));
    }

    private RegisterResponse gatewayAnswer(Message m, Socket socket) throws Exception {
        switch (m.getType()) {
        case REG:
            String accepted = ((RegisterMessage) m).getAccepted();
            String appId = accepted == null ? "" : accepted.substring(1);
            if (accepted != null && accepted.startsWith("-")) {
                for (Map.Entry<String, String> e : appOfToken.entrySet()) {
                    if (e.getValue().equals(appId)) {
                        appOfToken.remove(e.getKey());
                        socketOfToken.remove(e.getKey());
                    }
                }
                return answer(m);
            }
            String token = Long.toHexString(random.nextLong());
            appOfToken.put(token, appId);
            socketOfToken.put(token, socket);
            return answer(m, "TOKEN", "(" + appId + "," + token + ")", "HB", "" + HEARTBEAT);
        case ACT:
            return answerHeartbeat ? answer(m) : null;
        case POST:
        case PSTA:
        case LOG:
            return answer(m);
        case RSP:
            RegisterResponse rsp = (RegisterResponse) m;
            if (rsp.getMessageType() == MessageType.NOTI && rsp.getMsgId() != null) {
                acks.put(rsp.getMsgId(), rsp);
            }
            return null;
        default:
            return null;
        }
    }

    /** The request's own response (type and MSEQ), with the given header fields. */
    private static RegisterResponse answer(Message request, String... fields) throws Exception {
        RegisterResponse rsp = request.getResponse();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("MSEQ", rsp.getSeqString());
        for (int i = 0; i < fields.length; i += 2) {
            headers.put(fields[i], fields[i + 1]);
        }
        rsp.parseFields(headers);
        return rsp;
    }

    /**
     * Sends a NOTI to the app that holds the token, over the gateway connection that registered
     * it; property is the PushProperty JSON (or null). Returns its MSGID.
     */
    public String push(String token, int pushType, String property, byte[] body) throws Exception {
        String msgId = "m" + Integer.toHexString(sequence.incrementAndGet());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("MSEQ", Integer.toHexString(sequence.incrementAndGet()));
        headers.put("DST", "LID=" + token);
        headers.put("SRC", "APPID=1");
        headers.put("DstAPPID", appOfToken.get(token));
        headers.put("SrcSP", "SPID=1");
        headers.put("MSGID", msgId);
        headers.put("TRANSMOD", "0");
        headers.put("PushType", "" + pushType);
        if (property != null) {
            headers.put("PushProperty", base32(property.getBytes("UTF-8")));
        }
        headers.put("Content-Length", "" + body.length);
        headers.put("Content-Encoding", "identity");
        NotificationMessage noti = new NotificationMessage();
        noti.parseFields(headers);
        noti.setContent(body);
        write(socketOfToken.get(token), noti.toBytes());
        return msgId;
    }

    /** Waits up to timeoutMs for the client's NOTIRSP to the given MSGID. */
    public RegisterResponse awaitAck(String msgId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!acks.containsKey(msgId) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return acks.get(msgId);
    }

    /** Waits up to timeoutMs for the next received message of the given type (RSP: of that request type). */
    public Message await(MessageType type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Message m = received.poll(left, TimeUnit.MILLISECONDS);
            if (m != null && (m.getType() == type
                    || m instanceof RegisterResponse && ((RegisterResponse) m).getMessageType() == type)) {
                return m;
            }
        }
        return null;
    }

    private static void write(Socket socket, byte[] bytes) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    private static String base32(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                s.append(B32.charAt((buffer >>> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            s.append(B32.charAt((buffer << (5 - bits)) & 31));
        }
        return s.toString();
    }

    /** Closes the listeners and every open connection; their threads end. */
    public void close() {
        closeQuietly(dns);
        closeQuietly(passkey);
        closeQuietly(gateway);
        for (Socket s : open) {
            closeQuietly(s);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
