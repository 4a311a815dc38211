/*
 * Describes one permission request for PermissionHelper. Only getPermissions must be implemented;
 * the result hooks do nothing by default, and the request code defaults to 10000.
 */
package com.dorridex.shopping.function.permission;

/**
 * PermissionHelper 的回调：要申请的权限和申请结果
 */
public interface PermissionCallback {

    /**
     * handleResult matches results on this code alone, so helpers that share an activity need
     * different codes.
     */
    int DEFAULT_REQUEST_CODE = 10000;

    /**
     * 需要的权限
     */
    String[] getPermissions();

    /**
     * 申请权限用的请求码
     */
    default int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    /**
     * 全部权限已授予
     */
    default void onPermissionGranted() {
    }

    /**
     * 有权限被拒绝
     */
    default void onPermissionDenied() {
    }

    /**
     * 有权限被拒绝且不再询问：说明需要到设置中打开
     */
    default void showPermissionRationale() {
    }
}
