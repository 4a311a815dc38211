/*
 * Lets the user pay a merchant found through scanned content. The launch content is either a JSON
 * object with phoneNo and a fixed reqAmount, or a plain phone number. Either way the phone number
 * drives a merchant lookup. Its reply arrives in logMessage, which fills the header and asks
 * payWayPresenter for the merchant's pay ways. amountWatcher filters the amount field while the
 * user types. Pressing next opens a QrcodePayDialog over canUseList, and the chosen option is paid
 * through qrcodePresenter. onPayFinished then opens the result screen with the amount, account
 * name and time kept from that payment.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.DateFormatUtils;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.presenter.PayWayPresenter;
import com.dorridex.shopping.activity.presenter.QrcodePresenter;
import com.dorridex.shopping.activity.view.PayView;
import com.dorridex.shopping.activity.view.QrcodeView;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.PayWayBean;
import com.dorridex.shopping.bean.QrcodeCanUseBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.WeixinPayInfo;
import com.dorridex.shopping.function.dialog.QrcodePayDialog;
import com.dorridex.shopping.views.SuperEditText;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWithQrcodeActivity extends BaseActivity implements View.OnClickListener, QrcodeView, PayView {

    TextView titleTv, nextBtn;
    ImageView headImg;
    SuperEditText valueEt;
    MerchantBean merchant;

    /**
     * Payment options handed to the dialog. onCanUseListLoaded refills this list in place, so
     * every new dialog gets the same list object.
     */
    ArrayList<QrcodeCanUseBean> canUseList = new ArrayList<>();

    String reqAmount;
    /**
     * Last accepted text of the amount field, used to roll back input that is too long. It starts
     * empty, so the first over-long entry clears the field.
     */
    String lastAmount = "";
    String accountName;
    String payTime;

    private DeleteAddressPresenter queryPresenter;
    private PayWayPresenter payWayPresenter;
    private QrcodePresenter qrcodePresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_with_qrcode;
    }

    @Override
    public void initViews(Context mContext, View mRoot) {
        queryPresenter = new DeleteAddressPresenter();
        addComponent(queryPresenter);
        payWayPresenter = new PayWayPresenter();
        addComponent(payWayPresenter);
        qrcodePresenter = new QrcodePresenter();
        addComponent(qrcodePresenter);

        titleTv = (TextView) findViewById(R.id.title_tv);
        nextBtn = (TextView) findViewById(R.id.next_btn);
        headImg = (ImageView) findViewById(R.id.head_img);
        valueEt = (SuperEditText) findViewById(R.id.value_et);
    }

    @Override
    public void bindListeners() {
        valueEt.addTextChangedListener(amountWatcher);

        nextBtn.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // If content is not valid JSON, the catch leaves phoneNo as the whole string and the
        // amount field stays editable. If it is JSON, the amount is fixed and the field is locked.
        String content = getIntent().getStringExtra("content");
        String phoneNo = content;
        try {
            JSONObject object = new JSONObject(content);
            phoneNo = object.optString("phoneNo");
            reqAmount = object.optString("reqAmount");
            // Setting the text runs amountWatcher, so the fixed amount is still checked: an empty
            // or zero reqAmount leaves the next button disabled.
            valueEt.setText(reqAmount);
            valueEt.setEnabled(false);
            valueEt.setDeleteVisiable(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", phoneNo);
        queryPresenter.request(ApiConstants.QUERY_MERCHANT_BY_PHONE, params);
    }

    @Override
    public void logMessage(Object mResult) {
        // Only StringDataBean replies are handled. If the data is not a JSON object, the
        // JSONException skips the whole update and merchant stays unset.
        if (mResult instanceof StringDataBean) {
            StringDataBean bean = (StringDataBean) mResult;
            try {
                JSONObject data = new JSONObject(bean.getData());
                merchant = new Gson().fromJson(data.toString(), MerchantBean.class);
                titleTv.setText(getString(R.string.pay_to_mer, merchant.getMerchantName()));
                RequestOptions options = ImageOptions.defaultOptions();
                String url = merchant.getLogoImgUrl();
                Glide.with(this).load(url).apply(options).into(headImg);
                // Pay ways are requested only once merchant is known, because the request is keyed
                // by its id.
                payWayPresenter.loadPayWays(merchant.getMerchantId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void start(Context context, String content) {
        Intent i = new Intent(context, PayWithQrcodeActivity.class);
        i.putExtra("content", content);
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            // onPay below reads merchant.getMerchantId(), so a payment relies on logMessage having
            // already stored the merchant.
            String amount = this.valueEt.getText().toString();
            if (StringUtils.isEmpty(amount)) {
                showToast("金额不能为空");
                return;
            }
            QrcodePayDialog qrcodePayDialog = new QrcodePayDialog(context, amount, canUseList);
            qrcodePayDialog.setOnPayListener(new QrcodePayDialog.OnPayListener() {
                @Override
                public void onPay(String amount, QrcodeCanUseBean canUseBean) {
                    // Kept for the result screen opened in onPayFinished.
                    accountName = canUseBean.getAccountName();
                    // Overwritten with the amount confirmed in the dialog, which may differ from
                    // the launch content's amount when the field was editable.
                    reqAmount = amount;
                    qrcodePresenter.pay(merchant.getMerchantId(), canUseBean.getPayType(), amount);
                }
            });
            qrcodePayDialog.show();
        }
    }

    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Rules are checked in order on the whole text. Empty text disables next, and a lone dot
        // is cleared. A value equal to zero, such as 0 or 0.00, disables next and returns without
        // updating lastAmount. Text that BigDecimal rejects falls through with next enabled.
        // Lengths are then capped: at most 8 characters with a dot, at most 5 without one.
        @Override
        public void afterTextChanged(Editable s) {
            String num = valueEt.getText().toString();
            if (TextUtils.isEmpty(num)) {
                nextBtn.setEnabled(false);
            } else {
                if (".".equals(num)) {
                    // Clearing re-enters this watcher with empty text, which disables next.
                    valueEt.setText("");
                    return;
                }
                nextBtn.setEnabled(true);
                try {
                    BigDecimal v = new BigDecimal(num);
                    if (v.compareTo(BigDecimal.ZERO) == 0) {
                        nextBtn.setEnabled(false);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //小数点后只能取2位，并限制输入长度
                if (num.contains(".")) {
                    // Example: 12.345 splits into 12 and 345, and the three-digit fraction is cut
                    // to 12.34. setText re-runs this watcher on the new text, and that nested run
                    // updates lastAmount before this one resumes.
                    String parts[] = num.split("\\.");
                    if (parts.length >= 2) {
                        String fraction = parts[1];
                        if (!TextUtils.isEmpty(fraction)) {
                            if (fraction.length() > 2) {
                                ToastUtil.show("只支持小数点后两位");
                                String truncated = truncateToTwoDecimals();
                                valueEt.setText(truncated);
                                valueEt.setSelection(truncated.length());
                            }
                        }
                    }
                    // Rereads the field because the truncation above may have changed it. For
                    // example, 123456.78 has 9 characters and is rolled back to lastAmount.
                    if (valueEt.getText().toString().length() > 8) {
                        valueEt.setText(lastAmount);
                        valueEt.setSelection(lastAmount.length());
                    }
                } else {
                    // Whole numbers stop at 5 digits: typing a sixth digit after 12345 restores
                    // 12345.
                    if (num.length() > 5) {
                        valueEt.setText(lastAmount);
                        valueEt.setSelection(lastAmount.length());
                    }
                }
                lastAmount = valueEt.getText().toString();
            }
        }
    };

    /**
     * 小数点后只能取两位
     */
    private String truncateToTwoDecimals() {
        // Works on the field's current text, not on the watcher's argument. 12.345 gives 12.34 and
        // 12.5 stays 12.5. 12. gives 12.00, because split drops the empty tail. Text without a dot
        // gives an empty string.
        String result = "";
        String total = valueEt.getText().toString();
        String keptFraction = "";
        if (TextUtils.isEmpty(total)) {
            return "0.00";
        }
        if (total.contains(".")) {
            String parts[] = total.split("\\.");
            if (parts.length >= 2) {
                String fraction = parts[1];
                if (!TextUtils.isEmpty(fraction)) {
                    if (fraction.length() > 2) {
                        keptFraction = fraction.substring(0, 2);
                    } else {
                        keptFraction = fraction;
                    }
                }
                result = parts[0] + "." + keptFraction;
            } else {
                result = parts[0] + ".00";
            }
        }
        return result;
    }

    @Override
    public void onCanUseListLoaded(ArrayList<QrcodeCanUseBean> canUseList) {
        // Replaces the list contents and drops every option whose payType is 16 or 64. Each
        // entry's getPayType() must be non-null, since equals is called on it.
        this.canUseList.clear();
        for (int i = 0; i < canUseList.size(); i++) {
            if (!canUseList.get(i).getPayType().equals("16") && !canUseList.get(i).getPayType().equals("64")) {
                this.canUseList.add(canUseList.get(i));
            }
        }
    }

    @Override
    public void onPayInfoReceived(boolean result, WeixinPayInfo info) {

    }

    @Override
    public void onPayFinished(boolean success) {
        // Only success acts: the time is taken now, and the result screen gets merchant, reqAmount
        // and accountName from the last onPay. On failure the screen stays open for another try.
        if (success) {
            payTime = DateFormatUtils.formatNow("yyyy.MM.dd HH:mm:ss");
            // reqAmount is the amount sent to pay().
            PayResultActivtiy.start(context, merchant, reqAmount, accountName, payTime);
            finish();
        }
    }

    @Override
    public void showPayWays(String marketingTag, ArrayList<PayWayBean> payWays) {

    }
}
