/*
 * Drives the picture pager activity along two entry paths: tapping a picture in a lemma's
 * introduction strip, and following an image link out of the lemma's web page. fromStrip opens the
 * pager from the strip. touch builds multi-pointer MotionEvents and sends them straight to the
 * pager. values reads the shown picture's image matrix, so a pinch's scale and x offset can be
 * checked against the fitted state. Captions, the page position, toasts and the saved file are
 * read only after the screen is laid out or the main looper has run, since the pager updates them
 * asynchronously.
 */
package com.baidu.blabla.detail.lemma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.base.Config;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.IntroductionTest;
import com.baidu.blabla.detail.lemma.widget.PicturePager;
import com.baidu.blabla.detail.lemma.widget.PictureView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

/** The picture pager: from the introduction's picture strip, and from a picture link of the full page. */
public class PictureTest extends AppHost {

    /**
     * Clicks the strip child at index, so index 2 is the third picture, and the pager is expected
     * to open at that same position. The new activity goes through AppHost.layout before any test
     * reads its views.
     */
    private static PictureActivity fromStrip(String lemmaId, int index) {
        DetailActivity detail = IntroductionTest.introduction(lemmaId);
        ((ViewGroup) detail.findViewById(R.id.pictures_container)).getChildAt(index).performClick();
        PictureActivity pictures = AppHost.follow(detail);
        AppHost.layout(pictures);
        return pictures;
    }

    /**
     * Takes x,y pairs, one per pointer, with pointer ids 0, 1, ... in pair order. Four floats give
     * two pointers; an odd trailing value is dropped by the integer halving.
     */
    private static void touch(PicturePager pager, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments are meta state, button
        // state, x and y precision 1, device id, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        pager.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so nothing may hold on to it past this call.
        event.recycle();
    }

    /**
     * Copies the 3x3 image matrix in row-major order, so MSCALE_X is index 0 and MTRANS_X index 2.
     */
    private static float[] values(PictureView picture) {
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void opensAtTappedPicturePagesAndSaves() throws Exception {
        // Tapping the third strip picture of lemma 1001 must open the pager at index 2, with the
        // counter caption reading 3 of 6.
        PictureActivity pictures = fromStrip("1001", 2);
        PicturePager pager = (PicturePager) pictures.findViewById(R.id.image_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("集市一角", text(pictures, R.id.pic_title));
        assertEquals("剧照(3/6)", text(pictures, R.id.pic_content));
        assertFalse(pictures.findViewById(R.id.loading).isShown());

        // idle lets the page-change work run before the captions are read.
        pager.setCurrentItem(3);
        AppHost.idle();
        assertEquals("苏月登场", text(pictures, R.id.pic_title));
        assertEquals("剧照(4/6)", text(pictures, R.id.pic_content));

        pictures.findViewById(R.id.btn_save_image).performClick();
        String saved = "图片已下载，位置在：";
        // The save finishes later, so the test polls for the toast. The toast ends with the saved
        // file's path after a fixed prefix, and stripping that prefix gives the File checked
        // below.
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        // The file name must equal the last path segment of the PIC_DEST3 extra. Its parent is
        // compared with the canonical SAVE_PIC_DIR, so the toast must show a canonical path.
        String shown = pictures.getIntent().getStringExtra("PIC_DEST3");
        assertEquals(shown.substring(shown.lastIndexOf('/') + 1), file.getName());
        assertEquals(new File(Config.SAVE_PIC_DIR).getCanonicalPath(), file.getParent());
        assertTrue(file.length() > 0);
    }

    @Test
    public void zoomsAndClosesOnTap() {
        PictureActivity pictures = fromStrip("4001", 0);
        PicturePager pager = (PicturePager) pictures.findViewById(R.id.image_pager);
        // The selected page may not hold a bitmap yet. The test waits for a PictureView with a
        // bitmap and lays the screen out again before reading the fitted scale.
        AppHost.waitFor(() -> pager.getSelectedView() instanceof PictureView
                && ((PictureView) pager.getSelectedView()).getImageBitmap() != null);
        AppHost.layout(pictures);
        PictureView picture = (PictureView) pager.getSelectedView();
        // fitted and left record the zoom and x offset the picture had before the gesture.
        float fitted = picture.getScale();
        float left = values(picture)[Matrix.MTRANS_X];

        // Fingers start 80 px apart, at x 100 and 180, and end 160 px apart, at 60 and 220, so the
        // distance doubles and the expected scale is fitted * 2. Index 1 in the action bits marks
        // the second pointer as the one going down or up.
        touch(pager, MotionEvent.ACTION_DOWN, 100, 200);
        touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 180, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 100, 200, 180, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 60, 200, 220, 200);
        touch(pager, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 220, 200);
        touch(pager, MotionEvent.ACTION_UP, 60, 200);
        assertEquals(fitted * 2, picture.getScale(), 0.01f);
        // It grew about the point between the fingers, x 140.
        assertEquals(140 - 2 * (140 - left), values(picture)[Matrix.MTRANS_X], 0.5f);
        assertFalse(pictures.isFinishing());

        // A down and up at one point with no move is a single tap. 500 ms of looper time pass so
        // tap handling posted with a delay has run before finishing is checked.
        touch(pager, MotionEvent.ACTION_DOWN, 160, 200);
        touch(pager, MotionEvent.ACTION_UP, 160, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void imageKeyLoadsAlbumFirst() throws Exception {
        // The lemma screen is opened directly with an empty title. The third picture link of the
        // page the WebView loaded is then fed to its WebViewClient with an image-anchor hit test,
        // as a tap on a picture link would be.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LemmaActivity.class);
        open.putExtra("lemma_id", "1001");
        open.putExtra("lemma_title", "");
        LemmaActivity lemma = AppHost.launch(LemmaActivity.class, open);
        WebView web = LemmaTest.web(lemma);
        ShadowWebView host = shadowOf(web);
        AppHost.waitFor(() -> host.getLastLoadedUrl() != null);
        String link = LemmaTest.pictureLinks(AppHost.http(host.getLastLoadedUrl(), null)).get(2);
        host.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, null));
        host.getWebViewClient().shouldOverrideUrlLoading(web, link);

        PictureActivity pictures = AppHost.follow(lemma);
        // Opened this way, the pager shows a loading view until the album arrives. Only then does
        // the adapter hold all 6 pictures, with the tapped one at index 2 and the album counter
        // caption.
        AppHost.waitFor(() -> !pictures.findViewById(R.id.loading).isShown());
        PicturePager pager = (PicturePager) pictures.findViewById(R.id.image_pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("集市一角", text(pictures, R.id.pic_title));
        assertEquals("词条图册(3/6)", text(pictures, R.id.pic_content));

        pager.setCurrentItem(5);
        AppHost.idle();
        assertEquals("大结局", text(pictures, R.id.pic_title));
        assertEquals("词条图册(6/6)", text(pictures, R.id.pic_content));
    }
}
