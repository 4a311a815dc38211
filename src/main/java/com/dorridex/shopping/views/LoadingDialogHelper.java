/*
 * Shows one reusable progress dialog for a context and hides it again. The dialog is created
 * lazily on the first show, and later show calls only change its message. Releasing the Back key
 * on the dialog hides it and then calls the registered listener, so the screen can cancel its
 * work.
 */
package com.dorridex.shopping.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dorridex.shopping.R;

/**
 * 管理界面的等待提示框；按返回键关闭提示框时通知监听者（界面据此取消请求）
 */
public class LoadingDialogHelper {

    public interface OnDialogKeyBackListener {
        void onKeyBackListener();
    }

    private final Context context;
    private CustomProgressDialog dialog;
    private OnDialogKeyBackListener onDialogKeyBackListener;

    public LoadingDialogHelper(Context context) {
        this.context = context;
    }

    public void setOnDialogKeyBackListener(OnDialogKeyBackListener onDialogKeyBackListener) {
        this.onDialogKeyBackListener = onDialogKeyBackListener;
    }

    public void showWaitingDialog() {
        showWaitingDialog(context.getString(R.string.waiting_str));
    }

    public void showWaitingDialog(String message) {
        // Nothing is shown for an Activity that is already finishing, so no dialog is opened over
        // a screen that is closing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new CustomProgressDialog(context);
            // The dialog is not cancelable, so Back does not dismiss it by itself; the key
            // listener below handles Back so that the listener also gets notified.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one press fires the listener once rather than
                    // on both down and up; returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        hideWaitingDialog();
                        if (onDialogKeyBackListener != null) {
                            onDialogKeyBackListener.onKeyBackListener();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        dialog.setMessage(message);
        // The isShowing check lets repeat calls just replace the text without showing the dialog a
        // second time.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideWaitingDialog() {
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
