/*
 * Wraps a Dialog holding a title, a message or custom content area, and cancel and confirm
 * buttons. Setters fill the views and record style and width; show() applies those to the window
 * through build() and then opens it, either pinned to the bottom at full width with an animation
 * or centered at 80% of the screen width. The listener hears cancel and confirm taps and every
 * dismissal.
 */
package com.dorridex.shopping.function.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorridex.shopping.R;

/**
 * 底部弹出的对话框：标题、消息或自定义内容，取消和确定两个按钮。
 * 样式 STYLE_CENTER（3）显示在屏幕中间。确定时由调用者决定是否关闭，取消时关闭。
 */
public class BottomDateDialog {

    /**
     * Any other style value, including the default 0, gives the bottom layout.
     */
    public static final int STYLE_CENTER = 3;

    public interface ConfirmListener {
        void onConfirm(View view);

        void onCancel(View view);

        void onDismiss(DialogInterface dialog);
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentLayout;
    private final TextView cancelView;
    private final TextView confirmView;
    private int style;
    private int dialogWidth;
    /**
     * Marks that a width was chosen, so any value in dialogWidth, even 0 or a LayoutParams
     * constant, overrides the defaults.
     */
    private boolean widthSet = false;
    private ConfirmListener listener;

    public BottomDateDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_date, null);
        titleView = (TextView) root.findViewById(R.id.dialog_title_tv);
        messageView = (TextView) root.findViewById(R.id.dialog_message_tv);
        contentLayout = (FrameLayout) root.findViewById(R.id.dialog_content_layout);
        cancelView = (TextView) root.findViewById(R.id.dialog_cancel_tv);
        confirmView = (TextView) root.findViewById(R.id.dialog_confirm_tv);
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        dialog.setContentView(root);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(v);
                }
                // Listener first, then dismiss, which in turn fires onDismiss.
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(v);
                }
            }
        });
        // Also fires when back or an outside tap closes the dialog; those paths don't reach the
        // listener's onCancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }
        });
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setDialogWidth(int width) {
        this.dialogWidth = width;
        this.widthSet = true;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Shows the message even for null or empty text; setContentView hides it again.
        messageView.setVisibility(View.VISIBLE);
    }

    public void setContentView(View view) {
        messageView.setVisibility(View.GONE);
        // Only one custom view is kept; a later call replaces the earlier one.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 按样式设置窗口的位置、宽度和动画
     */
    public void build() {
        // Runs on every show(), so style and width must be set before show() to take effect.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        if (style == STYLE_CENTER) {
            params.gravity = Gravity.CENTER;
            // Example: on a 1080-pixel-wide screen an unset width gives 864 pixels.
            params.width = widthSet ? dialogWidth
                    : (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        } else {
            params.gravity = Gravity.BOTTOM;
            params.width = widthSet ? dialogWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            // Only the bottom style gets the show animation.
            window.setWindowAnimations(R.style.dialog_show_style);
        }
        window.setAttributes(params);
    }

    public void show() {
        build();
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog isn't showing, so repeat calls are harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
