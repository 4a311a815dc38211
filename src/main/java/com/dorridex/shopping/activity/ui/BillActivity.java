/*
 * Shows a paged bill list that can be filtered by account. Pull-to-refresh and load-more go
 * through requestBills to BillListPresenter, and results come back through the BillView callbacks,
 * where onBillsLoaded replaces or appends rows and decides whether more pages exist. The loading
 * flag is set by the list gestures and cleared in finishLoading and hideLoading, which keeps
 * gestures from firing overlapping requests. Account choices come from an account list request
 * whose JSON reply is parsed in logMessage, and picking one in the dialog restarts the list from
 * the first page.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.adapter.BillAdapter;
import com.dorridex.shopping.activity.presenter.BillListPresenter;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.view.BillView;
import com.dorridex.shopping.bean.BillBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.function.dialog.AccountHelper;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.views.EmptyViewLayout;
import com.dorridex.shopping.views.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends BaseActivity implements View.OnClickListener, BillView, XListView.IXListViewListener {
	private XListView listView = null;
	private BillAdapter adapter = null;
	/**
	 * Shared with the adapter, so changes show on screen after notifyDataSetChanged.
	 */
	private ArrayList<BillBean> bills = new ArrayList<BillBean>();

	/**
	 * True while a request started by a list gesture is pending.
	 */
	private boolean loading = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	AccountHelper accountHelper = new AccountHelper();

	/**
	 * Page size is passed to the presenter as text.
	 */
	private String pageSize = "10";
	private int firstPage = 1;
	/**
	 * Page to ask for on the next load-more, set from each response in onBillsLoaded.
	 */
	private int nextPage = firstPage;
	private String accountFilter = "";
	private int totalPages;

	private BillListPresenter billPresenter;
	private DeleteAddressPresenter requestManager;

	public void initViews(Context context, View rootView) {
		billPresenter = new BillListPresenter();
		addComponent(billPresenter);
		requestManager = new DeleteAddressPresenter();
		addComponent(requestManager);
		titleView = (TextView) findViewById(R.id.top_title_tv);

		contentText = (TextView) findViewById(R.id.ct_tv);

		listView = (XListView) findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);

		emptyView = (EmptyViewLayout) findViewById(R.id.empty_view);

		listView.setEmptyView(emptyView);
		// The empty view starts in state 0 and switches to state 3 when no network is available.
		emptyView.setState(0);

		if (!StringUtils.isNetworkAvailable(this.context))
			emptyView.setState(3);
	}

	public void bindListeners() {

		emptyView.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {

			@Override
			public void noDataClickListener(View item) {
				// Retrying from the empty view starts again from the first page.
				requestBills(true);
			}

			@Override
			public void loadFailClickListener(View item) {
			}

		});

		findViewById(R.id.ct_layout).setOnClickListener(this);
		accountHelper.setOnSelectListener(new AccountHelper.OnSelectListener() {

			@Override
			public void onSelected(ArrayList<AccountHelper.ContactGroupItem> selectedAccounts) {
				// Only the first selected entry becomes the filter, and the list restarts from the
				// first page.
				AccountHelper.ContactGroupItem group = selectedAccounts.get(0);
				accountCode = group.code;
				contentText.setText(group.name);
				requestBills(true);
			}
		});
	}

	/**
	 * Filled by logMessage and offered in the account dialog.
	 */
	ArrayList<AccountHelper.ContactGroupItem> accounts = new ArrayList<AccountHelper.ContactGroupItem>();

	private TextView titleView;
	private TextView contentText;
	/**
	 * Null until an account is loaded or picked; sent as the filter on every bill request.
	 */
	private String accountCode;
	private EmptyViewLayout emptyView;

	public void loadData() {
		// The adapter must exist before requestBills, because onBillsLoaded notifies it.
		adapter = new BillAdapter(context, bills);
		listView.setAdapter(adapter);
		requestBills(true);
		HashMap<String, String> params = new HashMap<String, String>();
		// The reply is parsed in logMessage into accounts.
		requestManager.request(ApiConstants.ACCOUNT_LIST, params);

		// Once accounts load, the first becomes the default filter and the list is requested again
		// from the first page; with none, the request repeats with the current code.
		accountHelper.loadAccounts(new AccountHelper.AccountCallback() {

			@Override
			public void onAccountsLoaded(ArrayList<AccountHelper.ContactGroupItem> targetAccounts) {
				StringBuffer names = new StringBuffer();
				StringBuffer codes = new StringBuffer();
				if (targetAccounts != null && targetAccounts.size() > 0) {

					AccountHelper.ContactGroupItem group = targetAccounts.get(0);
					accountCode = group.code;
					contentText.setText(group.name);
				}
				requestBills(true);

			}
		});

	}

	@Override
	public void logMessage(Object bean) {
		super.logMessage(bean);
		if (bean instanceof StringDataBean) {
			StringDataBean stringDataBean = (StringDataBean) bean;
			try {
				// The data string is read as a JSON array of account objects, each giving a code
				// and a name. A parse error is only printed, and entries added before it stay in
				// the list.
				JSONArray arrays = new JSONArray(stringDataBean.getData());
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject jsonObject = arrays.optJSONObject(i);
					String code = jsonObject.optString("accountCode");
					String total = jsonObject.optString("totalAmount");
					String name = jsonObject.optString("accountName");
					AccountHelper.ContactGroupItem account = new AccountHelper.ContactGroupItem();
					account.code = code;
					account.name = name;
					accounts.add(account);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bill;
	}

	public static void launch(Context context) {
		Intent launcher = new Intent(context, BillActivity.class);
		context.startActivity(launcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ct_layout:
			// Opens the account dialog with the entries parsed so far.
			accountHelper.showAccountDialog(context, accounts, true);
			break;
		default:
			break;
		}
	}

	public void onLoadMore() {
		// Ignored while another gesture request is pending.
		if (!loading) {
			loading = true;
			requestBills(false);
		}
	}

	public void finishLoading() {
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the list header with the current time in dateFormat's pattern.
		listView.setRefreshTime(dateFormat.format(new Date()));
	}

	public void onRefresh() {
		if (!loading) {
			loading = true;
			requestBills(true);
		}
	}

	private void requestBills(boolean refresh) {

		emptyView.setState(0);
		// A refresh always asks for firstPage; load-more asks for nextPage.
		int pageNumber = refresh ? firstPage : nextPage;
		billPresenter.loadBills(pageNumber, pageSize, accountCode);
	}

	public void hideLoading() {
		// Also clears the flag, so ending the loading state here unblocks later gestures.
		super.hideLoading();
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onLoadEnd() {
		finishLoading();
		// State 3 is the same state initViews shows when there is no network.
		emptyView.setState(3);
	}

	@Override
	public void onBackClick(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with an empty intent to the caller.
		setResult(RESULT_OK, new Intent());
		finish();

	}

	@Override
	public void onBillsLoaded(int currentPage, int total, ArrayList<BillBean> targetBills) {
		finishLoading();
		// Example: page 2 of 3 gives nextPage 3 and keeps load-more on; page 3 of 3 gives nextPage
		// 4, which is over 3, so load-more turns off.
		nextPage = currentPage + 1;
		totalPages = total;
		if (nextPage > totalPages) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		// The first page replaces the list; later pages are appended.
		if (currentPage == firstPage) {
			bills.clear();
		}
		bills.addAll(targetBills);
		adapter.notifyDataSetChanged();
		// An empty result shows state 2 and makes the title view visible.
		if (bills.isEmpty()) {
			emptyView.setState(2);
			titleView.setVisibility(View.VISIBLE);
		}

	}

}
