/*
 * Wraps a TopicsAdapter in EndlessAdapter to add load-more rows to the topic list. addData and
 * setData cast the wrapped adapter back to TopicsAdapter, which holds because the constructor
 * always wraps one.
 */
package com.baidu.blabla.detail.topic.adapter;

import android.content.Context;

import com.baidu.blabla.base.ui.EndlessAdapter;
import com.baidu.blabla.detail.topic.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class TopicEndlessAdapter extends EndlessAdapter {

    public TopicEndlessAdapter(Context context) {
        super(new TopicsAdapter(context), context);
    }

    public void addData(ArrayList<TopicModel> data) {
        ((TopicsAdapter) getWrappedAdapter()).addData(data);
    }

    public void setData(List<TopicModel> data) {
        ((TopicsAdapter) getWrappedAdapter()).setData(data);
    }

}
