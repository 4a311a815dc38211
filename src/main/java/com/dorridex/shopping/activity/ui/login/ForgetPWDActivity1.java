/*
 * Drives the first step of password recovery: it collects a phone number and an SMS code, and once
 * the server confirms the code it opens ForgetPWDActivity2 with that phone. initViews creates and
 * registers the two presenters and finds the views, and bindListeners then needs those views.
 * Every edit to the phone or code field runs refreshButtonStates, so the code button and the Next
 * button stay enabled only while the input checks pass. Tapping the code button asks smsPresenter
 * for a code and starts a countdown. When onCodeResend is called, accountPresenter sends the SMS.
 * Next submits the phone and code to accountPresenter.verifyCode, and the screen moves on in
 * onCodeVerified.
 */
package com.dorridex.shopping.activity.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.utils.MessageUtils;
import com.dorridex.shopping.utils.VerifyCodeTimer;
import com.dorridex.shopping.utils.ValidateUtils;
import com.dorridex.shopping.activity.presenter.AccountPresenter;
import com.dorridex.shopping.activity.presenter.SmsCodePresenter;
import com.dorridex.shopping.activity.view.ForgetPwdView;
import com.dorridex.shopping.activity.view.LoginView;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.bean.StringDataBean;

/**
 * 忘记密码第一个页面
 */
public class ForgetPWDActivity1 extends AutoHideSoftInputActivity
        implements View.OnClickListener, ForgetPwdView, LoginView {
    public TextView titleView;                      // 大标题
    // 发送验证码
    private TextView getCodeView;
    private TextView nextButton;                         // 下一步
    public EditText phoneEdit;                            // 电话号码
    public EditText codeEdit;                             // 验证码
    private View phoneLine, codeLine;              // 配合焦点变化，变化边界颜色。

    /**
     * Both presenters are created and registered through addComponent in initViews, so they are
     * null until it runs.
     */
    private AccountPresenter accountPresenter = null;
    private SmsCodePresenter smsPresenter = null;

    /**
     * The phone is attached only when it passes isPhoneValid in its non-submit mode (false). An
     * empty or invalid number still opens the screen, just with an empty phone field.
     */
    public static void start(Context context, String phoneNum) {
        Intent intent = new Intent(context, ForgetPWDActivity1.class);
        if (ValidateUtils.isPhoneValid(context, phoneNum, false)) {
            intent.putExtra("phoneNum", phoneNum);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pwd_1;
    }

    @Override
    public void initViews(Context context, View contentView) {
        accountPresenter = new AccountPresenter();
        addComponent(accountPresenter);
        smsPresenter = new SmsCodePresenter();
        addComponent(smsPresenter);

        titleView = findViewById(R.id.title_tv1);
        ValidateUtils.applyTitleStyle(titleView);
        getCodeView = findViewById(R.id.get_code_tv);
        // Both buttons start disabled, and refreshButtonStates enables them once the input
        // qualifies.
        getCodeView.setEnabled(false);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        phoneEdit = findViewById(R.id.name_et);
        codeEdit = findViewById(R.id.verify_code_et);
        phoneLine = findViewById(R.id.name_et_line);
        codeLine = findViewById(R.id.verify_code_et_line);
    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        PhoneInputFormatter inputFormatter = new PhoneInputFormatter(phoneEdit, 13);
        inputFormatter.setFormatType(PhoneInputFormatter.FormatType.mobilePhoneNumberType);
        // Each formatting pass of the phone field ends in refreshButtonStates, so both buttons
        // follow phone edits as well as code edits.
        inputFormatter.setListener(new PhoneInputFormatter.PhoneFormatListener() {
            @Override
            public void onFormatted(Editable s) {
                refreshButtonStates();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButtonStates();
            }
        });
        // The code field is capped at 6 characters.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        phoneEdit.setOnFocusChangeListener(new FocusBorderListener(phoneLine));
        codeEdit.setOnFocusChangeListener(new FocusBorderListener(codeLine));
    }

    /**
     * 刷新按钮
     */
    private void refreshButtonStates() {
        String phone = ValidateUtils.getPhone(phoneEdit);
        String code = codeEdit.getText().toString();
        if (ValidateUtils.isPhoneValid(context, phone, false)) {
            // While the phone is valid, the code button is re-enabled only if its label still
            // equals get_message_code. A countdown that has changed the label is therefore left
            // running. An invalid phone always disables the button.
            if (getCodeView.getText().toString().equals(getString(R.string.get_message_code))) {
                getCodeView.setEnabled(true);
            }
        } else {
            getCodeView.setEnabled(false);
        }
        // Next needs both checks at once. For example, a valid phone with a 4-character code that
        // fails isCodeValid keeps it disabled.
        if (ValidateUtils.isPhoneValid(context, phone, false)
                && ValidateUtils.isCodeValid(context, code, false)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void loadData() {
        // This prefills the phone handed over by start. The cursor is placed two characters past
        // the raw length; if that lies beyond the field's text, setSelection throws, and the catch
        // lets loading carry on.
        String phone = getIntent().getStringExtra("phoneNum");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            try {
                phoneEdit.setSelection(phone.length() + 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_tv:              // 提供验证码
                String phone = ValidateUtils.getPhone(phoneEdit);
                // The check runs with true here, unlike the live checks, before the loading
                // indicator, the request and a 60000 ms countdown ticking every 1000 ms on
                // getCodeView.
                if (ValidateUtils.isPhoneValid(context, phone, true)) {
                    MessageUtils.showLoading(this);
                    requestCode(phone);
                    new VerifyCodeTimer(this, 60 * 1000, 1000, getCodeView, null).start();
                }
                break;
            case R.id.next_btn:                     // 下一步
                submitReset();
                break;
        }
    }

    /**
     * 请求验证码
     */
    protected void requestCode(String phone) {
        smsPresenter.submitPhone(phone, "");
    }

    /**
     * 提交数据
     */
    public void submitReset() {
        // Phone, then code, are checked in submit mode, and the first failure stops here. Only
        // then is loading shown and verifyCode called with "03".
        String phone = ValidateUtils.getPhone(phoneEdit);
        if (ValidateUtils.isPhoneValid(context, phone, true)) {
            String code = codeEdit.getText().toString();
            if (ValidateUtils.isCodeValid(context, code, true)) {
                MessageUtils.showLoading(this);
                accountPresenter.verifyCode(phone, code, "03");
            }
        }
    }

    @Override
    public void onDataReceived(StringDataBean object) {
        // This hides the loading shown by onClick or submitReset. If hiding throws, it logs, shows
        // a toast and tries once more.
        try {
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
            MessageUtils.showToast("返回报错");
            hideLoading();
        }
    }

    @Override
    public void onCodeResend(StringDataBean stringDataBean) {
        // This reads the phone currently in the field, not the one used for the code request, and
        // sends the SMS with "03".
        String phone = ValidateUtils.getPhone(phoneEdit);
        accountPresenter.sendSmsCode(phone, "03");
    }

    @Override
    public void onCodeVerified(StringDataBean stringDataBean) {
        // This screen is not finished, so going back from the second step returns here.
        String phone = ValidateUtils.getPhone(phoneEdit);
        ForgetPWDActivity2.start(context, phone);
    }

    @Override
    public void onResult(Object o) {

    }
}
