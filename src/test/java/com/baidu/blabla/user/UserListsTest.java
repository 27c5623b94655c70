/*
 * Robolectric tests of the user centre's lists. Each test signs in first and creates data through
 * UserHost or OtherPhone against the fake server. It then opens a list from the user centre, waits
 * for the list to fill, and checks row texts and the intent a row tap starts. Paged lists are
 * loaded two pages deep with UserHost.twoPages, so each paged test makes one more than a page of
 * items (21, or 22 for praises). The last two tests cover a request cancelled when the praise
 * screen is destroyed, and the error view, retry and empty text when the fake server is stopped
 * and restarted.
 */
package com.baidu.blabla.user;

import static com.baidu.blabla.user.UserHost.row;
import static com.baidu.blabla.user.UserHost.shown;
import static com.baidu.blabla.user.UserHost.tapRow;
import static com.baidu.blabla.user.UserHost.userCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.android.volley.Request;
import com.baidu.blabla.AppHost;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.DetailTest;
import com.baidu.blabla.detail.comment.CommentDetailActivity;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.user.chat.model.UserParticipatedModel;
import com.baidu.blabla.user.praise.PraiseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's lists, opened from the user centre: favourites, chat rooms joined, comments and praises. */
public class UserListsTest extends AppHost {

    @Before
    public void signedIn() {
        // Runs before every test, so each one starts signed in and userCentre taps the portrait
        // button.
        AppHost.signIn();
    }

    /** The lemma the detail screen's collect button added; its row opens its detail. */
    @Test
    public void favouritesListTheCollectedLemma() {
        DetailTest.open("2001").findViewById(R.id.collect_btn).performClick();
        // Waiting for the collected toast makes sure the collect request has finished before the
        // favourites list is fetched, so the list holds exactly one row.
        AppHost.waitFor(() -> "已收藏".equals(DetailTest.collectToast()));

        Activity favourites = open(userCentre(), R.id.my_favorite_layout);
        ListView list = (ListView) favourites.findViewById(R.id.favor_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("星海漂流记", "导演：韩远", "2016年"), row(list, 0));
        tapRow(list, 0);
        // Under Robolectric the row tap only records the started intent; reading it from the
        // shadow checks the target and extras without running DetailActivity.
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2001", opened.getStringExtra("lemmaId"));
        assertEquals("星海漂流记", opened.getStringExtra("lemma_title"));
    }

