/*
 * Callbacks for ImageSaveTask; onSaved receives the decoded bitmap that was written to disk.
 */
package com.dorridex.shopping.function.image;

import android.graphics.Bitmap;

/**
 * 图片保存结果，在保存线程中回调
 */
public interface ImageSaveListener {

    void onSaved(Bitmap bmp);

    void onFailed();
}
