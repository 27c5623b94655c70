/*
 * Shows a picture, read from a file path passed in the intent, so the user can confirm it before
 * it is used in a comment, and reports the choice as a result code. Confirm returns RESULT_OK, the
 * left view returns RESULT_CANCELED and the back key returns SelectImageActivity.RESULT_BACK. The
 * decoded bitmap is registered in ImageLoaderManager under this class's tag, then removed and
 * recycled in onDestroy.
 */
package com.baidu.blabla.detail.comment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.common.util.DeviceUtil;

/**
 * 发表图片评论的确认界面：可以确定和取消
 */
public class ConfirmImageActivity extends BlablaActivity {
    private static final String TAG = "ConfirmImageActivity";
    public static final String INTENT_KEY_PATH = "path";
    private Bitmap mBitmap;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_view:
                    //回到上个界面
                    setResult(RESULT_CANCELED);
                    break;
                case R.id.confirm_btn:
                    //确认使用图片
                    setResult(RESULT_OK);

                    break;
            }
            // Runs for either button, so every click closes the screen after its result is set.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_image);
        initView();
    }

    @Override
    protected void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.picture_view);
        String path = getIntent().getStringExtra(INTENT_KEY_PATH);
        if(!TextUtils.isEmpty(path)){
            // Decoded at a reduced size aimed at 300×450 dp in pixels, for example 600×900 px on a
            // density-2 screen, which keeps memory low; an empty path leaves the view blank.
            mBitmap = ImageHelper.decodeSampledBitmapFromSd(path,
                    DeviceUtil.dipToPx(BlablaApp.instance(), 300),
                    DeviceUtil.dipToPx(BlablaApp.instance(), 450));
            imageView.setImageBitmap(mBitmap);
            //put到ImageLoaderManager的缓存列表里
            ImageLoaderManager.getInstance().putBitmap(TAG,mBitmap);
        }
        findViewById(R.id.left_view).setOnClickListener(mClickListener);
        findViewById(R.id.confirm_btn).setOnClickListener(mClickListener);

        overridePendingTransition(R.anim.zoom_out, R.anim.none);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled once the screen is gone, as it is still drawn while it closes; the cache lets go
        // of the bitmap first.
        ImageLoaderManager.getInstance().removeBitmap(TAG);
        ImageHelper.recycleBitmap(mBitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only sets the result; the default handling that follows still closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(SelectImageActivity.RESULT_BACK);
        }
        return super.onKeyDown(keyCode, event);
    }
}
