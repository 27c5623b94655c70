/*
 * Two-tab header switching between an introduction tab (state 1) and a chat tab (state 2), with an
 * indicator view that slides under the selected tab. Taps call switchState, which recolours the
 * tabs and plays the matching indicator animation, then notify the SwitchListener if one is set.
 * Each animation is built once, on first use, from the half-width that onLayout stored, and then
 * reused. The view starts in state 2.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 简介和聊天切换Layout
 *
 */
public class SwitchLayout extends RelativeLayout {
    private static final String TAG = "SwitchLayout";

    /**
     * Duration in milliseconds of the indicator's slide.
     */
    private static final int ANIMATION_TIME = 300;

    private TextView mIntroTextView;
    private TextView mCommentTextView;
    private View mIndicatorView;

    private Context mContext;

    // 1: 简介, 2: 聊天
    public int mState = 2;

    private SwitchListener mSwitchListener;

    public SwitchLayout(Context context) {
        this(context, null);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_detail_switch,
                this, true);

        mIntroTextView = (TextView) findViewById(R.id.switch_introduction);
        mCommentTextView = (TextView) findViewById(R.id.switch_comment);
        mIndicatorView = findViewById(R.id.switch_indicator);

        mIntroTextView.setOnClickListener(mClickListener);
        mCommentTextView.setOnClickListener(mClickListener);
    }

    /**
     * Half of the view's width, set in onLayout. It is the distance the indicator slides between
     * the tabs.
     */
    private int mWidth;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Set only when the bounds change. Example: a 720-pixel-wide layout stores 360.
        if (changed) {
            mWidth = getWidth() / 2;
        }
    }

    /**
     * Builds the slide to the introduction tab, which moves the indicator from 0 to -mWidth over
     * 300 ms. At the same time it shrinks the indicator to 0.7 of its width and back, 200 ms each
     * way. With no indicator view it returns an empty set so that start() is still safe to call.
     */
    private AnimatorSet initIntroAnimation() {
        AnimatorSet animationSet = null;

        if (mIndicatorView == null) {
            animationSet = new AnimatorSet();
        } else {
            ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(mIndicatorView,
                    "scaleX", 1f, 0.7f);
            scaleAnim.setDuration(200);
            // REVERSE with one repeat plays 1 to 0.7 and then 0.7 to 1, for 400 ms in total, which
            // outlasts the 300 ms slide.
            scaleAnim.setRepeatMode(ValueAnimator.REVERSE);
            scaleAnim.setRepeatCount(1);
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(mIndicatorView,
                    "translationX", 0, -mWidth);
            transAnim.setDuration(ANIMATION_TIME);
            transAnim.setInterpolator(new DecelerateInterpolator());

            animationSet = new AnimatorSet();
            animationSet.play(transAnim).with(scaleAnim);
        }

        return animationSet;
    }

    /**
     * Cached after the first build, so they keep the mWidth from that moment. A later width change
     * does not move the indicator's end points.
     */
    private AnimatorSet switchIntroAnim;
    private AnimatorSet switchCommentAnim;

    /**
     * Mirror of initIntroAnimation that slides from -mWidth back to 0, where the indicator starts
     * in the default chat state.
     */
    private AnimatorSet initCommentAnimation() {
        AnimatorSet animationSet = null;

        if (mIndicatorView == null) {
            animationSet = new AnimatorSet();
        } else {
            ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(mIndicatorView,
                    "scaleX", 1f, 0.7f);
            scaleAnim.setDuration(200);
            scaleAnim.setRepeatMode(ValueAnimator.REVERSE);
            scaleAnim.setRepeatCount(1);
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(mIndicatorView,
                    "translationX", -mWidth, 0);
            transAnim.setDuration(ANIMATION_TIME);
            transAnim.setInterpolator(new DecelerateInterpolator());

            animationSet = new AnimatorSet();
            animationSet.play(transAnim).with(scaleAnim);
        }

        return animationSet;
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is called on every tap, even when switchState ignores it because that
            // tab is already selected.
            switch (v.getId()) {
            case R.id.switch_introduction:
                switchState(1);

                if (mSwitchListener != null) {
                    mSwitchListener.onIntroductionShow();
                }
                break;
            case R.id.switch_comment:
                switchState(2);

                if (mSwitchListener != null) {
                    mSwitchListener.onCommentShow();
                }
                break;
            default:
                break;
            }

        }
    };

    public void setSwitchListener(SwitchListener listener) {
        mSwitchListener = listener;
    }

    /**
     * 切换Title显示
     *
     */
    public void switchState(int show) {
        // Repeating the current state does nothing, so an animation is never restarted from its
        // start position. Any value other than 1 selects state 2.
        if (show != mState) {
            if (show == 1) {
                mState = 1;
                // The selected tab gets detail_title_text_color and the other tab gets
                // detail_switch_text_color.
                mCommentTextView.setTextColor(getResources().getColor(
                        R.color.detail_switch_text_color));
                mIntroTextView.setTextColor(getResources().getColor(
                        R.color.detail_title_text_color));

                // Built lazily so that mWidth has normally been set by a layout pass first. If
                // this runs before layout, mWidth is 0 and the cached animation never moves the
                // indicator.
                if (switchIntroAnim == null) {
                    switchIntroAnim = initIntroAnimation();
                }
                switchIntroAnim.start();
            } else {
                mState = 2;
                mIntroTextView.setTextColor(getResources().getColor(
                        R.color.detail_switch_text_color));
                mCommentTextView.setTextColor(getResources().getColor(
                        R.color.detail_title_text_color));

                if (switchCommentAnim == null) {
                    switchCommentAnim = initCommentAnimation();
                }
                switchCommentAnim.start();
            }
        }
    }

    /**
     * Callbacks fired after a tab tap, once switchState has updated the tab colours and started
     * the animation.
     */
    public interface SwitchListener {
        public void onCommentShow();

        public void onIntroductionShow();
    }
}
