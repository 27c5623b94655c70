/*
 * Shows a dismissible tip banner built from a TipsModel and logs its events to the statistics
 * service. setModel fills the message, shows or hides the check-detail view by target type, makes
 * the banner visible and logs a view event. Tapping the banner opens the detail screen, the chat
 * room or the inner browser according to the model's target type. The close button hides the
 * banner. Both taps log a click event with the lemma id whenever a model is set.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.web.InnerBrowserActivity;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.message.model.TipsModel;
import com.baidu.common.statics.BdStatisticsService;

public class TipLayout extends RelativeLayout {
    private TextView mText;
    private TipsModel mModel;
    private Context mContext;
    private View mCheckView;
    /**
     * Target-type codes compared as strings against mModel.mTargetType; TARGET_INDEX has no branch
     * in the click handler, so such a tap only logs.
     */
    private static final String TARGET_NONE = "0";
    private static final String TARGET_INDEX = "1";
    private static final String TARGET_DETAIL = "2";
    private static final String TARGET_CHAT = "3";
    private static final String TARGET_WEBVIEW = "4";


    public TipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_tip, this);
        mContext = context;
        mText = (TextView) findViewById(R.id.msg);
        mCheckView = findViewById(R.id.tip_check_detail);
        findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden even when no model has been set, but the close event is
                // logged only with a model.
                setVisibility(View.GONE);
                if (mModel != null) {
                    BdStatisticsService.getInstance().addAct("clk", "actname", "click_tips_close", "lemma_id", mModel.mLemmaId);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel != null) {
                    // String.equals on the constants means a null target type matches no branch
                    // and opens nothing.
                    if (TARGET_DETAIL.equals(mModel.mTargetType)) {
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        intent.putExtra("lemmaId", mModel.mLemmaId);
                        mContext.startActivity(intent);
                    } else if (TARGET_CHAT.equals(mModel.mTargetType)){
                        Intent intent = new Intent(mContext, ChatRoomActivity.class);
                        intent.putExtra("lemmaId", mModel.mLemmaId);
                        intent.putExtra("lemma_title", mModel.mLemmaTitle);
                        mContext.startActivity(intent);
                    } else if (TARGET_WEBVIEW.equals(mModel.mTargetType)) {
                        Intent intent = new Intent(mContext, InnerBrowserActivity.class);
                        intent.putExtra(InnerBrowserActivity.EXTRA_URL, mModel.mUrl);
                        intent.putExtra(InnerBrowserActivity.EXTRA_TITLE, mModel.mLemmaTitle);
                        mContext.startActivity(intent);
                    }
                    // Logged for every tap once a model is set, including target types that open
                    // nothing.
                    BdStatisticsService.getInstance().addAct("clk", "actname", "click_tips_check",
                            "lemma_id", mModel.mLemmaId);
                }
            }
        });
    }

    /**
     * A null model is ignored, leaving the banner and the previous model unchanged.
     */
    public void setModel(TipsModel model) {
        if (model != null) {
            mModel = model;
            // Empty content keeps the previous message text.
            if (mText != null && !TextUtils.isEmpty(model.mContent)) {
                mText.setText(model.mContent);
            }
            // The check view shows only for a model whose target opens something.
            if (TARGET_NONE.equals(mModel.mTargetType)) {
                mCheckView.setVisibility(GONE);
            } else {
                mCheckView.setVisibility(VISIBLE);
            }
            // Setting a model always shows the banner again, even after the close button hid it.
            setVisibility(VISIBLE);
            BdStatisticsService.getInstance().addAct("clk", "actname", "view_tips_show", "lemma_id", mModel.mLemmaId);
        }
    }
}
