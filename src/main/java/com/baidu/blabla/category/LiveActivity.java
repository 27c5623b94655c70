/*
 * Reuses the category screen for the live category by writing the extras CategoryActivity reads
 * into its own intent before the parent's onCreate runs.
 */
package com.baidu.blabla.category;

import android.os.Bundle;

import com.baidu.blabla.index.IndexRequest;

/**
 * 直播分类页
 * <p/>
 * The home screen's "live" button opens this screen without extras. It is the category screen for
 * the 直播 category: the same extras MainActivity passes for the other category buttons (the label
 * as "category_pin" and the home JSON as "json_list") are filled in before CategoryActivity reads
 * them.
 */
public class LiveActivity extends CategoryActivity {

    private static final String CATEGORY_LIVE = "\u76f4\u64ad";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntent returns the intent this activity holds, so later reads of it also see these
        // values.
        getIntent().putExtra("category_pin", CATEGORY_LIVE);
        // Null until a home response has been parsed, as for the other category buttons.
        getIntent().putExtra("json_list", IndexRequest.mJson);
        super.onCreate(savedInstanceState);
    }
}
