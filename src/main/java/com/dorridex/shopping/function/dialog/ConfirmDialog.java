/*
 * Wraps one AlertDialog, built in the constructor, that shows the given message and a confirm
 * button; each call to show displays that same dialog.
 */
package com.dorridex.shopping.function.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.dorridex.shopping.R;

/**
 * 显示一条消息和“确定”按钮的对话框
 */
public class ConfirmDialog {

    private final AlertDialog dialog;

    public ConfirmDialog(Context context, String message) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.core_confirm, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
