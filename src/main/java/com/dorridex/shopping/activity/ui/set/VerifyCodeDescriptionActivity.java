/*
 * Shows a static description screen for verification-code use and bolds its title. Both the back
 * button and system Back finish with RESULT_OK, so the caller sees the same result however the
 * user leaves. onClick matches no ids, and bindListeners attaches nothing.
 */
package com.dorridex.shopping.activity.ui.set;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BaseActivity;

/**
 * 验证码用法描述
 */

public class VerifyCodeDescriptionActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleTv;

	@Override
	public int getLayoutId() {
		return R.layout.activity_verifycode_description;
	}

	@Override
	public void initViews(Context context, View view) {

		titleTv = findViewById(R.id.title_tv1);
		titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	@Override
	public void loadData() {

	}

	@Override
	public void bindListeners() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			default:
				break;
		}
	}


	@Override
	public void onBackClick(View v) {
		// Routes the toolbar back button through onBackPressed so both exits set the same result.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
