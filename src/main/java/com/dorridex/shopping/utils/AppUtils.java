/*
 * Forwards input checks to util.StringUtils and opens the pending update's download link in an
 * external viewer.
 */
package com.dorridex.shopping.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.bean.UpdateItem;
import com.dorridex.shopping.function.update.UpdateManager;
import com.dorridex.shopping.util.StringUtils;

/**
 * 输入检查（交给 util.StringUtils）和打开新版本的下载页
 */
public class AppUtils {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean checkPhone(Context context, String phone, boolean showToast) {
        return StringUtils.checkPhone(context, phone, showToast);
    }

    public static boolean checkPassword(Context context, String password, boolean showToast) {
        return StringUtils.checkPassword(context, password, showToast);
    }

    /**
     * 在浏览器中打开新版本安装包的下载地址
     */
    public static void openDownloadPage() {
        UpdateItem item = UpdateManager.getInstance().getUpdateItem();
        // With no update item or a blank URL there is nothing to open, so it returns quietly.
        if (item == null || isEmpty(item.getDownloadUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDownloadUrl()));
        // The intent starts from the application context, not an Activity, which requires
        // FLAG_ACTIVITY_NEW_TASK; if no app can handle the URL, startActivity throws
        // ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.appContext.startActivity(intent);
    }
}
