/*
 * Codes carried in Message.what between ServiceManager and WebSocketService; each one selects one
 * case in the handlers' switch statements, so the codes must stay distinct.
 */
package com.baidu.blabla.service;

public interface ServiceMessage {

    public static final int MSG_NETWORK_CHANGE=0x1003;

    public static final int MSG_ALIVE_CHECK = 0x1004;

    public static final int MSG_CLIENT_REGISTER = 0x1005;

    public static final int MSG_CLIENT_UNREGISTER = 0x1006;

    public static final int MSG_REQUEST = 0x1007;

    public static final int MSG_RESPONSE = 0x1008;

    public static final int MSG_REQUEST_ERROR = 0x1009;
}
