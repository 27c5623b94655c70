/*
 * Shows and hides a progress dialog for a given context, keeping only the most recent one, so
 * dismissLoading, cancelLoading and isShowing act on that dialog alone.
 */
package com.baidu.blabla.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.common.util.LogUtil;

public class LoadingHelper {

    private static final String TAG = "LoadingHelper";
    private Context mContext;
    private ProgressDialog mLoading;

    public LoadingHelper(Context context){
        this.mContext = context;
    }

    public void showLoading(String title, String message,
                            boolean indeterminate, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        // Unlike the other overloads this one has no try block, so a failure to show propagates to
        // the caller.
        mLoading = ProgressDialog.show(mContext, title, message,
                indeterminate, cancelable, cancelListener);
        mLoading.show();
    }

    public void showLoading(String title, String message,
                            boolean indeterminate, boolean cancelable) {
        try {
            mLoading = ProgressDialog.show(mContext, title, message,
                    indeterminate, cancelable);
            mLoading.show();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public void showLoading(String title, String message) {
        try {
            mLoading = ProgressDialog.show(mContext, title, message);
            // This overload always makes the dialog cancelable, for example by the back key.
            mLoading.setCancelable(true);
            mLoading.show();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            try {
                mLoading.dismiss();
            } catch (Exception e) {
                LogUtil.d("dismissLoading exception happens");
            }
            // Cleared even when dismiss throws; a dialog that is no longer showing keeps its
            // reference.
            mLoading = null;
        }
    }

    public boolean isShowing() {
        return mLoading != null && mLoading.isShowing();
    }

    public void cancelLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            // Unlike dismiss, cancel also runs any cancel listener passed to showLoading.
            mLoading.cancel();
            mLoading = null;
        }
    }
}
