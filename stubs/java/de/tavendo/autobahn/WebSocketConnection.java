/* Replacement for the Autobahn|Android WebSocket client (not served), over the served Java-WebSocket client. */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebSocket client connection. connect() sends the given headers in the opening handshake and
 * returns at once; the handler's callbacks then arrive on the main looper. Pings are answered with
 * pongs by the client.
 */
public class WebSocketConnection implements WebSocket {

    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;

    private static final int CONNECT_TIMEOUT_MS = 6000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private URI mWsUri;
    private String[] mWsSubprotocols;
    private ConnectionHandler mWsHandler;
    private List<BasicNameValuePair> mWsHeaders;

    /** The current client; events of a client that has been replaced are dropped. */
    private volatile Client mClient;

    public void connect(String wsUri, String[] wsSubprotocols, ConnectionHandler wsHandler,
            WebSocketOptions options, List<BasicNameValuePair> headers) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        try {
            mWsUri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        if (!"ws".equals(mWsUri.getScheme()) && !"wss".equals(mWsUri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        mWsSubprotocols = wsSubprotocols;
        mWsHandler = wsHandler;
        mWsHeaders = headers;
        open();
    }

    public void disconnect() {
        Client client = mClient;
        if (client != null) {
            client.close();
        }
    }

    /**
     * Connects again to the last URI, unless connected or connecting.
     */
    public boolean reconnect() {
        Client client = mClient;
        if (mWsUri != null && (client == null || client.isClosing() || client.isClosed())) {
            open();
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        if (isConnected()) {
            mClient.send(payload);
        }
    }

    public void sendBinaryMessage(byte[] payload) {
        if (isConnected()) {
            mClient.send(payload);
        }
    }

    /**
     * Messages that are none of the above; subclasses may override.
     */
    protected void processAppMessage(Object message) {
    }

    private void open() {
        Map<String, String> headers = new HashMap<String, String>();
        if (mWsHeaders != null) {
            for (BasicNameValuePair header : mWsHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        if (mWsSubprotocols != null && mWsSubprotocols.length > 0) {
            headers.put("Sec-WebSocket-Protocol", TextUtils.join(",", mWsSubprotocols));
        }
        Client client = new Client(mWsUri, headers);
        mClient = client;
        client.connect();
    }

    private class Client extends WebSocketClient {

        private boolean mOpened;

        Client(URI uri, Map<String, String> headers) {
            super(uri, new Draft_6455(), headers, CONNECT_TIMEOUT_MS);
        }

        /** Runs r on the main looper if this is still the current client. */
        private void deliver(final Runnable r) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClient == Client.this && mWsHandler != null) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mOpened = true;
            deliver(new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            deliver(new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            // After an opening handshake, every end except an abnormal one is reported as
            // CLOSE_NORMAL. This includes a server close with an error code such as 1002 (protocol
            // error). Autobahn instead reports protocol, internal and server errors with codes of
            // their own.
            final int closeCode = !mOpened ? CLOSE_CANNOT_CONNECT
                    : (code == CloseFrame.ABNORMAL_CLOSE ? CLOSE_CONNECTION_LOST : CLOSE_NORMAL);
            deliver(new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onClose(closeCode, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows and reports the end of the connection.
        }
    }
}
