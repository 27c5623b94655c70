/*
 * Feeds one page of the emoji panel's grid, where each cell is an ImageView showing the drawable
 * whose resource id the EmojiModel holds. getCount and getItem both accept a null list. getView
 * asks getItem for the model, so an out-of-range position gets a cell with no new image set.
 */
package com.baidu.blabla.message.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.blabla.message.model.EmojiModel;
import com.baidu.common.util.DeviceUtil;

import java.util.List;

/**
 * 表情面板一页的GridView Adapter，每格显示一个表情图片
 */
public class EmojiAdapter extends BaseAdapter {

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int ITEM_PADDING_DP = 6;

    private Context mContext;

    private List<EmojiModel> mEmojis;

    public EmojiAdapter(Context context, List<EmojiModel> emojis) {
        mContext = context;
        mEmojis = emojis;
    }

    @Override
    public int getCount() {
        return mEmojis != null ? mEmojis.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mEmojis != null && position >= 0 && position < mEmojis.size()) ? mEmojis.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView, and it already carries its size
        // and padding. A new one gets a 40 dp row height and 6 dp padding on every side, with the
        // image fitted to the center.
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DeviceUtil.dipToPx(mContext, ITEM_HEIGHT_DP)));
            int padding = DeviceUtil.dipToPx(mContext, ITEM_PADDING_DP);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        EmojiModel emoji = (EmojiModel) getItem(position);
        if (emoji != null) {
            // getId is passed as a drawable resource id.
            imageView.setImageResource(emoji.getId());
        }
        return imageView;
    }
}
