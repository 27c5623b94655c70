/*
 * Tests CommentDetailActivity opened from the detail screen's comment list. openTop clicks the top
 * comment row and waits until the new screen shows the expected content. praiseRows counts the
 * enabled items after the list's first item. OtherPhone creates comments and praises from other
 * accounts, and FakeBlablaServer and CommentHost read the server's side, so each action is checked
 * both on screen and on the server. The more button offers report for others' comments and delete
 * for one's own, including after a fresh session.
 */
package com.baidu.blabla.detail.comment;

import static com.baidu.blabla.detail.comment.CommentHost.item;
import static com.baidu.blabla.detail.comment.CommentHost.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.base.Config;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.DetailTest;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.baidu.sapi2.SapiAccountManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One comment's screen (issue 10): the comment and its praisers, praise, share, report, delete. */
public class CommentDetailTest extends AppHost {

    /** Taps the detail screen's top comment and waits for its screen to show it. */
    private static CommentDetailActivity openTop(DetailActivity detail, String content) {
        ListView list = CommentHost.list(detail);
        // The position is offset by the header count so the click reaches the first data row,
        // passing id 0.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        CommentDetailActivity screen = AppHost.follow(detail);
        // comment_content may not exist until the screen's view is built, so it is null-checked
        // before its text is read.
        AppHost.waitFor(() -> screen.findViewById(R.id.comment_content) != null
                && content.equals(text(screen, R.id.comment_content)));
        return screen;
    }

    /** Praiser rows (7 a row) that the screen's list holds, without the loading row. */
    private static int praiseRows(CommentDetailActivity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.list_view)).getAdapter();
        int rows = 0;
        // Counts from index 1 while items stay enabled. Index 0 is never counted, and the first
        // disabled item, the loading row, stops the count. Example: 43 praisers at 7 a row need 7
        // rows, but only 6 come with the first page.
        while (rows + 1 < adapter.getCount() && adapter.isEnabled(rows + 1)) {
            rows++;
        }
        return rows;
    }

    @Test
    public void othersCommentPraisedSharedReported() throws Exception {
        String bduss = AppHost.signIn();
        String id = new OtherPhone("other_user", "other").comment("1001", "苏月的台词太好了");
        CommentDetailActivity screen = openTop(CommentHost.detail("1001"), "苏月的台词太好了");
        // A new comment by someone else starts at 0 praises, with the tip hidden.
        assertEquals("0", text(screen, R.id.comment_like_num));
        assertFalse(screen.findViewById(R.id.comment_detail_tip).isShown());

        screen.findViewById(R.id.comment_like_panel).performClick();
        // The count rises on screen at once; the server catches up asynchronously.
        assertEquals("1", text(screen, R.id.comment_like_num));
        AppHost.waitFor(() -> CommentHost.serverPraises(id) == 1);

        screen.findViewById(R.id.comment_share_panel).performClick();
        WXEntryActivity share = AppHost.follow(screen);
        DetailTest.withText(share.getWindow().getDecorView(), "微信好友").performClick();
        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        WXMediaMessage message = ((SendMessageToWX.Req) sent.get(sent.size() - 1)).message;
        // The shared link is COMMENT_REDIRECT_URL followed by the comment id, and the description
        // is the comment text.
        assertEquals(Config.COMMENT_REDIRECT_URL + id, ((WXWebpageObject) message.mediaObject).webpageUrl);
        assertEquals("苏月的台词太好了", message.description);

        // The four report reasons in this order reach the server as codes 1, 2, 3 and 0, each
        // joined to the reporter's bduss.
        int[] choices = {R.id.report_advertise, R.id.report_obscene, R.id.report_attack, R.id.report_other};
        for (int choice : choices) {
            screen.findViewById(R.id.more_btn).performClick();
            assertEquals("举报", text(screen, R.id.btn_report));
            screen.findViewById(R.id.btn_report).performClick();
            screen.findViewById(choice).performClick();
            assertFalse(screen.findViewById(R.id.floating_layout).isShown());
            // Clearing toasts makes each wait see this report's toast rather than the previous
            // one's.
            ShadowToast.reset();
            AppHost.waitFor(() -> "举报成功，感谢你的反馈".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertArrayEquals(new String[] {"1:" + bduss, "2:" + bduss, "3:" + bduss, "0:" + bduss},
                FakeBlablaServer.reports(id));
    }

    /** Signed out and in again as the same account (a new session): the comment is still one's own to delete. */
    @Test
    public void ownCommentDeletedAfterSigningInAgain() {
        AppHost.signIn();
        CommentHost.write(CommentHost.detail("1001"), "换了会话还是我的");
        // Logging out and signing in again gives the same account a new session.
        SapiAccountManager.getInstance().logout();
        AppHost.signIn();
        CommentDetailActivity screen = openTop(CommentHost.detail("1001"), "换了会话还是我的");
        screen.findViewById(R.id.more_btn).performClick();
        assertEquals("删除", text(screen, R.id.btn_report));
        screen.findViewById(R.id.btn_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppHost.waitFor(screen::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownCommentPraisersPagedThenDeletedEverywhere() throws Exception {
        AppHost.signIn();
        DetailActivity detail = CommentHost.detail("1001");
        String id = CommentHost.write(detail, "我自己写的短评");
        // 43 praises from 43 distinct accounts, fan_1 to fan_43.
        for (int i = 1; i <= 43; i++) {
            new OtherPhone("fan_" + i, "other").praise(id);
        }
        CommentDetailActivity screen = openTop(detail, "我自己写的短评");
        assertEquals("43", text(screen, R.id.comment_like_num));
        assertEquals(6, praiseRows(screen));
        // The first praiser shown is the latest, fan_43, named by the fixed prefix plus its uid
        // modulo 100000.
        assertEquals("用户" + FakeBlablaServer.uidOf("fan_43") % 100000, text(screen, R.id.user_name1));
        ListView praisers = (ListView) screen.findViewById(R.id.list_view);
        // Selecting row index 6, the seventh, asks for the next page, which completes the seventh
        // row.
        praisers.setSelection(6);
        AppHost.layout(screen);
        AppHost.waitFor(() -> praiseRows(screen) == 7);

        screen.findViewById(R.id.more_btn).performClick();
        assertEquals("删除", text(screen, R.id.btn_report));
        screen.findViewById(R.id.btn_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条短评吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        AppHost.waitFor(screen::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // After the delete, the detail list's top comment is no longer this one.
        assertNotEquals(id, item(CommentHost.list(detail), 0).mId);

        // Opening the deleted id directly shows the empty view with both lines of the
        // missing-comment message.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("comment_id", id);
        CommentDetailActivity gone = AppHost.launch(CommentDetailActivity.class, again);
        AppHost.waitFor(() -> gone.findViewById(R.id.empty_view).isShown());
        assertEquals("这条短评不见了", text(gone, R.id.emptylist_first_line));
        assertEquals("它可能已被作者删除", text(gone, R.id.emptylist_second_line));

        // Retried: the header's like and share, tapped before any comment has come, do nothing.
        gone.findViewById(R.id.empty_view).performClick();
        gone.findViewById(R.id.comment_like_panel).performClick();
        gone.findViewById(R.id.comment_share_panel).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
        // The retried load fails again and the empty view returns.
        AppHost.waitFor(() -> gone.findViewById(R.id.empty_view).isShown());
    }
}
