package com.baidu.blabla.user.chat.adapter;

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
import com.baidu.blabla.user.chat.model.UserParticipatedModel;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for UserParticipatedModel
 */
public class ParticipatedAdapter extends BaseAdapter {
    private ArrayList<UserParticipatedModel> mParticipatedList = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    public ParticipatedAdapter(Context context) {
        mContext = context;
        mParticipatedList = new ArrayList<UserParticipatedModel>();
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<UserParticipatedModel> data) {
        mParticipatedList.clear();
        mParticipatedList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<UserParticipatedModel> data) {
        if (mParticipatedList != null) {
            mParticipatedList.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mParticipatedList == null || mParticipatedList.size() == 0) {
            return 0;
        }

        return mParticipatedList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mParticipatedList == null || position < 0 || position >= mParticipatedList.size()) {
            return null;
        }

        return mParticipatedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mParticipatedList == null || mParticipatedList.size() == 0 || position >= mParticipatedList.size()) {
            return convertView;
        }
        UserParticipatedModel model = mParticipatedList.get(position);
        if (model == null) {
            return convertView;
        }
        ViewHolder holder = new ViewHolder();
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.list_usercenter_item, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.list_user_title);
            holder.mMessage = (TextView) convertView.findViewById(R.id.list_user_message);
            holder.mTime = (TextView) convertView.findViewById(R.id.list_user_time);
            holder.mUnread = (TextView) convertView.findViewById(R.id.list_user_unread);
            holder.mImageView = (FadeInNetworkImageView) convertView.findViewById(R.id.list_user_image);
            convertView.setTag(holder);
        } else {
           holder = (ViewHolder) convertView.getTag();
        }
        if (position < getCount()) {
            if (model.mLemmaTitle != null) {
                holder.mTitle.setText(model.mLemmaTitle);
            } else {
                holder.mTitle.setText("");
            }
            if (model.mMessage != null) {
                holder.mMessage.setText(model.mMessage);
            } else {
                holder.mMessage.setText("");
            }
            if (model.mTime >= 0) {
                holder.mTime.setText(TimeUtils.getMonthAndDayAndTime(model.mTime * 1000));
            } else {
                holder.mTime.setText("");
            }
            if (model.mUnread <= 0) {
                holder.mUnread.setVisibility(View.GONE);
            } else if (model.mUnread <= 99) {
                holder.mUnread.setVisibility(View.VISIBLE);
                holder.mUnread.setText("" + model.mUnread);
                holder.mUnread.setBackgroundColor(0xfff55849);
            } else {
                holder.mUnread.setVisibility(View.VISIBLE);
                holder.mUnread.setText("99+");
                holder.mUnread.setBackgroundResource(R.drawable.tag_usercenter_large);
            }
            setUrlAndLoadImage(model.mImageSrc, holder.mImageView);
        }
        return convertView;
    }

    public void setUrlAndLoadImage(String pictureUrl, NetworkImageView image) {
        if (!TextUtils.isEmpty(pictureUrl)) {
            String loadPictureUrl;
            int maxwidth = DeviceUtil.dipToPx(mContext, 65.0F);
            int maxheight = DeviceUtil.dipToPx(mContext, 65.0F);
            loadPictureUrl = ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(
                maxheight, maxwidth, pictureUrl);
            ImageHelper.loadImageAndSetDefaultImage(image, loadPictureUrl,
                R.drawable.bg_image_loading, R.drawable.bg_category_image);
        } else {
            image.setImageUrl(null, ImageLoaderManager.getInstance().getImageLoader());
        }
    }

    private static class ViewHolder {
        public TextView mTitle;
        public TextView mMessage;
        public TextView mTime;
        public TextView mUnread;
        public FadeInNetworkImageView mImageView;
    }

}
