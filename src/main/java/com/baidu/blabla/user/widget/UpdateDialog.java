/*
 * Offers an app update in a standard AlertDialog with a title, a message and two buttons. Choosing
 * update reports CONFIRM_UPDATE to StatUpdateAgent, opens downloadUrl with an ACTION_VIEW intent
 * and dismisses the dialog. Choosing later reports LATER_UPDATE and dismisses it. The
 * PostChoiceListener from the constructor is passed along with each reported choice. Call doUpdate
 * to build and show the dialog; each call replaces mDialog.
 */
package com.baidu.blabla.user.widget;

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

    private AlertDialog mDialog;


    private final PostChoiceListener mPostChoiceListener;

    public UpdateDialog(Activity activity, String title, PostChoiceListener postUpdateChoiceListener) {
        mActivity = activity;
        mTitle = title;

        mPostChoiceListener = postUpdateChoiceListener;
    }

    /**
     * downloadUrl is final because the positive button's listener reads it when clicked.
     */
    public void doUpdate(final String downloadUrl, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mTitle);
        builder.setMessage(content);

        builder.setPositiveButton(mActivity.getResources().
                getString(R.string.update_now),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // The choice is reported first; the URL is then handed to whatever app
                        // handles ACTION_VIEW for it.
                        StatUpdateAgent.postUserChoice(mActivity, KirinConfig.CONFIRM_UPDATE, mPostChoiceListener);
                        mActivity.startActivity
                                (new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        // Reads the mDialog field at click time, which by then holds the dialog
                        // created below.
                        dismiss(mDialog);
                    }
                }
        );

        builder.setNegativeButton(mActivity.getResources().
                getString(R.string.update_later),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        StatUpdateAgent.postUserChoice(mActivity, KirinConfig.LATER_UPDATE, mPostChoiceListener);
                        dismiss(mDialog);
                    }
                }
        );

        try {
            // Creation and showing are guarded, so a failure here is logged and no dialog appears,
            // without any exception reaching the caller.
            mDialog = builder.create();
            mDialog.show();
        } catch(Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Same guard both buttons use: it skips a dialog that is already hidden or whose activity is
     * finishing, and logs rather than throws.
     */
    private void dismiss(AlertDialog dialog) {
        try {
            if (dialog != null && mActivity != null
                    && dialog.isShowing() && !mActivity.isFinishing())
                dialog.dismiss();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
}
