/*
 * Tests the user centre and its login flows, with sign-in, the account service and the login web
 * view replaced by test doubles. Signed out, every row demands a login and opens its page
 * afterwards. Signed in, the centre shows the name, portrait and badges computed from server data.
 * Further tests pick a new portrait through the camera picker, sign in on the web view or through
 * a social site, and open forgot-password. Native graphics mode makes the Bitmap scaling and
 * decoding in the portrait test real, so the stored size can be checked.
 */
package com.baidu.blabla.user;

import static com.baidu.blabla.user.UserHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.index.MainActivity;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.user.chat.UserParticipatedActivity;
import com.baidu.blabla.user.comment.UserCommentActivity;
import com.baidu.blabla.user.favorite.FavoriteActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.user.praise.PraiseActivity;
import com.baidu.blabla.user.sapi.ForgetPwdActivity;
import com.baidu.blabla.user.sapi.ImagePickerActivity;
import com.baidu.blabla.user.sapi.SocialLoginActivity;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.SapiAccountService;
import com.baidu.sapi2.utils.enums.SocialType;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The user centre, opened with the home screen's user button, and its login screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest extends AppHost {

    /** Signed out: the sign-in block, no portrait; each row opens the login screen first and its page after the login. */
    @Test
    public void signedOutRowOpensLoginThenItsPage() {
        UserCenterActivity centre = UserHost.userCentre();
        assertTrue(shown(centre, R.id.user_info_tobeSign));
        assertFalse(shown(centre, R.id.user_info_signed));
        // Signed out, the portrait is not shown, so it cannot be tapped.
        assertFalse(centre.findViewById(R.id.user_head).isShown()); // no portrait to tap signed out
        int[] rows = {R.id.my_favorite_layout, R.id.my_participated_layout, R.id.my_praise_list_layout,
                R.id.my_comment_layout};
        Class<?>[] pages = {FavoriteActivity.class, UserParticipatedActivity.class, PraiseActivity.class,
                UserCommentActivity.class};
        // Rows and pages are parallel arrays, pairing each row with the page it opens after the
        // login.
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            assertEquals("请登录", ShadowToast.getTextOfLatestToast());
            // The activity the row started for a result is the login screen; once it has run, the
            // row's own page is started.
            assertEquals(LoginActivity.class, UserHost.runForResult(centre).getClass());
            assertEquals(pages[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
            // Logs out so the next row again starts signed out and must demand a login.
            SapiAccountManager.getInstance().logout(); // signed out again for the next row
        }
    }

    /** Signed in: name and portrait from the sign-in, the praise badge (99+), the new-message and update dots. */
    @Test
    public void signedInShowsNameAndBadges() throws Exception {
        String bduss = AppHost.signIn();
        String comment = UserHost.writeComment("1001", "月下那一战拍得真好");
        // 100 distinct users each praise once; the badge shows at most 99, so the display is
        // "99+".
        for (int i = 0; i < 100; i++) {
            new OtherPhone("fan_" + i, "other").praise(comment);
        }
        UserHost.say("2001", "有人一起看吗");
        // Own message followed by another user's reply in room 2001 gives the participated-rooms
        // dot.
        new OtherPhone("seed_xiaohong", "other").say("2001", "我在看");
        // A newer version stubbed before the home screen opens lights the update dot.
        StatUpdateAgent.setNewerVersion("9.9.9", "http://baike.baidu.com/app.apk", "新版本");
        MainActivity home = AppHost.home();
        // The centre reads the praise count when it opens, so the test waits for all 100 praises
        // to be counted first.
        AppHost.waitFor(() -> UserManager.getInstance().mPraiseCount == 100);
        UserCenterActivity centre = UserHost.userCentre(home);

        assertTrue(shown(centre, R.id.user_info_signed));
        assertEquals("blabla_user", text(centre, R.id.user_name));
        CircleImageView portrait = (CircleImageView) centre.findViewById(R.id.user_head);
        AppHost.waitFor(() -> portrait.getImageURL() != null);
        // The portrait URL starts with the account service's portrait base followed by the uid
        // that the server gave this session.
        assertTrue(portrait.getImageURL().startsWith(SapiAccountService.PORTRAIT_URL + FakeBlablaServer.uidOf(bduss)));
        assertTrue(shown(centre, R.id.my_praise_reminder));
        assertEquals("99+", text(centre, R.id.my_praise_reminder));
        assertTrue(shown(centre, R.id.my_participated_reminder));
        assertTrue(shown(centre, R.id.main_reminder));
        // opening a badge's page clears the badge
        AppHost.open(centre, R.id.my_praise_list_layout);
        AppHost.open(centre, R.id.my_participated_layout);
        assertFalse(shown(centre, R.id.my_praise_reminder));
        assertFalse(shown(centre, R.id.my_participated_reminder));
    }

    /** Tapping the portrait: a camera picture via the picker, scaled to 160 x 160, compressed and set. */
    @Test
    public void portraitPickedScaledAndSet() {
        AppHost.signIn();
        UserCenterActivity centre = UserHost.userCentre();
        CircleImageView portrait = (CircleImageView) centre.findViewById(R.id.user_head);
        AppHost.waitFor(() -> portrait.getImageURL() != null);
        String before = portrait.getImageURL();

        Activity picker = AppHost.open(centre, R.id.user_head);
        assertTrue(picker instanceof ImagePickerActivity);
        UserHost.tap(picker, "拍照");
        // Fakes the camera's answer, a 480 x 320 bitmap in the "data" extra; the picker then
        // passes its own result back to the centre.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        AppHost.result(centre, picker);

        AppHost.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads back the bytes the account service stored for this uid and decodes them, so the
        // size checked is the uploaded one.
        byte[] set = SapiAccountService.getPortrait(SapiAccountManager.getInstance().getSession().uid);
        Bitmap stored = BitmapFactory.decodeByteArray(set, 0, set.length);
        // 160 x 160 although the source was 480 x 320, so the picture is scaled to a fixed square
        // whatever its aspect.
        assertEquals(160, stored.getWidth());
        assertEquals(160, stored.getHeight());
        // The URL changes once the centre fetches the new portrait.
        AppHost.waitFor(() -> !before.equals(portrait.getImageURL())); // the user's portrait fetched again
    }

    /** A sign-in on the web view returns result 1 with login_name and islogin; the centre shows the user. */
    @Test
    public void loginReturnsResultOneWithName() {
        UserCenterActivity centre = UserHost.userCentre();
        centre.findViewById(R.id.user_button).performClick();
        // The login screen is started with request code 100.
        assertEquals(100, shadowOf(centre).peekNextStartedActivityForResult().requestCode);
        Activity login = UserHost.runForResult(centre);

        // The login returns result code 1, not RESULT_OK, and the centre relies on that value.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("blabla_user", shadowOf(login).getResultIntent().getStringExtra("login_name"));
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("islogin", false));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(centre, R.id.user_info_signed));
        assertEquals("blabla_user", text(centre, R.id.user_name));
    }

    /** A social site's button: SocialLoginActivity signs in (1001) and the login returns 1; a refusal toasts. */
    @Test
    public void socialLoginSignsInOrToastsTheRefusal() {
        UserCenterActivity centre = UserHost.userCentre();
        // Arms the login web view to tap this social site's button on the next login.
        SapiWebView.tapSocialOnNextLogin(SocialType.QQ);
        Activity refused = AppHost.open(centre, R.id.user_button);
        AppHost.waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
        // the site refuses: SocialLoginActivity's onFailed result
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivity(),
                SocialLoginActivity.RESULT_AUTH_FAILURE, new Intent().putExtra("result_code", 400021));
        AppHost.result(centre, refused);
        assertEquals("登录失败(400021)", ShadowToast.getTextOfLatestToast());
        // After the refusal the centre still shows the sign-in block.
        assertTrue(shown(centre, R.id.user_info_tobeSign));

        SapiWebView.tapSocialOnNextLogin(SocialType.SINA_WEIBO);
        Activity login = AppHost.open(centre, R.id.user_button);
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The chosen site reaches SocialLoginActivity as a serializable extra.
        assertEquals(SocialType.SINA_WEIBO, shadowOf(login).peekNextStartedActivity().getSerializableExtra("social_type"));
        Activity social = UserHost.runForResult(login);
        assertEquals(SocialLoginActivity.RESULT_AUTH_SUCCESS, shadowOf(social).getResultCode());
        // The social sign-in's success goes to the login, which returns 1 to the centre; the
        // centre then shows the name the site gave.
        AppHost.result(centre, login);
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("sina_weibo_user", text(centre, R.id.user_name));
    }

    /** "Forgot password": ForgetPwdActivity toasts the change and closes; the login's title bar back closes it. */
    @Test
    public void forgotPasswordConfirmsAndCloses() {
        SapiWebView.tapForgetPwdOnNextLogin();
        Activity login = AppHost.open(UserHost.userCentre(), R.id.user_button);
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity forget = AppHost.follow(login);
        assertTrue(forget instanceof ForgetPwdActivity);
        // ForgetPwdActivity confirms with a toast and closes by itself.
        AppHost.waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Closing it leaves the login open; only the back button in the login's title bar closes
        // the login.
        assertFalse(login.isFinishing());
        UserHost.tap(login, "返回");
        assertTrue(login.isFinishing());
    }
}
