/*
 * Fetches the user's payment code and shows it in a dialog as a QR image plus its text, for a
 * merchant to scan. loadQrCode requests it with no parameters behind the loading indicator. A
 * successful reply goes to showCode with the view's context. A failed one goes to the view's
 * showError as a DataCallback.
 */
package com.dorridex.shopping.activity.presenter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.DataCallback;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.function.qrcode.QrCodeEncoder;

/**
 * 我的付款码：向服务端取一个付款码，以二维码对话框展示给商家扫描
 */
public class QrCodePresenter extends BasePresenter {

    public void loadQrCode() {
        view.showLoading();
        get(ApiConstants.PAY_CODE, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                if (bean.isSuccess()) {
                    showCode(view.getContext(), bean.getData());
                } else {
                    ((DataCallback) view).showError(bean.getDescription());
                }
            }
        });
    }

    private void showCode(Context context, String code) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_pay_code);
        // If QR encoding throws, the error is only printed, and the dialog still opens showing the
        // code as text alone.
        try {
            ((ImageView) dialog.findViewById(R.id.pay_code_img)).setImageBitmap(QrCodeEncoder.encode(code, 480, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) dialog.findViewById(R.id.pay_code_tv)).setText(code);
        // Tapping pay_code_layout dismisses the dialog. dialog is final so the click listener can
        // reach it.
        dialog.findViewById(R.id.pay_code_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
