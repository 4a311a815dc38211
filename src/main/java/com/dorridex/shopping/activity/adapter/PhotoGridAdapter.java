/*
 * Same grid as its parent under another type name; all binding and click handling is inherited.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;

import com.dorridex.shopping.bean.SharePicEntry;

import java.util.ArrayList;

/**
 * 评价的图片宫格，与 PicGridAdapter 相同
 */
public class PhotoGridAdapter extends PicGridAdapter {

    public PhotoGridAdapter(Context context, ArrayList<SharePicEntry> list) {
        super(context, list);
    }
}
