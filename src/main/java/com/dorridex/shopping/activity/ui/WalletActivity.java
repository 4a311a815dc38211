/*
 * Shows the user's wallet balances and coupon counts. initViews creates two presenters, registers
 * them with addComponent and binds nine text views. loadData sends an accounts request and a
 * coupon request, and the results come back through logMessage and showYuyueCounts. logMessage
 * reads a JSON array of accounts, writes each known account code into its own view and makes that
 * view's parent visible. showYuyueCounts writes the remaining count for three coupon categories.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.presenter.CouponPresenter;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.view.WalletView;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.YhjBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements WalletView {
    private TextView coinView, kfView, hcView, apView;
    private TextView yuyueZcView, yuyueZc1View, yuyueWcView;
    private TextView wsView, cyView;

    private CouponPresenter couponPresenter = null;

    /**
     * Presenter for the wallet accounts request. Its results arrive in logMessage as a
     * StringDataBean.
     */
    private DeleteAddressPresenter walletPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    public void initViews(Context context, View convertView) {
        // Both presenters must exist before loadData runs, because loadData calls them directly.
        walletPresenter = new DeleteAddressPresenter();
        addComponent(walletPresenter);
        couponPresenter = new CouponPresenter();
        addComponent(couponPresenter);

        coinView = (TextView) findViewById(R.id.value_1);
        kfView = (TextView) findViewById(R.id.value_2);
        hcView = (TextView) findViewById(R.id.value_3);
        apView = (TextView) findViewById(R.id.value_4);
        yuyueZcView = (TextView) findViewById(R.id.value_5);
        yuyueZc1View = (TextView) findViewById(R.id.value_6);
        yuyueWcView = (TextView) findViewById(R.id.value_7);
        wsView = (TextView) findViewById(R.id.value_8);
        cyView = (TextView) findViewById(R.id.value_9);
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void loadData() {
        HashMap<String, String> params = new HashMap<>();
        // The parameter map is empty, so the endpoint constant alone selects what is fetched.
        walletPresenter.request(ApiConstants.WALLET_ACCOUNTS, params);

        couponPresenter.requestCoupons("");
    }

    @Override
    public void logMessage(Object tag) {
        // The base handling runs first. Tags that are not a StringDataBean get no further handling
        // here.
        super.logMessage(tag);
        if (tag instanceof StringDataBean) {
            StringDataBean result = (StringDataBean) tag;
            try {
                // If the data is not a JSON array, the constructor throws, the catch below runs,
                // and every view keeps its previous text.
                JSONArray jsonArray = new JSONArray(result.getData());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // optString returns an empty string for a missing key, so an entry without
                    // accountCode matches no branch and is skipped.
                    String accountCode = jsonObject.optString("accountCode");
                    String amount = jsonObject.optString("totalAmount");
                    if ("COIN".equals(accountCode)) {
                        // The raw total is divided by 100 before formatting. "12345" becomes
                        // 123.45 and is then passed to formatPrice. A row whose code never appears
                        // keeps the visibility the layout gave it.
                        coinView.setText(StringUtils.formatPrice(StringUtils.toFloat(amount) / 100f));
                        ((View) coinView.getParent()).setVisibility(View.VISIBLE);
                    } else if ("KF".equals(accountCode)) {
                        kfView.setText(StringUtils.formatPrice(StringUtils.toFloat(amount) / 100f));
                        ((View) kfView.getParent()).setVisibility(View.VISIBLE);
                    } else if ("HC".equals(accountCode)) {
                        hcView.setText(StringUtils.formatPrice(StringUtils.toFloat(amount) / 100f));
                        ((View) hcView.getParent()).setVisibility(View.VISIBLE);
                    } else if ("AP".equals(accountCode)) {
                        // AP is the only code shown unscaled and unformatted, so "12345" is
                        // displayed as 12345.
                        apView.setText(amount);
                        ((View) apView.getParent()).setVisibility(View.VISIBLE);
                    } else if ("WS".equals(accountCode)) {
                        wsView.setText(StringUtils.formatPrice(StringUtils.toFloat(amount) / 100f));
                        ((View) wsView.getParent()).setVisibility(View.VISIBLE);
                    } else if ("CY".equals(accountCode)) {
                        cyView.setText(StringUtils.formatPrice(StringUtils.toFloat(amount) / 100f));
                        ((View) cyView.getParent()).setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showYuyueCounts(ArrayList<YhjBean> coupons) {
        // Each coupon is matched by category code, and codes outside the three listed are ignored.
        // If a code appears twice, the later entry overwrites the text. An allowUseCount of 3
        // displays as "剩余3张".
        for (YhjBean yhj : coupons) {
            String categoryCode = yhj.getCategoryCode();
            if ("YUYUE_ZC".equals(categoryCode)) {
                yuyueZcView.setText("剩余" + yhj.getAllowUseCount() + "张");
            } else if ("YUYUE_ZC1".equals(categoryCode)) {
                yuyueZc1View.setText("剩余" + yhj.getAllowUseCount() + "张");
            } else if ("YUYUE_WC".equals(categoryCode)) {
                yuyueWcView.setText("剩余" + yhj.getAllowUseCount() + "张");
            }
        }
    }

    /**
     * Launches this screen from any Context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }
}
