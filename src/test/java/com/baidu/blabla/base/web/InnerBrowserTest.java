/*
 * Exercises InnerBrowserActivity through Robolectric shadows. Each test launches the activity with
 * `open` and finds its WebView with `web`. It then calls the web view's own clients directly
 * instead of loading real pages. The ShadowWebView records loaded URLs, history entries, goBack
 * calls and clearView, so the assertions read what the activity asked the web view to do. The
 * tests cover routing lemma links to DetailActivity, the error view and its retry, sharing,
 * refusing a non-web scheme, and key handling in the lemma package's browser.
 */
package com.baidu.blabla.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, opened as the home topic card opens it, driven as the web view host drives it. */
public class InnerBrowserTest extends AppHost {

    /**
     * Start page for every test. The share test expects it back unchanged as the shared URL, and
     * the first test fetches it and expects the same title the chrome client reports.
     */
    private static final String TOPIC = "http://baike.baidu.com/client/view/1002";

    /**
     * Only the URL varies between tests; the title extra is the same every time.
     */
    private static InnerBrowserActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerBrowserActivity.class);
        intent.putExtra(InnerBrowserActivity.EXTRA_URL, url);
        intent.putExtra(InnerBrowserActivity.EXTRA_TITLE, "古装剧盘点");
        return AppHost.launch(InnerBrowserActivity.class, intent);
    }

    /**
     * The web view is taken as the last child of main_content, so any view added after it in that
     * container would break every test here.
     */
    private static WebView web(InnerBrowserActivity browser) {
        ViewGroup content = (ViewGroup) browser.findViewById(R.id.main_content);
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void loadsPageOpensLemmaLinksAndGoesBack() throws Exception {
        InnerBrowserActivity browser = open(TOPIC);
        WebView web = web(browser);
        ShadowWebView host = shadowOf(web);
        assertEquals(TOPIC, host.getLastLoadedUrl());
        // The activity must keep the default user agent and append the suffix, including its
        // leading space.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Blabla-NA"));
        assertTrue(AppHost.http(TOPIC, null).contains("<title>青云剑客传</title>"));
        // Two history entries are pushed in total, the second one below. That leaves exactly one
        // back step, which the back-key checks at the end depend on.
        host.pushEntryToHistory(TOPIC);
        host.getWebChromeClient().onReceivedTitle(web, "青云剑客传");
        assertEquals("青云剑客传", text(browser, R.id.title));

        WebViewClient client = host.getWebViewClient();
        // Both lemma link forms, with fr=topic and with from=m/topic, must be consumed. The
        // numeric path segment becomes the lemmaId extra. getNextStartedActivity removes each
        // intent it returns, so the second check sees only the second start.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://baike.baidu.com/item/4001?fr=topic"));
        Intent lemma = shadowOf(browser).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), lemma.getComponent().getClassName());
        assertEquals("4001", lemma.getStringExtra("lemmaId"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://baike.baidu.com/item/4002?from=m/topic"));
        assertEquals("4002", shadowOf(browser).getNextStartedActivity().getStringExtra("lemmaId"));

        // The client loads other links itself, so the web view must not load them a second time.
        String other = "http://baike.baidu.com/client/view/2001";
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        assertEquals(other, host.getLastLoadedUrl());
        host.pushEntryToHistory(other);

        // First back: the history holds two entries, so the activity goes back inside the web view
        // and stays open. Second back: the history is now at its first entry, so the activity
        // finishes.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, host.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void errorViewRetriesTheLink() {
        InnerBrowserActivity browser = open(TOPIC);
        WebView web = web(browser);
        ShadowWebView host = shadowOf(web);
        WebViewClient client = host.getWebViewClient();
        // The error is reported before the page finishes, in the order a failing load gives. The
        // checks below read the state after both callbacks.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", TOPIC);
        client.onPageFinished(web, TOPIC);
        View error = browser.findViewById(R.id.error);
        assertTrue(error.isShown());
        assertEquals(View.GONE, web.getVisibility());

        // Makes the shadow report the next loadUrl as a successful load, so the reload started by
        // tapping the error view ends with the web view visible again.
        host.performSuccessfulPageLoadClientCallbacks();
        error.performClick();
        AppHost.idle();
        // Retry must clear the view and reload the same URL that failed.
        assertTrue(host.wasClearViewCalled());
        assertEquals(TOPIC, host.getLastLoadedUrl());
        assertFalse(error.isShown());
        assertTrue(web.isShown());
    }

    @Test
    public void sharesThePage() {
        InnerBrowserActivity browser = open(TOPIC);
        WebView web = web(browser);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "青云剑客传");
        browser.findViewById(R.id.share_btn).performClick();
        // peek leaves the intent queued. share_content wraps the received title in a fixed
        // sentence, and the URL is the page that was opened.
        Intent share = shadowOf(browser).peekNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("青云剑客传", share.getStringExtra("share_title"));
        assertEquals("《青云剑客传》正在热议，快来看看吧", share.getStringExtra("share_content"));
        assertEquals(TOPIC, share.getStringExtra("share_bla_url"));
    }

    @Test
    public void refusesLinkThatIsNotWeb() {
        // A non-http scheme is refused before any load: a toast, the activity finishing, and no
        // URL ever reaching the web view. The web view still exists, so web() works.
        InnerBrowserActivity browser = open("ftp://baike.baidu.com/client/view/1002");
        assertEquals("链接错误", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
        assertNull(shadowOf(web(browser)).getLastLoadedUrl());
    }

    /** The older in-app browser (lemma/InnerBrowserActivity) takes the back key; the volume keys go on to the phone. */
    @Test
    public void olderBrowserLeavesVolumeKeysToThePhone() {
        // The lemma package's activity is given the extra key from the base browser class, so the
        // test relies on both reading the same key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.baidu.blabla.lemma.InnerBrowserActivity.class);
        intent.putExtra(InnerBrowserActivity.EXTRA_URL, TOPIC);
        Activity browser = AppHost.launch(com.baidu.blabla.lemma.InnerBrowserActivity.class, intent);
        // false means the volume key is not consumed and goes on to the system; back is consumed
        // and closes this browser.
        assertFalse(browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(browser.isFinishing());
    }
}
