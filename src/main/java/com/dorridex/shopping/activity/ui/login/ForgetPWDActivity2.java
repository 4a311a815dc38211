/*
 * Drives the second step of password recovery: it takes the phone passed by start, asks for a new
 * password twice and sends the phone with the encrypted password to ApiUrls.RESET_PASSWORD. A
 * single watcher on both fields keeps Next enabled only while both pass isPasswordFilled. Full
 * validation and matching happen on click. The presenter's reply arrives in logMessage, which
 * hides the loading indicator and opens LoginActivity1.
 */
package com.dorridex.shopping.activity.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.utils.MessageUtils;
import com.dorridex.shopping.utils.ValidateUtils;
import com.dorridex.shopping.activity.presenter.ResetPasswordPresenter;
import com.dorridex.shopping.activity.ui.AutoHideSoftInputActivity;
import com.dorridex.shopping.net.api.ApiUrls;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

/**
 * 忘记密码第二页
 */
public class ForgetPWDActivity2 extends AutoHideSoftInputActivity
        implements View.OnClickListener {
    public TextView titleView;                      // 大标题
    public TextView subtitleView;                 // 副标题
    private TextView nextButton;                    // 下一步
    private EditText pwdEdit, pwdConfirmEdit;    // 密码 EditText
    private View pwdLine, pwdConfirmLine;

    /**
     * This holds the phone from the "phoneNum" extra. It is read in initViews and sent unchanged
     * as "phone" in the reset request.
     */
    String phoneNum = "";
    private ResetPasswordPresenter resetPresenter = null;

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, ForgetPWDActivity2.class);
        intent.putExtra("phoneNum", phone);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pwd_2;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initViews(Context context, View contentView) {

        resetPresenter = new ResetPasswordPresenter();
        addComponent(resetPresenter);

        phoneNum = getIntent().getStringExtra("phoneNum");
        titleView = findViewById(R.id.title_tv1);
        ValidateUtils.applyTitleStyle(titleView);
        nextButton = findViewById(R.id.next_btn);
        pwdEdit = findViewById(R.id.pwd_et);
        pwdConfirmEdit = findViewById(R.id.pwd_et2);
        subtitleView = findViewById(R.id.title_tv2);
        pwdLine = findViewById(R.id.pwd_et_line);
        pwdConfirmLine = findViewById(R.id.pwd_et2_line);

    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(this);
        // One watcher serves both fields, so editing either one re-evaluates Next.
        pwdEdit.addTextChangedListener(passwordWatcher);
        pwdConfirmEdit.addTextChangedListener(passwordWatcher);
        pwdEdit.setOnFocusChangeListener(new FocusBorderListener(pwdLine));
        pwdConfirmEdit.setOnFocusChangeListener(new FocusBorderListener(pwdConfirmLine));

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Checks run in order: password, confirmation, then equality. The first failure focuses
        // the offending field or shows a toast and returns without any request.
        if (i == R.id.next_btn) {                       // 下一步
            String mPwd = pwdEdit.getText().toString();
            String mPwdConfirm = pwdConfirmEdit.getText().toString();
            if (!ValidateUtils.isPasswordValid(context, mPwd, true)) {
                pwdEdit.requestFocus();
                return;
            }
            if (!ValidateUtils.isPasswordValid(context, mPwdConfirm, true)) {
                pwdConfirmEdit.requestFocus();
                return;
            }
            if (!mPwd.equals(mPwdConfirm)) {
                MessageUtils.showToast("两次密码不一致");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phoneNum);
            // Only the output of encryptPassword is put in the request, never the typed text.
            params.put("password", ValidateUtils.encryptPassword(mPwd));

            MessageUtils.showLoading(this);
            resetPresenter.request(ApiUrls.RESET_PASSWORD, params);
        }
    }

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };

    private void updateNextButton() {
        // Only fill state matters here; isPasswordValid and the equality test wait for onClick.
        if (ValidateUtils.isPasswordFilled(pwdEdit) && ValidateUtils.isPasswordFilled(pwdConfirmEdit)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void logMessage(Object o) {
        // Any StringDataBean counts as completion, whatever its return code. It hides the loading
        // shown in onClick and launches LoginActivity1 without finishing this screen.
        if (o instanceof StringDataBean) {
            hideLoading();
            LoginActivity1.launch(context);

        }
    }
}
