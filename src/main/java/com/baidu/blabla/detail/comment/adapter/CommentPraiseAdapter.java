/*
 * Lays out praising users as rows of up to seven avatars with names, so the list reports one item
 * per group of seven rather than one per user. setData replaces the contents of a single owned
 * list and addData appends to it, each followed by notifyDataSetChanged. getView maps a row
 * position to list indices position*7 through position*7+6. A row is rebound from a recycled view
 * when that view carries a ViewHolder tag, otherwise from a fresh inflate, and each bind shows the
 * filled slots and hides the unused ones so a recycled row keeps no stale slots visible.
 */
package com.baidu.blabla.detail.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.user.praise.model.UserPraiseModel;

import java.util.ArrayList;
import java.util.List;

public class CommentPraiseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Flat list of praises in arrival order; it is created in the constructor and never reassigned
     * in this class, so it is not null afterwards.
     */
    private ArrayList<UserPraiseModel> mPraiseList;

    private LayoutInflater mInflater;

    public CommentPraiseAdapter(Context context) {
        mContext = context;
        mPraiseList = new ArrayList<UserPraiseModel>();

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole contents; list must be non-null, since ArrayList.addAll throws
     * NullPointerException on null.
     */
    public void setData(List<UserPraiseModel> list) {
        mPraiseList.clear();
        mPraiseList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so new praises first fill the last partial row and then start new rows.
     */
    public void addData(List<UserPraiseModel> list) {

        if (mPraiseList != null) {
            mPraiseList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Row count is size/7 rounded up: 15 praises give (15-1)/7+1 = 3 rows, 14 give 13/7+1 = 2,
        // and an empty list gives 0.
        return (mPraiseList == null || mPraiseList.size() == 0 ? 0 : (mPraiseList.size() - 1) / 7 + 1);
    }

    @Override
    public Object getItem(int position) {
        return (mPraiseList == null || position < 0 || position >= mPraiseList.size() ? null : mPraiseList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // For any position below getCount this bound holds, because (position-1)*7 is smaller than
        // position*7, which is below the size.
        if (mPraiseList != null && mPraiseList.size() != 0 && (position - 1) * 7 < mPraiseList.size()) {

            ViewHolder holder = new ViewHolder();

            // Reuse works only when the tag is the ViewHolder set below; a view without a tag is
            // replaced by a fresh inflate of the seven-slot layout.
            if (view != null && view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = mInflater.inflate(R.layout.list_comment_detail_praise_item, null);

                holder.mUserImage1 = (CircleImageView) view.findViewById(R.id.user_image1);
                holder.mUserName1 = (TextView) view.findViewById(R.id.user_name1);
                holder.mContainer1 = view.findViewById(R.id.container1);

                holder.mUserImage2 = (CircleImageView) view.findViewById(R.id.user_image2);
                holder.mUserName2 = (TextView) view.findViewById(R.id.user_name2);
                holder.mContainer2 = view.findViewById(R.id.container2);

                holder.mUserImage3 = (CircleImageView) view.findViewById(R.id.user_image3);
                holder.mUserName3 = (TextView) view.findViewById(R.id.user_name3);
                holder.mContainer3 = view.findViewById(R.id.container3);

                holder.mUserImage4 = (CircleImageView) view.findViewById(R.id.user_image4);
                holder.mUserName4 = (TextView) view.findViewById(R.id.user_name4);
                holder.mContainer4 = view.findViewById(R.id.container4);

                holder.mUserImage5 = (CircleImageView) view.findViewById(R.id.user_image5);
                holder.mUserName5 = (TextView) view.findViewById(R.id.user_name5);
                holder.mContainer5 = view.findViewById(R.id.container5);

                holder.mUserImage6 = (CircleImageView) view.findViewById(R.id.user_image6);
                holder.mUserName6 = (TextView) view.findViewById(R.id.user_name6);
                holder.mContainer6 = view.findViewById(R.id.container6);

                holder.mUserImage7 = (CircleImageView) view.findViewById(R.id.user_image7);
                holder.mUserName7 = (TextView) view.findViewById(R.id.user_name7);
                holder.mContainer7 = view.findViewById(R.id.container7);

                view.setTag(holder);
            }

            // Slot k of a row shows list index position*7+k-1; row 2, for example, covers indices
            // 14 to 20.
            int index1 = position * 7;
            int index2 = position * 7 + 1;
            int index3 = position * 7 + 2;
            int index4 = position * 7 + 3;
            int index5 = position * 7 + 4;
            int index6 = position * 7 + 5;
            int index7 = position * 7 + 6;

            //显示最后一个
            int endCount = 0;
            // endCount stays 0 for every row except the last, and also for a full last row where
            // size%7 is 0; otherwise it is the number of users in the last row. Example with 15
            // praises: row 2 gives 3*7=21 >= 15, so endCount = 15%7 = 1; row 1 gives 14 < 15, so
            // endCount stays 0.
            if ((position + 1) * 7 >= mPraiseList.size()) {
                endCount = mPraiseList.size() % 7;
            }

            // The cases fall through on purpose: entering at endCount fills that slot and every
            // lower one down to slot 1, and case 0 enters at slot 7 to fill all seven. With
            // endCount 1 only slot 1 is filled, from index 14.
            switch (endCount) {
                case 0://7个
                    UserPraiseModel praise7 = mPraiseList.get(index7);
                    holder.mContainer7.setVisibility(View.VISIBLE);
                    holder.mUserName7.setText(praise7.mUserName);
                    ImageHelper.loadOriginalImage(holder.mUserImage7, praise7.mUserImage);
                case 6://6个
                    UserPraiseModel praise6 = mPraiseList.get(index6);
                    holder.mContainer6.setVisibility(View.VISIBLE);
                    holder.mUserName6.setText(praise6.mUserName);
                    ImageHelper.loadOriginalImage(holder.mUserImage6, praise6.mUserImage);
                case 5://5个
                    UserPraiseModel praise5 = mPraiseList.get(index5);
                    holder.mContainer5.setVisibility(View.VISIBLE);
                    holder.mUserName5.setText(praise5.mUserName);
                    ImageHelper.loadOriginalImage(holder.mUserImage5, praise5.mUserImage);
                case 4://4个
                    UserPraiseModel praise4 = mPraiseList.get(index4);
                    holder.mContainer4.setVisibility(View.VISIBLE);
                    holder.mUserName4.setText(praise4.mUserName);
                    ImageHelper.loadOriginalImage(holder.mUserImage4, praise4.mUserImage);
                case 3://3个
                    UserPraiseModel praise3 = mPraiseList.get(index3);
                    holder.mContainer3.setVisibility(View.VISIBLE);
                    holder.mUserName3.setText(praise3.mUserName);
                    ImageHelper.loadOriginalImage(holder.mUserImage3, praise3.mUserImage);
                case 2://2个
                    UserPraiseModel praise2 = mPraiseList.get(index2);
                    holder.mContainer2.setVisibility(View.VISIBLE);
                    holder.mUserName2.setText(praise2.mUserName);
                    ImageHelper.loadOriginalImage(holder.mUserImage2, praise2.mUserImage);
                case 1://1个
                    UserPraiseModel praise1 = mPraiseList.get(index1);
                    holder.mContainer1.setVisibility(View.VISIBLE);
                    holder.mUserName1.setText(praise1.mUserName);
                    ImageHelper.loadOriginalImage(holder.mUserImage1, praise1.mUserImage);
                    break;
            }

            // Hides the slots above endCount, again by fall-through: endCount 1 hides slots 2 to
            // 7, endCount 6 hides only slot 7, and endCount 0 hides none. INVISIBLE keeps the
            // space of hidden slots, so the filled avatars stay in their columns.
            switch (endCount) {
                case 1:
                    holder.mContainer2.setVisibility(View.INVISIBLE);
                case 2:
                    holder.mContainer3.setVisibility(View.INVISIBLE);
                case 3:
                    holder.mContainer4.setVisibility(View.INVISIBLE);
                case 4:
                    holder.mContainer5.setVisibility(View.INVISIBLE);
                case 5:
                    holder.mContainer6.setVisibility(View.INVISIBLE);
                case 6:
                    holder.mContainer7.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        return view;
    }

    /**
     * Views of one row: for each of the seven slots an avatar, a name and the container whose
     * visibility switches the whole slot on or off.
     */
    private static class ViewHolder {

        public CircleImageView mUserImage1;
        public TextView mUserName1;
        public View mContainer1;

        public CircleImageView mUserImage2;
        public TextView mUserName2;
        public View mContainer2;

        public CircleImageView mUserImage3;
        public TextView mUserName3;
        public View mContainer3;

        public CircleImageView mUserImage4;
        public TextView mUserName4;
        public View mContainer4;

        public CircleImageView mUserImage5;
        public TextView mUserName5;
        public View mContainer5;

        public CircleImageView mUserImage6;
        public TextView mUserName6;
        public View mContainer6;

        public CircleImageView mUserImage7;
        public TextView mUserName7;
        public View mContainer7;
    }
}
