/*
 * Adds a setter that takes a phone-typed listener to AddSpaceTextWatcher. The constructor does not
 * choose a pattern, so the default single group of 4 stays until setFormatType is called.
 */
package com.dorridex.shopping.activity.ui.login;

import android.widget.EditText;

/**
 * 手机号输入框的空格分组（3-4-4），逻辑见 AddSpaceTextWatcher。
 */
public class PhoneInputFormatter extends AddSpaceTextWatcher {

    public interface PhoneFormatListener extends TextFormatListener {
    }

    public PhoneInputFormatter(EditText editText, int maxLength) {
        super(editText, maxLength);
    }

    public void setListener(PhoneFormatListener listener) {
        setTextFormatListener(listener);
    }
}
