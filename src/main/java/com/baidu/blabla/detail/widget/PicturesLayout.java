/*
 * Shows a titled, horizontally scrolling strip of images and opens a picture activity when one is
 * tapped. setDetailContentModel adds one image view per list entry, loads URLs for the first
 * mImageCounts of them (4 at first) and shows a loading drawable on the rest. It also packs the
 * title, the count and each image's address and info into an intent. The scroll listener set up in
 * the constructor then loads further images through setPic as the user flings or stops, advancing
 * mImageCounts so indices are requested in order. setPic finds images by child index, so list
 * index and child index must match.
 */
package com.baidu.blabla.detail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.base.widget.FadeInNetworkImageView;
import com.baidu.blabla.detail.lemma.PictureActivity;
import com.baidu.blabla.detail.model.DetailContentModel;
import com.baidu.blabla.detail.model.TypeImageListModel;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.NetworkUtil;

import java.util.ArrayList;

/**
 * 文章图片layout
 */
public class PicturesLayout extends RelativeLayout {

    private TextView mTitleView;

    private LinearLayout mContainer;

    private ScrollListenerHorizontalScrollView mScrollView;

    /**
     * Index of the next image to load; every index below it has been requested. It keeps growing
     * past the list size, where setPic does nothing.
     */
    private int mImageCounts = 4;// 已经设置的图片数量

    private int mStopPosX;// 停止的位置

    /**
     * Scroll position at the last forward load; a new load needs the position to be further right
     * than this.
     */
    private int mStartPosX = 0;// 停止前的位置

    private DetailContentModel mPictureModel;

    /**
     * Shared intent for PictureActivity; each image click writes its own position into it before
     * starting the activity.
     */
    private Intent intent;

    private ArrayList<TypeImageListModel> mImageList;

    private Context mContext;

    /**
     * Holds PIC_DEST and PIC_INFO entries keyed by index, e.g. PIC_DEST0 and PIC_INFO0 for the
     * first image. The same bundle is reused across calls to setDetailContentModel.
     */
    private Bundle bundle = new Bundle();

    private static final String TAG = "RelationLayout";

    private static final String LIST_TITLE = "title";

    private static final String LIST_LENGTH = "length";

    private static final String LIST_ITEM_DEST = "PIC_DEST";

    private static final String LIST_ITEM_INFO = "PIC_INFO";

