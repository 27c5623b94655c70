/*
 * Drives the app's receiving side end to end against the fake server, with a second simulated
 * phone writing into the same chat room. The first test follows one message from the other phone
 * through the socket push, the receive broadcast and the open room, then checks that a repeated
 * push is dropped and that leaving reports the room as read. The second test closes the server
 * twice. The first time the service reconnects after its delayed check. The second time the server
 * is still down when that check runs, so only the keep-alive alarm brings the socket back.
 */
package com.baidu.blabla.message;

import static com.baidu.blabla.message.ChatRoomTest.lastRow;
import static com.baidu.blabla.message.ChatRoomTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.push.PushObserver;
import com.baidu.blabla.server.FakeBlablaServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

/**
 * Receiving: the socket service that BlablaApp starts, the push server of the server replacement,
 * MessageReceiver and PushObserver handing a room's messages to the open chat room.
 */
public class ReceiveTest extends AppHost {

    /**
     * Walks the recorded broadcasts from newest to oldest, so the most recent intent with this
     * action wins; returns null when none was sent, which the reconnect test uses as its wait
     * condition.
     */
    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void twoUsersWriteTheOthersMessageAppearsOnceAndLeavingMarksItRead() throws Exception {
        String bduss = AppHost.signIn();
        // The socket must be up before the room opens, or the other phone's message would have no
        // connection to arrive on.
        AppHost.waitFor(() -> FakeBlablaServer.sockets() == 1);
        ChatRoomActivity room = ChatRoomTest.openFromDetail("1001");
        ListView list = (ListView) room.findViewById(android.R.id.list);
        OtherPhone other = new OtherPhone("seed_xiaohong", "PHONE_B");
        other.enter("1001");
        // The two users write in the room: this app's, then the other phone's, which is pushed here.
        ((EditText) room.findViewById(R.id.chat_input)).setText("有人在吗");
        room.findViewById(R.id.btn_send).performClick();
        // Waiting for the count to reach 28 means this app's own send was acknowledged before the
        // other phone speaks, so the other message is the last row and brings the count to 29.
        AppHost.waitFor(() -> "(28)".equals(text(room, R.id.message_num)));
        other.say("1001", "我在");

        // The other phone's message comes asynchronously over the socket, so the test waits on the
        // last row instead of asserting at once.
        AppHost.waitFor(() -> "我在".equals(text(lastRow(list), R.id.chat_content)));
        assertEquals("小红", text(lastRow(list), R.id.chat_user_name));
        assertEquals(22, rows(list).size());
        assertEquals("(29)", text(room, R.id.message_num));
        // Robolectric hands the implicit broadcast to the manifest's MessageReceiver.
        Intent push = lastBroadcast("com.baidu.blabla.action.message_receive");
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).hasReceiverForIntent(push));
        // The same push (same id) again adds nothing.
        room.sendBroadcast(push);
        AppHost.idle();
        // Still 22 rows: the repeated push was recognised by its id and not appended.
        assertEquals(22, rows(list).size());

        // Leaving sends useraction out with the last message id: the room has nothing unread.
        OtherPhone me = new OtherPhone(bduss, "ME");
        // Precondition: one unread message before leaving, so the later 0 can only come from the
        // back button's report.
        assertTrue(me.get("user/lemmalist?type=2").contains("\"unread\":1"));
        room.findViewById(R.id.backbutton).performClick();
        AppHost.waitFor(() -> me.get("user/lemmalist?type=2").contains("\"unread\":0"));
    }

    @Test
    public void socketReconnectsAfterTheServerClosesIt() throws Exception {
        AppHost.waitFor(() -> FakeBlablaServer.sockets() == 1);
        // The server restarts: onClose sends CHECK_SERVICE, SocketCtrlReceiver checks 3 s later, the service reconnects.
        FakeBlablaServer.stop();
        FakeBlablaServer.start();
        AppHost.waitFor(() -> FakeBlablaServer.sockets() == 1);

        // Down when that check runs, it is the keep-alive alarm that connects again.
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        FakeBlablaServer.stop();
        AppHost.waitFor(() -> lastBroadcast("com.baidu.blabla.action.CHECK_SERVICE") != null);
        // Advancing the main looper 4 s passes the 3 s check delay while the server is down; the
        // sleep and idle let that failed connection attempt finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(500);
        AppHost.idle();
        // The server comes back only after the check has failed, so nothing reconnects on its own;
        // the assertion of 0 sockets below depends on this order.
        FakeBlablaServer.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("com.baidu.blabla.action.CHECK_SERVICE",
                shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(0, FakeBlablaServer.sockets());
        // Firing the keep-alive alarm sends CHECK_SERVICE again, and this time the service finds
        // the server and connects.
        alarms.fireAlarm(alarm);
        AppHost.waitFor(() -> FakeBlablaServer.sockets() == 1);
    }
}
