/*
 * Callback delivering a fee value as a string, not a number.
 */
package com.dorridex.shopping.activity.view;

/**
 * 跑腿费用（分）
 */
public interface ContactView2 {

    void showFee(String fee);
}
