/*
 * Covers DetailActivity against the fake server. open launches it with a lemmaId and a from extra,
 * then waits until mTitle is set or the error view shows. The tests then tap its buttons and
 * inspect toasts, started intents, and the requests WXAPIFactory records. Sign-in comes from
 * AppHost.signIn, and favourite reads the server's lemma detail for a bduss to confirm what
 * collect changed. withText and collectToast are public static so the other detail tests can
 * search view trees and read the custom collect toast. Request codes of started activities are
 * asserted exactly, so changing one in the activity breaks these tests.
 */
package com.baidu.blabla.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.base.Config;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.detail.comment.SubmitCommentActivity;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The lemma detail screen (issue 9): loading, header, tabs, collect, flowers, video, share, chat and comment buttons. */
public class DetailTest extends AppHost {

    /** Opens the detail screen as a search result does and waits for the lemma (or the error view). */
    public static DetailActivity open(String lemmaId) {
        // The from value matches a launch from search. A detail opened from another detail page
        // carries a different from value, which the introduction tests check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("lemmaId", lemmaId).putExtra("from", "detail_chat_from_search");
        DetailActivity detail = AppHost.launch(DetailActivity.class, intent);
        // Waiting on either outcome lets unknown-lemma tests return once the error view shows,
        // instead of waiting for a title that never comes.
        AppHost.waitFor(() -> detail.mTitle != null || detail.findViewById(R.id.error).isShown());
        AppHost.layout(detail);
        return detail;
    }

