/*
 * Exercises MainActivity's home list and controls against FakeBlablaServer, whose seeded modules
 * give five card rows. card scrolls the list row by row and walks each laid-out row for
 * ImageCardLayout views whose texts contain a string. touch and pull fake a vertical finger drag
 * on the pull-to-refresh view, and started reads the class of the next intent the activity
 * launched. Several tests stop and restart the server, preset preferences or UserManager fields,
 * or read the NLog and StatUpdateAgent logs. Those tests take the log size first, so only entries
 * added by the test are compared.
 */
package com.baidu.blabla.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.OtherPhone;
import com.baidu.blabla.R;
import com.baidu.blabla.base.web.InnerBrowserActivity;
import com.baidu.blabla.base.widget.ImageCardLayout;
import com.baidu.blabla.category.CategoryActivity;
import com.baidu.blabla.category.LiveActivity;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.index.search.SearchActivity;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.user.UserCenterActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.common.nlog.NLog;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.kirin.KirinConfig;
import com.baidu.kirin.StatUpdateAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The home screen: its card rows, refresh, error view, reminder, update check, buttons and exit. */
public class HomeTest extends AppHost {

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees the launch after the one read
     * before.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Walks the views depth-first. An ImageCardLayout is collected without looking inside it, so a
     * card's own children are never searched.
     */
    private static void cards(View view, List<ImageCardLayout> out) {
        if (view instanceof ImageCardLayout) {
            out.add((ImageCardLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown card whose texts include the given one. */
    private static ImageCardLayout card(MainActivity main, String text) {
        ListView list = list(main);
        // A ListView only holds views for rows near the selection. Each row is therefore selected
        // and the looper idled to lay it out before its children are searched. getCount includes
        // header and footer rows, so they are visited too.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            list.setSelection(row);
            AppHost.idle();
            List<ImageCardLayout> found = new ArrayList<ImageCardLayout>();
            cards(list, found);
            for (ImageCardLayout c : found) {
                if (AppHost.texts(c).contains(text)) {
                    return c;
                }
            }
        }
        // Fails the test once every row has been brought into view and none shows the text.
        throw new AssertionError("no card " + text);
    }

    private static void touch(View view, int action, float y) {
        // A single-pointer event at x 100 with no meta state; only y varies, since the pull is
        // vertical.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void seededModulesShowAsCardRowsThatOpenTheLemmaOrThePage() {
        MainActivity main = home();
        ListView list = list(main);
        // Header and footer rows are subtracted so only the 5 module rows are counted.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The first card opens DetailActivity for lemma 1001 and the second an in-app browser
        // page, so both kinds of card target are covered.
        card(main, "长安月下传奇").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("lemmaId"));

        card(main, "古装剧盘点").performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(InnerBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://baike.baidu.com/client/view/1002", page.getStringExtra("extra_url"));
    }

    @Test
    public void pullingDownLoadsTheHomeAgain() {
        // A finger puts the window in touch mode, where the list keeps no selected row.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        MainActivity main = home();
        View pull = main.findViewById(R.id.main_listview);
        pull(pull);
        AppHost.waitFor(() -> !AppHost.texts(pull).contains("正在刷新..."));
        assertTrue(rowsShown(main));

        // A failed refresh ends the pull too, so the next one can start.
        FakeBlablaServer.stop();
        // With the server stopped, this second pull's request fails. The failure toast is awaited,
        // and then the refreshing text must be gone.
        pull(pull);
        AppHost.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppHost.texts(pull).contains("正在刷新..."));
    }

    private static void pull(View pull) {
        touch(pull, MotionEvent.ACTION_DOWN, 100);
        // Down at y 100, then 30 moves from 120 to 700 in 20 px steps, then up at 700, which makes
        // a 600 px downward drag. The refreshing text must show as soon as the finger lifts, and
        // the assertion message lists the texts found.
        for (int y = 120; y <= 700; y += 20) {
            touch(pull, MotionEvent.ACTION_MOVE, y);
        }
        touch(pull, MotionEvent.ACTION_UP, 700);
        List<String> texts = AppHost.texts(pull);
        assertTrue(texts.toString(), texts.contains("正在刷新..."));
    }

    @Test
    public void serverDownShowsTheErrorViewWhoseTapRetries() {
        // Launched with the server down, the screen must end with the error view shown, the
        // failure toast raised and the loading view hidden.
        FakeBlablaServer.stop();
        MainActivity main = AppHost.launch(MainActivity.class, null);
        View error = main.findViewById(R.id.error);
        AppHost.waitFor(error::isShown);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.loading).isShown());

        FakeBlablaServer.start();
        // A tap on the error view retries at once: loading shows synchronously, before the
        // restarted server answers.
        error.performClick();
        assertTrue(main.findViewById(R.id.loading).isShown());
        AppHost.waitFor(() -> rowsShown(main));
        assertFalse(error.isShown());
        assertFalse(main.findViewById(R.id.loading).isShown());
    }

