/*
 * Runs searches in SearchActivity, opened before each test from the home screen's search icon,
 * against the seeded server. titles reads result titles from the adapter's SearchModel items.
 * footerRow finds the feedback footer among the rows laid out on screen. searchFor types a word
 * and taps the search button. Results arrive asynchronously, so every check polls with waitFor,
 * and two tests stop and restart the server to reach the retry view.
 */
package com.baidu.blabla.index.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.ufosdk.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Search (J3): from the home search icon, on the server replacement's seeded lemmas. */
public class SearchTest extends AppHost {

    /**
     * Text of the feedback footer row, used both to find the row and to check a search that finds
     * nothing.
     */
    private static final String FOOTER = "没有找到想要的？点此反馈";

    /**
     * Both fields are set afresh by openSearch before each test.
     */
    private SearchActivity search;
    private ListView list;

    @Before
    public void openSearch() {
        search = AppHost.open(AppHost.home(), R.id.search_view);
        list = (ListView) search.findViewById(R.id.search_activity_list);
    }

    private void type(String word) {
        ((EditText) search.findViewById(R.id.search_input)).setText(word);
    }

    /** Titles of the result rows the list holds (the footer and the loading row hold none). */
    private List<String> titles() {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Items that are not SearchModel, such as the footer or a loading row, are skipped, so the
        // result keeps the titles in adapter order.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SearchModel) {
                out.add(((SearchModel) item).mLemmaTitle);
            }
        }
        return out;
    }

    /** The list row showing the feedback footer, or null while it is not shown. */
    private View footerRow() {
        // Only attached children are searched, so a footer scrolled off screen reads as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(FOOTER)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void searchFor(String word) {
        type(word);
        search.findViewById(R.id.search_btn).performClick();
    }

    /** Scrolls to the list's last row once the page that arrived is shown; always true. */
    private boolean scrollToEnd() {
        AppHost.idle();
        // Selecting the last row on every poll keeps following the end as further pages are
        // appended.
        list.setSelection(list.getAdapter().getCount() - 1);
        return true;
    }

    private List<String> shown() {
        return AppHost.texts(list);
    }

    @Test
    public void searchListsMatchingTitlesAndOpensDetail() {
        searchFor("传奇");
        AppHost.waitFor(() -> shown().contains("王城传奇"));
        assertEquals(Arrays.asList("长安月下传奇", "机甲少年传奇", "王城传奇"), titles());

        // Position 1 is the second result, whose lemma id on the seeded server is 5001.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("lemmaId"));

        // A second word replaces the results; one that finds nothing leaves no rows, only the
        // feedback footer, and no retry view.
        searchFor("午夜");
        // Each search replaces the earlier results, so only the one match remains.
        AppHost.waitFor(() -> titles().equals(Arrays.asList("午夜列车")));
        searchFor("不存在的词");
        AppHost.waitFor(() -> list.isShown() && shown().equals(Arrays.asList(FOOTER)));
        assertTrue(titles().isEmpty());
        assertFalse(search.findViewById(R.id.view_stub_empty).isShown());
    }

    @Test
    public void pagesOf20UntilAShortPageThenTheFooterOpensFeedback() {
        searchFor("星光练习生");
        AppHost.waitFor(() -> titles().size() == 20);
        assertNull(footerRow());
        // Scrolling to the end loads pn=1, then pn=2, whose 5 lemmas end paging and show the footer.
        AppHost.waitFor(() -> scrollToEnd() && footerRow() != null);
        // 20 + 20 + 5 titles. A set size of 45 shows no title came twice across pages, and index
        // 44 is the last one.
        assertEquals(45, new HashSet<String>(titles()).size());
        assertEquals("星光练习生第45期", titles().get(44));
        footerRow().performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyQueryOnlyPromptsAndKeepsTheResults() {
        searchFor("传奇");
        AppHost.waitFor(() -> titles().size() == 3);
        // The box is cleared and the keyboard's search action is sent instead of the button, so
        // the empty check is reached on that path too.
        type("");
        ((EditText) search.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isShown());
        // The earlier 3 results stay in the shown list.
        assertEquals(3, titles().size());
    }

    @Test
    public void serverDownShowsTheRetryViewWhichSearchesAgain() {
        // The request fails with the server stopped: the retry view replaces the list and the
        // http_error string is toasted.
        FakeBlablaServer.stop();
        searchFor("传奇");
        View retry = search.findViewById(R.id.view_stub_empty);
        AppHost.waitFor(() -> retry.isShown());
        assertEquals(search.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isShown());

        FakeBlablaServer.start();
        // A tap on the retry view repeats the same search, which the restarted server now answers.
        retry.performClick();
        AppHost.waitFor(() -> list.isShown() && titles().size() == 3);
        assertFalse(retry.isShown());
    }
}
