/*
 * Builds the rows of the home list. getItemViewType chooses a layout per item, and getView either
 * inflates that layout or reuses a recycled row through the holder stored in its tag. getView then
 * binds the first three HomeItemListModel entries of the item to the row's cards. Each card also
 * gets an int argument that depends on the row type. The holder classes exist only to cache the
 * card views so that recycled rows skip findViewById.
 */
package com.baidu.blabla.index.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baidu.blabla.R;
import com.baidu.blabla.base.widget.ImageCardLayout;
import com.baidu.blabla.index.model.HomeItemListModel;
import com.baidu.blabla.index.model.HomeItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of three row layouts by HomeItemModel.mType (0 regular, 1 irregular, 2 topic; any
 * other type shows as a regular row) and binds up to three cards from the item's list.
 */
public class HomeAdapter extends BaseAdapter {

    /**
     * Must equal the number of distinct recyclable types that getItemViewType returns; the list
     * keeps one scrap pool per type.
     */
    private static final int VIEW_COUNT = 3;

    private static final int VIEW_TYPE_REGULAR = 0;

    private static final int VIEW_TYPE_IRREGULAR = 1;

    private static final int VIEW_TYPE_TOPIC = 2;

    /**
     * Held by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private List<HomeItemModel> mHomeItems;
    private LayoutInflater mInflater;

    public HomeAdapter(Context context, List<HomeItemModel> homeItems) {
        mHomeItems = homeItems;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mHomeItems != null && mHomeItems.size() != 0 ? mHomeItems.size() : 0;
    }

    public Object getItem(int position) {
        return mHomeItems != null && position >= 0 && position < mHomeItems.size() ? mHomeItems.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_REGULAR;
        if (mHomeItems != null) {
            HomeItemModel homeItem = mHomeItems.get(position);
            if (homeItem.mType == VIEW_TYPE_TOPIC) {
                type = VIEW_TYPE_TOPIC;
            } else if (homeItem.mType == VIEW_TYPE_IRREGULAR) {
                type = VIEW_TYPE_IRREGULAR;
            } else if (homeItem.mType != VIEW_TYPE_REGULAR) {
                // ITEM_VIEW_TYPE_IGNORE stops the list from recycling such rows. getView's switch
                // sends this value to default, which inflates a regular row.
                type = AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
        }
        return type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data, the recycled view is returned as is, which may be null.
        if(mHomeItems == null || mHomeItems.size() == 0) return convertView;

        int type = getItemViewType(position);
        ViewHolder holder = null;
        // A fresh row is built when nothing can be reused. Because the list recycles only within
        // one view type, a reused tag always holds the holder class that the casts below expect.
        if (convertView == null || convertView.getTag() == null) {
            switch (type) {
                case VIEW_TYPE_IRREGULAR:
                    convertView = mInflater.inflate(R.layout.list_main_irregular_item, null);
                    holder = new TypeIrregularViewHolder();
                    ((TypeIrregularViewHolder) holder).mCard1 = (ImageCardLayout) convertView
                            .findViewById(R.id.card1);
                    ((TypeIrregularViewHolder) holder).mCard2 = (ImageCardLayout) convertView
                            .findViewById(R.id.card2);
                    ((TypeIrregularViewHolder) holder).mCard3 = (ImageCardLayout) convertView
                            .findViewById(R.id.card3);
                    break;
                case VIEW_TYPE_REGULAR:
                default:
                    convertView = mInflater.inflate(R.layout.list_main_regular_item, parent, false);
                    holder = new TypeRegularViewHolder();
                    ((TypeRegularViewHolder) holder).mCard1 = (ImageCardLayout) convertView
                            .findViewById(R.id.card1);
                    ((TypeRegularViewHolder) holder).mCard2 = (ImageCardLayout) convertView
                            .findViewById(R.id.card2);
                    ((TypeRegularViewHolder) holder).mCard3 = (ImageCardLayout) convertView
                            .findViewById(R.id.card3);
                    break;
                case VIEW_TYPE_TOPIC:
                    convertView = mInflater.inflate(R.layout.list_main_topic_item, parent, false);
                    holder = new TopicViewHolder();
                    ((TopicViewHolder) holder).mCard = (ImageCardLayout) convertView;
                    break;
            }

            // Storing the holder lets the next reuse of this row jump straight to binding.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the item or its list is missing, the row is returned unbound, so a recycled row keeps
        // the content it was last bound to.
        if(position >= getCount() || mHomeItems.get(position) == null ||
                mHomeItems.get(position).getHomeItemListModel() == null) {
            return convertView;
        }
        // Slots past the list's size stay null and are still passed to the cards. For example, a
        // list of two entries gives card3 a null model.
        HomeItemListModel model1 = null;
        HomeItemListModel model2 = null;
        HomeItemListModel model3 = null;
        ArrayList<HomeItemListModel>models = mHomeItems.get(position).getHomeItemListModel();
        if(models.size() > 0){
            model1 = models.get(0);
        }
        if(models.size() > 1){
            model2 = models.get(1);
        }
        if(models.size() > 2){
            model3 = models.get(2);
        }
        // The second argument is 0 only for the first card of an irregular row, 2 for topic rows
        // and 1 everywhere else.
        switch (type) {
            case VIEW_TYPE_IRREGULAR:
                ((TypeIrregularViewHolder) holder).mCard1.setHomeItemModel(model1, 0);
                ((TypeIrregularViewHolder) holder).mCard2.setHomeItemModel(model2, 1);
                ((TypeIrregularViewHolder) holder).mCard3.setHomeItemModel(model3, 1);
                break;
            case VIEW_TYPE_REGULAR:
            default:
                ((TypeRegularViewHolder) holder).mCard1.setHomeItemModel(model1, 1);
                ((TypeRegularViewHolder) holder).mCard2.setHomeItemModel(model2, 1);
                ((TypeRegularViewHolder) holder).mCard3.setHomeItemModel(model3, 1);
                break;
            case VIEW_TYPE_TOPIC:
                ((TopicViewHolder) holder).mCard.setHomeItemModel(model1, 2);
                break;
        }

        return convertView;
    }

    /**
     * Empty base class that lets one local variable hold any of the three holder kinds.
     */
    private static class ViewHolder {
    }

    private static class TypeRegularViewHolder extends ViewHolder {
        public ImageCardLayout mCard1;
        public ImageCardLayout mCard2;
        public ImageCardLayout mCard3;
    }

    /**
     * Has the same fields as the regular holder but is a separate class, so each cast matches
     * exactly the layout it was built for.
     */
    private static class TypeIrregularViewHolder extends ViewHolder {
        public ImageCardLayout mCard1;
        public ImageCardLayout mCard2;
        public ImageCardLayout mCard3;
    }

    private static class TopicViewHolder extends ViewHolder {
        public ImageCardLayout mCard;
    }
}
