/*
 * Checks the introduction tab of the detail screen. introduction opens it through DetailTest.open,
 * taps the switch inside stay_item and lays it out, so every test starts on the introduction
 * content. The tests read rendered texts and the paragraph's max line count. They also check the
 * intents or toast from related-person portraits and the lazy URL assignment in the picture strip.
 * The class runs under Robolectric's native graphics mode, in which the strip's pictures are
 * decoded into drawables that the strip test waits for.
 */
package com.baidu.blabla.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.lemma.LemmaActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The introduction tab of the detail screen (issue 9): blocks of types 2-5 and the full-lemma row. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroductionTest extends AppHost {

    /** The detail screen of a lemma, switched to its introduction tab. */
    public static DetailActivity introduction(String lemmaId) {
        DetailActivity detail = DetailTest.open(lemmaId);
        detail.findViewById(R.id.stay_item).findViewById(R.id.switch_introduction).performClick();
        AppHost.layout(detail);
        return detail;
    }

    @Test
    public void drawsBlocksAndOpensFullLemma() {
        DetailActivity detail = introduction("1001");
        List<String> shown = texts(detail.findViewById(R.id.detail_scroll_stay_view));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("主要演员", "林小雨", "陈子墨", "王一舟", "群演甲",
                "剧情简介", "第一季", "基本信息", "类型：", "古装、传奇", "新", "剧照", "查看完整词条")));
        // Each paragraph is indented with two tab characters, and paragraphs are separated by a
        // newline.
        assertTrue(text(detail, R.id.introduction_content)
                .startsWith("\t\t盛世长安，少年李青自边关入城，卷入一桩旧案。\n\t\t他与女捕快苏月联手"));

        DetailTest.withText(detail.findViewById(R.id.detail_scroll_stay_view), "查看完整词条").performClick();
        Intent wiki = shadowOf(detail).getNextStartedActivity();
        assertEquals(LemmaActivity.class.getName(), wiki.getComponent().getClassName());
        assertEquals("1001", wiki.getStringExtra("lemma_id"));
        // The full-lemma row passes an empty lemma_title, unlike the portrait that opens
        // LemmaActivity with a name.
        assertEquals("", wiki.getStringExtra("lemma_title"));
    }

    @Test
    public void paragraphsExpandOnTap() {
        DetailActivity detail = introduction("1001");
        TextView content = (TextView) detail.findViewById(R.id.introduction_content);
        View open = detail.findViewById(R.id.introduction_content_open);
        // Collapsed to 6 lines with the expand marker shown. Tapping the content's grandparent
        // raises the limit to 300 and hides the marker.
        assertEquals(6, content.getMaxLines());
        assertTrue(open.isShown());

        ((View) content.getParent().getParent()).performClick();
        AppHost.layout(detail);
        assertEquals(300, content.getMaxLines());
        assertFalse(open.isShown());
    }

    @Test
    public void relatedPeopleOpenTheirOwnPages() {
        DetailActivity detail = introduction("1001");
        // Portrait 1 opens another DetailActivity, marked as launched from a detail page. Portrait
        // 3 opens LemmaActivity for id 9001. Portrait 4 has no lemma, so it only shows a toast and
        // starts nothing.
        detail.findViewById(R.id.portrait1).performClick();
        DetailActivity actor = AppHost.follow(detail);
        AppHost.waitFor(() -> "林小雨".equals(actor.mTitle));
        assertEquals("detail_chat_from_detail", actor.getIntent().getStringExtra("from"));

        detail.findViewById(R.id.portrait3).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(LemmaActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("9001", page.getStringExtra("lemma_id"));
        assertEquals("王一舟", page.getStringExtra("lemma_title"));

        detail.findViewById(R.id.portrait4).performClick();
        assertEquals("暂无这个词条", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void pictureStripLoadsTheRestWhileScrolling() {
        DetailActivity detail = introduction("1001");
        ViewGroup strip = (ViewGroup) detail.findViewById(R.id.pictures_container);
        // Of six pictures, only indexes 0 to 3 get a URL at first; i < 4 marks exactly those.
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 4, ((NetworkImageView) strip.getChildAt(i)).getImageURL() != null);
        }
        // Waits until the fourth picture has decoded into a bitmap before dragging the strip.
        AppHost.waitFor(() -> ((ImageView) strip.getChildAt(3)).getDrawable() instanceof BitmapDrawable);
        AppHost.layout(detail);

        View scroll = detail.findViewById(R.id.pictures_scrollview);
        long t = SystemClock.uptimeMillis();
        // A drag from x 250 to x 50 over 60 ms scrolls the strip right. The scroll must then give
        // URLs to the fifth and sixth pictures, at indexes 4 and 5.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 10, 0));
        assertTrue(scroll.getScrollX() > 0);
        AppHost.waitFor(() -> ((NetworkImageView) strip.getChildAt(5)).getImageURL() != null);
        assertTrue(((NetworkImageView) strip.getChildAt(4)).getImageURL() != null);
    }
}
