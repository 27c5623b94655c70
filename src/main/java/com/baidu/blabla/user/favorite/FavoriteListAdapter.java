/*
 * Adapter that keeps its own list of FavoriteModel items and binds each to a list_category_item
 * row showing a title, a thumbnail and two info strings. setData replaces the items and addData
 * appends to them, each calling notifyDataSetChanged. getView reuses rows through a ViewHolder
 * stored as the view tag.
 */
package com.baidu.blabla.user.favorite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.user.favorite.model.FavoriteModel;
import com.baidu.common.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<FavoriteModel> mFavoriteItems;

    public FavoriteListAdapter(Context context) {
        mContext = context;
        mFavoriteItems = new ArrayList<FavoriteModel>();
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list do
     * not affect it; a null list makes addAll throw NullPointerException.
     */
    public void setData(List<FavoriteModel> list) {
        mFavoriteItems.clear();
        mFavoriteItems.addAll(list);

        notifyDataSetChanged();
    }

    public void addData(List<FavoriteModel> list) {
        if (mFavoriteItems != null) {
            mFavoriteItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (mFavoriteItems != null && mFavoriteItems.size() != 0 ? mFavoriteItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing, which is why callers check the
        // item before using it.
        return (mFavoriteItems != null && position >= 0 && position < mFavoriteItems.size() ? mFavoriteItems.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when items are replaced or removed.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (mFavoriteItems != null && mFavoriteItems.size() != 0) {

            // A null item gets a freshly inflated row with no tag and no bound data, so it shows
            // the layout defaults and is re-inflated rather than reused later.
            if (mFavoriteItems.get(position) == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_category_item, parent, false);
            } else {
                holder = new ViewHolder();

                // A recycled view is reused only if it carries a ViewHolder; otherwise a new row
                // is inflated, and its child views are looked up once and cached in the tag.
                if (convertView != null && convertView.getTag() != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list_category_item, parent, false);
                    holder.mTitle = (TextView) convertView.findViewById(R.id.list_category_title);
                    holder.mName = (TextView) convertView.findViewById(R.id.list_category_name);
                    holder.mDate = (TextView) convertView.findViewById(R.id.list_category_date);
                    holder.mCount = (TextView) convertView.findViewById(R.id.list_category_count);
                    holder.mImageView = (NetworkImageView) convertView.findViewById(R.id.category_list_image);

                    convertView.setTag(holder);
                }

                if (position < getCount() && mFavoriteItems.get(position) != null) {

                    holder.mTitle.setText(mFavoriteItems.get(position).mLemmaTitle);

                    // The thumbnail URL is sized from 90 and 65 dp converted to pixels for this
                    // device, with two drawable resources passed alongside it.
                    ImageHelper.loadImageAndSetDefaultImage(holder.mImageView, ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(DeviceUtil.dipToPx(mContext, 90),
                            DeviceUtil.dipToPx(mContext, 65), mFavoriteItems.get(position).mImageSrc),
                            R.drawable.bg_image_loading, R.drawable.bg_category_image);

                    // mInfo must hold at least two strings; a shorter array throws
                    // ArrayIndexOutOfBoundsException.
                    holder.mName.setText(mFavoriteItems.get(position).mInfo[0]);
                    holder.mDate.setText(mFavoriteItems.get(position).mInfo[1]);
                    // The count field of the shared row layout is hidden for favorites.
                    holder.mCount.setVisibility(View.GONE);
                }
            }

        } else {
            // With no items, a bare row is inflated and returned unbound.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_category_item, parent, false);
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView mTitle;
        public TextView mName;
        public TextView mDate;
        public TextView mCount;
        public NetworkImageView mImageView;
    }
}
