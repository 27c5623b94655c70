/*
 * Shows a swipeable full-screen picture gallery in one of two modes, chosen by the launching
 * intent. When the intent carries a "length" count, picture URLs and captions are read from
 * numbered extras into mImageList and passed to PictureAdapter. Otherwise an image id from the
 * "img" extra is requested through PictureManager, and the returned PictureModel fills the
 * adapter. mIsWeb records the mode and decides how captions change when the page changes and which
 * URL the save task downloads.
 */
package com.baidu.blabla.detail.lemma;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.detail.lemma.manager.PictureManager;
import com.baidu.blabla.detail.lemma.model.PictureItemModel;
import com.baidu.blabla.detail.lemma.model.PictureModel;
import com.baidu.blabla.detail.lemma.widget.PicturePager;
import com.baidu.blabla.detail.model.TypeImageListModel;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.ImageDownLoader;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.NetworkUtil;
import com.baidu.common.util.TypeConversionUtil;

import java.util.ArrayList;

public class PictureActivity extends BlablaActivity {

    private final String TAG = "PictureActivity";
    private final String LIST_LENGTH = "length";
    private final String LIST_TITLE = "title";
    private final String LIST_POSITION = "position";
    /**
     * Used as key prefixes: picture i is read from the extra named by appending i, so the first
     * URL is under "PIC_DEST0" and its caption under "PIC_INFO0".
     */
    private final String LIST_ITEM_DEST = "PIC_DEST";
    private final String LIST_ITEM_INFO = "PIC_INFO";
    /**
     * Index of the page on screen. It starts from the "position" extra, onPageSelected updates it,
     * and SavePicTask reads it to pick the image to save.
     */
    private int mCurrentPage;
    /**
     * Picture count from the "length" extra. It is -1 when the extra is absent, and that value
     * selects web mode in initDatas.
     */
    private int mLength;
    private String mTitle;
    private PictureAdapter mPictureAdapter;
    private PicturePager mPicturePager;
    private TextView picTitleTextView;
    private TextView picContentTextView;
    private LinearLayout toolBar;
    private ImageButton ibDownload;
    private ImageButton btnToolBar;
    private ProgressBar mLoadingProgress;
    public ArrayList<TypeImageListModel> mImageList = new ArrayList<TypeImageListModel>();

    private static String imgBaseUrlString = "http://imgsrc.baidu.com/baike/pic/item/";

    private Boolean mIsWeb = false;
    private String mImgID;
    private PictureManager mManager;

