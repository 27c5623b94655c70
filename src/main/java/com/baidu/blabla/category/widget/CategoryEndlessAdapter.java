/*
 * Wraps a CategoryListAdapter in EndlessAdapter and forwards replace, append and clear calls to
 * it. Each method casts getWrappedAdapter() back to CategoryListAdapter, which holds because the
 * constructor always passes one.
 */
package com.baidu.blabla.category.widget;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.category.model.CategoryListChildModel;

import java.util.List;

public class CategoryEndlessAdapter extends EndlessAdapter {

    public CategoryEndlessAdapter(Context context) {
        super(new CategoryListAdapter(context), context);
    }
    
    /**
     * 设置分类数据
     * 
     * @param items
     *            分类列表
     */
    public void setData(List<CategoryListChildModel> items) {
        ((CategoryListAdapter) getWrappedAdapter()).setData(items);
    }

    /**
     * 添加分类数据
     * 
     * @param items
     *            分类列表
     */
    public void addData(List<CategoryListChildModel> items) {
        ((CategoryListAdapter) getWrappedAdapter()).addData(items);
    }

    /**
     * 清空数据
     */
    public void clearData() {
        ((CategoryListAdapter) getWrappedAdapter()).clearData();
    }
}
