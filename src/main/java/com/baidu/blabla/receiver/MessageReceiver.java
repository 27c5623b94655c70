/*
 * Entry point for push broadcasts. ACTION_MESSAGE_RECEIVE brings a JSON payload plus a separate
 * request id, which are merged into a PushMessageModel and passed to PushObserver. ALARM_ACTION,
 * scheduled by PushObserver, removes an expired notification.
 */
package com.baidu.blabla.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.blabla.push.PushConstants;
import com.baidu.blabla.push.PushMessageModel;
import com.baidu.blabla.push.PushNotificationHelper;
import com.baidu.blabla.push.PushObserver;
import com.baidu.common.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ReceiverConstants.ACTION_MESSAGE_RECEIVE.equals(action)) {
            String content = intent
                    .getStringExtra(ReceiverConstants.PARAM_MESSAGE_CONTENT);
            // A missing extra becomes 0, and that value then serves as the notification id and the
            // duplicate key.
            long requestId = intent.getLongExtra(ReceiverConstants.PARAM_MESSAGE_REQUEST_ID, 0);
            // Empty or absent content is dropped silently, and malformed JSON is only logged.
            if (!TextUtils.isEmpty(content)) {
                try {
                    PushMessageModel messageModel = new Gson().fromJson(content,
                            PushMessageModel.class);
                    // Set after parsing, so it overrides any requestId field in the JSON.
                    messageModel.requestId = requestId;
                    PushObserver.getInstance().onMessageReceived(context, messageModel);
                } catch (JsonSyntaxException e) {
                    LogUtil.e(e.getMessage());
                }
            }
        } else if (PushConstants.ALARM_ACTION.equals(action)) {
            // PushObserver's alarm, a day after the push: its notification goes.
            PushNotificationHelper.cancel(context, (int) intent.getLongExtra(PushConstants.PUSH_EXTRA_ID, 0));
        }
    }

}
