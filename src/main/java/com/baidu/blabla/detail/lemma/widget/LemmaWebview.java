/*
 * WebView for lemma content that turns on default caching, automatic image loading, JavaScript and
 * DOM storage in its constructor. Its touch listener never consumes events. Each scroll change
 * goes to the context when it implements IOnScrollChanged, and then to the normal WebView
 * handling.
 */
package com.baidu.blabla.detail.lemma.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * @info 本web的主要作用
 *          1.加载词条内容
 *          2.处理滑动监听事件
 *          3.不消费触摸事件
 */
public class LemmaWebview extends WebView {
    private static final String TAG = "LemmaWebview";
    /**
     * 上下文Activity引用
     */
    private Context mContext;

    /**
     * 初始化
     * @param context
     */
    public LemmaWebview(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        //默认缓存模式
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //满足lemma加载授权图片
        getSettings().setLoadsImagesAutomatically(true);
        //加入js支持
        getSettings().setJavaScriptEnabled(true);
        //开启 DOM storage
        getSettings().setDomStorageEnabled(true);

        //不消费触摸事件，交给 WebView 自身及 js 处理
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the WebView's own touch handling, and so the page scripts,
                // receive every event.
                return false;
            }
        });
    }

    /**
     * 滚动变化监听函数，通知宿主activity
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A context that does not implement the interface gets no callback, but scrolling still
        // goes through super.
        if (mContext instanceof IOnScrollChanged){
            ((IOnScrollChanged)mContext).changeTip(l,t,oldl,oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 滚动事件处理接口
     */
    public static interface IOnScrollChanged{
        /**
         * Receives the new x and y scroll offsets, then the previous x and y, in the order
         * onScrollChanged gives them.
         */
        void changeTip(int l, int t, int oldl, int oldt);
    }

}
