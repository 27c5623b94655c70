/*
 * Base activity that tracks visibility and reports resume and pause to both statistics services,
 * so subclasses must call through to super in those callbacks.
 */
package com.baidu.blabla.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.baidu.common.statics.BdStatisticsService;
import com.baidu.mobstat.StatService;

/**
 * BlablaActivity
 * 添加统计
 */
public abstract class BlablaActivity extends FragmentActivity{

    /**
     * Result and request codes shared by subclasses for startActivityForResult round trips.
     */
    public static final int RESULT_ISLOGIN = 0x01;
    public static final int RESULT_SEND_COMMENT = 0x05;

    public static final int REQUEST_LOGIN = 100;
    public static final int REQUEST_PICK_IMAGE = 1001;
    public static final int REQUEST_USER_PRAISE = 1002;
    public static final int REQUEST_USER_PARTICIPATED = 1003;
    public static final int REQUEST_USER_COMMENT = 1004;
    public static final int REQUEST_USER_COLLECT = 1005;

    /**
     * True from onStart until onStop, while the activity is visible.
     */
    public boolean mShowing;

    /**
     * Cleared at the start of the first onResume, so a subclass reading it after super.onResume()
     * always sees false.
     */
    public boolean mIsFirstIn = true;

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract void initView();

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirstIn) {
            mIsFirstIn = false;
        }
        BdStatisticsService.getInstance().onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mShowing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BdStatisticsService.getInstance().onPause(this);
        StatService.onPause(this);

    }

}
