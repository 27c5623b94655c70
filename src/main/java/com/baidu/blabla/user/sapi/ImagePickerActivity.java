/*
 * Shows two buttons at the bottom of the screen: one opens the gallery picker, the other the
 * camera, each under its own request code. onActivityResult takes the camera's bitmap from the
 * extras, or decodes the gallery's content URI through decodeUri. It then returns the bitmap in
 * "data" and finishes. A launch with no handling app, or a result without a usable bitmap, shows a
 * toast and leaves the activity open so the user can try again.
 */
package com.baidu.blabla.user.sapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 选择头像图片：从相册选择或拍照
 * <p/>
 * Returns RESULT_OK with the picked picture as a Bitmap in the extra "data"; going back returns
 * RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ImagePickerActivity";

    private static final String EXTRA_DATA = "data";

    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    /**
     * Larger pictures from the gallery are decoded smaller, so the bitmap fits in the result intent.
     */
    private static final int MAX_SIDE = 640;

    private Button mPickButton;
    private Button mTakeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM);
        mPickButton = new Button(this);
        mPickButton.setText("从相册选择");
        mPickButton.setOnClickListener(this);
        mTakeButton = new Button(this);
        mTakeButton.setText("拍照");
        mTakeButton.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(mPickButton, params);
        layout.addView(mTakeButton, params);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        if (v == mPickButton) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            requestCode = REQUEST_PICK_PHOTO;
        } else {
            // Without EXTRA_OUTPUT the camera returns its picture as a Bitmap in "data".
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            requestCode = REQUEST_TAKE_PHOTO;
        }
        // When no app handles the intent, the exception is logged and a toast is shown instead of
        // a crash, and the button screen stays up.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            Toast.makeText(this, R.string.sapi_user_profile_failed_pick_portrait, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves this activity open with no result set, so the user
        // can choose again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (data.getExtras() != null) {
                bitmap = data.getExtras().getParcelable(EXTRA_DATA);
            }
        } else if (requestCode == REQUEST_PICK_PHOTO) {
            // The gallery returns a content URI rather than pixels, so the image is decoded here
            // at a reduced size.
            bitmap = decodeUri(data.getData());
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.sapi_user_profile_failed_pick_portrait, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_DATA, bitmap);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Decodes in two passes over two separate streams. The first pass reads only the image bounds,
     * and the second decodes with the sample size derived from them. The first stream is consumed
     * by then, so the URI is opened again. Any IOException is logged and gives null.
     */
    private Bitmap decodeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // The sample size doubles until both sides fit MAX_SIDE: a 3000x2000 picture steps
            // through 1, 2 and 4 to 8, giving 375x250. When the bounds decode fails, outWidth and
            // outHeight are -1 and the size stays 1.
            int sampleSize = 1;
            while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