    @SuppressLint("NewApi")
    public PicturesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        intent = new Intent();
        intent.setClass(mContext, PictureActivity.class);
        LayoutInflater.from(context).inflate(R.layout.layout_detail_pictures,
                this, true);
        mTitleView = (TextView) findViewById(R.id.pictures_title);
        mContainer = (LinearLayout) findViewById(R.id.pictures_container);
        mScrollView = (ScrollListenerHorizontalScrollView) findViewById(R.id.pictures_scrollview);
        mScrollView.setSmoothScrollingEnabled(true);
        mScrollView.setHandler(new Handler());
        mScrollView.setOnScrollStateChangedListener(new ScrollListenerHorizontalScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollState) {
                // During a fling, each callback loads at most one image in each branch below, and
                // a third of the visible width counts as one image. Inside the first third with
                // the count still at 4, index 4 is loaded. Beyond the first third and to the right
                // of mStartPosX, the next index is loaded and the position recorded.
                if (scrollState == ScrollListenerHorizontalScrollView.ScrollType.FLING) {
                    int currentPosX = mScrollView.getCurrentPosX();
                    final int oneImageLength = mScrollView.getWidth() / 3;
                    if (currentPosX < oneImageLength && mImageCounts==4) {
                        setPic(mImageCounts);
                        mImageCounts++;
                    }
                    if (currentPosX / oneImageLength > 0
                            && currentPosX - mStartPosX > 0) {
                        setPic(mImageCounts);
                        mImageCounts++;
                        mStartPosX = currentPosX;
                    }
                }
                // Stopping loads two images at once. Example: a width of 900 px gives 300 px per
                // image; at x = 450 with mStartPosX 0 and count 5, indices 5 and 6 are requested,
                // the count becomes 7 and mStartPosX becomes 450. Scrolling left never loads,
                // since the position must exceed mStartPosX.
                if (scrollState == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
                    int currentPosX = mScrollView.getCurrentPosX();
                    final int oneImageLength = mScrollView.getWidth() / 3;
                    if (currentPosX < oneImageLength && mImageCounts==4) {
                        setPic(mImageCounts);
                        mImageCounts++;
                    }
                    if (currentPosX / oneImageLength > 0
                            && currentPosX - mStartPosX > 0) {
                        for (int i = 0; i < 2; i++) {
                            setPic(mImageCounts + i);
                        }
                        mImageCounts = mImageCounts + 2;
                        mStartPosX = currentPosX;
                    }
                }
            }
        });
    }

    public PicturesLayout(Context context) {
        this(context, null);
    }

    /**
     * Loads image i into the container's child at the same index, sized to a 150 dp maximum width.
     * It is skipped for an index at or past the list size, or when the model, content, list or
     * container is missing.
     */
    private void setPic(int i) {
        if (mPictureModel != null) {
            if (mPictureModel.mContent != null) {
                if (mPictureModel.mContent.mImageList != null
                        && mPictureModel.mContent.mImageList.size() > 0) {
                    if (mContainer != null) {
                        if (i < mPictureModel.mContent.mImageList.size()) {
                            ((FadeInNetworkImageView) mContainer.getChildAt(i))
                                    .setImageUrl(
                                            ImageHelper
                                                    .getDetailImageListUrlWithMaxWidth(
                                                            DeviceUtil.dipToPx(
                                                                    mContext,
                                                                    150),
                                                    mPictureModel.mContent.mImageList
                                                            .get(i).mPic),
                                            ImageLoaderManager.getInstance()
                                                    .getImageLoader());
                        }
                    }
                }
            }
        }
    }

    public void setDetailContentModel(DetailContentModel model) {
        if (model != null) {
            // A fresh intent replaces the one from the constructor, so extras from a previous
            // model are dropped.
            intent = new Intent();
            intent.setClass(mContext, PictureActivity.class);
            mPictureModel = model;
            if (!TextUtils.isEmpty(model.mTitle)) {
                if (mTitleView != null) {
                    mTitleView.setText(model.mTitle);
                    // The title extra is set only when the title view exists.
                    intent.putExtra(LIST_TITLE, model.mTitle);
                }
            }
            if (model.mContent != null) {
                if (model.mContent.mImageList != null
                        && model.mContent.mImageList.size() > 0) {
                    if (mContainer != null) {
                        mImageList = model.mContent.mImageList;
                        // The length extra equals the number of PIC_DEST/PIC_INFO index pairs
                        // written below.
                        intent.putExtra(LIST_LENGTH,
                                mPictureModel.mContent.mImageList.size());
                        final int length = model.mContent.mImageList.size();
                        for (int i = 0; i < length; i++) {
                            bundle.putString(LIST_ITEM_DEST + i,
                                    mPictureModel.mContent.mImageList.get(i).mPic);
                            bundle.putString(LIST_ITEM_INFO + i,
                                    mPictureModel.mContent.mImageList.get(i).mPicInfo);
                            FadeInNetworkImageView item = new FadeInNetworkImageView(
                                    mContext);
                            // Wrap-content width and parent height, with a 15 dp right margin
                            // between images.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(
                                    0,
                                    0,
                                    DeviceUtil
                                            .dipToPx(mContext, 15), 0);
                            item.setLayoutParams(params);
                            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Captured per item so each click sends its own index as the position
                            // extra, overwriting the value from any earlier click on the shared
                            // intent.
                            final int position = i;
                            item.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    intent.putExtra("position", position);
                                    // The activity starts only when a network is available;
                                    // otherwise a short error toast is shown.
                                    if (NetworkUtil.instance()
                                            .isNetworkAvailable()) {
                                        mContext.startActivity(intent);
                                    } else {
                                        Toast.makeText(mContext,
                                                R.string.http_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // Only the first mImageCounts items (indices 0 to 3 at first) get a
                            // URL now; the rest show the loading drawable until the scroll
                            // listener calls setPic for them.
                            if (i <= mImageCounts - 1) {
                                item.setImageUrl(ImageHelper.getDetailImageListUrlWithMaxWidth(
                                                DeviceUtil
                                                        .dipToPx(mContext, 150),
                                                model.mContent.mImageList.get(i).mPic),
                                        ImageLoaderManager.getInstance()
                                                .getImageLoader());
                            } else {
                                item.setImageResource(R.drawable.bg_image_loading);
                            }
                            // Children are appended, so child index matches list index only if the
                            // container was empty before this call.
                            mContainer.addView(item);
                        }
                        // The bundle is copied into the intent after the loop, once every index is
                        // written.
                        intent.putExtras(bundle);
                    }
                }
            }
        }
    }

}
