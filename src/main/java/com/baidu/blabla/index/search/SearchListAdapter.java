/*
 * Binds search results to rows showing a title, description, category and thumbnail. Each row's
 * looked-up views are reused through a holder stored as the row's tag. The row count is read from
 * the list passed in on every call, so it always follows that list's current size.
 */
package com.baidu.blabla.index.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.common.util.DeviceUtil;

import java.util.ArrayList;

/**
 * 搜索结果列表Adapter
 * <p/>
 * Keeps the caller's list by reference: SearchActivity clears and fills that list itself and then
 * notifies the wrapping SearchEndlessAdapter.
 */
public class SearchListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is shared with the constructor's caller; a null list shows no rows.
     */
    private ArrayList<SearchModel> mDatas;

    public SearchListAdapter(Context context, ArrayList<SearchModel> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * 添加搜索结果
     *
     * @param data
     *            搜索结果
     */
    public void addData(ArrayList<SearchModel> data) {
        // Appends to the shared list itself, so the caller's list grows too. A null argument, or a
        // null list held here, is ignored.
        if (mDatas != null && data != null) {
            mDatas.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return (mDatas != null && position >= 0 && position < mDatas.size()) ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids say nothing about which result a row holds once
        // the list is refilled.
        return position;
    }

    private static class ViewHolder {
        public TextView mTitle;
        public TextView mDesc;
        public TextView mCategory;
        public FadeInNetworkImageView mImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled view without a holder tag is inflated afresh rather than having its tag cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, parent, false);
            vh = new ViewHolder();
            vh.mTitle = (TextView) convertView.findViewById(R.id.search_item_title);
            vh.mDesc = (TextView) convertView.findViewById(R.id.search_item_desc);
            vh.mCategory = (TextView) convertView.findViewById(R.id.search_item_category);
            // The cast holds only because the row layout places a FadeInNetworkImageView at this
            // id, which is why each loaded thumbnail fades in.
            vh.mImageView = (FadeInNetworkImageView) convertView.findViewById(R.id.search_item_image);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SearchModel model = (SearchModel) getItem(position);
        if (model != null) {
            vh.mTitle.setText(model.mLemmaTitle);
            vh.mDesc.setText(model.mDesc);
            vh.mCategory.setText(model.mCategory);
            // Same image size as the category rows: at most 90dp high and 65dp wide.
            String url = ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(
                    DeviceUtil.dipToPx(mContext, 90.0F), DeviceUtil.dipToPx(mContext, 65.0F),
                    model.mImageSrc);
            ImageHelper.loadImageAndSetDefaultImage(vh.mImageView, url, R.drawable.bg_image_loading,
                    R.drawable.bg_category_image);
        }
        return convertView;
    }
}
