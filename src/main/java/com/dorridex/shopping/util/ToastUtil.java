/*
 * Shows short toasts through the application context, so a pending toast keeps no Activity alive,
 * and adds small helpers for an Activity's loading indicator and soft keyboard. The String and
 * resource-id overloads both end in show(Context, String), which decides whether to post to the
 * main thread.
 */
package com.dorridex.shopping.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.activity.ui.LoadingView;

/**
 * Toast、软键盘和加载框。show 可在任意线程调用，Toast 在主线程显示。
 */
public class ToastUtil {

    /**
     * Bound to the main looper once, so posts from any thread run there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        // MyApplication.appContext must already be set, or this call fails.
        show(MyApplication.appContext, message);
    }

    public static void show(int resId) {
        show(MyApplication.appContext.getString(resId));
    }

    public static void show(final Context context, final String message) {
        // On the main thread the toast shows at once; elsewhere it is posted, because Toast needs
        // a thread with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 显示界面的加载框
     */
    public static void showLoading(Activity activity) {
        // Activities that do not implement LoadingView get nothing shown.
        if (activity instanceof LoadingView) {
            ((LoadingView) activity).showLoading();
        }
    }

    public static void showSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is nothing to attach the keyboard to, so both keyboard
        // methods then do nothing.
        if (view != null && imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            // Hiding goes through the focused view's window token.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
