/*
 * Status area for lists: setState switches the spinner, the message and the single button, and the
 * click handler picks callbacks from the stored state.
 */
package com.dorridex.shopping.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.shopping.R;

/**
 * 列表的空页面：0 加载中，1 加载失败，2 暂无数据，3 网络不可用。
 * 按钮在 2 时回调 noDataClickListener；在 1、3 时先回调 loadFailClickListener，再回调 noDataClickListener（重新加载）。
 */
public class EmptyViewLayout extends LinearLayout {

    public interface ButtonClickListener {
        void noDataClickListener(View view);

        void loadFailClickListener(View view);
    }

    private final View progress;
    private final TextView messageView;
    private final TextView button;
    private ButtonClickListener listener;
    private int state;

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflated into this layout itself, so empty_view_layout must contain the three ids looked
        // up below.
        LayoutInflater.from(context).inflate(R.layout.empty_view_layout, this);
        progress = findViewById(R.id.empty_progress);
        messageView = (TextView) findViewById(R.id.empty_message_tv);
        button = (TextView) findViewById(R.id.empty_button_tv);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (listener == null) {
                    return;
                }
                // Any other state, including values outside 0 to 3, calls only
                // noDataClickListener.
                if (state == 1 || state == 3) {
                    listener.loadFailClickListener(v);
                }
                listener.noDataClickListener(v);
            }
        });
        // Starts in the loading state, with the button hidden so it cannot be clicked.
        setState(0);
    }

    public void setState(int state) {
        this.state = state;
        // Only state 0 shows the spinner, and only state 0 hides the button.
        progress.setVisibility(state == 0 ? VISIBLE : GONE);
        button.setVisibility(state == 0 ? GONE : VISIBLE);
        // Any value other than 0, 2 or 3 gets the load-failure text, e.g. 5 looks like state 1,
        // but its click skips loadFailClickListener.
        int text = state == 0 ? R.string.empty_loading : state == 2 ? R.string.empty_no_data
                : state == 3 ? R.string.no_net_str : R.string.empty_load_fail;
        messageView.setText(text);
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }
}
