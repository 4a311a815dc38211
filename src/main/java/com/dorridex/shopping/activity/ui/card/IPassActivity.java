/*
 * Shows the user's profile, up to four account balances and a paged bill list with pull-to-refresh
 * and load-more. loadData reads the stored user, fills the header and asks BillPresenter for the
 * first bill page and the accounts. The presenter answers through onBillsLoaded, showAccounts,
 * onLoadEnd and hideLoading. The list-gesture callbacks and these result callbacks share the
 * loading flag and currentPage: a gesture sets the flag, a result clears it, and onBillsLoaded
 * advances currentPage. Leaving the screen returns RESULT_OK to the caller.
 */
package com.dorridex.shopping.activity.ui.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.adapter.BillAdapter;
import com.dorridex.shopping.activity.presenter.BillPresenter;
import com.dorridex.shopping.activity.view.AccountView;
import com.dorridex.shopping.activity.view.BillView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.BillActivity;
import com.dorridex.shopping.activity.ui.recharge.RechargeActivity;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.bean.BillBean;
import com.dorridex.shopping.bean.UserBean;
import com.dorridex.shopping.views.EmptyViewLayout;
import com.dorridex.shopping.views.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class IPassActivity extends BaseActivity implements View.OnClickListener,
        BillView, AccountView, XListView.IXListViewListener {

    private TextView phoneView;
    private TextView nameView;
    private ImageView avatarView;
    private TextView titleView;
    private TextView companyView;
    private XListView listView = null;
    private BillAdapter billAdapter = null;
    private ArrayList<BillBean> billList = new ArrayList<>();
    /**
     * Guards onRefresh and onLoadMore so these gestures start no new request while one is pending.
     * It is cleared in hideLoading and finishLoading.
     */
    private boolean loading = false;
    /**
     * Formats the last-refresh time shown in the list header after each load.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Page size, passed to the presenter as text.
     */
    private String pageSizeText = "10";
    /**
     * Pages are counted from 1. currentPage is the next page to request, and totalPages stores the
     * total from the latest load.
     */
    private int firstPage = 1, currentPage = firstPage, totalPages;
    private UserBean user = null;
    private EmptyViewLayout emptyView;
    private View billLayout, rechargeLayout;

    private BillPresenter presenter;

    //个人账户
    private TextView balanceView1, balanceView2, balanceView3, balanceView4;
    private TextView accountTitle1, accountTitle2, accountTitle3, accountTitle4;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipass;
    }

    @Override
    public void initViews(Context context, View convertView) {
        presenter = new BillPresenter();
        addComponent(presenter);

        phoneView = (TextView) findViewById(R.id.tel_tv);
        nameView = (TextView) findViewById(R.id.name_tv);
        avatarView = (ImageView) findViewById(R.id.head_img);
        titleView = (TextView) findViewById(R.id.top_title_tv);

        billLayout = findViewById(R.id.bill_layout);
        rechargeLayout = findViewById(R.id.recharge_layout);

        balanceView1 = (TextView) findViewById(R.id.value_tv1);
        balanceView2 = (TextView) findViewById(R.id.value_tv2);
        balanceView3 = (TextView) findViewById(R.id.value_tv3);
        balanceView4 = (TextView) findViewById(R.id.value_tv4);

        accountTitle1 = (TextView) findViewById(R.id.value_title_tv1);
        accountTitle2 = (TextView) findViewById(R.id.value_title_tv2);
        accountTitle3 = (TextView) findViewById(R.id.value_title_tv3);
        accountTitle4 = (TextView) findViewById(R.id.value_title_tv4);

        companyView = (TextView) findViewById(R.id.company_tv);

        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        emptyView = (EmptyViewLayout) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // The empty view is reset on creation and switched to state 3 when there is no network.
        // onLoadEnd also sets state 3.
        emptyView.setState(0);

        if (!StringUtils.isNetworkAvailable(this.context)) {
            emptyView.setState(3);
        }
    }

    @Override
    public void bindListeners() {
        emptyView.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {
            @Override
            public void noDataClickListener(View view) {
                // Retrying from the empty view reloads page 1 directly, without checking or
                // setting the loading flag.
                loadBills(true);
            }

            @Override
            public void loadFailClickListener(View view) {
            }
        });
        billLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_layout:
                BillActivity.launch(context);
                break;
            case R.id.recharge_layout:
                RechargeActivity.start(context);
                break;
        }
    }

    @Override
    public void loadData() {
        // The user may be null, and showUserInfo then leaves the header as the layout defines it.
        user = UserManager.getInstance(context).getUser();
        showUserInfo();
        billAdapter = new BillAdapter(context, billList);
        listView.setAdapter(billAdapter);
        // The first bill page and the accounts are requested one after the other, and their
        // results arrive through separate callbacks.
        loadBills(true);

        requestAccounts();
    }

    private void showUserInfo() {
        if (user == null) {
            return;
        }
        String name = user.getNickName();
        if (!StringUtils.isEmpty(user.getDeptName())) {
            // The department is appended after a dash, so nickname "A" with department "B" shows
            // "A-B".
            nameView.setText(name + "-" + user.getDeptName());
        } else {
            nameView.setText(name);
        }
        phoneView.setText(StringUtils.maskPhone(user.getPhoneNo()));

        if (!StringUtils.isEmpty(user.getCompanyName())) {
            // The company line is set only when a company name exists; otherwise it keeps its
            // layout text.
            companyView.setText("单位：" + user.getCompanyName());
        }

        RequestOptions options = ImageOptions.getAvatarOptions();
        String avatarUrl = user.getHeadUrl();
        Glide.with(this)
                .load(avatarUrl)
                .apply(options)
                .into(avatarView);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, IPassActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while a request is pending. Otherwise it requests currentPage,
        // which is the page after the last one loaded.
        if (!loading) {
            loading = true;
            loadBills(false);
        }
    }

    /**
     * Unlike hideLoading, this also stamps the refresh time, and it is called on both successful
     * and ended loads.
     */
    public void finishLoading() {
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(dateFormat.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // Refresh always goes back to page 1, which makes onBillsLoaded replace the list.
        if (!loading) {
            loading = true;
            loadBills(true);
        }
    }

    private void loadBills(boolean isFirstPage) {
        // The empty view is reset before each request, so an earlier state is cleared until the
        // new result sets one.
        emptyView.setState(0);
        presenter.loadBills(isFirstPage ? firstPage : currentPage, pageSizeText);
    }

    private void requestAccounts() {
        presenter.loadAccounts();
    }

    @Override
    public void hideLoading() {
        // Clearing the flag and stopping both indicators here lets gestures work again even when
        // no bill result arrives.
        super.hideLoading();
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onLoadEnd() {
        finishLoading();
        emptyView.setState(3);
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the key or the header back button, returns RESULT_OK with an empty
        // intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBillsLoaded(int offset, int total, ArrayList<BillBean> billArrayList) {
        finishLoading();
        // offset is the page just loaded. With total 3, offset 2 gives currentPage 3 and load-more
        // stays on; offset 3 gives 4 > 3 and turns it off until a refresh.
        currentPage = offset + 1;
        totalPages = total;

        if (currentPage > total) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        // Page 1 replaces the list, and any later page is appended.
        if (offset == firstPage) {
            billList.clear();
        }
        billList.addAll(billArrayList);
        billAdapter.notifyDataSetChanged();
        // An empty list after loading switches the empty view to state 2 and shows the title view.
        if (billList.isEmpty()) {
            emptyView.setState(2);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAccounts(ArrayList<HashMap<String, String>> accounts) {
        // The four slots are filled by list index in order. With two accounts, slots 3 and 4
        // become INVISIBLE and keep their layout space. Each amount is divided by 100 before
        // formatting, so "500" becomes 5.0.
        if (accounts.size() >= 1) {
            String name1 = accounts.get(0).get("accountName");
            accountTitle1.setText(name1);
            float price1 = StringUtils.toFloat(accounts.get(0).get("totalAmount")) / 100f;
            String priceText = StringUtils.formatPrice(price1);
            balanceView1.setText(priceText);
        } else {
            accountTitle1.setVisibility(View.INVISIBLE);
            balanceView1.setVisibility(View.INVISIBLE);
        }
        if (accounts.size() >= 2) {
            String name2 = accounts.get(1).get("accountName");
            accountTitle2.setText(name2);
            float price2 = StringUtils.toFloat(accounts.get(1).get("totalAmount")) / 100f;
            String priceText = StringUtils.formatPrice(price2);
            balanceView2.setText(priceText);
        } else {
            accountTitle2.setVisibility(View.INVISIBLE);
            balanceView2.setVisibility(View.INVISIBLE);
        }
        if (accounts.size() >= 3) {
            String name3 = accounts.get(2).get("accountName");
            accountTitle3.setText(name3);
            float price3 = StringUtils.toFloat(accounts.get(2).get("totalAmount")) / 100f;
            String priceText = StringUtils.formatPrice(price3);
            balanceView3.setText(priceText);
        } else {
            accountTitle3.setVisibility(View.INVISIBLE);
            balanceView3.setVisibility(View.INVISIBLE);
        }
        if (accounts.size() >= 4) {
            String name4 = accounts.get(3).get("accountName");
            accountTitle4.setText(name4);
            float price4 = StringUtils.toFloat(accounts.get(3).get("totalAmount")) / 100f;
            String priceText = StringUtils.formatPrice(price4);
            balanceView4.setText(priceText);
        } else {
            accountTitle4.setVisibility(View.INVISIBLE);
            balanceView4.setVisibility(View.INVISIBLE);
        }
    }
}
