/*
 * Puts a HomeAdapter over the given home items inside an EndlessAdapter, adding nothing beyond
 * that construction.
 */
package com.baidu.blabla.index.widget;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.index.model.HomeItemModel;

import java.util.List;

public class HomeEndlessAdapter extends EndlessAdapter{

    public HomeEndlessAdapter(List<HomeItemModel> homeItems, Context context){
        super(new HomeAdapter(context, homeItems), context);
    }
}
