package com.baidu.blabla.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Stand-in for the app's push socket server (ws://socket.example:80, resolved to 127.0.0.2): speaks the
 * text protocol of service/websocket (uri, reqId, version, source, input/output). Each socket is known
 * by the cuid and bduss headers of its handshake.
 */
final class PushServer extends WebSocketServer {
    /** A socket's device and session, from its handshake headers. */
    static final class Peer {
        final String cuid, bduss;

        Peer(String cuid, String bduss) {
            this.cuid = cuid;
            this.bduss = bduss;
        }
    }

    private final AtomicInteger nextReqId = new AtomicInteger(1000);
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private final Gson gson = new Gson();

    PushServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
        // Dead sockets are dropped after two missed pings.
        setConnectionLostTimeout(30);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
            throw startError != null ? startError : new IllegalStateException("push server did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String bduss = handshake.getFieldValue("bduss");
        conn.setAttachment(new Peer(handshake.getFieldValue("cuid"), bduss.isEmpty() ? null : bduss));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    /** Text frames from the app are its answers (source 2) to pushes; anything else is not ours. */
    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    /**
     * A binary request of the app (source 1): 32-byte little-endian header, JSON, binary. Answered with
     * a binary reply (source 2) carrying the same request id, accepting the device it described.
     */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        ByteBuffer in = frame.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        if (in.remaining() < 32 || in.get(0) != 1) {
            return;
        }
        long reqId = in.getLong(16);
        int jsonLength = in.getInt(24);
        if (jsonLength < 0 || jsonLength > in.remaining() - 32) {
            return;
        }
        byte[] json = new byte[jsonLength];
        in.position(32);
        in.get(json);
        JsonObject request = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", 0);
        reply.put("cuid", request.has("cuid") ? request.get("cuid").getAsString() : "");
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(32 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(0, (byte) 2).put(1, in.get(1)).put(2, in.get(2));
        out.putLong(16, reqId).putInt(24, body.length).putInt(28, 0);
        out.position(32);
        out.put(body);
        out.flip();
        conn.send(out);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    /** Keeps the app's socket alive: a frame it ignores, sent every ~50 s. */
    void heartbeat() {
        broadcast("hb");
    }

    int sockets() {
        return getConnections().size();
    }

    /**
     * Sends a push of the given type ("message", "push", "praiseComment") to every socket whose peer
     * matches; returns how many sockets it went to.
     */
    int send(Predicate<Peer> to, String type, Map<String, Object> content) {
        int reqId = nextReqId.incrementAndGet();
        if (!content.containsKey("id")) {
            content.put("id", "" + reqId);
        }
        Map<String, Object> input = new LinkedHashMap<>();
        input.put("type", type);
        input.put("content", content);
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("uri", "/push/" + type);
        frame.put("reqId", reqId);
        frame.put("version", 1);
        frame.put("source", 1);
        frame.put("input", input);
        String text = gson.toJson(frame);
        int n = 0;
        for (WebSocket conn : getConnections()) {
            Peer peer = conn.getAttachment();
            if (peer != null && conn.isOpen() && to.test(peer)) {
                conn.send(text);
                n++;
            }
        }
        return n;
    }
}
