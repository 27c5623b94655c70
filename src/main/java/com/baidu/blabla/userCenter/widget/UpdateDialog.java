/*
 * Shows a two-button update prompt for the given activity and reports the user's choice to
 * StatUpdateAgent with the listener given at construction. "Update now" posts CONFIRM_UPDATE,
 * opens the download URL with an ACTION_VIEW intent and dismisses. "Later" posts LATER_UPDATE and
 * dismisses. Any exception from creating, showing or dismissing the dialog is logged rather than
 * thrown.
 */
package com.baidu.blabla.userCenter.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.blabla.R;
import com.baidu.common.util.LogUtil;
import com.baidu.kirin.KirinConfig;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;

public class UpdateDialog {
	
	private static final String TAG = "UpdateDialog";
	
	private Activity mActivity = null;
	private String mTitle = null;
	/**
	 * Assigned in doUpdate; the button handlers read it when clicked, so they dismiss whichever
	 * dialog the latest doUpdate call created.
	 */
	private AlertDialog mDialog;
	
	/**
	 * Passed unchanged to every postUserChoice call, for both the confirm and the later choice.
	 */
	private final PostChoiceListener mPostChoiceListener;
	
	public UpdateDialog(Activity activity, String title, 
			PostChoiceListener postUpdateChoiceListener){
		mActivity = activity;
		mTitle = title;
		mPostChoiceListener = postUpdateChoiceListener;
	}
	
	/**
     * 下载
     * @param downUrl 下载地址
     * @param promptMsg 提示内容
     */
    public void doUpdate(final String downUrl ,String promptMsg) {
        // 构造dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The title is fixed per instance, while the message comes from each doUpdate call.
        builder.setTitle(mTitle);
        builder.setMessage(promptMsg);
        builder.setPositiveButton(mActivity.getResources().getString(R.string.update_now),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    	//通知用户选择立即更新
                    	StatUpdateAgent.postUserChoice(mActivity, KirinConfig.CONFIRM_UPDATE, mPostChoiceListener);
						// The choice is posted before the download URL is opened with whatever app
						// handles ACTION_VIEW for it.
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
						dismiss(mDialog);
                    }
                });
        builder.setNegativeButton(mActivity.getResources().getString(
                R.string.update_later), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                //通知用户选择稍后更新
                StatUpdateAgent.postUserChoice(mActivity, KirinConfig.LATER_UPDATE,mPostChoiceListener);
                dismiss(mDialog);
            }
        });
        
        // If create or show throws, the error is only logged and no dialog appears; mDialog may
        // then hold a dialog that never showed.
        try {
            mDialog = builder.create();
            mDialog.show();
        } catch (Exception e) {
        		LogUtil.e(TAG, e.getMessage(), e);
        }
    }
    
    /**
     * Dismisses only a dialog that exists and is showing while the activity is not finishing, so
     * closing a dialog on a departing activity becomes a no-op.
     */
    private void dismiss(AlertDialog dialog) {
        try {
            if (null != dialog && null != mActivity
                    && dialog.isShowing() && !mActivity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        		LogUtil.e(TAG, e.getMessage(), e);
        }
    }

}
