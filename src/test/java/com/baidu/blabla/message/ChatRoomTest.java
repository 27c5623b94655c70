/*
 * Covers ChatRoomActivity on FakeBlablaServer, where room 1001 is seeded with 27 messages, one of
 * them a picture. OtherPhone acts as a second device that reads and posts over the same server.
 * rows and lastRow build rows straight from the adapter, so messages off screen are read too. drag
 * and pinch fake finger input, and shownPage picks the face page actually on screen. The tests
 * follow joining and paging, failed loads and sends, sending after login, a tip that opens another
 * room, the face panel, and the picture viewer's zoom and tap to close.
 */
package com.baidu.blabla.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.lemma.widget.PictureView;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat room (message/ChatRoomActivity) on the server replacement, with a second user on another
 * phone; its faces (ChatInputLayout, FaceConversionUtil) and its pictures (SinglePictureActivity).
 */
public class ChatRoomTest extends AppHost {

    /** Rows' chat_content texts, oldest first, as the list draws them. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // getView with a null convertView builds a fresh row for each position, so every message
        // counts, not only the rows on screen. Header rows are skipped by starting the loop after
        // them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.chat_content));
        }
        return out;
    }

    static View lastRow(ListView list) {
        // The bottom row is the newest message.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Opens the room from the detail screen's chat button, as the user does. */
    static ChatRoomActivity openFromDetail(String lemmaId) {
        // The room is opened from DetailActivity on purpose, because a room opened that way shows
        // only the share entry in its popup.
        DetailActivity detail = AppHost.launch(DetailActivity.class, new Intent().putExtra("lemmaId", lemmaId));
        AppHost.waitFor(() -> detail.findViewById(R.id.btn_chat).isShown());
        ChatRoomActivity room = AppHost.open(detail, R.id.btn_chat);
        ListView list = (ListView) room.findViewById(android.R.id.list);
        // The room counts as ready once the adapter holds rows beyond its headers.
        AppHost.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        return room;
    }

    private static void drag(View v, float fromY, float toY) {
        // 100 moves, 10 ms apart, each covering a hundredth of the distance. For example, dragging
        // from 10 to 600 steps about 5.9 px per move, and the up comes at 1010 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 100; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** The page the user sees: the pager's child at its scroll position. */
    private static GridView shownPage(ViewPager pager, int item) {
        // There is no smooth scroll, so scrollX already equals the wanted page's left edge. The
        // pager keeps neighbouring pages as children in no fixed order, so the child is found by
        // position, not by index.
        pager.setCurrentItem(item, false);
        AppHost.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown at " + item);
    }

    /** [start, end) of each image span over the text, in order. */
    private static String images(CharSequence text) {
        Spanned s = (Spanned) text;
        StringBuilder out = new StringBuilder();
        // Each span's covered text is appended in getSpans order, so two faces come back joined.
        for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
            out.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
        }
        return out.toString();
    }

