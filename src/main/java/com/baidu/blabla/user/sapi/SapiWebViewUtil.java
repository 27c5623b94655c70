/*
 * Wraps an existing SapiWebView in a vertical column: a 48 dp title bar with a back button and a
 * centered title, then a frame holding the web view with a 3 dp progress bar laid over it. The web
 * view's chrome client drives both the bar and the title text. The back button walks the web
 * history before it closes the activity. The column takes the web view's slot in its parent, or
 * becomes the activity's whole content view when the web view has no parent.
 */
package com.baidu.blabla.user.sapi;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.common.util.DeviceUtil;
import com.baidu.sapi2.SapiWebView;

/**
 * 为帐号登录页的SapiWebView添加标题栏和加载进度条
 */
public class SapiWebViewUtil {

    private static final int TITLE_HEIGHT_DP = 48;
    private static final int PROGRESS_HEIGHT_DP = 3;

    /**
     * Puts the web view into a column under a title bar (back button and the page title) and lays
     * a thin loading bar over its top edge. The column takes the web view's place and layout
     * parameters in its parent.
     */
    public static void addCustomView(final Activity activity, final SapiWebView sapiWebView) {
        if (activity == null || sapiWebView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) sapiWebView.getParent();
        ViewGroup.LayoutParams webParams = sapiWebView.getLayoutParams();
        // The slot is read before the web view is removed, so the column can go in at the same
        // index and keep the sibling order; -1 stays only when there is no parent.
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(sapiWebView);
            parent.removeView(sapiWebView);
        }

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);

        // 标题栏
        RelativeLayout titleBar = new RelativeLayout(activity);
        titleBar.setBackgroundResource(R.drawable.bg_title_background);
        TextView backView = new TextView(activity);
        backView.setText("返回");
        backView.setGravity(Gravity.CENTER);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = DeviceUtil.dipToPx(activity, 12);
        backView.setPadding(padding, 0, padding, 0);
        // Back steps through the page history first and closes the activity only when there is
        // nothing left to go back to.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sapiWebView.canGoBack()) {
                    sapiWebView.goBack();
                } else {
                    activity.finish();
                }
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(backView, backParams);

        final TextView titleView = new TextView(activity);
        // The activity's title shows until the page reports its own.
        titleView.setText(activity.getTitle());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, titleParams);
        column.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.dipToPx(activity, TITLE_HEIGHT_DP)));

        // 网页和加载进度条
        FrameLayout webFrame = new FrameLayout(activity);
        // Later children of a FrameLayout draw on top, so the progress bar, added second with
        // gravity TOP, overlays the page's top edge instead of pushing the page down.
        webFrame.addView(sapiWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        webFrame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.dipToPx(activity, PROGRESS_HEIGHT_DP), Gravity.TOP));
        // A height of 0 with weight 1 lets the web frame take all the height left under the fixed
        // title bar.
        column.addView(webFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Replaces any chrome client set on the web view before this call.
        sapiWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar shows while the page loads and hides at 100; for example, 40 shows a bar
                // 40 percent full.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the current title stays.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        if (parent != null) {
            if (webParams != null) {
                parent.addView(column, index, webParams);
            } else {
                parent.addView(column, index);
            }
        } else {
            activity.setContentView(column);
        }
    }
}
