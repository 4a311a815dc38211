/*
 * Builds a one-item AlertDialog menu with a cancel button and reports taps on that item to a
 * listener, which can be set after construction because it is read at click time.
 */
package com.dorridex.shopping.function.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorridex.shopping.R;

/**
 * 操作菜单：一项操作和取消，点击操作时回调它的位置（0）
 */
public class ActionMenuDialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Built once here; protected, so subclasses and classes in this package can reach it.
     */
    protected final AlertDialog dialog;
    private OnItemClickListener onItemClickListener;

    public ActionMenuDialog(Context context, int itemTextRes) {
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{context.getString(itemTextRes)},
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
}
