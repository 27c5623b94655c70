/*
 * Compound view that shows an introduction: a title, an optional item title, and the paragraphs
 * joined into one text, which collapses and expands when the layout is clicked.
 * setDetailContentModel fills the text and then posts a check that runs after layout, when the
 * line count is known, to show the open button for 6 or more lines. The open button's visibility
 * is the only expanded or collapsed state: a click while it is visible expands the text, and a
 * click while it is hidden collapses text longer than 6 lines.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.detail.model.DetailContentModel;

import java.util.ArrayList;

public class IntroductionLayout extends RelativeLayout {

    private static final String TAG = "IntroductionLayout";

    private TextView mTitleView;
    private TextView mContentTitleView;
    private TextView mContentView;
    private TextView mOpenBtn;

    public IntroductionLayout(Context context) {
        this(context, null);
    }

    public IntroductionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_detail_introduction, this, true);
        mTitleView = (TextView) findViewById(R.id.introduction_title);
        mContentView = (TextView) findViewById(R.id.introduction_content);
        mOpenBtn = (TextView) findViewById(R.id.introduction_content_open);
        mContentTitleView = (TextView) findViewById(R.id.introduction_content_title);

        // The listener sits on the whole layout, so a tap anywhere inside it toggles the text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContentView != null) {
                    if (mOpenBtn.getVisibility() == View.VISIBLE) {
                        // 300 lines is the expanded cap; hiding the button marks the text as
                        // expanded.
                        mContentView.setMaxLines(300);
                        mOpenBtn.setVisibility(View.GONE);
                    } else if (mContentView.getLineCount() > 6) {
                        mOpenBtn.setVisibility(View.VISIBLE);
                        mContentView.setMaxLines(6);
                    }

                }
            }
        });
    }

    public void setDetailContentModel(DetailContentModel model) {
        if (model == null) return;
        if (!TextUtils.isEmpty(model.mTitle)){
            if (mTitleView != null){
                mTitleView.setText(model.mTitle);
            }
        }

        if (model.mContent != null
                && model.mContent.mParagraph != null
                && model.mContent.mParagraph.size() > 0) {
            ArrayList<String> content = model.mContent.mParagraph;
            // Each paragraph gets two leading tabs as an indent and starts on a new line; for
            // example, ["A","B"] becomes "\t\tA\n\t\tB".
            String introduction = "\t\t" + content.get(0);

            int length = content.size();
            for (int i = 1; i < length; i++) {
                introduction += ("\n\t\t" + content.get(i));
            }
            mContentView.setText(introduction);
        }

        // The item title is shown only when present; otherwise its visibility stays as the layout
        // defines it.
        if (model.mContent != null
                && model.mContent.mItemTitle != null) {
            mContentTitleView.setText(model.mContent.mItemTitle);
            mContentTitleView.setVisibility(View.VISIBLE);
        }

        // Posting defers the check until after the pending layout pass, because getLineCount
        // returns 0 while the TextView has no layout yet.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                if (mContentView.getLineCount() >= 6) {
                    mOpenBtn.setVisibility(VISIBLE);
                }
            }
        });
    }

}
