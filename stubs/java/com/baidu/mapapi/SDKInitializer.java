package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (the SDK cannot be had here): there is nothing to initialize.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
