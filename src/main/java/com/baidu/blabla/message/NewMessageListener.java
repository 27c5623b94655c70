/*
 * Callback by which pushed chat-room messages reach the open chat screen.
 */
package com.baidu.blabla.message;

import com.baidu.blabla.message.model.MessageModel;

/**
 * 接收到聊天室推送消息的消息接口
 */
public interface NewMessageListener {

	void onNewMessage(MessageModel model);

}
