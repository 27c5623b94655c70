/*
 * Builds a modal AlertDialog whose window content is replaced by the dialog_custom layout. That
 * layout is filled with the title from the constructor and the text resources passed to
 * addButtonAndListener. The positive button reports onSuccess and the optional negative button
 * reports onFail on the shared ICallback, and each then dismisses the dialog. Construct with a
 * title resource, then call addButtonAndListener; each call creates and shows a new dialog and
 * replaces mDialog.
 */
package com.baidu.blabla.user.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.ICallback;
import com.baidu.common.util.LogUtil;

public class CustomDialog {

    private static final String TAG = "CustomDialog";

    private Activity mActivity = null;

    private String mTitle = null;

    private AlertDialog mDialog;

    /**
     * The title resource is resolved to a string once here and reused by every dialog this
     * instance shows.
     */
    public CustomDialog(Activity activity, int title) {
        mActivity = activity;
        mTitle = mActivity.getResources().getString(title);
    }

    public void addButtonAndListener( int content, int positiveButton,
            int negativeButton, final ICallback callback) {

        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_custom, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        try {
            mDialog = builder.create();
            // The window content is swapped only after show(), once the dialog has set up its
            // window. Because setCancelable(false) is set, back presses and outside taps do not
            // close it, so users close it with the buttons.
            mDialog.show();
            mDialog.setCancelable(false);
            mDialog.getWindow().setContentView(contentView);

            ((TextView)contentView.findViewById(R.id.dialog_title)).setText(mTitle);

            ((TextView)contentView.findViewById(R.id.dialog_content)).setText(content);

            TextView ok = (TextView) contentView.findViewById(R.id.dialog_ok);
            ok.setText(positiveButton);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    dismiss(mDialog);
                }
            });

            // A negativeButton of 0 hides the cancel view, so onFail is never called for that
            // dialog.
            if (negativeButton == 0) {
                contentView.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            } else {
                TextView cancel = (TextView) contentView.findViewById(R.id.dialog_cancel);
                cancel.setText(negativeButton);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onFail();
                        }
                        dismiss(mDialog);
                    }
                });
            }
        } catch(Exception e) {
            // Any failure while showing or filling the dialog is logged and swallowed, so the
            // caller gets no error and the callback is not invoked.
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Dismisses the dialog only if it is still showing and its activity is not finishing;
     * otherwise it does nothing, and any exception is logged.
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
