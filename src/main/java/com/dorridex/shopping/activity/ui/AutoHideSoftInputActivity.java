/*
 * Activity base that hides the soft keyboard when a touch starts outside every EditText on screen.
 * onResume scans the window's view tree for EditTexts, and dispatchTouchEvent tests each
 * ACTION_DOWN against their on-screen rectangles before passing the event on unchanged.
 */
package com.dorridex.shopping.activity.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.dorridex.shopping.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoHideSoftInputActivity extends BaseActivity {
    private ArrayList<View> editTexts;

    @Override
    protected void onResume() {
        super.onResume();
        findEditTexts();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // The list stays null until a scan finds an EditText, so a screen without any skips
            // the test.
            if (editTexts == null || editTexts.size() == 0) {
                return super.dispatchTouchEvent(ev);
            }

            for (View view : editTexts) {
                int[] location = {0, 0};
                view.getLocationInWindow(location);
                // Bounds are exclusive: an EditText at (100, 200) sized 300 x 80 spans 100 < x <
                // 400 and 200 < y < 280, so a touch at (250, 240) is inside and a touch at x = 100
                // counts as outside.
                int left = location[0], top = location[1], right = left
                        + view.getWidth(), bootom = top + view.getHeight();
                // 判断触摸位置坐标是否在控件内，如果位置在控件外，则隐藏键盘
                if (ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bootom) {
                    // 触摸点在输入框内
                    return super.dispatchTouchEvent(ev);
                }
            }
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ToastUtil.hideSoftInput(this);
            }
        }

        // The event is always dispatched; hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }


    public List<View> findEditTexts() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        return collectEditTextsIn(decorView);
    }


    /**
     * Depth-first walk that appends to the shared list without clearing it, so a later onResume
     * adds the same views again; the hit test needs only one match, so repeats do not change it.
     */
    private List<View> collectEditTextsIn(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                View view = vg.getChildAt(i);
                if (view instanceof EditText) {
                    if (editTexts == null) {
                        editTexts = new ArrayList<View>();
                    }
                    editTexts.add(view);
                }
                collectEditTextsIn(view);
            }
        }
        return editTexts;
    }
}