    /** Two fingers at 160 -/+ spread. */
    private static MotionEvent pinch(long t, int action, float spread) {
        // Only pointer 1 gets its id set, and pointer 0 keeps id 0. Spread 50 puts the fingers at
        // x 110 and 210; spread 100 puts them at 60 and 260.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[1].id = 1;
        at[0].x = 160 - spread;
        at[1].x = 160 + spread;
        at[0].y = at[1].y = 200;
        return MotionEvent.obtain(t, t + 10, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void detailChatButtonJoinsRoomShowsHistoryTipAndOlderPages() throws Exception {
        String bduss = AppHost.signIn();
        ChatRoomActivity room = openFromDetail("1001");
        ListView list = (ListView) room.findViewById(android.R.id.list);

        // The newest 20 of 27, newest at the bottom, the room's count in the title, the tip from gettips.
        AppHost.waitFor(() -> room.findViewById(R.id.chat_tip).isShown());
        // Of the 27 seeded messages, the newest 20 load first, so row 0 is the eighth oldest.
        assertEquals("长安月下传奇", text(room, R.id.title));
        assertEquals("(27)", text(room, R.id.message_num));
        List<String> rows = rows(list);
        assertEquals(20, rows.size());
        assertEquals("第8集看完了，来聊聊", rows.get(0));
        assertEquals("今晚大结局，一起看[微笑]", rows.get(19));
        assertEquals("主演林小雨的词条已经更新，去看看吧", text(room, R.id.msg));
        // useraction in: the signed-in user has joined the room.
        String joined = new OtherPhone(bduss, "ME").get("user/lemmalist?type=2&pn=0&rn=20");
        assertTrue(joined, joined.contains("\"lemmaId\":1001"));

        // Pulling down at the top (one drag scrolls up to it, the next pulls) loads the 7 older messages.
        drag(room.findViewById(R.id.chat_list), 10, 6000);
        drag(room.findViewById(R.id.chat_list), 10, 600);
        // The 7 older messages make 27 rows, and the oldest then heads the list.
        AppHost.waitFor(() -> rows(list).size() == 27);
        assertEquals("第1集看完了，来聊聊", rows(list).get(0));

        // More: opened from the detail screen only the share entry shows; sharing opens WXEntryActivity.
        room.findViewById(R.id.share_btn).performClick();
        PopupWindow popup = shadowOf(room.getApplication()).getLatestPopupWindow();
        // For a room opened from detail, popup_action2 stays GONE, and action1 shares.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.popup_action2).getVisibility());
        popup.getContentView().findViewById(R.id.popup_action1).performClick();
        Intent share = shadowOf(room).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        // The title is the share_wx_chat_model string filled with the category and the lemma
        // title.
        assertEquals(room.getString(R.string.share_wx_chat_model, "电视剧", "长安月下传奇"),
                share.getStringExtra("share_title"));
        assertEquals("电视剧《长安月下传奇》正在热议，快来看看吧", share.getStringExtra("share_content"));
    }

    @Test
    public void failedLoadRetriesAndRefusedOrUnansweredSends() {
        AppHost.signIn();
        DetailActivity detail = AppHost.launch(DetailActivity.class, new Intent().putExtra("lemmaId", "1001"));
        AppHost.waitFor(() -> detail.findViewById(R.id.btn_chat).isShown());
        // The server is stopped after the detail screen has loaded but before the room opens, so
        // only the room's own requests fail.
        FakeBlablaServer.stop();
        ChatRoomActivity room = AppHost.open(detail, R.id.btn_chat);
        // The room does not load: the retry view instead of the input; tapping it joins and loads.
        AppHost.waitFor(() -> room.findViewById(R.id.error).isShown());
        assertEquals(View.GONE, room.findViewById(R.id.input_container).getVisibility());
        FakeBlablaServer.start();
        room.findViewById(R.id.error).performClick();
        ListView list = (ListView) room.findViewById(android.R.id.list);
        AppHost.waitFor(() -> room.findViewById(R.id.input_container).isShown());
        assertEquals(20, rows(list).size());

        // Nothing typed, or over 500 characters: refused with a toast.
        EditText input = (EditText) room.findViewById(R.id.chat_input);
        room.findViewById(R.id.btn_send).performClick();
        assertEquals("没有输入内容", ShadowToast.getTextOfLatestToast());
        // Builds 501 copies of one character, one over the 500 limit, by filling the NUL chars of
        // a fresh array.
        input.setText(new String(new char[501]).replace('\0', '长'));
        room.findViewById(R.id.btn_send).performClick();
        assertEquals(room.getString(R.string.chat_max_character), ShadowToast.getTextOfLatestToast());
        // Neither refused send adds a row.
        assertEquals(20, rows(list).size());

        // Two sent before the first answer: each answer's md5 confirms its own message.
        input.setText("一");
        // Both messages are sent before either answer arrives. The count goes from 27 to 29 only
        // once both are confirmed.
        room.findViewById(R.id.btn_send).performClick();
        input.setText("二");
        room.findViewById(R.id.btn_send).performClick();
        AppHost.waitFor(() -> "(29)".equals(text(room, R.id.message_num)));

        // sendmessage does not answer: only the pending message is marked failed and not counted.
        FakeBlablaServer.stop();
        input.setText("还在吗");
        room.findViewById(R.id.btn_send).performClick();
        AppHost.waitFor(() -> lastRow(list).findViewById(R.id.chat_message_failed).getVisibility() == View.VISIBLE);
        assertEquals("还在吗", text(lastRow(list), R.id.chat_content));
        assertEquals("(29)", text(room, R.id.message_num));
        // The last row is the failed message. The loop checks that the two rows before it, the
        // messages confirmed earlier, show no failure mark.
        int n = list.getAdapter().getCount();
        for (int i = n - 3; i < n - 1; i++) {
            assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.chat_message_failed).getVisibility());
        }
    }

