/*
 * Callback reporting whether the avatar upload finished successfully.
 */
package com.dorridex.shopping.activity.view;

/**
 * 设置头像的界面
 */
public interface UploadView {

    void onUploadComplete(boolean success);
}
