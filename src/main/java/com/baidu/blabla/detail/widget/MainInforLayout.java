/*
 * Builds the header of a detail page: a cover image, a background image, one key/value row per
 * list entry, an optional video play button and a flower-voting panel with a fly-to-counter
 * animation. setDetailContentModel fills the images and rows and stores the rank name.
 * setFlowerModelAndVoteCallback then looks up the flower views, shows score, rank and remaining
 * votes, and wires the vote button to the caller's callback and to an animator set that
 * initFlowerAnimate builds once. setVoteData updates those same views after a vote, so the flower
 * setup must run first. The rank text uses the rank name passed earlier to setDetailContentModel,
 * and the click handler reads the remaining-vote count kept in a field.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.ICallback;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.blabla.detail.WebVideoActivity;
import com.baidu.blabla.detail.model.DetailContentModel;
import com.baidu.blabla.detail.model.DetailItemModel;
import com.baidu.blabla.detail.model.FlowerRankModel;
import com.baidu.blabla.detail.model.FlowerVoteModel;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.DeviceUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * 文章头部title layout
 */
public class MainInforLayout extends RelativeLayout {

    private Context mContext;
    /**
     * Receives one MessageLineLayout per list entry and the play button. Views are only appended,
     * so calling setDetailContentModel twice adds the rows again.
     */
    private LinearLayout mContainer;
    private FadeInNetworkImageView mImageView;
    private FadeInNetworkImageView mBackgroundView;
    // 鲜花layout
    private View mFlowerContainer;
    /**
     * These flower views stay null until setFlowerModelAndVoteCallback looks them up.
     */
    private TextView mFlowerNum;
    private TextView mFlowerRank;
    private TextView mLeftFlowerNumView;
    private View mFlowerView;
    /**
     * Duration in ms shared by the scale and horizontal moves of the flying flower and by every
     * part of the follow-up animation.
     */
    private static final int FLOWER_ANIM_TIME = 1000;
    /**
     * Remaining votes from the latest model; zero makes a vote click report failure when a
     * callback is set.
     */
    private int mLeftFlowerNum;
    /**
     * Rank label from setDetailContentModel, placed before the rank number; stays null if no label
     * was ever given.
     */
    private String mRankName;

    public MainInforLayout(Context context) {
        this(context, null);
    }

