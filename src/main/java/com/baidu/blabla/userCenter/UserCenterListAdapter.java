/*
 * Binds discussion items to rows that show a title, last message, time, unread badge and an image.
 * It reads straight from the list it was handed, so the owner changes that list and calls
 * notifyDataSetChanged to refresh the rows. Rows are reused through a ViewHolder kept in each
 * row's tag.
 */
package com.baidu.blabla.userCenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.blabla.userCenter.model.UserCenterListItemModel;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.TimeUtils;

import java.util.ArrayList;

public class UserCenterListAdapter extends BaseAdapter {
    /**
     * The same list object the activity fills; the constructor stores the reference without
     * copying it.
     */
    private ArrayList<UserCenterListItemModel> mCenterList;
    private LayoutInflater mInflater;
    private Context mContext;

    public UserCenterListAdapter(Context context, ArrayList<UserCenterListItemModel> list) {
        mContext = context;
        mCenterList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (mCenterList == null || mCenterList.size() == 0 ? 0 : mCenterList.size());
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null, which the activity's click handler
        // checks for.
        return (mCenterList == null || position < 0 || position >= mCenterList.size() ? null : mCenterList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // With no items, no row is built and null is returned.
        if (mCenterList == null || mCenterList.size() == 0) {
            return view;
        }

        ViewHolder holder = new ViewHolder();
        // A recycled row is reused only if it carries a ViewHolder tag. Otherwise a fresh row is
        // inflated, and its subviews are looked up once and stored in the tag.
        if (convertView != null && convertView.getTag() != null) {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_usercenter_item, null);
            holder.mTitle = (TextView) view.findViewById(R.id.list_user_title);
            holder.mMessage = (TextView) view.findViewById(R.id.list_user_message);
            holder.mTime = (TextView) view.findViewById(R.id.list_user_time);
            holder.mUnread = (TextView) view.findViewById(R.id.list_user_unread);
            holder.mImageView = (FadeInNetworkImageView) view.findViewById(R.id.list_user_image);
            view.setTag(holder);
        }

        // Each text falls back to empty, so a reused row never keeps the previous item's text.
        if (position < getCount() && mCenterList.get(position) != null) {
            if (mCenterList.get(position).mLemmaTitle != null) {
                holder.mTitle.setText(mCenterList.get(position).mLemmaTitle);
            } else {
                holder.mTitle.setText("");
            }

            if (mCenterList.get(position).mMessage != null) {
                holder.mMessage.setText(mCenterList.get(position).mMessage);
            } else {
                holder.mMessage.setText("");
            }

            // A negative time shows nothing. Otherwise the value is multiplied by 1000L as a long
            // before formatting month, day and time, so 1500 becomes 1500000.
            if (mCenterList.get(position).mTime >= 0) {
                holder.mTime.setText(TimeUtils.getMonthAndDayAndTime(mCenterList.get(position).mTime * 1000L));
            } else {
                holder.mTime.setText("");
            }

            // From 1 to 99 the badge shows the count on a solid colour. Above 99 it shows 99+ on a
            // drawable background, so 120 gives 99+.
            if (mCenterList.get(position).mUnread > 0 && mCenterList.get(position).mUnread <= 99) {
                holder.mUnread.setVisibility(View.VISIBLE);
                holder.mUnread.setText("" + mCenterList.get(position).mUnread);
                holder.mUnread.setBackgroundColor(0xfff55849);
            } else if (mCenterList.get(position).mUnread > 99) {
                holder.mUnread.setVisibility(View.VISIBLE);
                holder.mUnread.setText("99+");
                holder.mUnread.setBackgroundResource(R.drawable.tag_usercenter_large);
            } else { // 0或者小于0的情况
                holder.mUnread.setVisibility(View.GONE);
            }
            setUrlAndLoadImage(mCenterList.get(position).mImageSrc, holder.mImageView);
        }
        return view;
    }

    /**
     * 设置图片url和加载图片的方法
     *
     * @param url       图片url
     * @param imageView
     */
    public void setUrlAndLoadImage(String url, NetworkImageView imageView) {

        // An empty or null url loads nothing and clears the image a recycled row still shows.
        // Images are requested to fit a 65dp by 65dp box.
        if (!TextUtils.isEmpty(url)) {
            // lemma info image
            ImageHelper.loadImageAndSetDefaultImage(imageView,
                    ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(DeviceUtil.dipToPx(mContext, 65),
                            DeviceUtil.dipToPx(mContext, 65), url), R.drawable.bg_image_loading,
                    R.drawable.bg_category_image);
        } else {
            imageView.setImageUrl(null, ImageLoaderManager.getInstance().getImageLoader());
        }
    }

    // 每个convert view都会引用的实例
    private static class ViewHolder {
        // 基本信息
        public FadeInNetworkImageView mImageView;
        public TextView mTitle;
        public TextView mMessage;
        public TextView mTime;
        public TextView mUnread;
    }
}
