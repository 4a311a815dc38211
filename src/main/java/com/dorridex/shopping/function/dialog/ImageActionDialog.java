/*
 * Menu dialog built by passing the change-image string resource to ActionMenuDialog; show and
 * dismiss act on the inherited dialog field.
 */
package com.dorridex.shopping.function.dialog;

import android.content.Context;

import com.dorridex.shopping.R;

/**
 * 图片操作菜单：更换图片（位置 0）
 */
public class ImageActionDialog extends ActionMenuDialog {

    public ImageActionDialog(Context context) {
        super(context, R.string.core_change_image);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
