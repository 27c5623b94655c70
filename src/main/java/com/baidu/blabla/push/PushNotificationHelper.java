/*
 * Builds, posts and cancels system notifications for push messages. notify(Context,
 * PushMessageModel, boolean) fills a builder with title and text, a launch intent carrying the
 * message's target and ids, and a delete broadcast. It posts the result under requestId cast to
 * int, the same id cancel uses. One NotificationManager is fetched lazily and kept in a static
 * field shared by every call.
 */
package com.baidu.blabla.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.blabla.R;

public class PushNotificationHelper implements PushConstants {

    private static NotificationManager mNotificationManager;

    public static void notify(Context context, PushMessageModel messageModel,
            boolean isDefaultSetting) {
        if (messageModel != null) {
            // The fallback title is written into the model, so the intent extra below carries it
            // too. mContent must be non-null here.
            if (TextUtils.isEmpty(messageModel.mContent.mTitle)) {
                messageModel.mContent.mTitle = "BlaBla";
            }

            NotificationCompat.Builder builder = getNotificationBuilder(context,
                    messageModel.mContent.mTitle, messageModel.mContent.mContent);

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    context.getPackageName());

            // The launch intent opens the app's own launcher activity. Only the optional extras
            // that are non-empty are attached.
            intent.putExtra(PUSH_TYPE_EXTRA, messageModel.mContent.mTarget);
            intent.putExtra(PUSH_EXTRA_TITLE, messageModel.mContent.mTitle);
            if (!TextUtils.isEmpty(messageModel.mContent.mLemmaId)) {
                intent.putExtra(PUSH_EXTRA_LEMMAID, messageModel.mContent.mLemmaId);
            }
            if (!TextUtils.isEmpty(messageModel.mContent.mLemmaTitle)) {
                intent.putExtra(PUSH_EXTRA_LEMMA_TITLE, messageModel.mContent.mLemmaTitle);
            }
            if (!TextUtils.isEmpty(messageModel.mContent.mUrl)) {
                intent.putExtra(PUSH_EXTRA_URL, messageModel.mContent.mUrl);
            }
            if (!TextUtils.isEmpty(messageModel.mContent.mCommentId)) {
                intent.putExtra(PUSH_EXTRA_COMMENT_ID, messageModel.mContent.mCommentId);
            }
            // CLEAR_TASK together with NEW_TASK drops the app's existing activities, so the
            // launcher activity starts fresh with these extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Each getLastRequestCode call returns a new number. Without that, FLAG_UPDATE_CURRENT
            // would overwrite the extras of another notification's PendingIntent that is still on
            // screen.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    PushObserver.getInstance().getLastRequestCode(context), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            Intent deleteIntent = new Intent();
            // requestId is stored as a long, so the DELETE_ACTION receiver must read it with
            // getLongExtra.
            deleteIntent.putExtra(PUSH_EXTRA_ID, messageModel.requestId);
            deleteIntent.setAction(DELETE_ACTION);

            PendingIntent deletePendingIntent = PendingIntent
                    .getBroadcast(context, PushObserver.getInstance().getLastRequestCode(context),
                            deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(deletePendingIntent);

            // DEFAULT_ALL replaces the lights-only default from getNotificationBuilder. The quiet
            // branch keeps the lights and clears sound and vibration.
            if (isDefaultSetting) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                builder.setSound(null);
                builder.setVibrate(null);
            }

            // The cast keeps the low 32 bits of requestId. cancel(Context, PushMessageModel) casts
            // the same way, so both calls reach the same notification.
            notify(context, (int) messageModel.requestId, builder.getNotification());
        }
    }

    public static void cancel(Context context, PushMessageModel messageModel) {
        if (messageModel != null) {
            cancel(context, (int) messageModel.requestId);
        }
    }

    public static void notify(Context context, int id, Notification notification) {
        if (mNotificationManager == null) {
            mNotificationManager = getNotificationManager(context);
        }
        mNotificationManager.notify(id, notification);
    }

    public static void cancel(Context context, int id) {
        if (mNotificationManager == null) {
            mNotificationManager = getNotificationManager(context);
        }
        mNotificationManager.cancel(id);
    }

    /**
     * Base builder for every notification: lights, auto-cancel on tap and the app icon.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.icon);
        return builder;
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context,
            String title, String message) {
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        return builder;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
