package com.baidu.blabla.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.comment.manager.CommentManager;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.blabla.index.MainActivity;
import com.baidu.blabla.message.manager.MessageManager;
import com.baidu.common.util.MD5;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The user tests' steps: home screen, user button, results handed back, list rows, and the data a run makes. */
final class UserHost {

    private UserHost() {
    }

    /** The home screen, opened as IndexActivity opens it. */
    static MainActivity home() {
        return AppHost.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static UserCenterActivity userCentre() {
        return userCentre(home());
    }

    /** Taps the home screen's user button (the portrait when signed in). */
    static UserCenterActivity userCentre(MainActivity home) {
        boolean in = SapiAccountManager.getInstance().isLogin();
        return open(home, in ? R.id.left_view_protrait : R.id.left_view_main);
    }

    /** Taps a view and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return AppHost.follow(from);
    }

    /** Runs the screen that {@code caller} started for a result until it finishes; hands the result back. */
    static Activity runForResult(Activity caller) {
        return result(caller, AppHost.follow(caller));
    }

    static Activity result(Activity caller, Activity screen) {
        AppHost.waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        AppHost.idle();
        return screen;
    }

    /** Taps the view showing this text. */
    static void tap(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts the list draws in a row. */
    static List<String> row(ListView list, int position) {
        List<String> out = new ArrayList<>();
        AppHost.texts(list.getAdapter().getView(position, null, list), out);
        return out;
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * A paged list screen's list once its first page (20 rows and the "loading more" row) is in and, scrolled
     * to its end as the user does, the next page too ({@code rows} rows in all).
     */
    static ListView twoPages(Activity page, int rows) {
        ListView list = (ListView) page.findViewById(R.id.list_view);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 21);
        list.setSelection(19); // the "loading more" row takes no selection
        AppHost.waitFor(() -> list.getAdapter().getCount() == rows && list.getAdapter().getItem(rows - 1) != null);
        return list;
    }

    /** Writes a comment as the signed-in user, through the comment manager; returns its id. */
    static String writeComment(String lemmaId, String text) throws Exception {
        CommentModel model = new CommentModel();
        model.mContent = text;
        AtomicReference<Object> answer = new AtomicReference<>();
        new CommentManager(lemmaId, null, null, null).sendComment(answer::set, answer::set, model);
        AppHost.waitFor(() -> answer.get() != null);
        return new JSONObject(answer.get().toString()).getJSONObject("data").getString("commentId");
    }

    /** Sends a chat message as the signed-in user, through the chat room's manager. */
    static void say(String lemmaId, String text) {
        AtomicReference<Object> answer = new AtomicReference<>();
        new MessageManager(lemmaId).doSendMessageRequest(answer::set, answer::set, text);
        AppHost.waitFor(() -> answer.get() != null);
    }

    /** Another user's client praises a comment. */
    static void praiseAs(String bduss, String commentId) throws Exception {
        http("comment/praisecomment?comment_id=" + commentId + "&type=1&bduss=" + bduss, null);
    }

    /** Another user's client sends a chat message, signed as MessageManager signs it. */
    static void sayAs(String bduss, String lemmaId, String text) throws Exception {
        String sign = MD5.getMD5String(lemmaId + "_other_1_" + text);
        http("im/sendmessage?lemma_id=" + lemmaId + "&cuid=other&t=1&sign=" + sign + "&bduss=" + bduss,
                "message=" + URLEncoder.encode(text, "UTF-8"));
    }

    private static void http(String blablaPath, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://baike.baidu.com/blabla/" + blablaPath).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(blablaPath + ": " + c.getResponseCode());
        }
    }
}
