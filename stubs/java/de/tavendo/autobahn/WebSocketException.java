/* Replacement for the Autobahn|Android WebSocket client (not served), over the served Java-WebSocket client. */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
