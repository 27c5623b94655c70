/*
 * Process-wide singleton that routes parsed push messages by type. Chat messages for the current
 * chatroom go to the listener after being de-duplicated by message id. System and praise messages
 * become notifications, gated by preferences and by requestId duplicates, and each one gets an
 * alarm that cancels it a day later. The lists and timestamp live only in memory.
 */
package com.baidu.blabla.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.blabla.message.NewMessageListener;
import com.baidu.blabla.receiver.MessageReceiver;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.common.util.TypeConversionUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PushObserver implements PushConstants {

    private static final String TAG = "PushObserver";
    private static final String TYPE_SYSTEM_MESSAGE = "push";
    private static final String TYPE_CHAT_MESSAGE = "message";
    private static final String TYPE_COMMENT_PRAISE = "praiseComment";
    /**
     * Chat messages are delivered only when their mLemmaId equals this value, and never while it
     * is empty or null.
     */
    public String mChatroomId;
    private static PushObserver instance;
    private NewMessageListener mNewMessageListener;
    /**
     * At 0, a push inside the burst window cancels every notification already listed in
     * mPushModelList.
     */
    private static final int MAX_DISPLAY_NOTIFICATION_COUNT = 0;
    public long lastPushTime = 0;
    private LinkedList<Integer> mReceivedMessageIds = new LinkedList<Integer>();
    private List<PushMessageModel> mPushModelList = new ArrayList<PushMessageModel>();

    public static synchronized PushObserver getInstance() {
        if (instance == null) {
            instance = new PushObserver();
        }
        return instance;
    }

    /**
     * A null model and unknown types are ignored. Praise messages without content are dropped.
     * Otherwise they are retargeted to comment detail, their text is prefixed with mName and a
     * fixed label, and they are shown as system pushes.
     */
    public void onMessageReceived(Context context, PushMessageModel messageModel) {
        if (messageModel != null) {
            if (TYPE_SYSTEM_MESSAGE.equals(messageModel.mType)) {
                onGetSystemMessage(context, messageModel);
            } else if (TYPE_CHAT_MESSAGE.equals(messageModel.mType)) {
                onGetChatMessage(messageModel);
            } else if (TYPE_COMMENT_PRAISE.equals(messageModel.mType)
                    && messageModel.mContent != null) {
                messageModel.mContent.mTarget = PUSH_TARGET_COMMENT_DETAIL;
                messageModel.mContent.mContent = messageModel.mContent.mName + "赞了你的短评："
                        + messageModel.mContent.mContent;
                onGetSystemMessage(context, messageModel);
            }
        }
    }

    private void onGetChatMessage(PushMessageModel messageModel) {
        if (!TextUtils.isEmpty(mChatroomId) && messageModel != null
                && messageModel.mContent != null
                && mChatroomId.equals(messageModel.mContent.mLemmaId)) {

            int id = TypeConversionUtil.str2Int(messageModel.mContent.mId);
            // skip messages that were already delivered
            for (int msgId : mReceivedMessageIds) {
                if (msgId == id) {
                    return;
                }
            }
            // This caps the list at the 50 most recent ids: the 51st distinct id evicts the oldest
            // before it is appended.
            if (mReceivedMessageIds.size() >= 50) {
                mReceivedMessageIds.removeFirst();
            }
            mReceivedMessageIds.add(id);

            if (mNewMessageListener != null) {
                mNewMessageListener.onNewMessage(messageModel.mContent);
            }
        }
    }

    private void onGetSystemMessage(Context context, PushMessageModel messageModel) {
        if (canShowPush(messageModel)) {
            // Example: the previous push was at t=0 and this one arrives at t=200,000 ms. That is
            // under 300,000, so it takes the quiet path; at t=400,000 it would be loud. The first
            // push is always loud because lastPushTime starts at 0.
            if (System.currentTimeMillis() - lastPushTime < ALARM_INTERVAL) {
                lastPushTime = System.currentTimeMillis();
                // count equals the list size. With 3 listed models, indices 0 to 2 are cancelled,
                // but the list itself is not trimmed.
                int count = mPushModelList.size() > MAX_DISPLAY_NOTIFICATION_COUNT ?
                        mPushModelList.size() - MAX_DISPLAY_NOTIFICATION_COUNT : 0;
                for (int i = 0; i < count; i++) {
                    PushNotificationHelper.cancel(context,
                            mPushModelList.get(i));
                }
                mPushModelList.add(messageModel);
                PushNotificationHelper.notify(context, messageModel, false);
            } else {
                // On the loud path, a model is added to the list only while lastPushTime is still
                // 0, that is, for the first push seen.
                if (lastPushTime == 0) {
                    mPushModelList.add(messageModel);
                }
                lastPushTime = System.currentTimeMillis();
                PushNotificationHelper.notify(context, messageModel, true);
            }
            timingToCancel(context, messageModel);
        }
    }

    public void setNewMessageListener(NewMessageListener listener) {
        this.mNewMessageListener = listener;
    }

    private boolean canShowPush(PushMessageModel messageModel) {
        // System pushes need "push_switch" and praise pushes need "praise_push_switch", both
        // defaulting to true. Other types pass this test. Every type must also have a requestId
        // not already in mPushModelList.
        return ((TYPE_SYSTEM_MESSAGE.equals(messageModel.mType) ? PreferenceHelper.getInstance()
                .getBoolean("push_switch", true)
                : !TYPE_COMMENT_PRAISE.equals(messageModel.mType)
                || PreferenceHelper.getInstance()
                        .getBoolean("praise_push_switch", true)) && !isRepeated(messageModel));
    }

    private boolean isRepeated(PushMessageModel messageModel) {
        int size = mPushModelList.size();
        for (int i = 0; i < size; i++) {
            PushMessageModel msgModel = mPushModelList.get(i);
            if (messageModel.requestId == msgModel.requestId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a one-shot alarm that broadcasts ALARM_ACTION with requestId to MessageReceiver
     * TIME_DAY from now. ELAPSED_REALTIME counts sleep time but does not wake the device.
     */
    private void timingToCancel(Context context, PushMessageModel messageModel) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION, null, context, MessageReceiver.class);
        intent.putExtra(PUSH_EXTRA_ID, messageModel.requestId);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                getLastRequestCode(context), intent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + TIME_DAY, contentIntent);
    }

    /**
     * Reads, increments and stores a persisted counter. The first call ever returns 807281 and the
     * next returns 807282.
     */
    public int getLastRequestCode(Context context) {
        int requestCode = PreferenceHelper.getInstance()
                .getInt("push_request_code", INIT_PUSH_REQUEST_CODE) + 1;
        PreferenceHelper.getInstance().putInt("push_request_code", requestCode);
        return requestCode;
    }

}
