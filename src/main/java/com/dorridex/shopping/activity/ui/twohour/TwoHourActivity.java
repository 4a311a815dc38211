/*
 * Lists the merchants of one business type, the two-hour store or takeaway, for the delivery
 * address the user has picked, with pull-to-refresh and paged loading. Each onResume asks
 * ContactPresenter for the address list. onContactsLoaded then picks an address and, when its id
 * changes, asks BusinessListPresenter for page one. That reply lands in onBusinessesLoaded and
 * fills the list the adapter shares. The loading flag, nextPage and addressId are the state that
 * ties refresh, load-more, search and the address picker together. Tapping a merchant stores the
 * chosen contact app-wide and opens TwoHourMenuListActivity for request 109, and an OK reply there
 * closes this screen too.
 */
package com.dorridex.shopping.activity.ui.twohour;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.adapter.BusinessAdapter;
import com.dorridex.shopping.activity.presenter.BusinessListPresenter;
import com.dorridex.shopping.activity.presenter.ContactPresenter;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.view.BusinessListView;
import com.dorridex.shopping.activity.view.ContactView;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.twohour.BusinessBean;
import com.dorridex.shopping.function.address.AddressPicker;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.views.EmptyViewLayout;
import com.dorridex.shopping.views.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// 2小时商城 / 外卖 商家列表
public class TwoHourActivity extends BaseActivity implements View.OnClickListener, BusinessListView, ContactView, PermissionCallback, XListView.IXListViewListener {

    private XListView listView = null;
    private BusinessAdapter adapter = null;
    /**
     * Shared with the adapter built in loadData, so it is only cleared and refilled in place, each
     * time followed by notifyDataSetChanged.
     */
    private ArrayList<BusinessBean> businesses = new ArrayList<>();
    private String busiType = "TWO_HOURS";
    /**
     * Search text sent with every request; it is set only when the search key is pressed, so
     * editing the field changes nothing until the next search.
     */
    private String keyword = "";

    private BusinessListPresenter businessPresenter;
    private PermissionHelper permissionHelper;
    private EmptyViewLayout emptyView;
    /**
     * Set by onRefresh and onLoadMore so that repeated pull gestures are dropped while a request
     * is out; stopRefreshing and hideLoading clear it.
     */
    private boolean loading = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    private String pageSize = "10";
    private int firstPage = 1;
    /**
     * Page asked for on load-more; onBusinessesLoaded sets it to the returned page plus one.
     */
    private int nextPage = firstPage;
    private int totalPages;
    private TextView titleView;
    private TextView locationView;
    private TextView searchView;
    private ContactBean selectedContact;
    private String emptyText = "";
    /**
     * Delivery address id sent with each request; onContactsLoaded and the address picker reload
     * the list only when it changes.
     */
    private String addressId = "";

