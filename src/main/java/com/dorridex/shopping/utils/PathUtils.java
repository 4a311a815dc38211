/*
 * Resolves the Uri returned by an image picker to a file path, directly for file Uris and through
 * the content resolver otherwise.
 */
package com.dorridex.shopping.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由相册选图的返回结果得到图片的本地路径
 */
public class PathUtils {

    public static String getImagePath(Activity activity, Intent data) {
        // data must not be null; a result without a Uri yields null.
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other Uris are queried for the media DATA column; the first row's value is returned, or
        // null when there is no cursor or no row.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
