/*
 * Runs the phone-number registration screen: it validates the typed phone number and password,
 * then hands them to presenters that either request an SMS code or submit the registration.
 * initViews creates both presenters, registers them with addComponent and looks up the views;
 * bindListeners then routes both buttons to onClick. Results come back asynchronously through
 * onSmsResult and onRegisterResult.
 */
package com.dorridex.shopping.activity.ui.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.presenter.RegisterPresenter;
import com.dorridex.shopping.activity.presenter.SmsCodePresenter;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.activity.view.RegisterView;
import com.dorridex.shopping.activity.view.SmsCodeView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.net.api.ApiUrls;
import com.dorridex.shopping.utils.AppUtils;
import com.dorridex.shopping.util.SmsCountDownTimer;
import com.dorridex.shopping.utils.UiUtils;

import java.util.HashMap;

public class RegisterActivity extends AutoHideSoftInputActivity implements View.OnClickListener, RegisterView, SmsCodeView {

	private RegisterPresenter registerPresenter = null;
	private SmsCodePresenter smsPresenter = null;
	private EditText phoneInput;
	private EditText smsInput;
	private EditText passwordInput;
	private TextView nextButton;
	private TextView getCodeView;

	public static void start(Context context) {
		context.startActivity(new Intent(context, RegisterActivity.class));
	}

	@Override
	public void initViews(Context context, View view) {
		// bindListeners dereferences nextButton and getCodeView, so it depends on initViews having
		// assigned them first.
		registerPresenter = new RegisterPresenter();
		addComponent(registerPresenter);
		smsPresenter = new SmsCodePresenter();
		addComponent(smsPresenter);
		phoneInput = (EditText) findViewById(R.id.tel_et);
		passwordInput = (EditText) findViewById(R.id.pwd_et);
		smsInput = (EditText) findViewById(R.id.sms_et);
		nextButton = (TextView) findViewById(R.id.next_btn);
		getCodeView = (TextView) findViewById(R.id.get_code_tv);
	}

	@Override
	public void bindListeners() {
		nextButton.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String tel = null;
		String pwd = null;
		String sms = null;
		// The phone text is needed by both buttons; the password and code fields are read only
		// when registering.
		tel = phoneInput.getText().toString();
		switch (v.getId()) {
			case R.id.next_btn:
			pwd = passwordInput.getText().toString();
			sms = smsInput.getText().toString();
			if (AppUtils.isEmpty(tel)) {
				showToast("用户名不能为空");
			} else if (AppUtils.checkPassword(context, pwd, true)) {
				UiUtils.showLoading(this);
				submitRegister(tel, pwd, sms);
			}
			break;

		case R.id.get_code_tv:
			// The countdown begins as soon as the request is issued, before onSmsResult reports
			// whether sending worked.
			if (AppUtils.checkPhone(context, tel, true)) {
				UiUtils.showLoading(this);
				requestSmsCode(tel);
				startCountDown();
			}
			break;
		}
	}

	protected void requestSmsCode(String tel) {
		// The endpoint is the SMS base URL plus "/phoneNumber"; "REGISTER" goes to the presenter
		// along with the number.
		String getSmsUrl = ApiUrls.SMS_CODE_URL + "/phoneNumber";
		smsPresenter.sendSmsCode(getSmsUrl, tel, "REGISTER");
	}

	private void submitRegister(String tel, String pwd, String sms) {
		// These three keys make up the whole parameter map passed to the register call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", tel);
		params.put("password", pwd);
		params.put("smsCode", sms);
		registerPresenter.register(params);

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void logMessage(Object message) {
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onRegisterResult(StringDataBean bean) {
		// A failed result leaves the screen open; the presenter shows the server's message.
		if (bean instanceof StringDataBean && bean.isSuccess()) {
			showToast("注册成功");
			finish();
		}
	}

	@Override
	public void onSmsResult(StringDataBean bean) {
		// On failure the toast shows the bean's own description text rather than a fixed message.
		UiUtils.showToast(bean.isSuccess() ? "验证码发送成功" : bean.getDescription());
	}

	// 60 s countdown on the "get code" button, ticking every second
	private void startCountDown() {
		// A new timer is created on every valid click, driving getCodeView for 60 one-second
		// ticks.
		new SmsCountDownTimer(this, 60000L, 1000L, getCodeView, null).start();
	}
}
