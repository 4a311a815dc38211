/*
 * Builds a pay dialog titled with the amount that lists the account names from the given list;
 * tapping a row hands the amount and the matching account to OnPayListener. The dialog is created
 * once in the constructor and clicks index into the same list object by position, so that list
 * must not change after construction.
 */
package com.dorridex.shopping.function.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.QrcodeCanUseBean;

import java.util.ArrayList;

/**
 * 扫码付款：显示金额和可用账户，选中账户即付款
 */
public class QrcodePayDialog {

    public interface OnPayListener {
        void onPay(String amount, QrcodeCanUseBean canUseBean);
    }

    private final AlertDialog dialog;
    private OnPayListener onPayListener;

    public QrcodePayDialog(Context context, final String amount, final ArrayList<QrcodeCanUseBean> canUseList) {
        // names[i] is the label for canUseList.get(i), so the click position can be used directly
        // as an index into the list.
        String[] names = new String[canUseList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = canUseList.get(i).getAccountName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.core_qrcode_pay_title, amount))
                .setNegativeButton(R.string.core_cancel, null);
        // With no accounts the dialog shows the no-account message, and cancel is its only button.
        if (names.length == 0) {
            builder.setMessage(R.string.core_no_account);
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The listener is read at click time, so setOnPayListener may be called after
                    // construction; without a listener a tap only closes the dialog.
                    if (onPayListener != null) {
                        onPayListener.onPay(amount, canUseList.get(which));
                    }
                }
            });
        }
        dialog = builder.create();
    }

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    public void show() {
        dialog.show();
    }
}