    /** The shown text view with this text under root, or null. */
    public static View withText(View root, String text) {
        // A view that is not VISIBLE ends the search for its whole subtree, so hidden copies of a
        // text are never returned. The first match in depth-first child order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof check inside the loop condition makes non-group views skip the loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Asks the server directly with the given bduss and matches the raw response text for isFavo
     * 1, so any other spacing of that field would read as false.
     */
    private static boolean favourite(String bduss, String lemmaId) throws Exception {
        return AppHost.http("home/lemmadetail?lemma_id=" + lemmaId + "&bduss=" + bduss, null)
                .contains("\"isFavo\":1");
    }

    /** The text of the collect toast (a custom view). */
    public static String collectToast() {
        // Null when there is no toast or the latest toast has no custom view, so waitFor
        // comparisons just stay false.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? null : text(view, R.id.tvTextToast);
    }

    @Test
    public void showsLemmaWithCommentsFirst() {
        DetailActivity detail = open("1001");
        assertEquals("长安月下传奇", text(detail, R.id.title));
        List<String> shown = texts(detail.getWindow().getDecorView());
        // The list itself is the failure message, so a failing check shows every text on screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("导演：", "王一舟", "集数：", "42集", "热播",
                "播放视频", "介绍", "短评", "共25条")));
        assertFalse(detail.findViewById(R.id.loading).isShown());
        assertTrue(detail.findViewById(R.id.share_btn).isShown());
        // This lemma has no flower block. The comment tab is the default, and the introduction
        // view stays hidden until its switch is tapped.
        assertFalse(detail.findViewById(R.id.detail_flower_container).isShown());
        assertTrue(detail.findViewById(R.id.comment_fragment).isShown());
        assertFalse(detail.findViewById(R.id.detail_scroll_stay_view).isShown());

        // The switch lives inside stay_item. Tapping it swaps the comment fragment for the
        // introduction content.
        detail.findViewById(R.id.stay_item).findViewById(R.id.switch_introduction).performClick();
        AppHost.layout(detail);
        assertFalse(detail.findViewById(R.id.comment_fragment).isShown());
        assertTrue(texts(detail.findViewById(R.id.detail_scroll_stay_view))
                .containsAll(Arrays.asList("导演：", "主要演员", "剧情简介")));
    }

    @Test
    public void unknownLemmaShowsErrorAndRetriesOnTap() {
        DetailActivity detail = open("999999");
        View error = detail.findViewById(R.id.error);
        assertTrue(error.isShown());
        assertFalse(detail.findViewById(R.id.loading).isShown());
        assertFalse(detail.findViewById(R.id.share_btn).isShown());
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());

        // The tap hides the error view and shows loading at once. The retried request then fails
        // again, and the title stays empty.
        error.performClick();
        assertFalse(error.isShown());
        assertTrue(detail.findViewById(R.id.loading).isShown());
        AppHost.waitFor(error::isShown);
        assertEquals("", text(detail, R.id.title));
    }

    @Test
    public void collectSignedInAddsThenRemoves() throws Exception {
        String bduss = AppHost.signIn();
        DetailActivity detail = open("1001");
        // Each tap reverses the server state, and the server is queried after each toast to
        // confirm it.
        detail.findViewById(R.id.collect_btn).performClick();
        AppHost.waitFor(() -> "已收藏".equals(collectToast()));
        assertTrue(favourite(bduss, "1001"));

        detail.findViewById(R.id.collect_btn).performClick();
        AppHost.waitFor(() -> "已取消收藏".equals(collectToast()));
        assertFalse(favourite(bduss, "1001"));
    }

    @Test
    public void collectSignedOutAddsAfterLogin() throws Exception {
        DetailActivity detail = open("2001");
        detail.findViewById(R.id.collect_btn).performClick();
        // Signed out, collect opens login with request code 53. After the login result comes back,
        // the pending collect completes without a second tap.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        IntentForResult request = shadowOf(detail).peekNextStartedActivityForResult();
        assertEquals(53, request.requestCode);

        AppHost.result(detail, (LoginActivity) AppHost.follow(detail));
        AppHost.waitFor(() -> "已收藏".equals(collectToast()));
        // The bduss is read from the account manager's session, since this test signed in through
        // the login screen.
        assertTrue(favourite(com.baidu.sapi2.SapiAccountManager.getInstance().getSession().bduss, "2001"));
    }

    @Test
    public void flowersVoteUntilNoneLeft() {
        AppHost.signIn();
        DetailActivity detail = open("4001");
        assertTrue(detail.findViewById(R.id.detail_flower_container).isShown());
        // Counts load asynchronously. Starting from 128 flowers with 5 left, five votes give 133
        // with 0 left.
        AppHost.waitFor(() -> "128朵".equals(text(detail, R.id.detail_flower_num)));
        assertEquals("明星鲜花榜 第1", text(detail, R.id.detail_flower_rank));
        assertEquals("5", text(detail, R.id.detail_flower_last_num));

        View vote = detail.findViewById(R.id.detail_btn_vote_flower);
        // Each tap lowers the remaining count by one: 4, 3, 2, 1, 0.
        for (int left = 4; left >= 0; left--) {
            vote.performClick();
            String expected = "" + left;
            AppHost.waitFor(() -> expected.equals(text(detail, R.id.detail_flower_last_num)));
        }
        assertEquals("133朵", text(detail, R.id.detail_flower_num));
        assertEquals("花已全部送出，明天再来吧", ShadowToast.getTextOfLatestToast());

        // A sixth tap is refused with a different toast. The total stays 133 even after pending
        // work has run.
        vote.performClick();
        assertEquals("今天的花已经送完了", ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        assertEquals("133朵", text(detail, R.id.detail_flower_num));
    }

    @Test
    public void flowersSignedOutOpenLogin() {
        DetailActivity detail = open("4002");
        AppHost.waitFor(() -> "96朵".equals(text(detail, R.id.detail_flower_num)));
        // A signed-out user shows 0 left, yet tapping still opens login with request code 50
        // rather than refusing.
        assertEquals("0", text(detail, R.id.detail_flower_last_num));
        detail.findViewById(R.id.detail_btn_vote_flower).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        IntentForResult request = shadowOf(detail).peekNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(50, request.requestCode);
    }

    @Test
    public void shareReachesWeChat() {
        DetailActivity detail = open("1001");
        detail.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(detail).peekNextStartedActivity();
        // The title gets a category prefix and title marks around the lemma name, and the content
        // appends the same fixed sentence used by the in-app browser.
        assertEquals("电视剧《长安月下传奇》", share.getStringExtra("share_title"));
        assertEquals("电视剧《长安月下传奇》正在热议，快来看看吧", share.getStringExtra("share_content"));
        String image = share.getStringExtra("share_image_url");
        assertTrue(image, image.startsWith("http://imgsrc.baidu.com/baike/pic/item/"));

        WXEntryActivity entry = AppHost.follow(detail);
        // The thumbnail must be in the image loader's cache, and a further 200 ms of main-looper
        // time is run before the tap. thumbData is asserted non-null below.
        AppHost.waitFor(() -> ImageLoaderManager.getInstance().getImageLoader().isCached(image, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The count of requests already sent is kept so the new request is read by index, whatever
        // earlier tests sent.
        int before = WXAPIFactory.getSentRequests().size();
        withText(entry.getWindow().getDecorView(), "微信好友").performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(before);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("电视剧《长安月下传奇》", req.message.title);
        assertEquals("电视剧《长安月下传奇》正在热议，快来看看吧", req.message.description);
        // The shared web page is the app download URL from Config, not the lemma page.
        assertEquals(Config.APP_DOWNLOAD_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        assertEquals("已发送到微信", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void chatAndCommentButtonsOpenTheirScreens() {
        DetailActivity detail = open("1001");
        detail.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1001", chat.getStringExtra("lemmaId"));
        assertEquals("长安月下传奇", chat.getStringExtra("lemma_title"));
        assertEquals(1, chat.getIntExtra("from", 0));

        detail.findViewById(R.id.btn_comment).performClick();
        // Signed out, comment opens login with code 100. After signIn, the same button opens
        // SubmitCommentActivity with code 51 and a lemma_id extra, a different key from the chat's
        // lemmaId.
        IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);

        AppHost.signIn();
        detail.findViewById(R.id.btn_comment).performClick();
        IntentForResult submit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SubmitCommentActivity.class.getName(), submit.intent.getComponent().getClassName());
        assertEquals("1001", submit.intent.getStringExtra("lemma_id"));
        assertEquals(51, submit.requestCode);
    }

    @Test
    public void playButtonOpensVideoAndBlocksAppLinks() throws Exception {
        DetailActivity detail = open("1001");
        withText(detail.getWindow().getDecorView(), "播放视频").performClick();
        WebVideoActivity video = AppHost.follow(detail);
        String playUrl = "http://baike.baidu.com/video/1001";
        assertEquals(playUrl, video.getIntent().getStringExtra("extra_url"));
        ViewGroup content = (ViewGroup) video.findViewById(R.id.main_content);
        // Same lookup as the in-app browser: the WebView is the last child of main_content.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        ShadowWebView host = shadowOf(web);
        assertEquals(playUrl, host.getLastLoadedUrl());
        assertTrue(AppHost.http(playUrl, null).contains("<video"));

        WebViewClient client = host.getWebViewClient();
        // An .apk link is consumed with a toast and a custom-scheme link is consumed silently. A
        // further http link is left to the web view (false), so the last loaded URL stays the play
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://dl.example/video-app.apk"));
        assertEquals("该功能失效！", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "sohuvideo://play?vid=1001"));
        assertFalse(client.shouldOverrideUrlLoading(web, playUrl + "?part=2"));
        assertEquals(playUrl, host.getLastLoadedUrl());

        // When the page finishes, the client loads a javascript: URL into the same web view.
        client.onPageFinished(web, playUrl);
        assertTrue(host.getLastLoadedUrl().startsWith("javascript:"));
    }
}
