/*
 * Decides on the welcome screen whether to open the intro page, using a boolean flag in its own
 * "launch" preferences file. init never clears the flag, so callers must call
 * setFirstLaunch(false) later or the intro page opens on every start.
 */
package com.dorridex.shopping.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorridex.shopping.activity.ui.set.IntroPageActivity;

/**
 * 首次启动：记录是否首次启动，首次启动时从欢迎页打开引导页
 */
public class LaunchHelper {

    public static final String PREFS = "launch";
    public static final String KEY_FIRST_LAUNCH = "first_launch";

    private final Context context;

    public LaunchHelper(Context context) {
        this.context = context;
    }

    /**
     * 首次启动时打开引导页（它以 RESULT_OK 回到欢迎页），返回是否打开了引导页
     */
    public boolean init() {
        // A missing key counts as first launch; a context that is not an Activity never opens the
        // intro page and returns false.
        if (prefs().getBoolean(KEY_FIRST_LAUNCH, true) && context instanceof Activity) {
            IntroPageActivity.start((Activity) context, true);
            return true;
        }
        return false;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        // commit blocks until the value is written to disk, so the flag survives even if the
        // process ends right after.
        prefs().edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
