/*
 * Behaves exactly like FocusLineListener, passing the underline view to its constructor.
 */
package com.dorridex.shopping.activity.ui.login;

import android.view.View;

/**
 * 登录、找回密码页输入框的下划线焦点效果，同 FocusLineListener。
 */
public class FocusBorderListener extends FocusLineListener {

    public FocusBorderListener(View line) {
        super(line);
    }
}
