/*
 * Passes events to AppInitializer.trackEvent, which only logs the event id at info level.
 */
package com.dorridex.shopping.utils;

import android.content.Context;

import com.dorridex.shopping.util.AppInitializer;

/**
 * 统计事件（交给 util.AppInitializer）
 */
public class TrackingUtils {

    public static void track(Context context, String eventId) {
        AppInitializer.trackEvent(context, eventId);
    }
}
