/*
 * First step of card binding: collects name, ID number and card number, checks that each is
 * non-empty and submits them through BindCardPresenter. When the presenter reports the SMS as
 * sent, the second step opens for result under request code 23. Its RESULT_OK then finishes this
 * screen with RESULT_OK too.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.presenter.BindCardPresenter;
import com.dorridex.shopping.activity.view.BindCardView;
import com.dorridex.shopping.util.StringUtils;

public class BindCardActivity1 extends BaseActivity implements View.OnClickListener, BindCardView {
	private EditText nameInput;
	private EditText idInput;
	private EditText cardInput;
	private TextView nextButton;
	BindCardPresenter presenter;

	public void initViews(Context context, View rootView) {
		presenter = new BindCardPresenter();
		addComponent(presenter);

		nameInput = (EditText) findViewById(R.id.name_et);
		idInput = (EditText) findViewById(R.id.shengfenzheng_et);
		cardInput = (EditText) findViewById(R.id.card_et);
		nextButton = (TextView) findViewById(R.id.next_btn);
	}

	public void bindListeners() {

		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			final String name = nameInput.getText().toString();
			final String id = idInput.getText().toString();
			final String card = cardInput.getText().toString();
			// Checks run in field order and stop at the first empty field, showing its toast; the
			// presenter is called only when all three are filled.
			if (StringUtils.isEmpty(name)) {
				showToast("姓名不能为空");
				return;
			}
			if (StringUtils.isEmpty(id)) {
				showToast("身份证不能为空");
				return;
			}
			if (StringUtils.isEmpty(card)) {
				showToast("卡号不能为空");
				return;
			}
			
			presenter.submitCardInfo(name, id, card);

			break;

		default:
			break;
		}
	}

	@Override
	public void onLoading(boolean isLoading) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bind_card1;
	}

	@Override
	public void loadData() {

	}

	public static void launch(Context context) {
		Intent launcher = new Intent(context, BindCardActivity1.class);

		context.startActivity(launcher);
	}

	public void onBindResult(boolean isSuccess) {
	}

	/**
	 * Only a successful send moves on to the code step; a failure leaves the user on this screen.
	 */
	public void onSmsSent(boolean isSuccess) {
		if (isSuccess) {
			BindCardActivity2.launchForResult(this, 23);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result, including a cancel from the second step, keeps this screen open.
		if (RESULT_OK == resultCode) {
			if (requestCode == 23) {
				setResult(RESULT_OK);
				finish();
			}
		}

	}

}
