/*
 * Puts a SearchListAdapter over the given list inside EndlessAdapter's load-more wrapper; addData
 * casts the wrapped adapter back and forwards the rows to it.
 */
package com.baidu.blabla.index.search;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;

import java.util.ArrayList;

public class SearchEndlessAdapter extends EndlessAdapter {

    public SearchEndlessAdapter(Context context, ArrayList<SearchModel> datas) {
        super(new SearchListAdapter(context, datas), context);
    }

    public void addData(final ArrayList<SearchModel> data) {
        ((SearchListAdapter) getWrappedAdapter()).addData(data);
    }

}
