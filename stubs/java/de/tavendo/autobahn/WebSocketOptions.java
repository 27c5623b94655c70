/* Replacement for the Autobahn|Android WebSocket client (not served), over the served Java-WebSocket client. */
package de.tavendo.autobahn;

/**
 * Connection options; the defaults are used.
 */
public class WebSocketOptions {
}
