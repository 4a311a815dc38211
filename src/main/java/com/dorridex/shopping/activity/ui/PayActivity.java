/*
 * Lets the user pick a payment method for an order and pay. The launcher passes an order string
 * and an amount. loadData shows the amount and asks PayPresenter for payment methods, which arrive
 * in showPayWays together with the trade data the pay request needs. Paying sends that trade data
 * and the chosen method's pay code to the presenter. For pay code "64", the returned WeixinPayInfo
 * goes to WeixinPayManager and the final result arrives later as a WeiXin event on EventBus; any
 * other code treats the presenter's success as paid, sets RESULT_OK and closes.
 */
package com.dorridex.shopping.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.adapter.PayWayListAdapter;
import com.dorridex.shopping.activity.presenter.PayPresenter;
import com.dorridex.shopping.activity.view.PayView;
import com.dorridex.shopping.bean.PayWayBean;
import com.dorridex.shopping.bean.WeixinPayInfo;
import com.dorridex.shopping.bean.weixin.WeiXin;
import com.dorridex.shopping.function.pay.WeixinPayManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, PayView {

    private ListView payListView;
    private View payButton;
    private TextView moneyText;
    private ArrayList<PayWayBean> payWays = new ArrayList<>();
    /**
     * Null until a row is tapped; the pay button shows a toast and does nothing while it is null.
     */
    private PayWayBean selectedPayWay = null;

    /**
     * Set by showPayWays, not taken from the launch extra; while it is empty the pay button shows
     * a toast and stops.
     */
    private String tradeData = "";
    private PayWayListAdapter payWayAdapter = null;
    private PayPresenter payPresenter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_to_pay:
                if (selectedPayWay == null) {
                    showToast("请选择支付方式");
                    return;
                }

                if (StringUtils.isEmpty(tradeData)) {
                    showToast("请刷新页面");
                    return;
                }
                payPresenter.pay(tradeData, selectedPayWay.getPay_code());
                break;

        }
    }

    @Override
    public void initViews(Context context, View rootView) {
        payPresenter = new PayPresenter();
        addComponent(payPresenter);

        payListView = (ListView) findViewById(R.id.listview1);
        payButton = findViewById(R.id.go_to_pay);
        moneyText = (TextView) findViewById(R.id.money_tv);

    }

    @Override
    public void bindListeners() {
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Single selection: every method's flag is cleared, the tapped one is set, and
                // selectedPayWay keeps it for the pay click.
                for (PayWayBean payWayBean : payWays) {
                    payWayBean.setSelect(false);
                }
                PayWayBean bean = payWays.get(i);
                bean.setSelect(true);
                selectedPayWay = payWays.get(i);
                payWayAdapter.notifyDataSetChanged();
            }
        });

        payButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        payWayAdapter = new PayWayListAdapter(context, payWays);
        payListView.setAdapter(payWayAdapter);

        float money = getIntent().getFloatExtra("money", .0f);
        // The amount extra is divided by 100 before formatting; for example, 1250 becomes 12.5 and
        // is shown after a ¥ sign, and a missing extra gives 0.
        String moneyStr = StringUtils.formatPrice(money / 100.0f);
        moneyText.setText("¥" + moneyStr);

        payPresenter.loadPayWays(getIntent().getStringExtra("data"));

    }

    /**
     * Both launchers write the "data" and "money" extras that loadData reads; this one lets the
     * caller receive RESULT_OK.
     */
    public static void startForResult(Activity activity, String data, float totalMoney, int requestCode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("money", totalMoney);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String data, float totalMoney) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("money", totalMoney);
        context.startActivity(intent);
    }

    @Override
    public void showPayWays(String data, ArrayList<PayWayBean> payWayList) {
        tradeData = data;
        payWays.clear();
        payWays.addAll(payWayList);
        payWayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPayFinished(boolean success) {
    }

    @Override
    public void onPayInfoReceived(boolean success, WeixinPayInfo weixinInfo) {
        if (success) {
            if (selectedPayWay.getPay_code().equals("64")) {
                WeixinPayManager.getInstance().pay(weixinInfo);
            } else {
                showToast("支付成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    /**
     * Called on the main thread for WeiXin events posted to EventBus after initData registers this
     * screen. Error code 0 finishes with RESULT_OK, -1 shows a failure toast, and other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(WeiXin weixin) {
        if (weixin != null) {
            if (weixin.getErrCode() == 0) {
                ToastUtil.show("支付成功");
                setResult(RESULT_OK);
                finish();
            } else if (weixin.getErrCode() == -1) {
                ToastUtil.show("支付失败");
            }

        }
    }
}
