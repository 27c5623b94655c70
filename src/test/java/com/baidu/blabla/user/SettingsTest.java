/*
 * Tests the settings screen, reached from the user centre's settings button. The first test
 * toggles both push switches and checks that each stores its preference and controls whether a
 * push is shown. General pushes come from the fake server, and praise pushes are injected as the
 * socket layer's broadcast. Other tests cover the update check against a stubbed update agent, and
 * the feedback, about and log-out rows. The settings field is set by openSettings, which every
 * test calls first.
 */
package com.baidu.blabla.user;

import static com.baidu.blabla.user.UserHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.base.widget.SlidButtonView;
import com.baidu.blabla.receiver.ReceiverConstants;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.kirin.KirinConfig;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.ufosdk.FeedbackActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings screen, opened from the user centre's settings button. */
public class SettingsTest extends AppHost {

    /**
     * Set by openSettings; null until a test calls it.
     */
    private MoreSettingActivity settings;

    private void openSettings() {
        settings = AppHost.open(UserHost.userCentre(), R.id.setting_view);
    }

    /** Both switches store their preference, and the push intake shows a push only while its switch is on. */
    @Test
    public void pushSwitchesStoreAndGovernPushes() {
        openSettings();
        // The general push below travels over the socket, so the test waits for the socket to
        // connect.
        AppHost.waitFor(() -> FakeBlablaServer.sockets() > 0);
        settings.findViewById(R.id.setting_push).performClick();
        settings.findViewById(R.id.setting_praise_push).performClick();
        // The default passed is true, so false here proves a stored off value rather than a
        // missing key.
        assertFalse(PreferenceHelper.getInstance().getBoolean("push_switch", true));
        assertFalse(PreferenceHelper.getInstance().getBoolean("praise_push_switch", true));
        assertFalse(((SlidButtonView) settings.findViewById(R.id.btn_setting_push)).getPushStatus());
        FakeBlablaServer.push(null, "0", "今日推荐", "关着时的推送", null, null, null);
        praisePush(1, "关着时的短评");
        // One general and one praise push make two receive broadcasts; waiting for 2 and then
        // idling ensures both were handled before asserting that nothing is shown.
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ReceiverConstants.ACTION_MESSAGE_RECEIVE.equals(i.getAction())).count() == 2);
        AppHost.idle();
        assertEquals(null, notification());

        settings.findViewById(R.id.setting_push).performClick();
        // The default passed is now false, so true proves the stored value was switched back on.
        assertTrue(PreferenceHelper.getInstance().getBoolean("push_switch", false));
        FakeBlablaServer.push(null, "0", "今日推荐", "开着时的推送", null, null, null);
        AppHost.waitFor(() -> "开着时的推送".equals(notification()));
        settings.findViewById(R.id.setting_praise_push).performClick();
        assertTrue(PreferenceHelper.getInstance().getBoolean("praise_push_switch", false));
        // A fresh request id and id, unlike the first praise push.
        praisePush(2, "开着时的短评");
        // notification() allows at most one shown notification, so the praise notification has to
        // take the place of the earlier general one.
        AppHost.waitFor(() -> "小红赞了你的短评：开着时的短评".equals(notification()));
    }

    /** "Check update": "latest version" from the update check, and the update dialog once a newer one exists. */
    @Test
    public void checkUpdateAnswersLatestOrOffersNewer() {
        openSettings();
        // No newer version is stubbed yet, so the check answers with a toast and hides its
        // progress bar.
        settings.findViewById(R.id.setting_check).performClick();
        AppHost.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(settings, R.id.myProgressBar_more));

        // Stubs the update agent so the next check finds version 2.0 with this URL and
        // description.
        StatUpdateAgent.setNewerVersion("2.0", "http://baike.baidu.com/blabla.apk", "修复了一些问题");
        settings.findViewById(R.id.setting_check).performClick();
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        // Confirming starts a view of the apk URL and posts the confirm choice to the update
        // agent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("http://baike.baidu.com/blabla.apk", shadowOf(settings).getNextStartedActivity().getDataString());
        // Reads the last posted choice, since earlier checks may have posted others.
        assertEquals(Integer.valueOf(KirinConfig.CONFIRM_UPDATE), StatUpdateAgent.getPostedChoices()
                .get(StatUpdateAgent.getPostedChoices().size() - 1));
    }

    /** "Feedback" opens the feedback screen, "about" shows the app's version, "log out" signs out and hides. */
    @Test
    public void feedbackAboutAndLogout() {
        // Signed in first, or the logout row would not be shown at all.
        AppHost.signIn();
        openSettings();
        assertTrue(AppHost.open(settings, R.id.setting_feedback) instanceof FeedbackActivity);
        CurrentVersionActivity about = AppHost.open(settings, R.id.setting_about);
        assertEquals("关于", text(about, R.id.category_pin));
        // The version text is expected with a leading space before the number.
        assertEquals(" 1.0", text(about, R.id.current_version));

        assertTrue(shown(settings, R.id.setting_logout));
        // The exit row signs out, toasts and hides the logout row without leaving the screen.
        settings.findViewById(R.id.setting_exit).performClick();
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertFalse(SapiAccountManager.getInstance().isLogin());
        assertFalse(shown(settings, R.id.setting_logout));
    }

    /** A praise push as the socket layer hands it on (the socket of a session signed in at start would get it). */
    private static void praisePush(long requestId, String comment) {
        // setPackage keeps the broadcast within this app. The comment text is spliced raw into the
        // JSON, so callers pass text without quotes or backslashes. The request id appears both as
        // the JSON id and as an extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ReceiverConstants.ACTION_MESSAGE_RECEIVE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(ReceiverConstants.PARAM_MESSAGE_CONTENT, "{\"type\":\"praiseComment\",\"content\":{\"id\":\""
                        + requestId + "\",\"uname\":\"小红\",\"content\":\"" + comment + "\",\"commentId\":\"1\"}}")
                .putExtra(ReceiverConstants.PARAM_MESSAGE_REQUEST_ID, requestId));
    }

    /** The text of the one notification shown, or null when none is. */
    private static String notification() {
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // More than one shown notification fails here, which is how the tests check that pushes
        // replace one another.
        assertTrue(shown.size() <= 1);
        return shown.isEmpty() ? null : shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
