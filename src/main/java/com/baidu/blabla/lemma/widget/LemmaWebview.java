/*
 * A WebView for lemma pages that turns on JavaScript, DOM storage, default caching and automatic
 * image loading when it is built. It also forwards every scroll change to its Context when that
 * Context implements IOnScrollChanged. Only the one-argument constructor exists, so the view is
 * built in code rather than inflated from XML attributes.
 */
package com.baidu.blabla.lemma.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 带Listener的自定义WebView
 */
public class LemmaWebview extends WebView {

    private final static String TAG = LemmaWebview.class.getSimpleName();
    private Context mContext;

    public LemmaWebview(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init(){
        //设置是否有缓存
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置是否自动加载图片
        this.getSettings().setLoadsImagesAutomatically(true);
        //设置WebView是否可执行Javascript脚本
        this.getSettings().setJavaScriptEnabled(true);
        //设置是否开启DOM storage API
        this.getSettings().setDomStorageEnabled(true);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // handles links as usual.
                return false;
            }
        });
    }

    /**
     * 滚动时通知实现了IOnScrollChanged的Context
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A Context that does not implement the interface simply gets no callback.
        if (mContext instanceof IOnScrollChanged){
            ((IOnScrollChanged) mContext).changeTip(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface IOnScrollChanged{
        //通知显示/隐藏底部搜索栏
        void changeTip(int l, int t, int oldl, int oldt);
    }
}
