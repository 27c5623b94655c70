/*
 * Tests the detail screen's comment list against FakeBlablaServer for lemma 1001. The assertions
 * expect 26 comments when another user's comment has been added and 25 without it. One test walks
 * the newest-first list through paging, praising, switching to the hottest sort, sharing and
 * opening a row. The other tests cover the retry row that appears when a page fails while the
 * server is stopped, and a praise tapped while signed out.
 */
package com.baidu.blabla.detail.comment;

import static com.baidu.blabla.detail.comment.CommentHost.count;
import static com.baidu.blabla.detail.comment.CommentHost.item;
import static com.baidu.blabla.detail.comment.CommentHost.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The detail screen's comment list (issue 10): sort switch, paging, praise, share, a row's detail. */
public class CommentListTest extends AppHost {

    @Test
    public void newestOrHottestPagedPraisedSharedOpened() throws Exception {
        AppHost.signIn();
        // Another user's comment is added before the screen opens, so it leads the newest-first
        // list and raises the total to 26.
        String id = new OtherPhone("other_user", "other").comment("1001", "第二季快点来");
        DetailActivity detail = CommentHost.detail("1001");
        ListView list = CommentHost.list(detail);

        assertEquals("共26条", text(detail, R.id.comment_header_total));
        assertEquals("第二季快点来", item(list, 0).mContent);
        assertEquals("《长安月下传奇》第二季已经开拍，敬请期待。", item(list, 1).mContent);
        // The first page holds 20 comments. Putting row 19 at the top brings the end of the list
        // into view, and the wait then expects the remaining 6 to load, for 26.
        assertEquals(20, count(list));
        row(list, 19);
        AppHost.waitFor(() -> count(list) == 26);
        assertEquals("追剧打卡第1天", item(list, 25).mContent);

        View row = row(list, 0);
        row.findViewById(R.id.comment_like_panel).performClick();
        assertEquals("1", text(row, R.id.comment_like_num));
        // The row's count changes at once, while the server's count is polled until the praise
        // arrives. This must finish before the sort switch reloads the list from the server.
        AppHost.waitFor(() -> CommentHost.serverPraises(id) == 1);
        detail.findViewById(R.id.comment_header_hot).performClick();
        // After the switch to hottest, the praised comment is expected at position 1. Waiting on
        // its id shows the reloaded list has arrived, and mHasPraise 1 shows the praise came back
        // from the server.
        AppHost.waitFor(() -> id.equals(item(list, 1).mId));
        assertEquals("苏月这个角色太飒了！", item(list, 0).mContent);
        assertEquals("月下对决那场戏拍得真美[微笑]", item(list, 2).mContent);
        assertEquals(1, item(list, 1).mHasPraise);
        assertEquals("1", text(row(list, 1), R.id.comment_like_num));

        row(list, 1).findViewById(R.id.comment_share_panel).performClick();
        // getNextStartedActivity returns started intents in order and removes each one, so this is
        // the share intent and the next call finds the row's detail intent.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(id, share.getStringExtra("comment_id"));
        assertEquals("第二季快点来", share.getStringExtra("share_content"));
        assertEquals("推荐一条关于" + detail.mCategory + "长安月下传奇的精彩短评", share.getStringExtra("share_title"));

        // The position passed is an adapter position, so the header count is added to list index
        // 1.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("comment_id"));
        assertEquals(1, open.getIntExtra("from", 0));
    }

    @Test
    public void theRetryRowAsksForTheFailedPageAgain() {
        DetailActivity detail = CommentHost.detail("1001");
        ListView list = CommentHost.list(detail);
        assertEquals(20, count(list));
        // Stopping the server after the first page makes the next page's request fail, which
        // should turn the footer into the retry row. This test writes no extra comment, so the
        // full list here is 25.
        FakeBlablaServer.stop();
        String retry = detail.getString(R.string.pull_to_refresh_exception_click_load_more);
        AppHost.waitFor(() -> row(list, 19) != null && texts(list).contains(retry));
        FakeBlablaServer.start();
        // Child views are searched because the retry row is not a CommentModel row, so item and
        // count cannot reach it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(retry)) {
                list.getChildAt(i).performClick();
            }
        }
        AppHost.waitFor(() -> count(list) == 25);
        assertEquals("追剧打卡第1天", item(list, 24).mContent);
    }

    @Test
    public void praiseSignedOutOpensLoginAndCountsNothing() throws Exception {
        DetailActivity detail = CommentHost.detail("1001");
        ListView list = CommentHost.list(detail);
        View row = row(list, 1);
        String id = item(list, 1).mId;
        // The server's count is read before the tap so the final check can prove it is unchanged.
        int before = CommentHost.serverPraises(id);

        row.findViewById(R.id.comment_like_panel).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("" + before, text(row, R.id.comment_like_num));
        // Letting queued work run first means any praise request sent anyway would reach the
        // server before the second read.
        AppHost.idle();
        assertEquals(before, CommentHost.serverPraises(id));
    }
}
