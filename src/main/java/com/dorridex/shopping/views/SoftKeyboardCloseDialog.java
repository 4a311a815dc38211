/*
 * A Dialog that can optionally hide the soft keyboard as it closes, controlled by a flag set
 * through setNeedCloseInput.
 */
package com.dorridex.shopping.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardCloseDialog extends Dialog {
    /**
     * Defaults to false, so dismiss behaves like a plain Dialog until setNeedCloseInput(true) is
     * called.
     */
    boolean isNeedCloseSoftKeyboard=false;
    public SoftKeyboardCloseDialog(Context context) {
        super(context);
    }

    public SoftKeyboardCloseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SoftKeyboardCloseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden using the window token of the focused view, so nothing is hidden
        // when no view has focus.
        if(isNeedCloseSoftKeyboard){
            InputMethodManager manager =
                    (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getCurrentFocus()!=null){
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
            }
        }

        // The dialog is always dismissed, whether or not the keyboard is hidden.
        super.dismiss();
    }

    public void setNeedCloseInput(boolean isNeedClose){
        this.isNeedCloseSoftKeyboard=isNeedClose;
    }
}
