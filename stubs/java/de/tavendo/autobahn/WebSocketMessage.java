/* Replacement for the Autobahn|Android WebSocket client (not served), over the served Java-WebSocket client. */
package de.tavendo.autobahn;

/**
 * Control messages. Pings are answered inside the connection; neither reaches processAppMessage.
 */
public class WebSocketMessage {

    public static class Ping {
    }

    public static class Pong {
    }
}
