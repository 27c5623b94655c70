/*
 * Drives the category screens opened from the home screen's header buttons. openHome gets
 * MainActivity before each test, and open taps a button and keeps the started activity in
 * category. The helpers read the tab strip, the ListView inside each ViewPager item, and the lemma
 * titles or rows that list holds. List contents come from FakeBlablaServer, which tests stop and
 * start to force load failures and retries. Paging is checked by selecting the last lemma row
 * until the next page arrives: 25 rows, then 45.
 */
package com.baidu.blabla.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.category.model.CategoryListChildModel;
import com.baidu.blabla.category.widget.CategoryPagerAdapter;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.index.MainActivity;
import com.baidu.blabla.server.FakeBlablaServer;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Categories (J4, J5) and the live category (J7), from the home screen's header buttons. */
public class CategoryTest extends AppHost {

    private MainActivity main;
    private Activity category;

    @Before
    public void openHome() {
        main = AppHost.home();
    }

    private void open(int button) {
        category = AppHost.open(main, button);
    }

    private List<String> tabs() {
        return texts(category.findViewById(R.id.tabs));
    }

    /**
     * The tabs view holds one inner ViewGroup at index 0, and the tab views are that inner group's
     * children, so position indexes them.
     */
    private void clickTab(int position) {
        ((ViewGroup) ((ViewGroup) category.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
    }

    /**
     * Goes through the pager adapter's item and that item's view. The view must already exist,
     * because a null view would throw on findViewById.
     */
    private ListView list(int tab) {
        ViewPager pager = (ViewPager) category.findViewById(R.id.pager);
        return (ListView) ((CategoryPagerAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.category_listView);
    }

    /** Titles of the lemma rows a tab's list holds (the loading row holds none). */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The instanceof test skips non-model items such as the loading or retry row, so the
            // result holds lemma rows only.
            if (item instanceof CategoryListChildModel) {
                out.add(((CategoryListChildModel) item).mLemmaTitle);
            }
        }
        return out;
    }

    /** Taps the row showing the title and returns the lemmaId the started DetailActivity gets. */
    private String openRow(ListView list, String lemmaTitle) {
        // Only laid-out children are searched, so the row must be on screen. A child index becomes
        // an adapter position by adding the first visible position: child 2 with first visible 10
        // is position 12, which is also passed as the id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(lemmaTitle)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                // getNextStartedActivity removes the intent, so each call checks a start of its
                // own.
                Intent detail = shadowOf(category).getNextStartedActivity();
                assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
                return detail.getStringExtra("lemmaId");
            }
        }
        throw new AssertionError(lemmaTitle + " not shown");
    }

    @Test
    public void categoryTabsListEachSubCategoryPageByPage() {
        open(R.id.show);
        assertEquals("综艺", text(category, R.id.category_pin));
        assertEquals(Arrays.asList("真人秀", "选秀"), tabs());
        ListView first = list(0);
        // The row shows more texts than its title, but titles() keeps only the model's title, so
        // this tab holds exactly one lemma.
        AppHost.waitFor(() -> texts(first).containsAll(Arrays.asList("欢乐周末秀", "每周六晚", "第三季")));
        assertEquals(Arrays.asList("欢乐周末秀"), titles(first));
        assertEquals("3001", openRow(first, "欢乐周末秀"));

        // The second tab loads when it is selected: 25 a page, the next as the list reaches its end.
        ListView second = list(1);
        // Before its tab is selected, the second list holds no lemma rows.
        assertTrue(titles(second).isEmpty());
        clickTab(1);
        AppHost.waitFor(() -> titles(second).size() == 25);
        // Scrolled to the last lemma row (the loading row after it is not selectable) until the
        // next page shows.
        AppHost.waitFor(() -> {
            // Index 24 is the 25th and last lemma row of the first page. Selection is repeated
            // inside the wait, and the second page brings the total to 45.
            second.setSelection(24);
            return titles(second).size() == 45;
        });
        assertEquals("星光练习生第45期", titles(second).get(44));
        // Paging the second tab leaves the first tab's rows unchanged.
        assertEquals(Arrays.asList("欢乐周末秀"), titles(first));
    }

    @Test
    public void theRetryRowAsksForTheFailedPageAgain() {
        open(R.id.show);
        clickTab(1);
        ListView second = list(1);
        AppHost.waitFor(() -> titles(second).size() == 25);
        // With the server stopped, the next-page request fails, which puts the retry row at the
        // list's end.
        FakeBlablaServer.stop();
        String retry = category.getString(R.string.pull_to_refresh_exception_click_load_more);
        AppHost.waitFor(() -> {
            second.setSelection(24);
            return texts(second).contains(retry);
        });
        FakeBlablaServer.start();
        // The server is back before the tap, and every child showing the retry text is tapped.
        for (int i = 0; i < second.getChildCount(); i++) {
            if (texts(second.getChildAt(i)).contains(retry)) {
                second.getChildAt(i).performClick();
            }
        }
        AppHost.waitFor(() -> titles(second).size() == 45);
        // Index 25 is the first row of the page that failed, so the retry asked for that page
        // again rather than skipping it.
        assertEquals("星光练习生第26期", titles(second).get(25));
    }

    @Test
    public void liveButtonListsTheLiveCategory() {
        open(R.id.live);
        assertEquals(LiveActivity.class, category.getClass());
        assertEquals("直播", text(category, R.id.category_pin));
        assertEquals(Arrays.asList("游戏直播", "才艺直播"), tabs());
        ListView first = list(0);
        AppHost.waitFor(() -> texts(first).contains("电竞直播夜"));
        assertEquals(Arrays.asList("电竞直播夜"), titles(first));
        assertEquals("8002", openRow(first, "电竞直播夜"));
        clickTab(1);
        AppHost.waitFor(() -> titles(list(1)).equals(Arrays.asList("星光直播间")));
    }

    @Test
    public void serverDownShowsTheRetryViewWhichLoadsTheTab() {
        FakeBlablaServer.stop();
        open(R.id.movie);
        // The retry view is a sibling of the list under the list's parent, so it is looked up from
        // there.
        View retry = ((View) list(0).getParent()).findViewById(R.id.empty_view);
        AppHost.waitFor(() -> retry.isShown());
        // Once the failure shows, the loading view must be hidden.
        assertFalse(category.findViewById(R.id.loading).isShown());

        FakeBlablaServer.start();
        retry.performClick();
        AppHost.waitFor(() -> texts(list(0)).contains("星海漂流记"));
        assertFalse(retry.isShown());
    }
}
