/*
 * Resolves the app's storage paths: init picks a base directory and derives the root, cache and
 * cache subfolder paths from it. The fields stay null until init runs, and init creates no
 * directories.
 */
package com.dorridex.shopping.config;

import android.content.Context;

import java.io.File;

/**
 * 应用的存储目录：根目录在应用的外部文件目录（没有时为内部文件目录）下
 */
public class StoragePaths {

    public static String rootDirectory;
    public static String cacheDirectory;
    public static String sourceDir;
    public static String thumbnailDir;
    public static String defaultDir;

    public static void init(Context context, String appDir) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        rootDirectory = new File(base, appDir).getAbsolutePath();
        // Example: with base B and appDir "shop", cacheDirectory is B/shop/cache and sourceDir is
        // B/shop/cache/source.
        cacheDirectory = rootDirectory + "/cache";
        sourceDir = cacheDirectory + "/source";
        thumbnailDir = cacheDirectory + "/thumbnail";
        defaultDir = cacheDirectory + "/default";
    }
}
