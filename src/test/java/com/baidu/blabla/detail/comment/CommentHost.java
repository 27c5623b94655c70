package com.baidu.blabla.detail.comment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.common.util.MD5;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The comment tests' steps: the detail screen's comment list, the compose round trip, other users' clients. */
final class CommentHost {

    private CommentHost() {
    }

    /** Opens a lemma's detail screen as a list of lemmas does and waits for its comments. */
    static DetailActivity detail(String lemmaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("lemmaId", lemmaId);
        DetailActivity detail = AppHost.launch(DetailActivity.class, intent);
        ListView list = list(detail);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItem(list.getHeaderViewsCount()) != null);
        layout(detail);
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
        while (list.getAdapter().getItem(list.getHeaderViewsCount() + n) instanceof CommentModel) {
            n++;
        }
        return n;
    }

    /** Scrolls a list until its i-th item (after the headers) is the top row and returns that row. */
    static View row(ListView list, int i) {
        list.setSelection(list.getHeaderViewsCount() + i);
        layout((Activity) list.getContext());
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Lays the window out on the screen, as the phone draws it. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        AppHost.idle();
    }

    /** Taps a view of a screen and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, View view) {
        view.performClick();
        AppHost.idle();
        return AppHost.follow(from);
    }

    /** Waits until a screen that {@code caller} started for a result finishes and hands its result back. */
    static void result(Activity caller, Activity screen) {
        AppHost.waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        AppHost.idle();
    }

    /** The detail screen's write button: the compose screen. */
    static SubmitCommentActivity compose(DetailActivity detail) {
        return open(detail, detail.findViewById(R.id.btn_comment));
    }

    /** Types a text into the compose screen, sends it and hands it to the detail screen. */
    static void send(DetailActivity detail, SubmitCommentActivity compose, String text) {
        ((EditText) compose.findViewById(R.id.comment_content)).setText(text);
        compose.findViewById(R.id.btn_comment_send).performClick();
        result(detail, compose);
    }

    /** Writes a comment through the compose screen and waits until the server took it; returns its id. */
    static String write(DetailActivity detail, String text) {
        send(detail, compose(detail), text);
        ListView list = list(detail);
        AppHost.waitFor(() -> item(list, 0).mSendSuccess == 1);
        return item(list, 0).mId;
    }

    /** The praise count that the server holds for a comment. */
    static int serverPraises(String commentId) throws Exception {
        return new JSONObject(http("comment/commentdetail?comment_id=" + commentId, null))
                .getJSONObject("data").getInt("praiseCount");
    }

    /** Another user's client: writes a comment (signed as the app signs it); returns its id. */
    static String writeAs(String bduss, String lemmaId, String text) throws Exception {
        String sign = MD5.getMD5String(lemmaId + "_other_1_" + text);
        return new JSONObject(http("comment/sendcomment?lemma_id=" + lemmaId + "&cuid=other&t=1&sign=" + sign + "&bduss=" + bduss,
                "comment=" + URLEncoder.encode(text, "UTF-8"))).getJSONObject("data").getString("commentId");
    }

    /** Another user's client: praises a comment. */
    static String praiseAs(String bduss, String commentId) throws Exception {
        return http("comment/praisecomment?comment_id=" + commentId + "&type=1&bduss=" + bduss, null);
    }

    /** A plain request to the server replacement (POST when a form is given); the answer's body. */
    static String http(String blablaPath, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://baike.baidu.com/blabla/" + blablaPath).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
