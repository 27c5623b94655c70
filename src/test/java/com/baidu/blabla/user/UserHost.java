/*
 * Helpers the user tests share: they open the user centre from the home screen, follow a started
 * screen until it hands back its result, tap views by their text, and read or click list rows by
 * building each row's view from the adapter. twoPages waits for a paged list to hold two pages.
 * writeComment and say create data through the app's own managers so a run has something to list.
 * Opening, following and waiting all go through AppHost. writeComment and say block until the
 * manager's success or error callback has set an answer.
 */
package com.baidu.blabla.user;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.comment.manager.CommentManager;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.blabla.index.MainActivity;
import com.baidu.blabla.message.manager.MessageManager;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The user tests' steps: the user button, results handed back, list rows, and the data a run makes. */
final class UserHost {

    private UserHost() {
    }

    static UserCenterActivity userCentre() {
        return userCentre(AppHost.home());
    }

    /** Taps the home screen's user button (the portrait when signed in). */
    static UserCenterActivity userCentre(MainActivity home) {
        // Which button the home screen shows depends on sign-in, so the id is chosen from the
        // account manager's state at call time.
        boolean in = SapiAccountManager.getInstance().isLogin();
        return AppHost.open(home, in ? R.id.left_view_protrait : R.id.left_view_main);
    }

    /** Runs the screen that {@code caller} started for a result until it finishes; hands the result back. */
    static Activity runForResult(Activity caller) {
        return AppHost.result(caller, AppHost.follow(caller));
    }

    /** Taps the view showing this text. */
    static void tap(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains the given text, ignoring case,
        // and only the first match is tapped; with no match, get(0) throws
        // IndexOutOfBoundsException and the test fails.
        found.get(0).performClick();
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false; an id not in the layout
        // makes findViewById return null and this line throw.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts the list draws in a row. */
    static List<String> row(ListView list, int position) {
        // A fresh view is built from the adapter, with no recycled view, so rows scrolled off
        // screen can be read too.
        return AppHost.texts(list.getAdapter().getView(position, null, list));
    }

    static void tapRow(ListView list, int position) {
        // Clicks through the list with a freshly built row view, passing the position as both
        // position and id, so the list's item click listener runs as on a real tap, even for
        // off-screen rows.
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
        // With rows = 21 the count is already 21 after the first page, so the non-null last item
        // is what tells the "loading more" row apart from the second page's single row.
        AppHost.waitFor(() -> list.getAdapter().getCount() == rows && list.getAdapter().getItem(rows - 1) != null);
        return list;
    }

    /** Writes a comment as the signed-in user, through the comment manager; returns its id. */
    static String writeComment(String lemmaId, String text) throws Exception {
        CommentModel model = new CommentModel();
        model.mContent = text;
        AtomicReference<Object> answer = new AtomicReference<>();
        // Success and error both store into the same reference, so the wait ends on either answer;
        // the id is then read from data.commentId, and an answer without it throws JSONException.
        new CommentManager(lemmaId, null, null, null).sendComment(answer::set, answer::set, model);
        AppHost.waitFor(() -> answer.get() != null);
        return new JSONObject(answer.get().toString()).getJSONObject("data").getString("commentId");
    }

    /** Sends a chat message as the signed-in user, through the chat room's manager. */
    static void say(String lemmaId, String text) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // As in writeComment, either callback ends the wait; the answer itself is not read.
        new MessageManager(lemmaId).doSendMessageRequest(answer::set, answer::set, text);
        AppHost.waitFor(() -> answer.get() != null);
    }
}
