/*
 * Callbacks delivering one merchant's details and a fee string separately.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.MerchantBean;

/**
 * 商家信息和配送费（分）
 */
public interface MerchantView {

    void showMerchant(MerchantBean merchant);

    void showFee(String fee);
}
