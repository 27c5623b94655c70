/*
 * Compound view that inflates layout_detail_information into itself and renders a
 * DetailContentModel as a title plus one MessageLineLayout row per entry of mTypeMainList. The
 * title and container views are looked up once in the constructor and reused by
 * setDetailContentModel. Rows are only ever added, never removed, so a second call appends a
 * second set after the first.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.detail.model.DetailContentModel;
import com.baidu.blabla.detail.model.DetailItemModel;

import java.util.ArrayList;

public class InformationLayout extends RelativeLayout {

    private static final String TAG = "IntroductionLayout";

    private Context mContext;

    private TextView mTitleView;
    private LinearLayout mContainer;
    private TextView mContentView;

    public InformationLayout(Context context) {
        // Delegates with null attributes so the layout is inflated either way.
        this(context, null);
    }

    public InformationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_detail_information, this, true);
        mTitleView = (TextView) findViewById(R.id.information_title);
        mContainer = (LinearLayout) findViewById(R.id.information_container);
    }

    public void setDetailContentModel(DetailContentModel model) {
        if (model == null) return;
        // A null or empty title keeps whatever text the inflated layout already has.
        if (mTitleView != null && !TextUtils.isEmpty(model.mTitle)) {
            mTitleView.setText(model.mTitle);
        }

        // Null content or an empty list adds no rows.
        if (model.mContent != null
                && model.mContent.mTypeMainList != null
                && model.mContent.mTypeMainList.size() > 0) {
            ArrayList<DetailItemModel.TypeMainListModel> items = model.mContent.mTypeMainList;

            int length = items.size();
            for (int i = 0; i < length; i++) {
                MessageLineLayout lineLayout = new MessageLineLayout(mContext);
                // Each row gets the entry's key, value and tag in that order.
                lineLayout.setData(items.get(i).mKey, items.get(i).mValue, items.get(i).mTag);
                // Passes the color resource id, not a resolved color value.
                lineLayout.setColor(R.color.detail_content_text_color);
                mContainer.addView(lineLayout);
            }
        }
    }
}