    @Test
    public void signedInTheNewMessageCheckShowsTheDotAndHandsTheCounts() throws Exception {
        String bduss = AppHost.signIn();
        // -1 is set before launch so the wait can tell when the message check has written the
        // count. 0 then means the check ran and found nothing new.
        UserManager.getInstance().mPraiseCount = -1;
        MainActivity main = home();
        AppHost.waitFor(() -> UserManager.getInstance().mPraiseCount == 0);
        assertFalse(main.findViewById(R.id.main_reminder).isShown());
        assertFalse(UserManager.getInstance().mHasNewMessage);

        // The user left chat room 1001 having read none of it: its messages are unread.
        new OtherPhone(bduss, "test").get("im/useraction?type=out&lemma_id=1001&message_id=0");
        // A new MainActivity runs the check again, now finding unread messages in room 1001.
        MainActivity again = home();
        AppHost.waitFor(() -> again.findViewById(R.id.main_reminder).isShown());
        assertTrue(UserManager.getInstance().mHasNewMessage);
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() {
        StatUpdateAgent.setNewerVersion("2.0", "http://baike.baidu.com/app/blabla.apk", "修复了一些问题");
        // choices is the log size before this test, so posted.get(choices) and get(choices + 1)
        // are the two choices made here: confirm, then later.
        int choices = StatUpdateAgent.getPostedChoices().size();
        MainActivity main = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_app_can_update_", false));
        assertTrue(main.findViewById(R.id.main_reminder).isShown());

        // The positive button opens the update link with ACTION_VIEW and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://baike.baidu.com/app/blabla.apk", view.getDataString());
        assertFalse(dialog.isShowing());

        // A second launch shows the dialog again, and its negative button starts nothing.
        MainActivity again = home();
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(later.isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
        List<Integer> posted = StatUpdateAgent.getPostedChoices();
        assertEquals(KirinConfig.CONFIRM_UPDATE, (int) posted.get(choices));
        assertEquals(KirinConfig.LATER_UPDATE, (int) posted.get(choices + 1));
    }

    @Test
    public void upToDateRecordsNoUpdateAndShowsNoDialog() {
        // The flag is preset true, so finding it false after launch shows the up-to-date result
        // was written.
        PreferenceHelper.getInstance().putBoolean("is_app_can_update_", true);
        home();
        assertFalse(PreferenceHelper.getInstance().getBoolean("is_app_can_update_", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void headerButtonsOpenUserCentreSearchCategoriesAndLive() {
        MainActivity main = home();
        main.findViewById(R.id.left_view_main).performClick();
        assertEquals(UserCenterActivity.class.getName(), started(main));
        main.findViewById(R.id.search_view).performClick();
        assertEquals(SearchActivity.class.getName(), started(main));

        // Each category button passes its own label as category_pin and a json_list that contains
        // a rec key.
        int[] ids = {R.id.drama, R.id.movie, R.id.show, R.id.star, R.id.cartoon, R.id.game, R.id.fiction};
        for (int id : ids) {
            TextView button = (TextView) main.mCategoryView.findViewById(id);
            button.performClick();
            Intent category = shadowOf(main).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
            assertEquals(button.getText().toString(), category.getStringExtra("category_pin"));
            assertTrue(category.getStringExtra("json_list").contains("\"rec\""));
        }

        // The live button must log exactly one event: click_live of type clk.
        int events = NLog.getEvents().size();
        main.mCategoryView.findViewById(R.id.live).performClick();
        assertEquals(LiveActivity.class.getName(), started(main));
        List<Map<String, Object>> sent = NLog.getEvents();
        assertEquals(events + 1, sent.size());
        assertEquals("click_live", sent.get(events).get("actname"));
        assertEquals("clk", sent.get(events).get("act"));
    }

    @Test
    public void twoBackPressesWithinTheIntervalEndTheApp() throws Exception {
        MainActivity main = home();
        // The pid is read first so ShadowProcess.wasKilled can be asked about this process after
        // each press.
        int pid = android.os.Process.myPid();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Past the interval (the app reads the wall clock) a press only tips again.
        Thread.sleep(2100);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(pid));
        assertFalse(main.isFinishing());
        // This third press comes within the interval of the second, so the process is killed.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(pid));
    }
}
