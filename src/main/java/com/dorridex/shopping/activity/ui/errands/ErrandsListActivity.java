/*
 * Lists the user's errand orders page by page, with pull-to-refresh and load-more, and opens the
 * new-errand screen. loadData binds the adapter to errandsList once. After that, every onResume,
 * pull-down or no-data tap asks ErrandsListPresenter for the first page, and pull-up asks for
 * nextPage. The presenter answers through onDataLoaded, which replaces or extends the shared list,
 * or through onLoadEnd or hideLoading; each of these clears the loading flag and stops the list's
 * indicators.
 */
package com.dorridex.shopping.activity.ui.errands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.adapter.ErrandsAdapter;
import com.dorridex.shopping.activity.presenter.ErrandsListPresenter;
import com.dorridex.shopping.activity.view.ErrandsListView;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.bean.ErrandsBean;
import com.dorridex.shopping.views.EmptyViewLayout;
import com.dorridex.shopping.views.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ErrandsListActivity extends BaseActivity implements View.OnClickListener, ErrandsListView, XListView.IXListViewListener {

	private XListView listView = null;

	private ErrandsAdapter adapter = null;

	private ArrayList<ErrandsBean> errandsList = new ArrayList<ErrandsBean>();

	/**
	 * Guards against overlapping refresh and load-more requests; cleared in hideLoading and
	 * stopRefreshing.
	 */
	private boolean loading = false;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private EmptyViewLayout emptyView;

	private TextView titleText;

	/**
	 * Sent as a string to the presenter, so each request asks for 10 items.
	 */
	private String pageSize = "10";

	private int firstPage = 1;

	/**
	 * Page requested on load-more; onDataLoaded sets it to the last loaded page plus one.
	 */
	private int nextPage = firstPage;

	private int totalPages;

	private ErrandsListPresenter presenter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_errands_list;
	}

	@Override
	public void initViews(Context context, View view) {

		presenter = new ErrandsListPresenter();
		addComponent(presenter);

		titleText = (TextView) findViewById(R.id.top_title_tv);

		listView = (XListView) findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		emptyView = (EmptyViewLayout) findViewById(R.id.empty_view);

		listView.setEmptyView(emptyView);
		// Starts in state 0 and switches to state 3 when no network is available, the same state
		// onLoadEnd sets.
		emptyView.setState(0);
		if (!StringUtils.isNetworkAvailable(this.context)) {
			emptyView.setState(3);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorridex.shopping.activity.ui.BaseActivity#bindListeners()
	 */
	@Override
	public void bindListeners() {
		emptyView.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {

			@Override
			public void noDataClickListener(View v) {
				// The no-data button reloads from the first page.
				loadData(true);
			}

			@Override
			public void loadFailClickListener(View v) {
			}
		});

		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewErrandsActivity.start(ErrandsListActivity.this.context);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void loadData() {
		// The adapter is given errandsList, the list that onDataLoaded changes before calling
		// notifyDataSetChanged.
		adapter = new ErrandsAdapter(context, errandsList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page one whenever the screen is shown, so orders created in
		// NewErrandsActivity appear on return.
		loadData(true);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, ErrandsListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onLoadMore() {

		// The flag drops a second load-more or refresh while one is still pending.
		if (!loading) {
			loading = true;
			loadData(false);
		}
	}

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
			loadData(true);
		}
	}

	private void loadData(boolean clear) {
		emptyView.setState(0);

		// clear selects page one instead of nextPage. The list itself is cleared only when that
		// page's data arrives.
		presenter.loadErrandsList(clear ? firstPage : nextPage, pageSize);
	}

	@Override
	public void hideLoading() {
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
	public void onDataLoaded(int pageNumber, int totalPages, ArrayList<ErrandsBean> list) {
		stopRefreshing();

		// Example: loading page 2 of 3 gives nextPage 3, and load-more stays on. Loading page 3 of
		// 3 gives nextPage 4, which is above 3, so pull-up is turned off.
		nextPage = pageNumber + 1;
		this.totalPages = totalPages;

		if (nextPage > totalPages) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}

		// Page one replaces the list, so a refresh drops old items; later pages append.
		if (pageNumber == firstPage) {
			errandsList.clear();
		}
		errandsList.addAll(list);
		adapter.notifyDataSetChanged();

		// An empty result switches the empty view to state 2 and shows the title text.
		if (errandsList.isEmpty()) {
			emptyView.setState(2);
			titleText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Always finishes with RESULT_OK and an empty intent, so the caller sees the same result
		// each time the user leaves by back.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
