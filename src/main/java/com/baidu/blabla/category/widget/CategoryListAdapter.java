/*
 * Backs a ListView with category items held in its own list: setData replaces the contents,
 * addData appends a page, and clearData empties them. getView inflates or reuses a row and caches
 * its child views in a ViewHolder stored as the row's tag. It then binds the title, a sized
 * thumbnail, two info lines and a capped discussion count.
 */
package com.baidu.blabla.category.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.blabla.category.model.CategoryListChildModel;
import com.baidu.common.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类Bar列表Adapter
 */
public class CategoryListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Created empty in the constructor and afterwards only cleared or filled, so it is never null.
     * setData and addData copy references into this list, so a caller's later changes to its own
     * list do not show here.
     */
    private ArrayList<CategoryListChildModel> mCategoryItems;

    public CategoryListAdapter(Context context) {
        mContext = context;
        mCategoryItems = new ArrayList<CategoryListChildModel>();
    }

    /**
     * 设置分类列表数据
     * 
     * @param items
     *            分类列表数据
     */
    public void setData(List<CategoryListChildModel> items) {
        // Clearing first makes this a replacement rather than an append: a 25-item page set over a
        // 30-item list leaves 25 rows.
        mCategoryItems.clear();
        mCategoryItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 添加分类列表数据
     * 
     * @param items
     *            分类列表数据
     */
    public void addData(List<CategoryListChildModel> items) {
        if (mCategoryItems != null) {
            mCategoryItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 清空分类数据
     */
    public void clearData() {
        if (mCategoryItems != null) {
            // Only empties the list; observers are notified at the next setData or addData call.
            mCategoryItems.clear();
        }
    }

    @Override
    public int getCount() {
        return (mCategoryItems != null ? mCategoryItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (mCategoryItems != null && position >= 0 && position < mCategoryItems.size()) ? mCategoryItems
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same item can get a different id after setData.
        return position;
    }

    private static class ViewHolder {
        public TextView mTitle;
        public TextView mDate;
        public TextView mName;
        public TextView mCount;
        public FadeInNetworkImageView mImageView;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCategoryItems == null || mCategoryItems.size() == 0) {
            return convertView;
        }
        CategoryListChildModel item = mCategoryItems.get(position);
        if (item == null) {
            return convertView;
        }
        ViewHolder vh = new ViewHolder();
        // A row is reused only when it carries a ViewHolder tag; otherwise a new row is inflated,
        // and its child views are looked up once and kept in the tag.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_category_item, parent, false);
            vh.mTitle = (TextView) convertView.findViewById(R.id.list_category_title);
            vh.mName = (TextView) convertView.findViewById(R.id.list_category_name);
            vh.mDate = (TextView) convertView.findViewById(R.id.list_category_date);
            vh.mCount = (TextView) convertView.findViewById(R.id.list_category_count);
            vh.mImageView = (FadeInNetworkImageView) convertView
                    .findViewById(R.id.category_list_image);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
       
        if (position < getCount() && mCategoryItems.get(position) != null) {
            vh.mTitle.setText(mCategoryItems.get(position).mLemmaTitle);
            // Asks for an image URL limited by 90 and 65 dip, converted to pixels for this device,
            // then loads it into the row with two placeholder drawables.
            String url = ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(
                    DeviceUtil.dipToPx(mContext, 90.0F), DeviceUtil.dipToPx(mContext, 65.0F),
                    mCategoryItems.get(position).mImageSrc);
            ImageHelper.loadImageAndSetDefaultImage(vh.mImageView, url, R.drawable.bg_image_loading,
                    R.drawable.bg_category_image);
            
            vh.mName.setText(mCategoryItems.get(position).mInfo[0]);
            vh.mDate.setText(mCategoryItems.get(position).mInfo[1]);
            // Count 0 hides the label; 1 to 9998 shows the number, e.g. 120 as "120讨论"; 9999 and
            // above show "9999+讨论". Visibility is set in each branch because a reused row may
            // still carry the previous item's state.
            if (mCategoryItems.get(position).mCount != 0) {               
                if (mCategoryItems.get(position).mCount < 9999) {
                    vh.mCount.setVisibility(View.VISIBLE);
                    vh.mCount.setText(mCategoryItems.get(position).mCount + "讨论");
                } else {
                    vh.mCount.setVisibility(View.VISIBLE);
                    vh.mCount.setText("9999+讨论");
                }
            } else {
                vh.mCount.setVisibility(View.GONE);
            }
            

        }
        return convertView;
    }
}
