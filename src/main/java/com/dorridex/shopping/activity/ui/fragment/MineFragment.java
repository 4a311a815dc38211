/*
 * Drives the account screen. initViews creates three presenters and binds the views. loadData
 * shows the user cached in UserManager, and onResume asks the server for fresh user info and the
 * wallet balance. Results arrive through logMessage, which stores new user data and redraws the
 * header, and through showBalance. Clicks open order, wallet, bill, card, settings and recharge
 * screens. The pay button starts a ZXing scan whose text goes to PayWithQrcodeActivity.
 */
package com.dorridex.shopping.activity.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.presenter.QrCodePresenter;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.presenter.RechargeBalancePresenter;
import com.dorridex.shopping.activity.view.MineView;
import com.dorridex.shopping.activity.view.DataCallback;
import com.dorridex.shopping.activity.ui.BaseFragment;
import com.dorridex.shopping.activity.ui.BillActivity;
import com.dorridex.shopping.activity.ui.CardActivity;
import com.dorridex.shopping.activity.ui.PayWithQrcodeActivity;
import com.dorridex.shopping.activity.ui.ScanActivity;
import com.dorridex.shopping.activity.ui.WalletActivity;
import com.dorridex.shopping.activity.ui.order.OrderFragmentActivity;
import com.dorridex.shopping.activity.ui.recharge.RechargeActivity;
import com.dorridex.shopping.activity.ui.set.SettingActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.UserBean;
import com.dorridex.shopping.function.dialog.ConfirmDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;

public class MineFragment extends BaseFragment implements View.OnClickListener, MineView, DataCallback {


    private TextView telTv, nameTv,  moneyTv, pointsTv;
    private ImageView headImage;
    private TextView qrcodeImage, payWithQrTv;
    private View  layout1, layout2, layout3, rechargeLayout;
    private ScrollView scrollView;
    private View topView;
    private TextView allButton, button1, button2, button3, button4, button5;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Null until loadData or logMessage sets it; while null, updateUserView draws nothing and the
     * card-management click is ignored.
     */
    private UserBean user = null;
    private DeleteAddressPresenter userInfoPresenter = null;
    private RechargeBalancePresenter walletPresenter = null;
    private QrCodePresenter qrCodePresenter = null;

    @Override
    public void initViews(Context activity, View v) {
        // onResume and onClick call these presenters without null checks, so initViews must run
        // before either.
        userInfoPresenter = new DeleteAddressPresenter();
        addComponent(userInfoPresenter);
        walletPresenter = new RechargeBalancePresenter();
        addComponent(walletPresenter);
        qrCodePresenter = new QrCodePresenter();
        addComponent(qrCodePresenter);

        telTv = (TextView) v.findViewById(R.id.tel_tv);
        nameTv = (TextView) v.findViewById(R.id.name_tv);
        headImage = (ImageView) v.findViewById(R.id.head_img);
        scrollView = (ScrollView) v.findViewById(R.id.scrollview);
        layout1 = v.findViewById(R.id.layout1);
        layout2 = v.findViewById(R.id.layout2);
        layout3 = v.findViewById(R.id.layout3);
        rechargeLayout = v.findViewById(R.id.recharge_layout);
        payWithQrTv = (TextView) v.findViewById(R.id.pay_with_qr_tv);
        qrcodeImage = (TextView) v.findViewById(R.id.qrcode_img);
        moneyTv = (TextView) v.findViewById(R.id.money_tv);
        pointsTv = (TextView) v.findViewById(R.id.jifen_tv);
        allButton = (TextView) v.findViewById(R.id.all_btn);
        button1 = (TextView) v.findViewById(R.id.btn1);
        button2 = (TextView) v.findViewById(R.id.btn2);
        button3 = (TextView) v.findViewById(R.id.btn3);
        button4 = (TextView) v.findViewById(R.id.btn4);
        button5 = (TextView) v.findViewById(R.id.btn5);
        topView = v.findViewById(R.id.top_view);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        payWithQrTv.setOnClickListener(this);
        qrcodeImage.setOnClickListener(this);
        allButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        moneyTv.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
    }