    /**
     * Bound to the main looper so the network callbacks can post view and adapter updates back to
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        overridePendingTransition(R.anim.zoom_out, R.anim.none);
        // initDatas must run before initView, because initView reads the mImageList that initDatas
        // fills. The adapter calls in initDatas are posted to mHandler, so they run only after
        // initView has created mPictureAdapter.
        initDatas();
        initView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    @Override
    protected void initView() {
        picTitleTextView = (TextView) findViewById(R.id.pic_title);
        picContentTextView = (TextView) findViewById(R.id.pic_content);
        toolBar = (LinearLayout) findViewById(R.id.img_activity_hidden_layout);
        mLoadingProgress = (ProgressBar) findViewById(R.id.loading);
        ibDownload = (ImageButton) findViewById(R.id.btn_save_image);
        ibDownload.setOnClickListener(onClickListener);
        btnToolBar = (ImageButton) findViewById(R.id.btn_show_img_hidden_layout);
        btnToolBar.setOnClickListener(onClickListener);
        mPicturePager = new PicturePager(this);
        mPicturePager = (PicturePager) findViewById(R.id.image_pager);
        if (mPicturePager != null) {
            mPicturePager.setPageMargin(DeviceUtil.dipToPx(this, 16));
            mPicturePager.setOnPageChangeListener(mPageChangeListener);
            mPictureAdapter = new PictureAdapter(PictureActivity.this);
            mPicturePager.setAdapter(mPictureAdapter);
        }
        // Local mode with a filled list: hide the spinner and show the first caption with a
        // counter. For example, title "X" and length 5 give "X(1/5)".
        if (mImageList.size() != 0 && mImageList != null) {
            mLoadingProgress.setVisibility(View.GONE);
            picTitleTextView.setText(mImageList.get(0).mPicInfo);
            picContentTextView.setText(mTitle + "(1/" + mLength + ")");
        }
    }

    private void initDatas() {
        Intent intent = getIntent();
        // Defaults to 0, so the gallery opens on the first picture when no position is given.
        mCurrentPage = intent.getIntExtra(LIST_POSITION, 0);
        mLength = intent.getIntExtra(LIST_LENGTH, -1);
        mTitle = intent.getStringExtra(LIST_TITLE);
        if (mLength != -1) {
            mIsWeb = false;
            Bundle bundle = intent.getExtras();
            if (mLength != -1) {
                for (int i = 0; i < mLength; i++) {
                    TypeImageListModel item = new TypeImageListModel();
                    item.mPic = bundle.getString(LIST_ITEM_DEST + i);
                    item.mPicInfo = bundle.getString(LIST_ITEM_INFO + i);
                    mImageList.add(item);
                }
            }
            if (null == mManager) {
                mManager = new PictureManager();
            }
            // When offline, the list is still built but never given to the adapter, so the pager
            // has no pages.
            if (NetworkUtil.instance().isNetworkAvailable()) {
                setPicData();
            } else {
                Toast.makeText(this, R.string.http_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            mIsWeb = true;
            mImgID = intent.getStringExtra("img");
            if (null == mManager) {
                mManager = new PictureManager();
            }
            // The result arrives later at mResponseListener on success or at mErrorListener on
            // failure.
            mManager.doRequest(mResponseListener, mErrorListener, mImgID);
        }
    }

    /**
     * Posted rather than run directly, because it is called from onCreate before initView has
     * created the adapter and pager. setCurrentItem with false jumps straight to the starting page
     * without scroll animation.
     */
    private void setPicData() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingProgress.setVisibility(View.GONE);
                    mPictureAdapter.setUrlList(mImageList);
                    mPictureAdapter.notifyDataSetChanged();
                    mPicturePager.setCurrentItem(mCurrentPage, false);
                }
            });
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int num) {
            // Page changes are ignored until the adapter holds data.
            if (null == mPictureAdapter || mPictureAdapter.getCount() == 0) {
                return;
            }
            mCurrentPage = num;
            // Web-mode captions come from the stored model. The album name "viewImages" is
            // replaced by a fixed label. mPosition is a zero-based string, so "2" with sum 7 shows
            // "(3/7)".
            if (null != mManager && null != mManager.mModel) {
                if ((null != mManager.mModel.mPicList) && (mManager.mModel.mPicList.size() > 0)) {
                    PictureItemModel model = mManager.mModel.mPicList.get(mCurrentPage);
                    picTitleTextView.setText(model.mImageDesc);
                    picContentTextView.setText((model.mAlbum.equals("viewImages") ? "词条图册" : model.mAlbum)
                            + "(" + (TypeConversionUtil.str2Int(model.mPosition) + 1) + "/" + model.mSum + ")");
                }
            }
            // In web mode mImageList stays empty, so this branch runs only in local mode. There it
            // sets the caption and the counter from mCurrentPage and mLength.
            if (null != mImageList && mImageList.size() > 0) {
                TypeImageListModel model = mImageList.get(mCurrentPage);
                picTitleTextView.setText(model.mPicInfo);
                if (mLength > 0) {
                    if (mIsWeb) {
                        picContentTextView.setText("精彩剧照(" + (mCurrentPage + 1) + "/" + mLength + ")");
                    } else {
                        picContentTextView.setText(mTitle + "(" + (mCurrentPage + 1) + "/" + mLength + ")");
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

    };

    private Response.Listener<PictureModel> mResponseListener = new Response.Listener<PictureModel>() {
        @Override
        public void onResponse(final PictureModel model) {
            // Empty or missing responses are ignored, and the spinner stays visible.
            if (null == model || null == model.mPicList || model.mPicList.size() == 0) {
                return;
            }
            if (null != mManager) {
                // The model is stored so that onPageSelected and SavePicTask can look up per-page
                // data by index.
                mManager.setModel(model);
            }
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingProgress.setVisibility(View.GONE);
                        picTitleTextView.setText(model.mImageDesc);
                        // The first counter is always shown as 1, even though the pager then jumps
                        // to model.mPosition.
                        picContentTextView.setText((mManager.mModel.mAlbumDesc.equals("viewImages") ? "词条图册" : mManager.mModel.mAlbumDesc)
                                + "(" + 1 + "/" + model.mPicList.get(0).mSum + ")");

                        mPictureAdapter.setUrlListFromWeb(model.mPicList);
                        mPictureAdapter.notifyDataSetChanged();
                        mPicturePager.setCurrentItem(model.mPosition, false);
                    }
                });
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On a failed request, hide the spinner and show a failure toast on the UI thread.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingProgress.setVisibility(View.GONE);
                        Toast.makeText(PictureActivity.this,R.string.pull_to_refresh_footer_fail,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Saving runs in an AsyncTask so that the download and file write stay off the UI thread.
     */
    private void download() {
        if (null != mPicturePager) {
            new SavePicTask().execute();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_show_img_hidden_layout:
                // Toggles the hidden toolbar and swaps the toggle button's drawable to match its
                // new state.
                if (toolBar.getVisibility() == View.GONE) {
                    btnToolBar.setBackgroundResource(R.drawable.btn_hidden_image_layout);
                    toolBar.setVisibility(View.VISIBLE);
                } else {
                    btnToolBar.setBackgroundResource(R.drawable.btn_show_image_layout);
                    toolBar.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_save_image:
                PictureActivity.this.download();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Launches the gallery in web mode: no "length" extra is set, so initDatas sees -1. Nothing
     * starts when offline or when id is empty.
     */
    public static void show(Context context, String id) {
        if (!NetworkUtil.instance().isNetworkAvailable()) {
            Toast.makeText(context, R.string.http_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, PictureActivity.class);
        if (id.length() > 0) {
            intent.putExtra("img", id);
            intent.putExtra("picTitle", "");
            intent.putExtra("picSrc", "");
            context.startActivity(intent);
        }
    }

    /**
     * Downloads the current page's image in the background and returns the message string from
     * ImageDownLoader. Any exception is logged and turned into a fixed failure message.
     * onPostExecute shows the result as a toast on the UI thread.
     */
    class SavePicTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                if (!mIsWeb) {
                    result = ImageDownLoader.getInstance().getbitmapAndwriteToSD(mImageList.get(mCurrentPage).mPic);

                } else {
                    // Web pictures have no stored URL. The URL is built from the base address, the
                    // image id and ".jpg", the same form PictureAdapter uses to display the page.
                    result = ImageDownLoader.getInstance().getbitmapAndwriteToSD(
                            (imgBaseUrlString + mManager.mModel.mPicList.get(mCurrentPage).mImageId) + ".jpg");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
                result = "图片保存失败";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(PictureActivity.this.getBaseContext(), result, Toast.LENGTH_SHORT).show();
        }
    }
}
