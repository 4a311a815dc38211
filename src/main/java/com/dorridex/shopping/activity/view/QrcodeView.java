/*
 * Callback delivering the accounts usable for QR-code payment.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.QrcodeCanUseBean;

import java.util.ArrayList;

/**
 * 扫码付款可用的账户
 */
public interface QrcodeView {

    void onCanUseListLoaded(ArrayList<QrcodeCanUseBean> canUseList);
}
