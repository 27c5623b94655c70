/*
 * Runs a bottom sheet that gets one image, from the camera or the gallery, shrinks it when it is
 * large, uploads it, and hands the server's image id back to the caller. Camera shots go straight
 * to compression and upload. Gallery picks first pass through ConfirmImageActivity, and a
 * RESULT_BACK from there reopens the gallery. Compression and upload run as an UploadRunnable on a
 * HandlerThread. onUploadDone reads the response and finishes with RESULT_OK, carrying the path
 * and id extras that startUploadImage and onUploadDone store on this activity's own launch intent.
 * onDestroy removes any pending runnable and quits the thread's looper.
 */
package com.baidu.blabla.detail.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.FolderSettings;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.network.UploadUtil;
import com.baidu.common.exception.NoEnoughMemoryException;
import com.baidu.common.exception.SDCardNotMountedException;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.SDCardUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停留在底框，有打开相册、拍照、取消3个按钮
 */
@SuppressWarnings("deprecation")
public class SelectImageActivity extends BlablaActivity implements View.OnClickListener, UploadUtil
        .OnUploadProcessListener {

    // 拍照时保存的临时的文件名
    public static final String CAPTURE_IMAGE_FILE = "camera_temp_image.jpg";
    private static final String TAG = "SelectImageActivity";
    /**
     * onActivityResult strips this prefix from gallery results, keeping the leading slash so that
     * an absolute path remains.
     */
    private static final String PREFIX_FILE = "file:///";
    private static final String PREFIX_CONTENT = "content://";
    private static final String THREAD_NAME = "upload_thread";
    /**
     * Request codes for the camera, the gallery and the confirm screen; onActivityResult branches
     * on them.
     */
    private static final int REQUEST_TAKE_PHOTO = 1001;
    private static final int REQUEST_PICK_PHOTO = 1002;
    private static final int REQUEST_CONFIRM_IMAGE = 1003;
    /**
     * A confirm-screen result with this code makes onActivityResult reopen the gallery instead of
     * closing.
     */
    public static final int RESULT_BACK = 2;

    private View mPopView;

    /**
     * Set while an upload is running so that onTouchEvent does not close the sheet; onUploadDone
     * clears it.
     */
    private boolean isUploading = false;
    private View mUploadingView;

    /**
     * Bound to mUploadThread's looper, so the posted UploadRunnable decodes and uploads off the
     * main thread.
     */
    private Handler mUploadHandler;
    private Runnable mUploadRunnable;

    private HandlerThread mUploadThread;

    /**
     * Local file path of the chosen image, set in onActivityResult and read by confirmImage and
     * compressAndUploadImage.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_image_picker);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mUploadingView = findViewById(R.id.uploading_image);
        mPopView = findViewById(R.id.pop_layout);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * A touch that reaches this activity closes the sheet, except during an upload; the event is
     * always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isUploading) {
            finish();
        }
        return true;
    }

    /**
     * Any non-OK result other than the confirm screen's RESULT_BACK cancels and closes, so callers
     * get RESULT_CANCELED with no data intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONFIRM_IMAGE && resultCode == RESULT_BACK) {
            pickPhoto();
        } else {
            if (resultCode != RESULT_OK) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // The gallery result must carry data; a content URI is resolved to a file path,
                // and a file URI has its prefix cut.
                if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
                    mPath = data.getData().toString();
                    if (mPath.contains(PREFIX_CONTENT)) {
                        mPath = SDCardUtil.uri2filePath(this, data.getData());
                    } else if (mPath.contains(PREFIX_FILE)) {
                        mPath = mPath.substring(PREFIX_FILE.length() - 1);
                    }
                    LogUtil.d(TAG, mPath);
                    confirmImage();
                }

                if (requestCode == REQUEST_TAKE_PHOTO) {
                    // The same cache file that onClick passed to the camera as its output target.
                    mPath = FolderSettings.CACHE_DIR + "/" + CAPTURE_IMAGE_FILE;
                    compressAndUploadImage();
                }

                // The confirm screen accepted the image, so the path already stored in mPath is
                // uploaded.
                if (requestCode == REQUEST_CONFIRM_IMAGE) {
                    compressAndUploadImage();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes a pending upload before the handler is dropped, then stops the worker thread's
        // looper so the thread can end.
        if (mUploadRunnable != null) {
            mUploadHandler.removeCallbacks(mUploadRunnable);
            mUploadRunnable = null;
        }

        mUploadHandler = null;

        if(mUploadThread != null) {
            mUploadThread.getLooper().quit();
        }

        super.onDestroy();
    }

    private void confirmImage() {
        Intent picIntent = new Intent(this, ConfirmImageActivity.class);
        picIntent.putExtra("path", mPath);
        startActivityForResult(picIntent, REQUEST_CONFIRM_IMAGE);
    }

    /**
     * An empty path closes the sheet at once; otherwise the picker is swapped for the uploading
     * view and a new UploadRunnable is queued.
     */
    private void compressAndUploadImage() {
        if(TextUtils.isEmpty(mPath)) {
            finish();
            return;
        }
        //显示上传
        mUploadingView.setVisibility(View.VISIBLE);
        mPopView.setVisibility(View.GONE);
        isUploading = true;

        // When a thread and handler already exist, they are reused and only the previous runnable
        // is removed; otherwise a new thread is started.
        if(mUploadThread != null && mUploadHandler != null) {
            mUploadHandler.removeCallbacks(mUploadRunnable);
            mUploadRunnable = null;
        } else {
            mUploadThread = new HandlerThread(THREAD_NAME);
            mUploadThread.start();
        }

        if (mUploadHandler == null) {
            mUploadHandler = new Handler(mUploadThread.getLooper());
        }

        mUploadRunnable = new UploadRunnable(mPath);
        mUploadHandler.post(mUploadRunnable);
    }



    /**
     * Sends the file under the form key "file" with no extra parameters and registers this
     * activity for the upload callbacks.
     */
    private void startUploadImage(String filePath) {
        final String fileKey = "file";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);
        Map<String, String> params = new HashMap<String, String>();
        String uploadUrl = "http://upload.example/blabla/api/uploadimage";
        uploadUtil.uploadFile(filePath, fileKey, uploadUrl, params);
        // Stores the path on this activity's own intent, which onUploadDone returns as the result,
        // so the caller gets both the path and the image id.
        getIntent().putExtra("key_image_path",filePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_take_photo:
                try {
                    //判断SDCard
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        Toast.makeText(this, R.string.sapi_user_profile_sdcard_unavailable, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    //设置调用摄像头intent
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FolderSettings
                            .CACHE_DIR, CAPTURE_IMAGE_FILE)));
                    //开启照相Activity
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }catch (Throwable e){
                    LogUtil.e(e.getMessage());
                }
                break;
            case R.id.btn_pick_photo:
                pickPhoto();
                break;
        }
    }

    private void pickPhoto() {
        try {
            // API level 19 exactly uses ACTION_PICK on the external images store; every other
            // level uses ACTION_GET_CONTENT with an image type.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        }catch (Throwable e){
            LogUtil.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        String res = message + "\n耗时：" + UploadUtil.getRequestTime() + "秒";
        LogUtil.d("Upload message:", res);
        isUploading = false;
        String imgId = "";
        try {
            JSONObject result = new JSONObject(message);
            JSONObject dataObj = null;
            if (result.has("data")) {
                dataObj = result.optJSONObject("data");
            }
            if (dataObj != null) {
                imgId = dataObj.optString("srcid");
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        //toast
        if(TextUtils.isEmpty(imgId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SelectImageActivity.this, R.string.comment_image_upload_fail,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        getIntent().putExtra("key_image_id",imgId);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        LogUtil.d("process", "" + uploadSize);
    }

    @Override
    public void initUpload(int fileSize) {
        LogUtil.d("init", "" + fileSize);
    }

    @Override
    public void onRequestEnd() {
    }

    // 压缩 upload
    private class UploadRunnable implements Runnable {
        /**
         * Starts as the picked path and is replaced by the compressed copy's path when that copy
         * is saved.
         */
        private String mFilePath ;

        public UploadRunnable(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            File file = new File(mFilePath);
            // Missing or zero-length files are never uploaded; the screen closes then, as on a
            // failed decode.
            if (file.exists() && file.length() != 0) {

                // Only files over 1048576 bytes are decoded and scaled; smaller files are uploaded
                // as they are.
                if (file.length() > 1024 * 1024) { // 如果文件大于 1M
                    Bitmap bm = null;

                    try {
                        bm = BitmapFactory.decodeFile(mFilePath);
                    } catch (OutOfMemoryError e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                        // If a full decode runs out of memory, a sampled decode aimed at 600 by
                        // 1000 is tried instead.
                        bm = ImageHelper.decodeSampledBitmapFromSd(mFilePath, 600, 1000);
                    }

                    if (bm == null) { // 解码失败，直接退出
                        finish();
                        return;
                    }

                    int oldW = bm.getWidth();
                    int oldH = bm.getHeight();
                    float ratio = 1.0f;
                    int max_h = 1000;
                    int max_w = 600;
                    // Each ratio divides whole pixels first, so it is already truncated; for a
                    // 3000 by 4000 bitmap, the height gives 4 and the width gives 5, and the
                    // smaller value, 4, yields 750 by 1000.
                    int heightRatio = Math.round(oldH / max_h);
                    int widthRatio = Math.round(oldW / max_w);
                    if (heightRatio < widthRatio) {
                        ratio = heightRatio;
                    } else {
                        ratio = widthRatio;
                    }
                    // A ratio of 0, from an image smaller than 600 by 1000, is raised to 1 so that
                    // the size stays the same and nothing divides by zero.
                    if (ratio < 1.0f) {
                        ratio = 1.0f;
                    }


                    int scaledWidth = (int) (oldW / ratio);
                    int scaledHeight = (int) (oldH / ratio);

                    try {
                        Bitmap scaleBitmap = ImageHelper.scaleBitmap(bm, scaledWidth, scaledHeight);
                        boolean isSuccess = SDCardUtil.saveBlablaImage(CAPTURE_IMAGE_FILE, scaleBitmap);
                        // If the save fails or throws, mFilePath keeps the original path, so the
                        // uncompressed file is uploaded.
                        if (isSuccess) {
                            mFilePath = FolderSettings.IMAGE_DIR + "/" + CAPTURE_IMAGE_FILE;
                        }
                        ImageHelper.recycleBitmap(scaleBitmap);
                    } catch (NoEnoughMemoryException e) {
                        LogUtil.e(e.getMessage());
                    } catch (SDCardNotMountedException e) {
                        LogUtil.e(e.getMessage());
                    } catch (OutOfMemoryError e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }

                // Runs on the upload thread; the result comes back through onUploadDone.
                startUploadImage(mFilePath);
            } else {
                finish();
            }
        }
    }
}
