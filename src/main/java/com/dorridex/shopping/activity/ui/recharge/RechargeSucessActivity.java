/*
 * Shows the topped-up amount passed as the "data" string extra, formatted with
 * StringUtils.formatMoney.
 */
package com.dorridex.shopping.activity.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.ui.BaseActivity;

public class RechargeSucessActivity extends BaseActivity implements View.OnClickListener {

	private TextView moneyText;

	@Override
	public void initViews(Context mContext, View rootView) {
		moneyText = (TextView) findViewById(R.id.money_tv);
	}

	@Override
	public void onClick(View v) {
		// No clicks are handled, and bindListeners registers none.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_recharge_sucess;
	}

	@Override
	public void bindListeners() {

	}

	@Override
	public void loadData() {
		String data = getIntent().getStringExtra("data");
		// The string comes straight from RechargeActivity's amount field, e.g. "50".
		moneyText.setText(StringUtils.formatMoney(data));
	}

	/**
	 * info is the amount text to display. RechargeActivity passes the value of its amount field.
	 */
	public static void start(Context context, String info) {
		Intent intent = new Intent(context, RechargeSucessActivity.class);
		intent.putExtra("data", info);
		context.startActivity(intent);
	}
}
