/*
 * Share sheet and WeChat callback in one activity. On launch it first lets the WeChat API try the
 * intent; if WeChat sent it, onResp toasts the outcome and finishes. Otherwise it reads the share
 * extras, settles the link, starts loading the thumbnail and builds two buttons whose clicks call
 * share with the matching scene. share builds a web-page message, attaches the thumbnail if it has
 * arrived, sends it and finishes at once. WeChat's later answer comes through onNewIntent or a
 * fresh onCreate.
 */
package com.baidu.blabla.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.blabla.base.Config;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.detail.comment.manager.CommentManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享页
 * <p/>
 * Opened with the extras share_title, share_content and optionally share_image_url (thumbnail),
 * share_bla_url (the shared page) and comment_id (a shared comment is counted on the server). Without
 * share_bla_url it links to the comment's page, or to the app's download page. It
 * offers WeChat friends and moments, hands a web-page message to the WeChat API and closes with a
 * toast. WeChat sends its answer back to this activity, which shows the result and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    private static final String KEY_TITLE = "share_title";
    private static final String KEY_CONTENT = "share_content";
    private static final String KEY_IMAGE_URL = "share_image_url";
    private static final String KEY_URL = "share_bla_url";
    private static final String KEY_COMMENT_ID = "comment_id";

    /**
     * Longest side, in pixels, of the thumbnail sent to WeChat.
     */
    private static final int THUMB_SIZE = 100;

    private IWXAPI mApi;

    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mCommentId;
    private Bitmap mThumb;

    private Button mFriendButton;
    private Button mTimelineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created before anything else because both launch paths need it, and
        // onNewIntent uses it later.
        mApi = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, true);
        // Started by WeChat with the answer to a share: onResp shows it and closes.
        if (mApi.handleIntent(getIntent(), this)) {
            return;
        }

        Intent intent = getIntent();
        mTitle = intent.getStringExtra(KEY_TITLE);
        mContent = intent.getStringExtra(KEY_CONTENT);
        mCommentId = intent.getStringExtra(KEY_COMMENT_ID);
        mUrl = intent.getStringExtra(KEY_URL);
        if (TextUtils.isEmpty(mUrl)) {
            // The link used when no URL is given: with comment id "7" it is COMMENT_REDIRECT_URL
            // followed by "7", and with no comment id it is the download page.
            mUrl = TextUtils.isEmpty(mCommentId) ? Config.APP_DOWNLOAD_URL : Config.COMMENT_REDIRECT_URL + mCommentId;
        }
        // Started before the buttons appear, so the thumbnail can arrive while the user decides.
        loadThumb(intent.getStringExtra(KEY_IMAGE_URL));
        initView();
    }

    private void initView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView titleView = new TextView(this);
        titleView.setText("分享到");
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, params);
        mFriendButton = new Button(this);
        mFriendButton.setText("微信好友");
        mFriendButton.setOnClickListener(this);
        layout.addView(mFriendButton, params);
        mTimelineButton = new Button(this);
        mTimelineButton.setText("微信朋友圈");
        mTimelineButton.setOnClickListener(this);
        layout.addView(mTimelineButton, params);
        setContentView(layout);
    }

    /**
     * The thumbnail is fetched while the user chooses; a share made before it arrives has none.
     */
    private void loadThumb(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ImageLoaderManager.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    // Only a bitmap actually delivered is kept. A failed load leaves mThumb null,
                    // and the share then goes without a thumbnail.
                    mThumb = response.getBitmap();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return WeChat's answer rather than the original launch intent.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onClick(View v) {
        if (v == mFriendButton) {
            share(SendMessageToWX.Req.WXSceneSession);
        } else if (v == mTimelineButton) {
            share(SendMessageToWX.Req.WXSceneTimeline);
        }
    }

    private void share(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = mTitle;
        message.description = mContent;
        if (mThumb != null) {
            message.thumbData = getThumbData(mThumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix keeps transaction ids distinct from one share to the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // sendReq only tells whether the request was handed to WeChat. The comment's share is
        // reported to the server at that moment, before WeChat answers.
        if (mApi.sendReq(req)) {
            if (!TextUtils.isEmpty(mCommentId)) {
                CommentManager.sendShareRequest(mCommentId);
            }
            Toast.makeText(this, "已发送到微信", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        // Closes whether or not the send worked.
        finish();
    }

    /**
     * WeChat takes a small thumbnail: at most 100 px a side, as JPEG bytes.
     */
    private static byte[] getThumbData(Bitmap bitmap) {
        // Scale factor that fits the longer side to 100 px without ever enlarging. A 400x200
        // bitmap gives min(0.25, 0.5) = 0.25 and a 100x50 thumbnail. A 60x30 one gives 1.67, which
        // is clamped to 1, so it stays 60x30.
        float ratio = Math.min(THUMB_SIZE * 1.0f / bitmap.getWidth(), THUMB_SIZE * 1.0f / bitmap.getHeight());
        // Math.max(1, …) keeps a very thin image from rounding a side down to 0, which
        // createScaledBitmap rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * Math.min(ratio, 1.0f)));
        int height = Math.max(1, Math.round(bitmap.getHeight() * Math.min(ratio, 1.0f)));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        // Only success and user cancel get their own text; every other error code is shown as a
        // failure.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享已取消";
                break;
            default:
                result = "分享失败";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        finish();
    }
}