    ArrayList<ContactBean> contacts = new ArrayList<>();
    AddressPicker addressPicker = null;
    private ContactPresenter contactPresenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_twohour;
    }

    @Override
    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    @Override
    public void initViews(Context context, View view) {
        // Overwrites the field default; if the extra is absent this becomes null and the title
        // check below falls to the takeaway branch.
        busiType = getIntent().getStringExtra("busiType");
        businessPresenter = new BusinessListPresenter();
        addComponent(businessPresenter);

        contactPresenter = new ContactPresenter();
        addComponent(contactPresenter);
        permissionHelper = new PermissionHelper(this, this);
        titleView = (TextView) findViewById(R.id.top_title_tv);
        locationView = (TextView) findViewById(R.id.location_tv);
        searchView = (TextView) findViewById(R.id.ct_tv);

        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        emptyView = (EmptyViewLayout) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        emptyView.setState(0);
        if (!StringUtils.isNetworkAvailable(this.context)) {
            emptyView.setState(3);
        }
        if ("TWO_HOURS".equals(busiType)) {
            titleView.setText("2小时商城");
        } else {
            titleView.setText("外卖");
        }
        // The helper asks for the location permissions returned by getPermissions; its answer
        // comes back through onRequestPermissionsResult.
        permissionHelper.requestPermissions();
    }
    @Override
    public void bindListeners() {
        emptyView.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {

            @Override
            public void noDataClickListener(View v) {
                // Retries from the first page with the current address and keyword.
                loadBusinesses(true);
            }

            @Override
            public void loadFailClickListener(View v) {
            }
        });

        locationView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The contact is stored app-wide so the menu screen can request the merchant fee
                // for the same address without loading contacts again.
                MyApplication.getInstance().setContactBean(selectedContact);
                // List positions run one ahead of the data: the row at list position 1 is
                // businesses index 0.
                TwoHourMenuListActivity.start(TwoHourActivity.this, businesses.get(position - 1), busiType);
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning false for other actions
                // leaves their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ToastUtil.hideSoftInput(TwoHourActivity.this);// 收起键盘
                    keyword = searchView.getText().toString();
                    loadBusinesses(true);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.location_tv) {
            showAddressPicker();
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back returns OK with an empty intent to whichever screen started this one, every time.
        Intent dataIntent = new Intent();
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    @Override
    public void loadData() {
        // The adapter wraps the businesses list itself, so later changes to that list need only
        // notifyDataSetChanged.
        adapter = new BusinessAdapter(context, businesses, busiType);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the address list and the chosen address are rechecked each time
        // this screen comes back to the front.
        contactPresenter.loadContacts();// 获取地址列表
    }

    public static void start(Context from, String busiType) {
        Intent intent = new Intent(from, TwoHourActivity.class);
        intent.putExtra("busiType", busiType);
        from.startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is running; loadBusinesses(false) asks for nextPage.
        if (!loading) {
            loading = true;
            loadBusinesses(false);
        }
    }
    /**
     * Clears the loading flag, ends both list animations and stamps the refresh time.
     */
    public void stopRefreshing() {
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(dateFormat.format(new Date()));
    }

    @Override
    public void onRefresh() {
        if (!loading) {
            loading = true;
            loadBusinesses(true);
        }
    }

    private void loadBusinesses(boolean refresh) {
        // The empty view is reset before each request and the reply callbacks set its final state;
        // refresh picks firstPage, load-more picks nextPage.
        emptyView.setState(0);
        businessPresenter.requestBusinesses(refresh ? firstPage : nextPage, pageSize, addressId, busiType, keyword);
    }

    @Override
    public void hideLoading() {
        // Also clears the loading flag, so a request that ends through hideLoading does not block
        // later pulls.
        super.hideLoading();
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    @Override
    public void onLoadEnd() {
        stopRefreshing();
        emptyView.setState(3);
    }

    @Override
    public void onBusinessesLoaded(int page, int totalPages, ArrayList<BusinessBean> list) {
        stopRefreshing();
        // Example: page 2 of 3 gives nextPage 3, which is not above 3, so load-more stays on; page
        // 3 gives nextPage 4 and turns it off.
        nextPage = page + 1;
        this.totalPages = totalPages;
        if (nextPage > totalPages) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        // A first-page reply (refresh, search or new address) replaces the rows; any other page
        // appends.
        if (page == firstPage) {
            businesses.clear();
        }
        businesses.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty state is set only when the merged list is empty, so an empty later page leaves
        // earlier rows on screen.
        if (businesses.isEmpty()) {
            emptyView.setState(2);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactsLoaded(ArrayList<ContactBean> list) {
        contacts.clear();
        contacts.addAll(list);

        if (contacts != null && contacts.size() > 0) {
            // The address already chosen stays selected; otherwise the first contact in the list.
            selectedContact = contacts.get(0);
            // The loop does not break, so if two contacts share the stored id the last one wins.
            for (ContactBean contact : contacts) {
                if (contact.getDeliveryAddressId().equals(addressId)) {
                    selectedContact = contact;
                }
            }
            String newAddressId = selectedContact.getDeliveryAddressId();
            // Only a different id reloads from page one; the same id keeps the rows already shown.
            if (!newAddressId.equals(addressId)) {
                addressId = newAddressId;
                loadBusinesses(true);
            }
            String addressDetail = selectedContact.getAddressDetail();
            String mapAddress = selectedContact.getMapAddress();
            String address = mapAddress;
            // Example: map address "Park Rd" with detail "Park Rd No. 5" shows the detail alone;
            // with detail "No. 5" it shows "Park RdNo. 5".
            if (!addressDetail.contains(mapAddress)) {
                address = mapAddress + addressDetail;
            } else {
                address = addressDetail;
            }
            locationView.setText(address);
        } else {
            locationView.setText("请选择地址");
            // With no address, no businesses are requested here.
            emptyView.setState(2);
        }
        // An open picker was built on the old list, so it is dismissed and rebuilt to show the
        // refreshed contacts.
        if (addressPicker != null && addressPicker.isShowing()) {
            addressPicker.dismiss();
            showAddressPicker();
        }
    }

    private void showAddressPicker() {
        // A new picker is built on each call, from the contacts list this activity fills.
        addressPicker = new AddressPicker(context, contacts);
        addressPicker.setOnAddressSelectListener(new AddressPicker.AddressSelectListener() {
            @Override
            public void onAddressSelected(ContactBean bean) {
                // A null selection changes nothing and leaves the picker open.
                if (bean != null) {
                    selectedContact = bean;
                    String addressDetail = selectedContact.getAddressDetail();
                    String mapAddress = selectedContact.getMapAddress();
                    String address = mapAddress;
                    if (!addressDetail.contains(mapAddress)) {
                        address = mapAddress + addressDetail;
                    } else {
                        address = addressDetail;
                    }
                    locationView.setText(address);
                    addressPicker.dismiss();
                    String newAddressId = selectedContact.getDeliveryAddressId();
                    // Same rule as onContactsLoaded: only a changed id reloads page one.
                    if (!newAddressId.equals(addressId)) {
                        addressId = newAddressId;
                        loadBusinesses(true);
                    }
                }
            }
        });
        addressPicker.show();
    }

    // ---- 权限 ----
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when the result belongs to its own request; other results go to
        // the base class.
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public void showPermissionRationale() {
        permissionHelper.showSettingsDialog(this, getString(R.string.open_location_str, getString(R.string.app_name)));
    }

    // ---- 结束 ----
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 109 is the code TwoHourMenuListActivity.start uses; an OK from the menu screen closes
        // this one with OK as well, passing the result one screen further back.
        if (resultCode == RESULT_OK && requestCode == 109) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
