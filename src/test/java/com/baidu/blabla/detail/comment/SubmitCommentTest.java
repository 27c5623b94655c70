/*
 * Tests the compose screen opened from the detail screen, and the image picker it uses. Each test
 * checks both the list row the detail screen shows and what FakeBlablaServer stores. picture
 * writes a seeded PNG, pick drives the picker through the gallery intent and the confirm screen,
 * and newest and download read the stored comment and its picture back over HTTP. The usual order
 * is signIn, detail, compose, then the topic and picture steps, then CommentHost.send. In that
 * order, each child screen's result is handed back to the screen that opened it.
 */
package com.baidu.blabla.detail.comment;

import static com.baidu.blabla.detail.comment.CommentHost.item;
import static com.baidu.blabla.detail.comment.CommentHost.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.topic.MoreTopicActivity;
import com.baidu.blabla.server.FakeBlablaServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

/** Writing a comment from the detail screen (issue 10): text rules, topic, picture, sending and retry. */
public class SubmitCommentTest extends AppHost {

    /** A PNG of w x h noisy pixels in the phone's storage, as a gallery holds it. */
    private static File picture(File file, int w, int h) throws Exception {
        // TYPE_INT_RGB ignores the alpha byte of each random int, so every pixel is opaque noise.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same bytes on every run. Noise compresses poorly, so 1200 x 2000
        // pixels (7.2 million bytes of raw RGB) stay above 1 MB as a PNG.
        Random random = new Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // The parent folders are created first so that ImageIO.write has a directory to write
        // into.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Draws a screen's window, as the phone still does while the screen closes. */
    private static void draw(Activity screen) {
        AppHost.layout(screen);
        View root = screen.getWindow().getDecorView();
        // Drawing the decor view into a bitmap of the same size runs every visible view's draw. A
        // view holding a recycled bitmap would fail at this point.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The picker screen picks what the gallery gives back, the confirm screen confirms it, the upload ends. */
    private static SelectImageActivity pick(SelectImageActivity select, Uri picked) {
        select.findViewById(R.id.btn_pick_photo).performClick();
        // The captured intent is reused so that receiveResult answers the very request the picker
        // made.
        Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // receiveResult delivers the picked URI to the picker with the request code of that
        // started intent.
        shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ConfirmImageActivity confirm = AppHost.follow(select);
        confirm.findViewById(R.id.confirm_btn).performClick();
        // The confirm screen is drawn right after the tap, while it closes, which is when a
        // recycled picture would be drawn.
        draw(confirm);
        AppHost.result(select, confirm);
        // Returning only after the picker is finishing lets callers read its result code and
        // result intent.
        AppHost.waitFor(select::isFinishing);
        return select;
    }

    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            // read blocks until it gets at least one byte or returns -1 at the end, so the loop
            // stops only at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** The newest comment of lemma 1001 as the server holds it. */
    private static JSONObject newest() throws Exception {
        // The query asks for page 0 with one row. The tests rely on that row being the comment
        // they just wrote.
        return new JSONObject(AppHost.http("comment/commentlist?lemma_id=1001&type=1&pn=0&rn=1", null))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
    }

    /** Drawn natively, so that a closing screen drawing a recycled picture fails as on the phone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeWithChosenTopicAndPicture() throws Exception {
        AppHost.signIn();
        DetailActivity detail = CommentHost.detail("1001");
        SubmitCommentActivity compose = CommentHost.compose(detail);

        // Tapping the topic area opens the topic list, which must receive the lemma id.
        MoreTopicActivity topics = AppHost.open(compose, R.id.topic_container);
        assertEquals("1001", topics.getIntent().getStringExtra("lemma_id"));
        ListView topicList = (ListView) topics.findViewById(R.id.list_view);
        // Waiting for item 2 makes sure the list has loaded past position 1 before that position
        // is clicked.
        AppHost.waitFor(() -> topicList.getAdapter().getItem(2) != null);
        topicList.performItemClick(null, 1, 1);
        // The topic screen's result is handed back to compose, where the chosen title fills the
        // first topic slot.
        AppHost.result(compose, topics);
        TextView slot = (TextView) compose.findViewById(R.id.topic_1);
        assertTrue(slot.isShown());
        assertEquals("角色讨论", slot.getText().toString());

        // A 40 x 30 PNG stays small, so the upload is expected to keep its exact bytes, as the
        // later byte comparison checks.
        File png = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/moon.png"), 40, 30);
        SelectImageActivity select = AppHost.open(compose, R.id.select_image);
        pick(select, Uri.fromFile(png));
        AppHost.result(compose, select);
        assertTrue(compose.findViewById(R.id.closeBtn).isShown());

        // The server stores it only when the sign matches the text, the lemma, the device and the time.
        CommentHost.send(detail, compose, "月下对决那一段\n看了三遍");
        // The compose screen is drawn after sending, while it closes, to catch it drawing a
        // picture that has already been recycled.
        draw(compose);
        ListView list = CommentHost.list(detail);
        // This is checked before any wait: the list already holds the comment, with its newline
        // turned into a space, before the server answers.
        assertEquals("月下对决那一段 看了三遍", item(list, 0).mContent);
        AppHost.waitFor(() -> item(list, 0).mSendSuccess == 1);
        View row = row(list, 0);
        assertEquals("月下对决那一段 看了三遍", text(row, R.id.comment_content));
        // On success the retry area is hidden and the time is shown. A failed send shows the
        // opposite, as failedSendShowsRetryThatSends checks.
        assertFalse(row.findViewById(R.id.retry_layout).isShown());
        assertTrue(row.findViewById(R.id.comment_time).isShown());
        assertTrue(row.findViewById(R.id.comment_image).isShown());

        JSONObject stored = newest();
        assertEquals(item(list, 0).mId, stored.getString("id"));
        assertEquals("月下对决那一段 看了三遍", stored.getString("content"));
        assertEquals("角色讨论", stored.getJSONArray("topicList").getJSONObject(0).getString("topicTitle"));
        // The picture is downloaded from the stored picList address and must match the PNG byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(png.toPath()), download(stored.getJSONArray("picList").getString(0)));

        // A position equal to the header count alone is the first comment.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        CommentDetailActivity shown = AppHost.follow(detail);
        // findViewById can return null until the screen has built its layout, so null is checked
        // before the cast.
        AppHost.waitFor(() -> shown.findViewById(R.id.comment_image) != null
                && ((ImageView) shown.findViewById(R.id.comment_image)).getDrawable() != null);
        assertTrue(shown.findViewById(R.id.comment_image).isShown());
    }

    @Test
    public void textRulesAndAddedTopic() throws Exception {
        AppHost.signIn();
        DetailActivity detail = CommentHost.detail("1001");
        SubmitCommentActivity compose = CommentHost.compose(detail);
        EditText edit = (EditText) compose.findViewById(R.id.comment_content);

        // Text made only of spaces and a newline counts as empty, so the send is refused with a
        // toast.
        edit.setText(" \n ");
        compose.findViewById(R.id.btn_comment_send).performClick();
        assertEquals("请输入短评内容", ShadowToast.getTextOfLatestToast());
        // 100 copies of a 5-character phrase give exactly 500 characters. Adding "!" makes 501, so
        // the remind view reports an excess of 1.
        String text = String.join("", Collections.nCopies(100, "好看的剧！"));
        edit.setText(text + "!");
        assertEquals("已超出1字", text(compose, R.id.overstep_remind));
        compose.findViewById(R.id.btn_comment_send).performClick();
        assertEquals("字数超过500字啦", ShadowToast.getTextOfLatestToast());
        // A refused send leaves the compose screen open.
        assertFalse(compose.isFinishing());
        // Exactly 500 characters is allowed, so the remind view hides and the later send stores
        // this text unchanged.
        edit.setText(text);
        assertFalse(compose.findViewById(R.id.overstep_remind).isShown());

        // A topic typed by hand goes into the first slot just as a chosen one does, and the server
        // stores its title.
        compose.findViewById(R.id.btn_add_topic).performClick();
        ((EditText) compose.findViewById(R.id.topic_input)).setText("新角色");
        compose.findViewById(R.id.btn_add_ok).performClick();
        assertEquals("新角色", text(compose, R.id.topic_1));
        compose.findViewById(R.id.btn_comment_send).performClick();
        // The compose result must reach the detail screen before its list shows the sent comment.
        AppHost.result(detail, compose);
        AppHost.waitFor(() -> item(CommentHost.list(detail), 0).mSendSuccess == 1);
        JSONObject stored = newest();
        assertEquals(text, stored.getString("content"));
        assertEquals("新角色", stored.getJSONArray("topicList").getJSONObject(0).getString("topicTitle"));
    }

    @Test
    public void pictureOverOneMegabyteShrunkBeforeUpload() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "big.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting into MediaStore yields a content URI, as a gallery would. Its DATA column
        // gives the file path where the picture is then written.
        Uri picked = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = gallery.query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File big = picture(new File(row.getString(0)), 1200, 2000);
        row.close();
        // Noise keeps the 1200 x 2000 PNG above 1024 * 1024 bytes, the size this test expects to
        // be shrunk.
        assertTrue(big.length() > 1024 * 1024);
        // registerStats takes the total, free and available block counts, here 1 << 20 = 1048576
        // each, so external storage does not read as full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);

        // The picker is launched on its own here, not from compose, so its result is read from its
        // shadow.
        SelectImageActivity select = pick(AppHost.launch(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)), picked);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The result names a temporary JPEG under the app's image folder, and key_image_id names
        // the uploaded picture.
        assertTrue(result.getStringExtra("key_image_path").endsWith("/blabla/image/camera_temp_image.jpg"));
        byte[] uploaded = download("http://imgsrc.baidu.com/baike/pic/item/" + result.getStringExtra("key_image_id") + ".jpg");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded));
        // The 1200 x 2000 picture comes back as 600 x 1000: both sides are halved and the 3:5
        // ratio is kept.
        assertEquals(600, image.getWidth());
        assertEquals(1000, image.getHeight());
    }

    /** The camera hands back no photo (none written where it was asked to): the picker closes without one. */
    @Test
    public void cameraWithoutPhotoClosesPicker() {
        // Storage must read as mounted for the camera path to run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectImageActivity select = AppHost.launch(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class));
        select.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An empty result intent with RESULT_OK mirrors a camera that wrote nothing.
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppHost.waitFor(select::isFinishing);
        // Closing without a photo gives RESULT_CANCELED, so no picture result is returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    @Test
    public void failedSendShowsRetryThatSends() throws Exception {
        AppHost.signIn();
        DetailActivity detail = CommentHost.detail("1001");
        SubmitCommentActivity compose = CommentHost.compose(detail);
        // With the server stopped, the send fails after the comment has already been added to the
        // list.
        FakeBlablaServer.stop();
        CommentHost.send(detail, compose, "断网时写的短评");
        ListView list = CommentHost.list(detail);
        // An mSendSuccess of -1 marks a failed send. The row then shows the failed text and a
        // retry button, and hides the time.
        AppHost.waitFor(() -> item(list, 0).mSendSuccess == -1);
        View row = row(list, 0);
        assertEquals("发送失败", text(row, R.id.comment_sending));
        assertTrue(row.findViewById(R.id.retry_btn).isShown());
        assertFalse(row.findViewById(R.id.comment_time).isShown());

        FakeBlablaServer.start();
        // The row fetched before the restart is the one clicked. The check after the wait fetches
        // the row again, since the list may have redrawn.
        row.findViewById(R.id.retry_btn).performClick();
        AppHost.waitFor(() -> item(list, 0).mSendSuccess == 1);
        assertFalse(row(list, 0).findViewById(R.id.retry_layout).isShown());
        assertEquals("断网时写的短评", newest().getString("content"));
        // The list held 25 comments and the failed attempt stored nothing, so a total of 26 means
        // the retry stored the comment exactly once.
        assertTrue(AppHost.http("comment/commentlist?lemma_id=1001&type=1&pn=0&rn=1", null).contains("\"totalCount\":26"));
    }
}
