/*
 * Singleton that shows a new-version dialog and downloads the package through the system
 * DownloadManager. setUpdateItem stores the activity and the item and shows a dialog that cannot
 * be cancelled. The confirm button passes through the optional PermissionChecker before calling
 * download. Each finish path reports to ExitListener, with true when the user should be sent to a
 * download page instead. release must be called when the activity goes away, since otherwise the
 * singleton keeps references to it.
 */
package com.dorridex.shopping.function.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.UpdateItem;
import com.dorridex.shopping.util.ToastUtil;

/**
 * 版本更新：显示新版本提示，用户同意且有存储权限时用系统下载管理器下载安装包
 */
public class UpdateManager {

    /**
     * 结束更新提示：enter 为 true 时改去下载页，false 时关闭
     */
    public interface ExitListener {
        void onDownloadChoice(boolean enter);
    }

    /**
     * 下载前检查存储权限，没有时返回 false（授权后再调用 download）
     */
    public interface PermissionChecker {
        boolean check();
    }

    private static UpdateManager instance;

    /**
     * Set by setUpdateItem and cleared by release; download does nothing while it is null.
     */
    private Activity activity;
    private UpdateItem updateItem;
    private ExitListener exitListener;
    private PermissionChecker permissionChecker;
    private AlertDialog dialog;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void setPermissionChecker(PermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    public UpdateItem getUpdateItem() {
        return updateItem;
    }

    /**
     * 显示新版本提示
     */
    public void setUpdateItem(Activity activity, UpdateItem item) {
        this.activity = activity;
        this.updateItem = item;
        // A null item ends at once with exit(false), and no dialog is shown.
        if (item == null) {
            exit(false);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title_str, item.getVersionName()))
                .setMessage(item.getDescription())
                .setCancelable(false)
                .setPositiveButton(R.string.update_now_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // If the check returns false, the download is left to the caller; the
                        // button has already closed the dialog.
                        if (permissionChecker == null || permissionChecker.check()) {
                            download();
                        }
                    }
                });
        // Forced updates get no later button, and because the dialog cannot be cancelled, the
        // update button is the only way to close it.
        if (!item.isForce()) {
            builder.setNegativeButton(R.string.update_later_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    exit(false);
                }
            });
        }
        dialog = builder.show();
    }

    /**
     * 用系统下载管理器下载安装包；不能下载时改去下载页
     */
    public void download() {
        if (activity == null || updateItem == null) {
            return;
        }
        try {
            // Any failure here, such as a malformed URL or an unusable destination, is caught
            // below and sends the user to the download page through exit(true).
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateItem.getDownloadUrl()));
            request.setTitle(activity.getString(R.string.app_name) + " " + updateItem.getVersionName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is named after the URL's last path segment in the public Downloads folder;
            // for example, a URL ending in /shop.apk is saved as shop.apk.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    Uri.parse(updateItem.getDownloadUrl()).getLastPathSegment());
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            ToastUtil.show(activity.getString(R.string.update_downloading_str));
            // Once queued, the download runs in the system, so the prompt closes with false.
            exit(false);
        } catch (Exception e) {
            exit(true);
        }
    }

    private void exit(boolean enter) {
        if (exitListener != null) {
            exitListener.onDownloadChoice(enter);
        }
    }

    /**
     * Clears the references to the activity and the listeners; updateItem stays, so getUpdateItem
     * still returns it.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
        exitListener = null;
        permissionChecker = null;
    }
}
