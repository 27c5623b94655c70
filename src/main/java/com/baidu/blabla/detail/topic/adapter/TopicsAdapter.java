/*
 * Backs the topic list with an in-memory ArrayList created in the constructor. setData clears and
 * refills it, addData appends, and both call notifyDataSetChanged so the ListView re-reads
 * getCount and getView. getView inflates list_topic_item only when the recycled view lacks a tag,
 * keeps the row's TextView in a ViewHolder stored as that tag, and shows the topic's title.
 */
package com.baidu.blabla.detail.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.detail.topic.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TopicModel> mTopics;

    public TopicsAdapter(Context context) {
        mContext = context;
        mTopics = new ArrayList<TopicModel>();
    }

    /**
     * The list passed in must be non-null, since addAll throws NullPointerException on null.
     */
    public void setData(List<TopicModel> topics) {
        mTopics.clear();
        mTopics.addAll(topics);
        notifyDataSetChanged();
    }

    public void addData(List<TopicModel> topics) {
        if (mTopics != null) {
            mTopics.addAll(topics);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mTopics == null || mTopics.size() == 0 ? 0 : mTopics.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing; for example, position 5 with
        // five topics gives null, which the activity's click handler ignores.
        return mTopics == null || position < 0 || position >= mTopics.size() ? null : mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        // Invalid positions return the incoming view unchanged, which may be null.
        if (mTopics == null || mTopics.size() == 0 || position >= mTopics.size()) {
            return view;
        }

        final TopicModel item = mTopics.get(position);
        if (item == null) {
            return view;
        }

        ViewHolder holder = new ViewHolder();

        // A convertView without a tag was not built here, so it is re-inflated instead of cast to
        // ViewHolder.
        if (view == null || view.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_topic_item, group, false);

            holder.mTopicView = (TextView) view.findViewById(R.id.topic_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (position < getCount()) {
            TopicModel topic = mTopics.get(position);
            if (topic == null) {
                return view;
            }

            holder.mTopicView.setText(item.mTopicTitle);
        }

        return view;
    }

    private static class ViewHolder {
        public TextView mTopicView;
    }
}
