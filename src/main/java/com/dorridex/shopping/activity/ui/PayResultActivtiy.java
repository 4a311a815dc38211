/*
 * Shows a finished payment's amount, payee, method and time, all taken from the launching intent,
 * and closes when the next button is tapped. start writes the extras under the keys that loadData
 * reads back, so the two sets of keys must stay in step.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.MerchantBean;

/**
 * 支付结果界面
 */
public class PayResultActivtiy extends BaseActivity {

    private TextView moneyText;
    private TextView receiverNameText;
    private TextView payMethodText;
    private TextView payTimeText;
    private TextView nextButton;
    private MerchantBean merchant;


    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }
    @Override
    public void initViews(Context context, View rootView) {
        moneyText=(TextView)findViewById(R.id.money_tv);
        receiverNameText=(TextView)findViewById(R.id.receive_name_tv);
        payMethodText=(TextView)findViewById(R.id.pay_method_tv);
        payTimeText=(TextView)findViewById(R.id.pay_time_tv);
        nextButton=(TextView)findViewById(R.id.next_btn);

    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }

    @Override
    public void loadData() {

        // The merchant arrives as a Serializable extra; only its name is shown, as the receiver.
        merchant = (MerchantBean) this.getIntent().getSerializableExtra("merchantBean");

        // Money arrives as a ready-made string; only a ¥ sign is added in front.
        moneyText.setText("¥"+this.getIntent().getStringExtra("money"));
        receiverNameText.setText(merchant.getMerchantName());
        payMethodText.setText(this.getIntent().getStringExtra("pay_method"));
        payTimeText.setText(this.getIntent().getStringExtra("pay_time"));

    }

    /**
     * The MerchantBean is stored as a Serializable extra, matching the cast in loadData.
     */
    public static void start(Context context, MerchantBean merchantBean,String money, String payMethod, String payTime){

      Intent intent=new Intent(context,PayResultActivtiy.class);
        intent.putExtra("merchantBean",merchantBean);
        intent.putExtra("money",money);
        intent.putExtra("pay_method",payMethod);
        intent.putExtra("pay_time",payTime);
      context.startActivity(intent);

    }



}
