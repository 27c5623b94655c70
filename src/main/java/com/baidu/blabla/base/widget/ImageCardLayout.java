/*
 * Builds a home-feed card that shows an image, title, summary text, discussion count and category
 * tag, and opens a page when tapped. setHomeItemModel is the main entry: it sizes the card by
 * type, fills each view through the smaller setters, stores the model and starts the image load.
 * The stored model drives two later paths. The click listener reads it to choose the inner browser
 * or the detail screen, and onLayout reloads its image on each layout pass. Until a model is set,
 * taps do nothing and layout loads no image.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.web.InnerBrowserActivity;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.index.model.HomeItemListModel;

/**
 * 图片 / 标题组件
 */
public class ImageCardLayout extends RelativeLayout {
    private static final String TAG = "ImageCardLayout";
    /**
     * Card types for setHomeItemModel; only TYPE_BIG and TYPE_TOPIC change sizes, so TYPE_SMALL
     * keeps whatever weight and text sizes the views already have.
     */
    public static final int TYPE_BIG = 0;
    public static final int TYPE_SMALL = 1;
    public static final int TYPE_TOPIC = 2;

    private RelativeLayout mImageLayout;
    private TextView mTitleView;
    private TextView mCountView;
    private TextView mTextView;
    private TextView mCategoryView;
    private FadeInNetworkImageView mImageView;
    private HomeItemListModel mModel;
    /**
     * Kept so the click listener can start activities from this view's context.
     */
    private Context mContext;

    public ImageCardLayout(Context context) {
        this(context, null);
    }

    public ImageCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout is attached to this view, so the findViewById calls below find its children;
        // an id missing from the layout leaves that field null, which the setters check for.
        LayoutInflater.from(context).inflate(R.layout.widget_image_card_layout, this, true);
        mImageLayout = (RelativeLayout) findViewById(R.id.card_image_layout);
        mTextView = (TextView) findViewById(R.id.card_text);
        mTitleView = (TextView) findViewById(R.id.card_title);
        mImageView = (FadeInNetworkImageView) findViewById(R.id.image);
        mCountView = (TextView) findViewById(R.id.card_count);
        mCategoryView = (TextView) findViewById(R.id.card_category);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel != null) {
                    // A non-empty URL wins: the card opens in the inner browser titled with the
                    // lemma title, and only cards without a URL fall back to the detail screen.
                    if(!TextUtils.isEmpty(mModel.mUrl)) {
                        Intent intent = new Intent(mContext, InnerBrowserActivity.class);
                        intent.putExtra(InnerBrowserActivity.EXTRA_URL, mModel.mUrl);
                        intent.putExtra(InnerBrowserActivity.EXTRA_TITLE, mModel.mLemmaTitle);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        // The numeric id is sent as a String extra, for example 42 becomes "42".
                        intent.putExtra("lemmaId", "" + mModel.mLemmaID);
                        intent.putExtra("from", "detail_chat_from_home");
                        intent.setClass(mContext, DetailActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each layout pass after a model is set calls setUrlAndLoadImage again with the same
        // source.
        super.onLayout(changed, l, t, r, b);
        if (mModel != null && !TextUtils.isEmpty(mModel.mImageSrc)) {
            setUrlAndLoadImage(mModel.mImageSrc);
        }
    }

    public void setWeight(float weight) {
        if (mImageLayout != null) {
            // A height of 0 with a weight lets a LinearLayout parent share space by weight; the
            // weight only takes effect if mImageLayout sits inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
            mImageLayout.setLayoutParams(layoutParams);
        }
    }

    public void setTitleSize(float textSize) {
        if (mTitleView != null) {
            mTitleView.setTextSize(textSize);
        }
    }

    /**
     * Empty or null titles are ignored, so a reused card keeps its previous title.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title) && mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setCount(String count) {
        if (!TextUtils.isEmpty(count) && mCountView != null) {
            // The view is made visible again here because setHomeItemModel hides it for a zero
            // count.
            if (!mCountView.isShown()) {
                mCountView.setVisibility(View.VISIBLE);
            }
            mCountView.setText(count);
        }
    }
    public void setCategory(String category) {
        // Only the eight exact strings below change the background; any other category keeps the
        // current one.
        if (!TextUtils.isEmpty(category) && mCategoryView != null) {
            //由类别设置不同标签背景
            if (category.equals("电视剧")) {
                mCategoryView.setBackgroundResource(R.drawable.tag_index_drama);
            }
            if (category.equals("游戏")) {
                mCategoryView.setBackgroundResource(R.drawable.tag_index_game);
            }
            if (category.equals("小说")) {
                mCategoryView.setBackgroundResource(R.drawable.tag_index_fiction);
            }
            if (category.equals("直播")) {
                mCategoryView.setBackgroundResource(R.drawable.tag_index_live);
            }
            if (category.equals("明星")) {
                mCategoryView.setBackgroundResource(R.drawable.tag_index_star);
            }
            if (category.equals("电影")) {
                mCategoryView.setBackgroundResource(R.drawable.tag_index_movie);
            }
            if (category.equals("综艺")) {
                mCategoryView.setBackgroundResource(R.drawable.tag_index_show);
            }
            if (category.equals("动漫")) {
                mCategoryView.setBackgroundResource( R.drawable.tag_index_cartoon);
            }
        }
    }

    /**
     * Unlike setTitle, null or empty text is applied, which clears the summary.
     */
    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void setTextSize(float textSize) {
        if (mTextView != null) {
            mTextView.setTextSize(textSize);
        }
    }

    public void setUrlAndLoadImage(String imageUrl) {
        // Empty URLs are skipped, so the previous image stays in place.
        if (!TextUtils.isEmpty(imageUrl) && mImageView != null) {
            ImageHelper.loadIndexImage(mImageView, imageUrl);
        }
    }

    public void setHomeItemModel(HomeItemListModel homeItemModel, int type) {
        // Nothing is applied, and mModel stays unchanged, unless the model is non-null and the
        // text, title, image and count views were all found.
        if (homeItemModel != null && mTextView != null && mTitleView != null && mImageView != null && mCountView != null) {
            if (type == TYPE_TOPIC) {
                // The weight is passed to setWeight; topic cards get weight 4 and big cards 6,
                // with 17sp titles and 14sp text for both.
                setWeight(4.0f);
                setTitleSize(17.0f);
                setTextSize(14.0f);
            }
            if (type == TYPE_BIG) {
                setWeight(6.0f);
                setTitleSize(17.0f);
                setTextSize(14.0f);
            }
            setText(homeItemModel.mSummary);
            setTitle(homeItemModel.mLemmaTitle);
            setCategory(homeItemModel.mCategory);
            // Worked cases: 0 hides the count view, 512 shows "512讨论", 12000 shows "9999+讨论"; a
            // negative count also passes the <= 9999 test and is shown as is.
            if (homeItemModel.mCount != 0) {
                if (homeItemModel.mCount <= 9999) {
                    setCount(homeItemModel.mCount + "讨论");
                } else {
                    setCount("9999+讨论");
                }
            } else {
                mCountView.setVisibility(View.GONE);
            }

            // The model is stored only after the views are filled, and it is what click and
            // onLayout read.
            mModel = homeItemModel;
            setUrlAndLoadImage(homeItemModel.mImageSrc);
        }
    }
}