    /** The rooms written in, with time, last message and unread count, 20 a page; a row opens its room. */
    @Test
    public void roomsListedPagedAndOpenTheRoom() throws Exception {
        // 21 rooms in all (1001 plus 3101 to 3120), one more than a page, so the second page holds
        // a single row.
        UserHost.say("1001", "我先来");
        for (int i = 1; i <= 20; i++) {
            UserHost.say("" + (3100 + i), "第" + i + "期打卡");
        }
        OtherPhone xiaohong = new OtherPhone("seed_xiaohong", "other");
        // These two messages from another account come after the user's own, leaving room 1001
        // with last message 欢迎 and 2 unread.
        xiaohong.say("1001", "来啦");
        xiaohong.say("1001", "欢迎");
        Activity rooms = open(userCentre(), R.id.my_participated_layout);
        ListView list = UserHost.twoPages(rooms, 21);

        int at = 0;
        // The room's position depends on the server's order, so it is found by title; if the title
        // is absent, getItem runs past the end and throws.
        while (!"长安月下传奇".equals(((UserParticipatedModel) list.getAdapter().getItem(at)).mLemmaTitle)) {
            at++;
        }
        List<String> texts = row(list, at); // title, time, last message, unread count
        assertTrue(texts.get(1).startsWith(new SimpleDateFormat("MM月dd日").format(new Date())));
        assertEquals(Arrays.asList("长安月下传奇", texts.get(1), "欢迎", "2"), texts);
        // Row 1 is used when the room sits at 0, so this always checks another room, which holds
        // only the user's own message.
        assertEquals(3, row(list, at == 0 ? 1 : 0).size()); // no unread count on a room read to its end

        tapRow(list, at);
        Intent opened = shadowOf(rooms).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("lemmaId"));
        assertEquals("长安月下传奇", opened.getStringExtra("lemma_title"));
        // The default of -1 makes a missing "from" extra fail the check.
        assertEquals(0, opened.getIntExtra("from", -1));
        // Opening the room clears its unread count, so its row is back to three texts.
        assertEquals(3, row(list, at).size());
    }

    /** The user's comments, 20 a page; a row opens its detail, and deleting it there removes the row. */
    @Test
    public void commentsListedPagedAndDeletedFromTheirDetail() throws Exception {
        String last = null;
        for (int i = 1; i <= 21; i++) {
            // Odd-numbered comments go to lemma 2001 and even ones to 1001; last keeps the 21st
            // comment's id for the detail check.
            last = UserHost.writeComment(i % 2 == 0 ? "1001" : "2001", "第" + i + "条短评");
        }
        Activity mine = open(userCentre(), R.id.my_comment_layout);
        ListView list = UserHost.twoPages(mine, 21);
        // Newest first: 第21条 sits at row 0 and 第1条 at row 20.
        assertTrue(row(list, 0).contains("第21条短评"));
        assertTrue(row(list, 20).contains("第1条短评"));

        tapRow(list, 0);
        // Unlike getNextStartedActivity, follow runs the started detail screen, so its own loading
        // and deleting can be driven.
        CommentDetailActivity detail = AppHost.follow(mine);
        assertEquals(last, detail.getIntent().getStringExtra("comment_id"));
        AppHost.waitFor(() -> shown(detail, R.id.more_btn));
        assertEquals("第21条短评", text(detail, R.id.comment_content));
        detail.findViewById(R.id.more_btn).performClick();
        detail.findViewById(R.id.btn_report).performClick();
        // The dialog's OK ends the tap sequence; the detail then finishing, the 已删除 toast and the
        // list dropping from 21 to 20 rows confirm the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppHost.waitFor(detail::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(20, list.getAdapter().getCount());
        // The list drops the row without reopening the screen, and the newest remaining comment,
        // 第20条, moves up to row 0.
        assertTrue(row(list, 0).contains("第20条短评"));
    }

    /** Who praised which of the user's comments, 20 a page; a row opens the comment's detail. */
    @Test
    public void praisesListedPagedAndOpenTheComment() throws Exception {
        // plot gets 21 praises and music gets 1, which makes 22 rows, so two pages.
        String plot = UserHost.writeComment("1001", "剧情好");
        String music = UserHost.writeComment("2001", "配乐好");
        for (int i = 1; i <= 20; i++) {
            new OtherPhone("fan_" + i, "other").praise(plot);
        }
        new OtherPhone("seed_xiaohong", "other").praise(plot);
        new OtherPhone("seed_xiaoming", "other").praise(music);
        Activity praises = open(userCentre(), R.id.my_praise_list_layout);
        ListView list = UserHost.twoPages(praises, 22);

        int found = 0;
        // Only the two seed accounts' rows are checked, since their display names are known; the
        // 20 fan rows are passed over.
        for (int i = 0; i < 22; i++) {
            String said = row(list, i).get(0);
            if (said.equals("小红赞了你的短评：剧情好") || said.equals("小明赞了你的短评：配乐好")) {
                found++;
                tapRow(list, i);
                Intent opened = shadowOf(praises).getNextStartedActivity();
                assertEquals(CommentDetailActivity.class.getName(), opened.getComponent().getClassName());
                // The row's leading name tells which comment was praised, and the intent's comment
                // id must match it.
                assertEquals(said.startsWith("小红") ? plot : music, opened.getStringExtra("comment_id"));
            }
        }
        // Both rows must be found, whatever order the server lists them in.
        assertEquals(2, found);
    }

    /** A list screen closed before its answer has come cancels the request, so no answer reaches it. */
    @Test
    public void closingTheScreenCancelsItsRequest() {
        List<Request<?>> finished = new CopyOnWriteArrayList<Request<?>>();
        // Every request the queue finishes, cancelled or not, is recorded here.
        RequestManager.getRequestQueue().addRequestFinishedListener(finished::add);
        // The whole lifecycle runs in one go, so the screen is destroyed while its praise list
        // request is still out.
        Robolectric.buildActivity(PraiseActivity.class).create().start().postCreate(null).resume()
                .pause().stop().destroy();
        // Waits until some praiselist request has finished in any way; then every praiselist
        // request seen must be cancelled, and other requests are ignored.
        AppHost.waitFor(() -> finished.stream().anyMatch(r -> r.getUrl().contains("/praiselist?")));
        assertTrue(finished.stream().allMatch(r -> !r.getUrl().contains("/praiselist?") || r.isCanceled()));
    }

    /** A failing server: the error view and a toast; a tap on it retries, and no praise shows the empty text. */
    @Test
    public void failedLoadRetriesToTheEmptyText() {
        UserCenterActivity centre = userCentre();
        // The user centre opens before the server stops, so only the praise list's load fails.
        FakeBlablaServer.stop();
        Activity praises = open(centre, R.id.my_praise_list_layout);
        AppHost.waitFor(() -> shown(praises, R.id.empty_view));
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());

        FakeBlablaServer.start();
        // Tapping the error view retries against the restarted server; with no praises, the empty
        // text shows and the error view is hidden.
        praises.findViewById(R.id.empty_view).performClick();
        AppHost.waitFor(() -> shown(praises, R.id.empty_text));
        assertEquals("还没有人赞过你", text(praises, R.id.list_empty_text));
        assertFalse(shown(praises, R.id.empty_view));
    }
}
