/*
 * Menu dialog built by passing the delete string resource to ActionMenuDialog; showDialog and
 * dismissDialog show and close the inherited dialog field.
 */
package com.dorridex.shopping.function.dialog;

import android.content.Context;

import com.dorridex.shopping.R;

/**
 * 评论操作菜单：删除（位置 0）
 */
public class EvaluateDeleteDialog extends ActionMenuDialog {

    public EvaluateDeleteDialog(Context context) {
        super(context, R.string.core_delete);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