    public MainInforLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attaches the inflated layout to this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_detail_content,
                this, true);
        mContainer = (LinearLayout) findViewById(R.id.message_container);
        mImageView = (FadeInNetworkImageView) findViewById(R.id.content_cover);
        mBackgroundView = (FadeInNetworkImageView) findViewById(R.id.background);
        mFlowerContainer = findViewById(R.id.detail_flower_container);
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Returns the cover URL resized for the cover view, or an empty string when the model, its
     * content or the cover address is missing.
     */
    public String setDetailContentModel(DetailContentModel model,
            String rankName) {
        String imgUrl = "";
        if (model == null) {
            return imgUrl;
        }
        // A non-null rank name reveals the flower panel even when the content part is absent,
        // because this runs before the content check.
        if (null != rankName) {
            mFlowerContainer.setVisibility(View.VISIBLE);
            mRankName = rankName;
        }
        if (null == model.mContent) {
            return imgUrl;
        }
        if (!TextUtils.isEmpty(model.mContent.mTypeMainCoverUrl)) {
            // The same resized URL is computed again for the load below, so the returned string
            // matches the image requested.
            imgUrl = ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(mImageView,
                    model.mContent.mTypeMainCoverUrl);
            ImageHelper.loadImageAndSetDefaultImage(mImageView,
                    ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(mImageView,
                            model.mContent.mTypeMainCoverUrl),
                    R.drawable.bg_image_loading, R.drawable.bg_category_image);
        } else {
            // Without a cover address only the default image is set and nothing is loaded.
            mImageView.setDefaultImageResId(R.drawable.bg_category_image);
        }
        if (!TextUtils.isEmpty(model.mContent.mTypeMainBackgroundImage)) {
            // The size limits come from the cover view, not from the background view; a failed
            // load shows the detail background drawable.
            mBackgroundView.setImageUrl(ImageHelper.getImageUrlWithMaxHeightOrMaxWidth(
                            mImageView, model.mContent.mTypeMainBackgroundImage),
                    ImageLoaderManager.getInstance().getImageLoader());
            mBackgroundView.setErrorImageResId(R.drawable.bg_detail_main);
        }
        // An empty or missing list leaves the container unchanged and still returns the cover URL.
        if (model.mContent.mTypeMainList == null || model.mContent.mTypeMainList.size() <= 0) {
            return imgUrl;
        }
        ArrayList<DetailItemModel.TypeMainListModel> dataList = model.mContent.mTypeMainList;
        MessageLineLayout messageLine;
        int length = dataList.size();
        for (int i = 0; i < length; i++) {
            messageLine = new MessageLineLayout(mContext);
            messageLine.setData(dataList.get(i).mKey, dataList.get(i).mValue,
                    dataList.get(i).mTag);
            // Each row's value is limited to one line.
            messageLine.setMaxLines(1);
            mContainer.addView(messageLine);
        }
        return imgUrl;
    }

    /**
     * Returns at once for a null model, which leaves the flower view fields null.
     */
    public void setFlowerModelAndVoteCallback(FlowerRankModel model,
            final ICallback callback) {
        if ((null == model)) {
            return;
        }
        mFlowerNum = (TextView) findViewById(R.id.detail_flower_num);
        mFlowerRank = (TextView) findViewById(R.id.detail_flower_rank);
        mLeftFlowerNumView = (TextView) findViewById(R.id.detail_flower_last_num);
        mFlowerView = findViewById(R.id.detail_flower);
        Button voteBtn = (Button) findViewById(R.id.detail_btn_vote_flower);
        final View animView = findViewById(R.id.detail_anim_flower);
        final View addView = findViewById(R.id.detail_flower_add_one);
        // Score gets a fixed suffix. A rank of 0 shows the fixed no-rank text; otherwise the
        // stored rank name is followed by the rank number.
        mFlowerNum.setText(model.mScore + "朵");
        mFlowerRank.setText(model.mRank == 0 ? "本周暂无排名" : mRankName + " 第"
                + model.mRank);
        // Counts above 9 are capped in the text, e.g. 12 shows 9+ while 7 shows 7; the exact count
        // is kept in mLeftFlowerNum.
        mLeftFlowerNumView.setText(model.mLeftFlowers > 9 ? "9+" : ""
                + model.mLeftFlowers);
        mLeftFlowerNum = model.mLeftFlowers;
        // The set is built once here, so its horizontal end point uses the positions and widths
        // measured at this moment.
        final AnimatorSet animatorSet = initFlowerAnimate(animView,
                addView);
        voteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no votes left and a callback present, only onFail runs. Otherwise onSuccess
                // runs when a callback exists, and the flower animation plays.
                if (mLeftFlowerNum == 0 && callback != null) {
                    callback.onFail();
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    animView.setVisibility(View.VISIBLE);
                    // Ending a set still running from an earlier click fires its onAnimationEnd,
                    // so the previous +1 animation starts before the flight restarts from its
                    // start values.
                    if (animatorSet.isRunning()) {
                        animatorSet.end();
                    }
                    animatorSet.start();
                }
            }
        });
    }

    /**
     * Builds, but does not start, one set that makes animView pulse in alpha, grow from 0.8 to 1.6
     * times, rise and come back, and slide horizontally toward the flower counter. When the set
     * ends, the view is hidden and addView plays its own fade, grow and rise.
     */
    private AnimatorSet initFlowerAnimate(final View animView, final View addView) {
        // Alpha goes from 0.5 to 1 over 500 ms and is reversed once, so it spans the same 1000 ms
        // as the scale moves.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(animView, "alpha",
                0.5f, 1);
        alphaAnim.setDuration(500);
        alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnim.setRepeatCount(1);
        ObjectAnimator animX = ObjectAnimator.ofFloat(animView, "scaleX", 0.8f,
                1.6f);
        animX.setDuration(FLOWER_ANIM_TIME);
        animX.setRepeatCount(0);
        ObjectAnimator animY = ObjectAnimator.ofFloat(animView, "scaleY", 0.8f,
                1.6f);
        animY.setDuration(FLOWER_ANIM_TIME);
        animY.setRepeatCount(0);
        // This moves the view vertically: from 15 px down to 100 dp up, then
        // back, 500 ms each way.
        ObjectAnimator riseAnim = ObjectAnimator.ofFloat(animView,
                "translationY",
                15, -1
                        * DeviceUtil
                        .dipToPx(mContext, 100));
        riseAnim.setDuration(500);
        riseAnim.setRepeatMode(ValueAnimator.REVERSE);
        riseAnim.setInterpolator(new DecelerateInterpolator());
        riseAnim.setRepeatCount(1);
        ObjectAnimator animShow;
        float translationX;
        // Before Honeycomb, View has no getX, so a fixed 20 dp offset is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            translationX = DeviceUtil.dipToPx(mContext, 20);
        } else {
            translationX = mFlowerView.getX();
        }
        // The target X is the flower's left edge, minus (layout width minus 50 dp), plus half the
        // flower width. E.g. with the flower at 200 px, a layout width of 1080 px, 50 dp = 150 px
        // and a flower width of 60 px: 200 − 930 + 30 = −700 px, a slide to the left.
        animShow = ObjectAnimator.ofFloat(animView, "translationX",
                0,
                (translationX - (this.getWidth() - DeviceUtil
                        .dipToPx(mContext, 50))) + ((float) mFlowerView.getWidth()
                        * 0.5f));
        animShow.setDuration(FLOWER_ANIM_TIME);
        animShow.setInterpolator(new DecelerateInterpolator());
        animShow.setRepeatCount(0);
        AnimatorSet animatorSet = new AnimatorSet();
        // All five animators start together, and the set lasts as long as its longest child, 1000
        // ms.
        animatorSet.play(animShow).with(riseAnim).with(animX).with(animY)
                .with(alphaAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // Also fires when a repeat click ends a running set. Swaps the flying flower for
            // addView and plays a new 1000 ms set that fades addView out while it grows from 0.5
            // to 1.5 and rises from 15 px to 30 dp up. addView stays visible but fully transparent
            // afterwards.
            @Override
            public void onAnimationEnd(Animator animation) {
                animView.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(addView,
                        "alpha", 1, 0);
                alphaAnim.setDuration(FLOWER_ANIM_TIME);
                ObjectAnimator animX = ObjectAnimator.ofFloat(addView,
                        "scaleX", 0.5f, 1.5f);
                animX.setDuration(FLOWER_ANIM_TIME);
                ObjectAnimator animY = ObjectAnimator.ofFloat(addView,
                        "scaleY", 0.5f, 1.5f);
                animY.setDuration(FLOWER_ANIM_TIME);
                ObjectAnimator riseAnim = ObjectAnimator.ofFloat(addView,
                        "translationY",
                        15, -1
                                * DeviceUtil.dipToPx
                                (mContext, 30));
                riseAnim.setDuration(FLOWER_ANIM_TIME);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet
                        .play(alphaAnim).with(riseAnim).with(animX)
                        .with(animY);
                animatorSet.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the flower again, since the previous end hid it.
                animView.setVisibility(View.VISIBLE);
            }
        });
        return animatorSet;
    }

    /**
     * Ignores null models. Relies on the views looked up in setFlowerModelAndVoteCallback, so that
     * method must run first.
     */
    public void setVoteData(FlowerVoteModel model) {
        if (model != null) {
            mLeftFlowerNumView.setText(model.mLeftFlowers > 9 ? "9+" : ""
                    + model.mLeftFlowers);
            mLeftFlowerNum = model.mLeftFlowers;
            // Score and rank are redrawn only when a week score or a nonzero rank comes back;
            // otherwise the previous values stay.
            if (!TextUtils.isEmpty(model.mWeekScore) || model.mRank != 0) {
                mFlowerNum.setText(model.mWeekScore + "朵");
                mFlowerRank.setText(model.mRank == 0 ? "本周暂无排名" : mRankName + " 第"
                        + model.mRank);
            }
        }
    }

    /**
     * Does nothing if the container was not found. The button goes at the end of the container,
     * after any rows already added.
     */
    public void addPlayButton(final String url, final String lemmaId) {
        if (mContainer != null) {
            View playButton = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_video_button,
                    null);
            playButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebVideoActivity.class);
                    intent.putExtra("extra_url", url);
                    mContext.startActivity(intent);
                    // The click is logged with the lemma id after the video activity is started.
                    BdStatisticsService.getInstance().addAct("clk",
                            "actname",
                            "click_playvideo", "lemma_id", lemmaId);
                }
            });
            mContainer.addView(playButton);
        }
    }

}
