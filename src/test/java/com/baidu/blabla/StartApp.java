/*
 * Walks the app from its launcher screen to the home screen, taking a picture of each step. show
 * prints a screen's visible texts, lays the screen out at 480 by 800, draws it into a bitmap and
 * saves it as a numbered PNG.
 */
package com.baidu.blabla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.blabla.index.GuideActivity;
import com.baidu.blabla.index.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Starts the server replacement, then the manifest's
 * launcher, follows each screen it opens, prints the texts each shows and writes a PNG of it to
 * target/. Named so that the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Activity index = AppHost.launch(IndexActivity.class, null);
        show(index);
        // peek leaves the started intent in place, so follow can still take it.
        AppHost.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        Activity next = AppHost.follow(index);
        // When the launcher opened the guide, each of its pages is selected and captured before
        // its check-in button leads on.
        if (next instanceof GuideActivity) {
            ViewPager pager = (ViewPager) next.findViewById(R.id.pager);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                AppHost.idle();
                show(next);
            }
            next.findViewById(R.id.btn_guide_checkin).performClick();
            next = AppHost.follow(next);
        }
        MainActivity main = (MainActivity) next;
        AppHost.waitFor(() -> AppHost.rowsShown(main));
        // After the rows appear, the looper keeps running for 1.5 s more of wall time before the
        // last picture.
        long shown = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > shown); // the cards' images arrive
        show(main);
    }

    /**
     * Counts pictures across the run so files are numbered in the order taken, for example
     * target/start-1-IndexActivity.png first.
     */
    private static int shot = 0;

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppHost.texts(root));
        // The fixed 480 by 800 size matches the bitmap below, independent of the display's
        // metrics.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/start-" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png";
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screen: " + file);
    }
}
