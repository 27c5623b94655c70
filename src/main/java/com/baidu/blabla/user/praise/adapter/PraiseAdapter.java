/*
 * List adapter for praise rows. It owns an ArrayList of UserPraiseModel: setData replaces its
 * contents and addData extends it, and each then notifies the list. getView reuses row views
 * through a ViewHolder tag. Each row shows the user name, a fixed prefix and the praised content,
 * with the name and prefix coloured, plus a formatted time and the avatar.
 */
package com.baidu.blabla.user.praise.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.user.praise.model.UserPraiseModel;
import com.baidu.common.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PraiseAdapter extends BaseAdapter {

    /**
     * Fixed text placed between the user name and the content in each row.
     */
    private static final String CONTENT_PREFIX = "赞了你的短评：";

    private Context mContext;

    private ArrayList<UserPraiseModel> mPraiseList;

    private LayoutInflater mInflater;

    /**
     * Parsed once in the constructor and applied to the name-and-prefix span of every row.
     */
    private int mContentColor;

    public PraiseAdapter(Context context) {
        mContext = context;
        mPraiseList = new ArrayList<UserPraiseModel>();
        mInflater = LayoutInflater.from(context);
        mContentColor = Color.parseColor("#333333");
    }

    public void setData(List<UserPraiseModel> list) {
        // Clearing before adding makes setData a full replacement; the list passed in must be
        // non-null because addAll is called on it.
        mPraiseList.clear();
        mPraiseList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<UserPraiseModel> list) {
        if (mPraiseList != null) {
            mPraiseList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mPraiseList == null || mPraiseList.size() == 0) {
            return 0;
        }
        return mPraiseList.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative or too-large position gives null instead of throwing, and callers check for
        // that.
        if (mPraiseList == null || position < 0 || position >= mPraiseList.size()) {
            return null;
        }
        return mPraiseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different row after setData.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // For a position past the data or a null item, the incoming view is returned unchanged,
        // which may be null.
        if (mPraiseList != null && mPraiseList.size() != 0
                && position < mPraiseList.size()) {
            UserPraiseModel itemData = mPraiseList.get(position);
            if (itemData != null) {
                ViewHolder viewHolder = null;
                // A recycled view without a tag is inflated anew as well, so every row built here
                // carries a ViewHolder.
                if (view == null || view.getTag() == null) {
                    viewHolder = new ViewHolder();
                    view = mInflater.inflate(R.layout.list_user_praise_item, null);
                    viewHolder.mContent = (TextView) view
                            .findViewById(R.id.list_praise_message);
                    viewHolder.mTime = (TextView) view.findViewById(R.id.list_praise_time);
                    viewHolder.mImageView = (CircleImageView) view.findViewById(R.id.list_praise_image);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                StringBuilder builder = new StringBuilder();
                builder.append(itemData.mUserName).append(CONTENT_PREFIX).append(itemData
                        .mContent);
                // The span ends after the name and prefix. With the name "Ann" and the 7-character
                // prefix, characters 0 to 9 are coloured and the content is not. A null name
                // becomes "null" in both strings, so the lengths still match.
                int contentLength = (itemData.mUserName + CONTENT_PREFIX).length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(
                        builder.toString());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContentColor);
                ssb.setSpan(colorSpan, 0,
                        contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.mContent.setText(ssb);


                // Only non-negative times are formatted; the value is multiplied by 1000, as a
                // count of seconds, before TimeUtils formats it.
                if(itemData.mTime >= 0){
                    String time = TimeUtils.getMonthAndDayAndTime(itemData.mTime * 1000);
                    viewHolder.mTime.setText(time);
                }

                ImageHelper.loadOriginalImage(viewHolder.mImageView, itemData.mUserImage);
            }
        }
        return view;
    }

    /**
     * Holds a row's three child views so that getView skips findViewById when a view is reused.
     */
    private static class ViewHolder {

        public TextView mContent;

        public TextView mTime;

        public CircleImageView mImageView;

    }

}
