/*
 * Static helpers that drive the detail screen's comment list in tests. detail launches the screen
 * and returns once the first comment item has loaded. list finds the ListView. item, count and row
 * add the header count to every position, so index 0 is always the first comment. The compose path
 * runs compose, then send, then the wait in write. write reads the new comment from position 0, so
 * it relies on a sent comment being placed at the top of the list.
 */
package com.baidu.blabla.detail.comment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.comment.model.CommentModel;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The comment tests' steps: the detail screen's comment list and the compose round trip. */
final class CommentHost {

    /**
     * Private constructor, because the class holds only static steps.
     */
    private CommentHost() {
    }

    /** Opens a lemma's detail screen as a list of lemmas does and waits for its comments. */
    static DetailActivity detail(String lemmaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("lemmaId", lemmaId);
        DetailActivity detail = AppHost.launch(DetailActivity.class, intent);
        ListView list = list(detail);
        // Both checks are needed: the adapter can be null before the screen sets it. getItem at
        // the header count is the first comment, so the wait ends only once at least one comment
        // is present.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItem(list.getHeaderViewsCount()) != null);
        AppHost.layout(detail);
        return detail;
    }

    static ListView list(Activity detail) {
        return (ListView) detail.findViewById(R.id.comment_list);
    }

    /** The i-th comment of a list (after its header rows). */
    static CommentModel item(ListView list, int i) {
        return (CommentModel) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /** Number of comments a list holds (rows without headers, footers and the loading row). */
    static int count(ListView list) {
        int n = 0;
        // Counts forward from the first comment until an item is not a CommentModel. For example,
        // 20 loaded comments followed by a loading row give 20.
        while (list.getAdapter().getItem(list.getHeaderViewsCount() + n) instanceof CommentModel) {
            n++;
        }
        return n;
    }

    /** Scrolls a list until its i-th item (after the headers) is the top row and returns that row. */
    static View row(ListView list, int i) {
        list.setSelection(list.getHeaderViewsCount() + i);
        AppHost.layout((Activity) list.getContext());
        // Only visible rows have child views, so the adapter position is turned into a child index
        // by subtracting the first visible position. With one header, i = 19 and a first visible
        // position of 20 give child 0.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** The detail screen's write button: the compose screen. */
    static SubmitCommentActivity compose(DetailActivity detail) {
        return AppHost.open(detail, R.id.btn_comment);
    }

    /** Types a text into the compose screen, sends it and hands it to the detail screen. */
    static void send(DetailActivity detail, SubmitCommentActivity compose, String text) {
        ((EditText) compose.findViewById(R.id.comment_content)).setText(text);
        compose.findViewById(R.id.btn_comment_send).performClick();
        AppHost.result(detail, compose);
    }

    /** Writes a comment through the compose screen and waits until the server took it; returns its id. */
    static String write(DetailActivity detail, String text) {
        send(detail, compose(detail), text);
        ListView list = list(detail);
        // An mSendSuccess of 1 marks a comment the server accepted. The id is read only after this
        // wait, so it is the id the list holds once sending has succeeded.
        AppHost.waitFor(() -> item(list, 0).mSendSuccess == 1);
        return item(list, 0).mId;
    }

    /** The praise count that the server holds for a comment. */
    static int serverPraises(String commentId) throws Exception {
        return new JSONObject(AppHost.http("comment/commentdetail?comment_id=" + commentId, null))
                .getJSONObject("data").getInt("praiseCount");
    }
}