    /**
     * Each order button opens OrderFragmentActivity with a status key; the other ids open their
     * own screens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.all_btn:
                OrderFragmentActivity.start(activityContext, "");
                break;
            case R.id.btn1:
                OrderFragmentActivity.start(activityContext, "WAIT_PAY");
                break;
            case R.id.btn2:
                OrderFragmentActivity.start(activityContext, "PAY_DONE");
                break;
            case R.id.btn3:
                OrderFragmentActivity.start(activityContext, "CLOSE");
                break;
            case R.id.btn4:
                OrderFragmentActivity.start(activityContext, "REFUND");
                break;
            case R.id.btn5:
                OrderFragmentActivity.start(activityContext, "USE_DONE");
                break;
            case R.id.money_tv://我的钱包
                WalletActivity.start(activityContext);
                break;
            case R.id.layout1://我的账单
                BillActivity.launch(activityContext);
                break;
            case R.id.layout2://卡管理
                if (user != null) {
                    // The card screen needs the user's card number, so this click does nothing
                    // until a user has been loaded.
                    CardActivity.start(activityContext, user.getCardNo());
                }
                break;
            case R.id.layout3://设置
                SettingActivity.start(activityContext);
                break;
            case R.id.pay_with_qr_tv:
                // The scan is started through the host activity, so onActivityResult here only
                // sees the result if that activity passes it on.
                new IntentIntegrator(getActivity()).setOrientationLocked(false).setCaptureActivity(ScanActivity.class).initiateScan();
                break;
            case R.id.qrcode_img:
                qrCodePresenter.loadQrCode();
                break;
            case R.id.recharge_layout://充值
                RechargeActivity.start(activityContext);
                break;
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void loadData() {
        // Shows the cached user right away; onResume then requests fresh data from the server.
        super.loadData();
        user = UserManager.getInstance(activityContext).getUser();
        updateUserView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAdded() is true whenever the fragment is attached, so the refresh runs on each resume
        // while attached.
        if (isVisible() || isAdded()) {
            requestUserInfo();
            walletPresenter.loadBalance();
        }
    }

    private void requestUserInfo() {
        // The user-info request is sent with no parameters.
        HashMap<String, String> map = new HashMap<>();
        userInfoPresenter.request(ApiConstants.USER_INFO_URL, map);
    }


    @Override
    public void logMessage(Object objBean) {
        if (objBean instanceof StringDataBean) {
            StringDataBean str = (StringDataBean) objBean;
            UserManager.getInstance(activityContext).updateUser(str.getData());
            user = UserManager.getInstance(activityContext).getUser();
            updateUserView();
        }
    }

    private void updateUserView() {
        // When user is null the views keep whatever they showed before.
        if (user == null) {
            return;
        }
        String name = user.getNickName();
        nameTv.setText(name);
        // The phone number is passed through StringUtils.maskPhone before it is shown.
        telTv.setText(StringUtils.maskPhone(user.getPhoneNo()));
        String status = user.getUserLevel();
        int topDrable;
        if ("".equals(status)) {
            topDrable = R.drawable.dengji_1;
        } else if ("".equals(status)) {
            topDrable = R.drawable.dengji_2;
        } else if ("".equals(status)) {
            topDrable = R.drawable.dengji_3;
        } else if ("".equals(status)) {
            topDrable = R.drawable.dengji_4;
        } else if ("".equals(status)) {
            topDrable = R.drawable.dengji_5;
        } else if ("".equals(status)) {
            topDrable = R.drawable.dengji_6;
        } else {
            topDrable = R.drawable.dengji_1;
        }
        topView.setBackgroundResource(topDrable);

        RequestOptions requestOptions = ImageOptions.defaultOptions();
        String head = user.getHeadUrl();
        // Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this)
                .load(head)
                .apply(requestOptions)
                .into(headImage);
    }


    @Override
    public void showBalance(float balance, long points) {
        // The balance is divided by 100 before formatting, so a balance of 1250 is passed to
        // formatPrice as 12.5.
        moneyTv.setText("" + StringUtils.formatPrice(balance / 100));
        pointsTv.setText("" + points);
    }

    @Override
    public void showError(String error) {
        new ConfirmDialog(activityContext, error).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the scanner; null
        // contents means the scan ended without a code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                LogUtil.getInstance().debug("test", "");
            } else {
                LogUtil.getInstance().debug("test", "");
                String content = result.getContents();
                LogUtil.getInstance().debug("test", "" + content);
                // The scanned text is passed to PayWithQrcodeActivity without any check.
                PayWithQrcodeActivity.start(activityContext, content);
            }
        }
    }

}
