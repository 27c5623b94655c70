/*
 * Tests the full lemma web page screens by driving the WebViewClient by hand through Robolectric's
 * ShadowWebView, which records the last loaded URL and the hit test result the client reads.
 * openFromIntroduction reaches the screen from the introduction, web finds the WebView inside its
 * container, and pictureLinks pulls image anchors out of the served HTML. The tests check how
 * tapped links are rewritten, sent to the picture screen or left alone. They also check how the
 * error view reloads the page that failed, on both the current screen and the older one.
 */
package com.baidu.blabla.detail.lemma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.blabla.AppHost;
import com.baidu.blabla.R;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.DetailTest;
import com.baidu.blabla.detail.IntroductionTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The full lemma web page: detail/lemma/LemmaActivity, driven as the web view host drives it. */
public class LemmaTest extends AppHost {

    /** Opens the full page from the introduction's "check wiki" row; waits for its first load. */
    static LemmaActivity openFromIntroduction(String lemmaId) {
        DetailActivity detail = IntroductionTest.introduction(lemmaId);
        // The row is found by its text within the scroll view and tapped, which starts the page
        // screen that follow returns.
        DetailTest.withText(detail.findViewById(R.id.detail_scroll_stay_view), "查看完整词条").performClick();
        LemmaActivity lemma = AppHost.follow(detail);
        // The wait ends once the first URL has been loaded into the WebView.
        AppHost.waitFor(() -> shadowOf(web(lemma)).getLastLoadedUrl() != null);
        return lemma;
    }

    static WebView web(Activity lemma) {
        // The WebView is taken as the container's first child, not looked up by id.
        return (WebView) ((ViewGroup) lemma.findViewById(R.id.webview_container)).getChildAt(0);
    }

    /** The absolute picture links of a page, in page order. */
    static List<String> pictureLinks(String page) {
        List<String> links = new ArrayList<String>();
        // Only relative anchors under /client/image/ ending in word characters match. The site's
        // host is prefixed so each link matches what the client receives.
        Matcher m = Pattern.compile("href=\"(/client/image/\\w+)\"").matcher(page);
        while (m.find()) {
            links.add("http://baike.baidu.com" + m.group(1));
        }
        return links;
    }

    @Test
    public void loadsPageAndRoutesLinks() throws Exception {
        LemmaActivity lemma = openFromIntroduction("1001");
        WebView web = web(lemma);
        ShadowWebView host = shadowOf(web);
        String url = host.getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://baike.baidu.com/client/view/1001?"));
        // The first load carries fromBlabla=1 before id and hideAlbum. The link loads below check
        // that this flag is dropped.
        assertTrue(url, url.endsWith("&fromBlabla=1&id=1001&hideAlbum=1"));
        String page = AppHost.http(url, null);
        assertTrue(page.contains("<a href=\"/client/view/4001.htm\">林小雨</a>"));
        WebViewClient client = host.getWebViewClient();

        // The client reads the hit test result to tell a tapped text link from other navigation,
        // so it is set before the calls.
        host.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        // Returning true means the client handles the link itself. It then loads the rewritten
        // address, which idle lets run.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://baike.baidu.com/client/view/4001.htm"));
        AppHost.idle();
        String actor = host.getLastLoadedUrl();
        assertTrue(actor, actor.startsWith("http://baike.baidu.com/client/view/4001?"));
        assertTrue(actor, actor.endsWith("&id=4001&hideAlbum=1") && !actor.contains("fromBlabla"));

        // A sublemmaid query is kept in the rewritten address, ahead of id and hideAlbum.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://baike.baidu.com/client/view/1001.htm?sublemmaid=7"));
        AppHost.idle();
        assertTrue(host.getLastLoadedUrl(), host.getLastLoadedUrl().contains("&sublemmaid=7&id=1001&hideAlbum=1"));

        // The third picture link, tapped as an image anchor, opens the picture screen with the
        // link's last path segment as img.
        String picture = pictureLinks(page).get(2);
        host.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, null));
        assertTrue(client.shouldOverrideUrlLoading(web, picture));
        Intent pictures = shadowOf(lemma).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(picture.substring(picture.lastIndexOf('/') + 1), pictures.getStringExtra("img"));

        String before = host.getLastLoadedUrl();
        // This non-page address is still claimed by the client, yet nothing is loaded, as the
        // unchanged last URL shows.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://baike.baidu.com/client/info?id=1001"));
        host.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // With an unknown hit type, a page link is left to the WebView (false) and nothing new is
        // loaded.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://baike.baidu.com/client/view/2001.htm"));
        AppHost.idle();
        assertEquals(before, host.getLastLoadedUrl());
    }

    @Test
    public void errorViewRetriesThePage() {
        LemmaActivity lemma = openFromIntroduction("4001");
        WebView web = web(lemma);
        ShadowWebView host = shadowOf(web);
        String url = host.getLastLoadedUrl();
        WebViewClient client = host.getWebViewClient();
        // An error followed by a finish for the same URL is the sequence of a failed load. The
        // screen must then hide the WebView and show the error view.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(web, url);
        View error = lemma.findViewById(R.id.error);
        assertTrue(error.isShown());
        assertEquals(View.GONE, web.getVisibility());

        // Makes later loads run the client's start and finish callbacks, so the reload started
        // from the error view completes as a success.
        host.performSuccessfulPageLoadClientCallbacks();
        error.performClick();
        AppHost.idle();
        assertEquals(url, host.getLastLoadedUrl());
        assertFalse(error.isShown());
        assertTrue(web.isShown());
        assertFalse(lemma.findViewById(R.id.loading).isShown());
        // The same screen then goes through the failed-link retry.
        retriesFailedLink(lemma);
    }

    /** A tapped lemma link fails to load: the error view's retry loads that page again. */
    static void retriesFailedLink(Activity lemma) {
        WebView web = web(lemma);
        ShadowWebView host = shadowOf(web);
        host.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        // The link goes through the client as a tapped anchor, so the page now loaded is the
        // rewritten address and not the first one.
        host.getWebViewClient().shouldOverrideUrlLoading(web, "http://baike.baidu.com/client/view/1001.htm");
        AppHost.idle();
        String linked = host.getLastLoadedUrl();
        assertTrue(linked, linked.contains("/client/view/1001?"));
        // Only an error is reported here. Tapping the error view must reload linked, the last URL,
        // not the page that was first opened.
        host.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", linked);
        lemma.findViewById(R.id.error).performClick();
        AppHost.idle();
        assertEquals(linked, host.getLastLoadedUrl());
    }

    /** The older page screen (lemma/LemmaActivity): by id with a sub lemma, or by a page's own address. */
    @Test
    public void olderScreenOpensSubLemmaOrPageUrl() {
        // A bare Activity is the screen the older page screen is opened from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openLemma takes an id and a sub lemma number, 7 here, which the URL carries as
        // sublemmaid=7.
        com.baidu.blabla.lemma.LemmaActivity.openLemma(from, "1001", 7);
        Activity sub = AppHost.follow(from);
        String url = shadowOf(web(sub)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://baike.baidu.com/client/view/1001?"));
        assertTrue(url, url.contains("&sublemmaid=7&fromBlabla=1&id=1001&hideAlbum=1"));
        retriesFailedLink(sub);

        // openUrl loads the given address as is, with no query added.
        com.baidu.blabla.lemma.LemmaActivity.openUrl(from, "http://baike.baidu.com/client/view/4001.htm", "林小雨");
        Activity page = AppHost.follow(from);
        assertEquals("http://baike.baidu.com/client/view/4001.htm", shadowOf(web(page)).getLastLoadedUrl());
    }
}
