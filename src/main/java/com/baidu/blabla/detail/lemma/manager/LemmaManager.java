/*
 * Builds request URLs for one lemma page, with the lemma id in the path and the query string from
 * BaseManager's linkParams.
 */
package com.baidu.blabla.detail.lemma.manager;

import com.baidu.blabla.base.manager.BaseManager;

public class LemmaManager extends BaseManager {
    private static final String TAG = "CategoryManager";

    private static final String URL_KEY_CID = "cid";

    private static final int RANGE_NUM = 25;

    private String mLemmaid;

    private int mPageNum = 1;

    private boolean hasMore = true;

    /**
     * Kept as a decimal string, so id 42 yields ".../client/view/42?...".
     */
    public LemmaManager(int lemmaId) {
        mLemmaid = "" + lemmaId;
    }

    public String makeUrl(String... params) {
        return "http://baike.baidu.com/client/view/" + mLemmaid + "?" + linkParams(params);
    }
}
