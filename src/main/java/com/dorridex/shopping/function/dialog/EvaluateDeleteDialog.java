package com.dorridex.shopping.function.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorridex.shopping.R;

/**
 * 评论操作菜单：删除（位置 0）
 */
public class EvaluateDeleteDialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final AlertDialog dialog;
    private OnItemClickListener onItemClickListener;

    public EvaluateDeleteDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{context.getString(R.string.core_delete)},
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

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
