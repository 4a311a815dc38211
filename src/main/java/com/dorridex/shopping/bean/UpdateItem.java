/*
 * Read-only update description. versionCode is an int, so a newer build compares numerically, 12
 * above 9, unlike the versionName strings. The text fields default to empty, and force defaults to
 * false.
 */
package com.dorridex.shopping.bean;

/**
 * 新版本信息（启动时的更新检查返回）
 */
public class UpdateItem extends BaseBean {
    private int versionCode; // 版本号
    private String versionName = ""; // 版本名称
    private String description = ""; // 更新说明
    private String downloadUrl = ""; // 安装包地址
    private boolean force; // 是否必须更新

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForce() {
        return force;
    }
}
