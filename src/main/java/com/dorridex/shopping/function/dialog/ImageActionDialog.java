package com.dorridex.shopping.function.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorridex.shopping.R;

/**
 * 图片操作菜单：更换图片（位置 0）
 */
public class ImageActionDialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final AlertDialog dialog;
    private OnItemClickListener onItemClickListener;

    public ImageActionDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{context.getString(R.string.core_change_image)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(which);
                                }
                            }
                        })
                .setNegativeButton(R.string.core_cancel, null)
                .create();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
