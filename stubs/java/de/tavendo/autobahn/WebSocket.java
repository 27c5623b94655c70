/* Replacement for the Autobahn|Android WebSocket client (not served), over the served Java-WebSocket client. */
package de.tavendo.autobahn;

public interface WebSocket {

    /**
     * Connection events, called on the main looper.
     */
    interface ConnectionHandler {
        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        /**
         * Never called here, unlike Autobahn with its raw-text option.
         */
        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
