/*
 * Callback through which a failed request passes a message string for display.
 */
package com.dorridex.shopping.activity.view;

/**
 * 请求失败时向用户说明原因
 */
public interface DataCallback {

    void showError(String error);
}
