/*
 * Fragment base that hides the soft keyboard when a touch starts outside this fragment's
 * EditTexts. The host activity, which must be a BaseFragmentActivity or the casts throw
 * ClassCastException, feeds every touch to touchListener while the fragment is resumed. Only
 * EditTexts under rootView count, so one in another fragment counts as outside.
 */
package com.dorridex.shopping.activity.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorridex.shopping.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoHideSoftInputFragment extends BaseFragment {
    private ArrayList<View> editTexts;


    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause pairs each registration with one
        // removal, so the listener is active only while the fragment is resumed.
        findEditTexts();
        ((BaseFragmentActivity)getActivity()).registerMyOnTouchListener(touchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseFragmentActivity)getActivity()).unregisterMyOnTouchListener(touchListener);
    }

    BaseFragmentActivity.OnActivityTouchListener touchListener=new BaseFragmentActivity.OnActivityTouchListener() {

        @Override
        public boolean onTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (editTexts != null && editTexts.size() != 0) {
                    for (View view : editTexts) {
                        int[] location = {0, 0};
                        view.getLocationInWindow(location);
                        int left = location[0], top = location[1], right = left
                                + view.getWidth(), bootom = top + view.getHeight();
                        // 判断触摸位置坐标是否在控件内
                        if (event.getX() > left && event.getX() < right
                                && event.getY() > top && event.getY() < bootom) {
                            // Returning false either way lets the activity dispatch the touch
                            // normally; BaseFragmentActivity ignores the result anyway.
                            return false;
                        }
                    }
                }
                // getActivity() is non-null here because the listener is only registered between
                // onResume and onPause.
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    ToastUtil.hideSoftInput(getActivity());
                }
            }
            return false;
        }
    };
    public List<View> findEditTexts() {
       // rootView is set in BaseFragment.onCreateView, which runs before onResume; as in the
       // activity version, the list grows on each scan without being cleared.
       return collectEditTextsIn(rootView);
    }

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
