/*
 * One row showing a title with an appended full-width colon, a value and an optional tag, inflated
 * from a layout resource into this view. The owner fills it with setData and may change its colors
 * and the value's line limit.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.blabla.R;

/**
 * 文章消息一行内key value 格式layout
 */
public class MessageLineLayout extends LinearLayout {

    private TextView mTitleView;
    private TextView mValueView;
    private TextView mTagView;
    private static final String TAG = "RelationLayout";

    public MessageLineLayout(Context context) {
        this(context, null);
    }

    public MessageLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.layout_detail_message_line, this, true);
        mTitleView = (TextView) findViewById(R.id.msg_title);
        mValueView = (TextView) findViewById(R.id.msg_value);
        mTagView = (TextView) findViewById(R.id.msg_tag);
    }

    /**
     * Empty or null arguments leave that view's current text untouched, and the tag view is only
     * made visible here, never hidden.
     */
    public void setData(String title, String value, String tag) {
        if (!TextUtils.isEmpty(title)) {
            if (mTitleView != null) {
                mTitleView.setText(title + "：");
            }
        }
        if (!TextUtils.isEmpty(value)) {
            if (mValueView != null) {
                mValueView.setText(value);
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            if (mTagView != null) {
                mTagView.setVisibility(VISIBLE);
                mTagView.setText(tag);
            }
        }
    }

    public void setColor(int colorID) {
        if (mTitleView != null) {
            // The same color state list resource is applied to title and value; the tag keeps its
            // own color.
            mTitleView.setTextColor(getResources().getColorStateList(colorID));
        }
        if (mValueView != null) {
            mValueView.setTextColor(getResources().getColorStateList(colorID));
        }
    }

    /**
     * Only the value view is limited; title and tag are unaffected.
     */
    public void setMaxLines(int length) {
        if (mValueView != null) {
            mValueView.setMaxLines(length);
        }
    }
}
