/*
 * Colors an input's underline view with the theme color when the input gains focus and gray when
 * it loses it. It then forwards the event to an optional callback set through
 * setmOnFocusChangeListener.
 */
package com.dorridex.shopping.activity.ui.login;

import android.view.View;

import com.dorridex.shopping.R;

/**
 * 输入框获得焦点时把下划线变为主题色，失去焦点时恢复灰色。
 */
public class FocusLineListener implements View.OnFocusChangeListener {

    public interface FocusChangeCallback {
        void onFocusChange(View v, boolean hasFocus);
    }

    private final View line;
    private FocusChangeCallback callback;

    public FocusLineListener(View line) {
        this.line = line;
    }

    public void setmOnFocusChangeListener(FocusChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A null line is allowed; only the callback runs then.
        if (line != null) {
            line.setBackgroundResource(hasFocus ? R.color.theme_color : R.color.gray_line);
        }
        if (callback != null) {
            callback.onFocusChange(v, hasFocus);
        }
    }
}
