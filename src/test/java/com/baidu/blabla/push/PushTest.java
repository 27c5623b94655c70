/*
 * Checks push notifications that arrive over the app's socket from the fake server. It covers the
 * general push switch, the praise push switch and the splash screen that a tapped notification
 * opens and that routes to each target screen. Pushes reach the app as message_receive broadcasts.
 * Because a suppressed push shows nothing, the tests count those broadcasts to know a push arrived
 * before asserting that no notification appeared. The switches are toggled through a freshly
 * launched settings screen, as a user would do it.
 */
package com.baidu.blabla.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.IndexActivity;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.base.web.InnerBrowserActivity;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.comment.CommentDetailActivity;
import com.baidu.blabla.index.GuideActivity;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.service.WebSocketService;
import com.baidu.blabla.user.MoreSettingActivity;
import com.baidu.blabla.user.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push notifications: pushes from the server replacement's socket, the switches, and the splash's routing. */
public class PushTest extends AppHost {

    /**
     * Every test needs the socket open first, since pushes travel only over it.
     */
    @Before
    public void connected() {
        AppHost.waitFor(() -> FakeBlablaServer.sockets() == 1);
    }

    /** The shown notification with this text, or null. */
    private static Notification shown(String text) {
        // Matches on EXTRA_TEXT; String.valueOf turns a missing text into the string "null"
        // instead of throwing, so notifications without text are simply skipped.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Broadcasts accumulate over the test, so callers take this count before a push and wait for
     * it to grow; for example, before = 3 means waiting until 4.
     */
    private static int received() {
        int n = 0;
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += "com.baidu.blabla.action.message_receive".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Taps a switch row of the settings screen, as the user does. */
    private static void tapSetting(int row) {
        // Each call launches a new settings screen and clicks once, so every call toggles the
        // switch; calling twice restores it.
        MoreSettingActivity settings = AppHost.launch(MoreSettingActivity.class, null);
        settings.findViewById(row).performClick();
        settings.finish();
    }

    /** Waits until the app has taken in one more push than before, then lets it act. */
    private static void awaitPush(int before) {
        // Waiting on a notification cannot work when the switch hides it, so arrival is judged by
        // the broadcast count, and the idle lets the receiver finish acting.
        AppHost.waitFor(() -> received() > before);
        AppHost.idle();
    }

    @Test
    public void pushNotifiesOnlyWhileThePushSwitchIsOn() {
        // The second argument is the routing target and the fifth the lemma id, as in the routing
        // test below.
        FakeBlablaServer.push(null, "1", "新剧上线", "《长安月下传奇》更新了", "1001", null, null);
        AppHost.waitFor(() -> shown("《长安月下传奇》更新了") != null);
        assertEquals("新剧上线", shown("《长安月下传奇》更新了").extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A day later the push's alarm takes its notification away.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // Only the elapsed-realtime alarms are fired, taken here as the push's removal alarm;
        // other scheduled alarms are left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.type == AlarmManager.ELAPSED_REALTIME) {
                alarms.fireAlarm(alarm);
            }
        }
        AppHost.idle();
        assertNull(shown("《长安月下传奇》更新了"));

        // Push switch goes from its default on to off, so the next push arrives but shows nothing.
        tapSetting(R.id.setting_push);
        int before = received();
        FakeBlablaServer.push(null, "1", "新剧上线", "第二季开拍", "1001", null, null);
        awaitPush(before);
        assertNull(shown("第二季开拍"));
    }

    @Test
    public void praiseOfTheUsersCommentNotifiesUnlessPraisePushIsOff() throws Exception {
        String bduss = AppHost.signIn();
        // The socket sends the session when it connects: the system starts the sticky service again,
        // as after the app's process was restarted.
        Intent service = new Intent().setClassName("com.baidu.blabla", WebSocketService.class.getName());
        // A second service instance opens a second socket, hence the count of 2; connecting it
        // sends the signed-in session, so praise pushes addressed to this user reach the app.
        ServiceController.of(new WebSocketService(), service).create();
        AppHost.waitFor(() -> FakeBlablaServer.sockets() == 2);
        // The comment is written as the signed-in user directly through the server; its returned
        // id is what the other phones praise.
        String id = new OtherPhone(bduss, "ME").comment("1001", "苏月的剑法真帅");

        int before = received();
        new OtherPhone("seed_xiaohong", "PHONE_B").praise(id);
        awaitPush(before);
        Notification praise = shown("小红赞了你的短评：苏月的剑法真帅");
        assertEquals("BlaBla", praise.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The tap intent carries push type 5, the same value that routes to the comment detail
        // screen in the routing test.
        assertEquals("5", shadowOf(praise.contentIntent).getSavedIntent().getStringExtra("push_type_extra"));

        // Only the praise switch is turned off; the general push switch stays on, so the silence
        // comes from the praise switch alone.
        tapSetting(R.id.setting_praise_push);
        before = received();
        new OtherPhone("seed_editor", "PHONE_C").praise(id);
        awaitPush(before);
        assertNull(shown("小编赞了你的短评：苏月的剑法真帅"));
    }

    @Test
    public void tappingANotificationOpensTheSplashWhichRoutesItsTarget() {
        String url = "http://baike.baidu.com/client/view/2001";
        // Target 0 matches none of the screens, so it falls back to the guide.
        String[][] routes = { // target, screen, an extra and its value
                {"1", DetailActivity.class.getName(), "lemmaId", "1001"},
                {"2", ChatRoomActivity.class.getName(), "lemma_title", "长安月下传奇"},
                {"3", UserCenterActivity.class.getName(), null, null},
                {"4", InnerBrowserActivity.class.getName(), "extra_url", url},
                {"5", CommentDetailActivity.class.getName(), "comment_id", "1"},
                {"0", GuideActivity.class.getName(), null, null}};
        for (String[] route : routes) {
            // The text is unique per route, so shown(text) finds this route's notification and not
            // an earlier one.
            String text = "推送" + route[0];
            FakeBlablaServer.push(null, route[0], "标题", text, "1001", url, "1");
            AppHost.waitFor(() -> shown(text) != null);
            Intent tap = shadowOf(shown(text).contentIntent).getSavedIntent();
            // Every notification opens the splash screen first, whatever its target.
            assertEquals(IndexActivity.class.getName(), tap.getComponent().getClassName());

            IndexActivity splash = AppHost.launch(IndexActivity.class, tap);
            // The splash finishes once it has routed, so waiting for that means all its starts are
            // recorded.
            AppHost.waitFor(splash::isFinishing);
            // The target is started last, over the guide (first boot); target 0 opens only the guide.
            Intent target = shadowOf(splash).getNextStartedActivity();
            assertEquals(route[1], target.getComponent().getClassName());
            if (route[2] != null) {
                assertEquals(route[3], target.getStringExtra(route[2]));
            }
            if (route[0].equals("2")) {
                // "from" comes as a String and is read as an int, so 0: not over a detail screen,
                // as this room is not; its popup also offers the lemma.
                ChatRoomActivity room = AppHost.launch(ChatRoomActivity.class, target);
                AppHost.waitFor(() -> room.findViewById(R.id.share_btn).isShown());
                room.findViewById(R.id.share_btn).performClick();
                PopupWindow popup = shadowOf(room.getApplication()).getLatestPopupWindow();
                assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.popup_action2).getVisibility());
                room.finish();
            }
            // The next entry is the guide the target was started over; for target 0 nothing
            // remains.
            Intent under = shadowOf(splash).getNextStartedActivity();
            assertEquals(route[0].equals("0") ? null : GuideActivity.class.getName(),
                    under == null ? null : under.getComponent().getClassName());
        }
    }
}
