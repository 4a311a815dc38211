/*
 * Builds a centred vertical layout in code, with a spinner above one line of message text.
 */
package com.dorridex.shopping.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待提示框：转圈和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

    private final TextView messageView;

    public CustomProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp in pixels, truncated, e.g. density 2.625 gives 42.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        setContentView(layout);
        // Touches outside do not dismiss it, but the back key still cancels it, since cancelable
        // stays at the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * messageView exists from construction, so this works before or after show().
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