    @Test
    public void signedOutSendOpensLoginThenTheMessageShowsPendingThenSent() throws Exception {
        ChatRoomActivity room = openFromDetail("1001");
        ListView list = (ListView) room.findViewById(android.R.id.list);
        EditText input = (EditText) room.findViewById(R.id.chat_input);
        input.setText("晚上好");
        // The face at page 0, item 0 is appended after the typed text and later shows as its
        // bracketed name.
        room.findViewById(R.id.btn_face).performClick();
        shownPage((ViewPager) room.findViewById(R.id.face_pager_container), 0).performItemClick(null, 0, 0);
        room.findViewById(R.id.btn_send).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows(list).size());

        // While signed out the message is not sent; LoginActivity is started for a result instead.
        // The test runs that login and hands its result back to the room, which then sends.
        ShadowActivity.IntentForResult asked = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        LoginActivity login = AppHost.launch(LoginActivity.class, asked.intent);
        shadowOf(room).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Signed in, it is sent: at once the user's own row, pending (no failure mark), the input
        // cleared, the count not yet bumped.
        View row = lastRow(list);
        assertEquals("晚上好[可爱]", text(row, R.id.chat_content));
        assertEquals(View.GONE, row.findViewById(R.id.chat_message_failed).getVisibility());
        assertEquals("", input.getText().toString());
        assertEquals("(27)", text(room, R.id.message_num));
        // sendmessage answers: marked sent, counted, the floating hint shown; the other phone reads it.
        AppHost.waitFor(() -> "(28)".equals(text(room, R.id.message_num)));
        assertTrue(room.findViewById(R.id.popup_floating_layout).isShown());
        // The other device's read of the history must contain the sent content.
        String history = new OtherPhone("seed_xiaohong", "PHONE_B").get("im/getmessage?lemma_id=1001");
        assertTrue(history, history.contains("\"content\":\"晚上好[可爱]\""));
    }

    @Test
    public void tipOpensAnotherRoomWhoseMoreOpensTheLemma() {
        // Room 4001's tip points at lemma 1001's room. Tapping the tip opens that room, whose
        // newest row is the last seeded message.
        ChatRoomActivity room = openFromDetail("4001");
        AppHost.waitFor(() -> room.findViewById(R.id.chat_tip).isShown());
        assertEquals("来《长安月下传奇》聊聊她的新角色", text(room, R.id.msg));
        room.findViewById(R.id.chat_tip).performClick();
        ChatRoomActivity other = AppHost.follow(room);
        ListView list = (ListView) other.findViewById(android.R.id.list);
        AppHost.waitFor(() -> other.findViewById(R.id.share_btn).isShown());
        assertEquals("长安月下传奇", text(other, R.id.title));
        assertEquals("今晚大结局，一起看[微笑]", text(lastRow(list), R.id.chat_content));

        // Not opened from a detail screen: the popup also offers the lemma's detail.
        other.findViewById(R.id.share_btn).performClick();
        PopupWindow popup = shadowOf(other.getApplication()).getLatestPopupWindow();
        // Here popup_action2 is shown, and it opens DetailActivity for lemma 1001.
        popup.getContentView().findViewById(R.id.popup_action2).performClick();
        Intent detail = shadowOf(other).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("lemmaId"));
    }

    @Test
    public void panelPagesAddsAndDeletesWholeFacesAndRowsShowFacesAsImages() throws Exception {
        // Posting from the other phone first makes this the newest message when the room opens.
        new OtherPhone("seed_xiaohong", "PHONE_B").say("1001", "[可爱]一起看[未知]");
        ChatRoomActivity room = openFromDetail("1001");
        ListView list = (ListView) room.findViewById(android.R.id.list);
        // A message's known face shows as an image; an unknown [name] stays text.
        CharSequence shown = ((TextView) lastRow(list).findViewById(R.id.chat_content)).getText();
        assertEquals("[可爱]一起看[未知]", shown.toString());
        assertEquals("[可爱]", images(shown));

        room.findViewById(R.id.btn_face).performClick();
        AppHost.idle();
        assertTrue(room.findViewById(R.id.facechoose).isShown());
        ViewPager pager = (ViewPager) room.findViewById(R.id.face_pager_container);
        // There are 6 face pages. Page 2 holds 21 items and page 5, the last, holds 18; item 16 of
        // page 5 is its last face and item 17 the delete key.
        assertEquals(6, pager.getAdapter().getCount());
        EditText input = (EditText) room.findViewById(R.id.chat_input);
        // The cursor is put at the end so the faces are inserted after the typed text.
        input.setText("hi");
        input.setSelection(2);

        GridView page = shownPage(pager, 2);
        assertEquals(21, page.getCount());
        page.performItemClick(null, 0, 0);
        page = shownPage(pager, 5);
        assertEquals(18, page.getCount());
        page.performItemClick(null, 16, 16);
        assertEquals("hi[狮子座][好的]", input.getText().toString());
        assertEquals("[狮子座][好的]", images(input.getText()));

        // The delete key (each page's last item) takes a whole face, then single characters.
        page.performItemClick(null, 17, 17);
        assertEquals("hi[狮子座]", input.getText().toString());
        page.performItemClick(null, 17, 17);
        assertEquals("hi", input.getText().toString());
        // With no face left to remove, delete takes a single character.
        page.performItemClick(null, 17, 17);
        assertEquals("h", input.getText().toString());

        // A second tap on the face button hides the panel.
        room.findViewById(R.id.btn_face).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.facechoose).getVisibility());
    }

    @Test
    public void chatPictureOpensZoomsAndClosesOnTap() throws Exception {
        ChatRoomActivity room = openFromDetail("1001");
        ListView list = (ListView) room.findViewById(android.R.id.list);
        // The picture 小红 sent is the second newest message; the user taps it in its row.
        list.setSelection(list.getAdapter().getCount() - 2);
        // (The row takes a tap only 1 s after the last, by elapsedRealtime; a phone has been up longer
        // than a fresh test clock.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Every visible chat_image among the laid-out rows is clicked; the test expects only the
        // picture row to show one.
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.chat_image);
            if (image != null && image.isShown()) {
                image.performClick();
            }
        }
        SinglePictureActivity single = AppHost.follow(room);
        // The opened url must equal the image value of a message in room 1001's history, as read
        // from another device.
        String url = single.getIntent().getStringExtra("url");
        assertTrue(url, new OtherPhone(null, "PHONE_B").get("im/getmessage?lemma_id=1001")
                .contains("\"image\":\"" + url + "\""));
        PictureView view = (PictureView) single.findViewById(R.id.picture_view);
        AppHost.waitFor(() -> view.getImageBitmap() != null);

        // Two fingers spreading apart zoom in around the first finger.
        float fitted = view.getScale();
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at 110, where pinch puts pointer 0 at spread 50. The fingers
        // go from 100 apart to 200 apart, which doubles the scale, and the last up is at 60,
        // pointer 0's place at spread 100.
        single.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 110, 200, 0));
        single.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        single.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 50));
        single.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 100));
        single.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        single.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 200, 0));
        // The tolerance is 1% of the fitted scale.
        assertEquals(fitted * 2, view.getScale(), fitted * 0.01f);
        // A second of looper time passes before the activity is checked to still be open, so the
        // pinch is not taken for a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(single.isFinishing());

        // A single tap closes it.
        t = SystemClock.uptimeMillis();
        // A down and up 50 ms apart at one point form a tap. After a second of looper time, the
        // activity must be finishing.
        single.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        single.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(single.isFinishing());
    }
}
