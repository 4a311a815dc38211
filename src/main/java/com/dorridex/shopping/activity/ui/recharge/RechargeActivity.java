/*
 * Top-up screen. Two presenters load the balance and a list of preset amounts, which fill a grid.
 * Picking a grid item marks it as the only selection and writes its amount in whole units into a
 * disabled amount field. The pay button needs a non-empty amount and the WeChat option selected,
 * and asks the pay presenter to prepare a WeChat payment for the selected preset's type id.
 * onWeixinPrepared passes the result to WeixinPayManager, and the outcome comes back as a WeiXin
 * event on EventBus. Success closes the screen and opens the success screen with the amount text.
 * amountWatcher enables the pay button only for a non-zero amount and cuts input beyond two
 * decimals.
 */
package com.dorridex.shopping.activity.ui.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.presenter.RechargeBalancePresenter;
import com.dorridex.shopping.activity.presenter.RechargePayPresenter;
import com.dorridex.shopping.activity.view.MineView;
import com.dorridex.shopping.activity.view.RechargePayView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.bean.RechargeMoneyBean;
import com.dorridex.shopping.bean.WeixinPayInfo;
import com.dorridex.shopping.bean.weixin.WeiXin;
import com.dorridex.shopping.function.pay.WeixinPayManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, MineView, RechargePayView {

    private TextView moneyText;
    private ImageView wechatSelectIcon;
    private View wechatPayLayout;
    private View payButton;
    private GridView moneyGridView;
    private EditText moneyEdit;
    /**
     * Created in initViews. The adapter uses it to inflate grid items.
     */
    private LayoutInflater inflater;

    private RechargeMoneyAdapter moneyAdapter = null;
    /**
     * Single list instance the adapter reads. showMoneyList refills it in place.
     */
    private ArrayList<RechargeMoneyBean> moneyList = new ArrayList<RechargeMoneyBean>();
    /**
     * Set only by a grid tap. Because moneyEdit is disabled, its text also comes only from a grid
     * tap, so a non-empty amount means a preset is selected.
     */
    private RechargeMoneyBean selectedMoney = null;
    /**
     * Starts true, and tapping the WeChat row toggles it. Pay is refused while it is false.
     */
    private boolean wechatSelected = true;

    private RechargeBalancePresenter balancePresenter = null;
    private RechargePayPresenter payPresenter = null;

    @Override
    public void initViews(Context mContext, View rootView) {
        balancePresenter = new RechargeBalancePresenter();
        addComponent(balancePresenter);
        payPresenter = new RechargePayPresenter();
        addComponent(payPresenter);
        inflater = LayoutInflater.from(this.context);
        moneyText = (TextView) findViewById(R.id.money_tv);
        wechatSelectIcon = (ImageView) findViewById(R.id.wechat_pay_select_tv);
        wechatPayLayout = findViewById(R.id.wechat_pay_layout);
        payButton = findViewById(R.id.btn);
        moneyGridView = (GridView) findViewById(R.id.gridview);
        moneyEdit = (EditText) findViewById(R.id.money_et);
        // Disabled so the amount can only come from a preset in the grid.
        moneyEdit.setEnabled(false);
        wechatSelectIcon.setSelected(wechatSelected);
    }

    @Override
    public void bindListeners() {
        payButton.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        moneyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RechargeMoneyBean money = moneyList.get(position);
                // Clears every item first so exactly one preset stays selected.
                for (RechargeMoneyBean m : moneyList) {
                    m.setSelected(false);
                }
                money.setSelected(true);
                selectedMoney = money;
                // reqAmount is in cents and is divided with integer division, so "5000" shows as
                // 50, and "5050" also shows as 50.
                String amount = StringUtils.toInt(money.getReqAmount()) / 100 + "";
                moneyEdit.setText(amount);
                // Places the cursor after the new text.
                moneyEdit.setSelection(amount.length());
                moneyAdapter.notifyDataSetChanged();
            }
        });
        // Setting the text above fires this watcher, which updates the pay button's enabled state.
        moneyEdit.addTextChangedListener(amountWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_pay_layout:
                wechatSelected = !wechatSelected;
                wechatSelectIcon.setSelected(wechatSelected);
                break;
            case R.id.btn:
                if (StringUtils.isEmpty(moneyEdit.getText().toString())) {
                    ToastUtil.show("\u5145\u503c\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                if (!wechatSelected) {
                    ToastUtil.show("\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
                    return;
                }
                // Only the selected preset's type id is sent; the field's text is not.
                payPresenter.requestWeixinPay(selectedMoney.getRechargeTypeId());
                break;
            default:
                break;

        }
    }

    @Override
    public void loadData() {
        // The adapter must exist before loadMoneyList's result reaches showMoneyList, which
        // notifies it.
        moneyAdapter = new RechargeMoneyAdapter();
        moneyGridView.setAdapter(moneyAdapter);
        // Results come back through showBalance and showMoneyList.
        balancePresenter.loadBalance();
        payPresenter.loadMoneyList();
    }

    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text disables pay. Each setText below re-enters this method with the new text.
            String str = moneyEdit.getText().toString();
            if (TextUtils.isEmpty(str)) {
                payButton.setEnabled(false);
            } else {
                // A lone "." is cleared. The re-entry sees empty text and disables the button.
                if (".".equals(str)) {
                    moneyEdit.setText("");
                    return;
                }
                payButton.setEnabled(true);
                try {
                    // A value equal to zero, such as "0" or "0.00", disables pay. Text that fails
                    // to parse only logs and goes on to the decimal check.
                    BigDecimal money = new BigDecimal(str);
                    if (money.compareTo(BigDecimal.ZERO) == 0) {
                        payButton.setEnabled(false);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (str.contains(".")) {
                    // Splits on a literal dot. "12.345" gives ["12", "345"], which triggers the
                    // toast and becomes "12.34". The re-entry then sees two decimals and stops.
                    // "12." gives ["12"] and is left alone.
                    String[] arr = str.split("\\.");
                    if (arr.length >= 2) {
                        String chars = arr[1];
                        if (!TextUtils.isEmpty(chars) && chars.length() > 2) {
                            ToastUtil.show("\u53ea\u652f\u6301\u5c0f\u6570\u70b9\u540e\u4e24\u4f4d");
                            String amount = truncateToTwoDecimals();
                            moneyEdit.setText(amount);
                            moneyEdit.setSelection(amount.length());
                        }
                    }
                }
            }
        }
    };

    // Cuts the entered amount down to at most two decimal places.
    private String truncateToTwoDecimals() {
        // Empty text returns "0.00", text with no dot returns "", "12." returns "12.00", and
        // "12.345" returns "12.34". The watcher calls this only when there are more than two
        // decimals.
        String amount = "";
        String str = moneyEdit.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return "0.00";
        } else {
            if (str.contains(".")) {
                String[] arr = str.split("\\.");
                if (arr.length >= 2) {
                    String chars = arr[1];
                    if (!TextUtils.isEmpty(chars) && chars.length() > 2) {
                        chars = chars.substring(0, 2);
                    }
                    amount = arr[0] + "." + chars;
                } else {
                    amount = arr[0] + ".00";
                }
            } else {
                amount = "";
            }
        }
        return amount;
    }

    /**
     * Each item view is inflated fresh, without reusing convertView, and gets a new holder.
     */
    class RechargeMoneyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return moneyList.size();
        }

        @Override
        public Object getItem(int position) {
            return moneyList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.recharge_item_layout, null);
            MoneyViewHolder holder = new MoneyViewHolder(convertView);
            convertView.setTag(holder);
            bindItem(position, convertView, holder);
            return convertView;
        }

        @SuppressLint("NewApi")
        public void bindItem(int position, View parentView, MoneyViewHolder holder) {
            RechargeMoneyBean money = moneyList.get(position);

            // The preset is shown in whole units with the same integer division used on a grid
            // tap.
            holder.moneyText.setText(StringUtils.toInt(money.getReqAmount()) / 100 + "");
            // The bonus label is hidden when the give amount is empty or "0".
            if (StringUtils.isEmpty(money.getGiveAmount()) || "0".equals(money.getGiveAmount())) {
                holder.giveText.setVisibility(View.GONE);
            } else {
                holder.giveText.setVisibility(View.VISIBLE);
                holder.giveText.setText("\u8d60\u9001" + StringUtils.formatPrice(money.getGiveAmount()) + "\u5143");
            }

            // The selected flag drives the selected look of both labels, and notifyDataSetChanged
            // refreshes it after a tap.
            holder.moneyText.setSelected(money.isSelected());
            holder.giveText.setSelected(money.isSelected());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class MoneyViewHolder {
            private TextView moneyText;
            private TextView giveText;

            public MoneyViewHolder(View itemView) {
                moneyText = (TextView) itemView.findViewById(R.id.money_tv);
                giveText = (TextView) itemView.findViewById(R.id.des_tv);
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showBalance(float balance, long coupons) {
        // The balance is in cents and is divided as a float, so 12345 becomes 123.45 before
        // formatPrice.
        moneyText.setText(StringUtils.formatPrice(balance / 100) + "");
    }

    @Override
    public void showMoneyList(ArrayList<RechargeMoneyBean> moneyList) {
        // Refills the list in place so the adapter, which holds no copy, sees the new presets.
        this.moneyList.clear();
        this.moneyList.addAll(moneyList);
        moneyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWeixinPrepared(boolean success, WeixinPayInfo payInfo) {
        // When the payment is not prepared, nothing is shown.
        if (success) {
            WeixinPayManager.getInstance().pay(payInfo);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initData() {
        // Registers the screen for WeiXin payment result events.
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so views can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(WeiXin weiXin) {
        if (weiXin == null) {
            return;
        }
        // Code 0 is success and -1 is failure. Any other code is ignored without feedback.
        if (weiXin.getErrCode() == 0) {
            ToastUtil.show("\u652f\u4ed8\u6210\u529f");
            setResult(RESULT_OK);
            finish();
            // The amount field still holds its text after finish, so the success screen gets the
            // amount as entered.
            RechargeSucessActivity.start(context, moneyEdit.getText().toString());
        } else if (weiXin.getErrCode() == -1) {
            ToastUtil.show("\u652f\u4ed8\u5931\u8d25");
        }
    }
}
