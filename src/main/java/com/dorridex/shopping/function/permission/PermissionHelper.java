/*
 * Checks, requests and interprets runtime permissions for the list that a PermissionCallback
 * supplies. requestPermissions asks only for the permissions that are missing. The activity must
 * pass its onRequestPermissionsResult arguments to handleResult, which turns them into the
 * granted, denied or permanently-denied callbacks. showSettingsDialog is a separate helper that
 * opens the app's system settings page.
 */
package com.dorridex.shopping.function.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorridex.shopping.R;

import java.util.ArrayList;

/**
 * 运行时权限：检查、申请、处理结果，被拒绝后提示到设置中打开
 */
public class PermissionHelper {

    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public boolean hasPermissions() {
        // True when every listed permission is already granted, which includes the case where
        // getPermissions returns an empty array.
        return missingPermissions().length == 0;
    }

    /**
     * 申请尚未授予的权限；都已授予时直接回调 onPermissionGranted
     */
    public void requestPermissions() {
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            callback.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing, callback.getRequestCode());
        }
    }

    /**
     * 处理申请结果，请求码不是本 helper 的时返回 false
     */
    public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != callback.getRequestCode()) {
            return false;
        }
        boolean permanentlyDenied = false;
        boolean denied = false;
        // A denial counts as permanent when the system no longer asks for a rationale to be shown,
        // which is the state after the user chose not to be asked again.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanentlyDenied = true;
                }
            }
        }
        // Re-checking the live state covers an empty grantResults, which arrives when the request
        // is interrupted: denied stays false, but permissions that are still missing lead to
        // onPermissionDenied.
        if (!denied && hasPermissions()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
            // Example: with two permissions, one denied normally and one denied with
            // don't-ask-again, the helper calls onPermissionDenied and then
            // showPermissionRationale.
            if (permanentlyDenied) {
                callback.showPermissionRationale();
            }
        }
        return true;
    }

    /**
     * 提示框：可打开本应用的设置页面
     */
    public void showSettingsDialog(final Activity activity, String message) {
        // Uses the activity passed to this method, not the one given to the constructor.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(R.string.core_cancel, null)
                .setPositiveButton(R.string.core_go_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, identified by a
                        // package: URI.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }

    /**
     * Filters getPermissions down to those not yet granted and keeps their order; for example,
     * with camera granted and storage not granted, only storage is returned.
     */
    private String[] missingPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : callback.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }
}
