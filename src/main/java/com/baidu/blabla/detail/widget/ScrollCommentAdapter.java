/*
 * Turns a list of chat messages into rows that show a user portrait next to the message text. The
 * adapter keeps the caller's list by reference, so later changes to that list appear in the next
 * getCount and getView calls.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.message.model.MessageModel;
import com.baidu.blabla.message.util.FaceConversionUtil;

import java.util.List;

/**
 * 评论滚动显示Adapter
 * 
 */
public class ScrollCommentAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<MessageModel> mCommentItems;

    public ScrollCommentAdapter(Context context, List<MessageModel> data) {
        mContext = context;
        mCommentItems = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mCommentItems == null || mCommentItems.size() == 0) {
            return 0;
        }

        return mCommentItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list both give null instead of an exception.
        if (mCommentItems == null || position < 0
                || position >= mCommentItems.size()) {
            return null;
        }
        return mCommentItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data there is no row to build, and getCount reports 0 in the same case.
        if (mCommentItems == null || mCommentItems.size() == 0) {
            return null;
        }

        // A position at or past the size leaves item null, so the row is returned without new
        // content and a recycled row keeps its old text and portrait.
        MessageModel item = null;
        if(mCommentItems.size() > position){
            item = mCommentItems.get(position);
        }

        // This holder is used only when a row is inflated; a recycled row with a tag brings its
        // own holder instead.
        ViewHolder holder = new ViewHolder();

        // A convertView without a tag is treated like no view and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.list_scroll_comment_item,
                    parent, false);
            holder.mContentView = (TextView) convertView
                    .findViewById(R.id.comment_content);
            holder.mPortraitView = (CircleImageView) convertView
                    .findViewById(R.id.comment_user_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //position超出数据范围时item为空，此时只返回空的布局
        if(item != null){
            // The text is turned into a spannable string by FaceConversionUtil before display; the
            // portrait loads from mImage through the shared image loader.
            SpannableString spannableString = FaceConversionUtil.getInstance()
                    .getExpressionString(mContext, item.mContent);
            holder.mContentView.setText(spannableString);
            holder.mPortraitView.setImageUrl(item.mImage, ImageLoaderManager.getInstance().getImageLoader());
        }

        return convertView;
    }

    private static class ViewHolder {
        public CircleImageView mPortraitView;

        public TextView mContentView;

    }
}
