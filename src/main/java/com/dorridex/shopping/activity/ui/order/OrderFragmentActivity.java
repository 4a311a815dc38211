/*
 * Shows the user's orders under six tabs, each tied to a status filter string, and swaps one
 * order-list fragment per status into a single container. A tab click, either from the user or
 * faked by loadData from the intent's "data" extra, marks the tab selected, takes a fragment from
 * a soft-reference cache or creates one, applies the filter, and then either switches the
 * container to it or shows the no-network overlay. currentFragment is the fragment last asked for
 * and visibleFragment is the one the container shows. The overlay's retry button switches to
 * currentFragment once the network is back.
 */
package com.dorridex.shopping.activity.ui.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.AppConfig;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.ui.BaseFragmentActivity;
import com.dorridex.shopping.activity.ui.fragment.OrderListFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class OrderFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tabAll;
	private TextView tabWaitPay;
	private TextView tabPayDone;
	private TextView tabClose;
	private TextView tabRefund;
	private TextView tabUseDone;
	private View noNetLayout;

	private AppConfig pageStateHelper = null;
	/**
	 * Keys are the fragment class's simple name plus the status, e.g. "OrderListFragment" +
	 * "WAIT_PAY". If a soft reference is cleared under memory pressure, getOrCreateFragment builds
	 * a fresh instance.
	 */
	private Map<String, SoftReference<Fragment>> fragmentCache = new HashMap<String, SoftReference<Fragment>>();
	/**
	 * Fragment last added or shown in fragment_content; null until the first successful switch,
	 * which then adds instead of hiding.
	 */
	private Fragment visibleFragment = null;
	/**
	 * Id of the last clicked tab; -1 matches no view, so the first click always goes through.
	 */
	int selectedTabId = -1;
	/**
	 * Set by showTab even when offline, so it can differ from visibleFragment until a switch
	 * succeeds.
	 */
	Fragment currentFragment = null;

	@Override
	public void initViews(Context context, View rootView) {
		tabAll = (TextView) findViewById(R.id.tab1);
		tabWaitPay = (TextView) findViewById(R.id.tab2);
		tabPayDone = (TextView) findViewById(R.id.tab3);
		tabClose = (TextView) findViewById(R.id.tab4);
		tabRefund = (TextView) findViewById(R.id.tab5);
		tabUseDone = (TextView) findViewById(R.id.tab6);
		noNetLayout = findViewById(R.id.no_net_layout);
		pageStateHelper = new AppConfig(this);
	}

	@Override
	public void bindListeners() {
		tabAll.setOnClickListener(this);
		tabWaitPay.setOnClickListener(this);
		tabPayDone.setOnClickListener(this);
		tabClose.setOnClickListener(this);
		tabRefund.setOnClickListener(this);
		tabUseDone.setOnClickListener(this);

		this.findViewById(R.id.no_net_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean networkAvailable = StringUtils.isNetworkAvailable(context);
				if (!networkAvailable) {
					return;
				}
				// Uses the currentFragment left by the last showTab, so the retry shows the tab
				// the user last picked.
				switchFragment();
				noNetLayout.setVisibility(View.GONE);
			}
		});

		// setOnClickListener makes the view clickable even with a null listener, so taps on the
		// overlay are consumed and don't reach views behind it.
		noNetLayout.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		// A second click on the selected tab does nothing. If that tab was picked while offline,
		// only the overlay button can retry it.
		if (selectedTabId == v.getId()) {
			return;
		}
		disableTabsBriefly();
		selectedTabId = v.getId();

		clearTabSelection();
		switch (v.getId()) {
		case R.id.tab1:
			tabAll.setSelected(true);
			// The All tab uses an empty status, so its cache key is just the class name.
			showTab(OrderListFragment.class, "");
			break;
		case R.id.tab2:
			tabWaitPay.setSelected(true);
			showTab(OrderListFragment.class, "WAIT_PAY");
			break;

		case R.id.tab3:
			tabPayDone.setSelected(true);
			showTab(OrderListFragment.class, "PAY_DONE");
			break;

		case R.id.tab4:
			tabClose.setSelected(true);
			showTab(OrderListFragment.class, "CLOSE");
			break;
		case R.id.tab5:
			tabRefund.setSelected(true);
			showTab(OrderListFragment.class, "REFUND");
			break;
		case R.id.tab6:
			tabUseDone.setSelected(true);
			showTab(OrderListFragment.class, "USE_DONE");
			break;
		}

	}

	// Disables the tabs for a short moment so rapid repeated clicks are ignored.
	private void disableTabsBriefly() {
		// All six tabs are disabled together and re-enabled as a group.
		tabAll.setEnabled(false);
		tabWaitPay.setEnabled(false);
		tabPayDone.setEnabled(false);
		tabClose.setEnabled(false);
		tabRefund.setEnabled(false);
		tabUseDone.setEnabled(false);

		// The Handler binds to the looper of the calling thread (the main thread, since this runs
		// from onClick). It re-enables the tabs after 300 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tabAll.setEnabled(true);
				tabWaitPay.setEnabled(true);
				tabPayDone.setEnabled(true);
				tabClose.setEnabled(true);
				tabRefund.setEnabled(true);
				tabUseDone.setEnabled(true);
			}
		}, 300);
	}

	private void clearTabSelection() {
		tabAll.setSelected(false);
		tabWaitPay.setSelected(false);
		tabPayDone.setSelected(false);
		tabClose.setSelected(false);
		tabRefund.setSelected(false);
		tabUseDone.setSelected(false);
	}

	/**
	 * Resolves the fragment for this class and status, reapplies the filter, and switches to it
	 * only when the network is available.
	 */
	public void showTab(Class<? extends Fragment> fragmentClazz, String status) {
		currentFragment = getOrCreateFragment(fragmentClazz, status);
		// Null only when reflective creation failed in getOrCreateFragment.
		if (currentFragment == null) {
			return;
		}
		if (currentFragment instanceof OrderListFragment) {
			((OrderListFragment) currentFragment).setFilter(status);
		}
		// When offline, the old fragment stays in the container under the overlay.
		if (!StringUtils.isNetworkAvailable(context)) {
			noNetLayout.setVisibility(View.VISIBLE);
			return;
		}
		switchFragment();
		noNetLayout.setVisibility(View.GONE);
	}

	/**
	 * If currentFragment is already visible, the transaction is begun but never committed, so
	 * nothing changes.
	 */
	private void switchFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (visibleFragment != null) {
			if (currentFragment != visibleFragment) {
				if (!currentFragment.isAdded()) {
					// A fragment not yet added (new, or rebuilt after its soft reference was
					// cleared) is added. An already added one is only shown again.
					ft.hide(visibleFragment).add(R.id.fragment_content, currentFragment).commit();
				} else {
					ft.hide(visibleFragment).show(currentFragment).commit();
				}
				visibleFragment = currentFragment;
			}
		} else {
			ft.add(R.id.fragment_content, currentFragment).commit();
			visibleFragment = currentFragment;
		}
	}

	private Fragment getOrCreateFragment(Class<? extends Fragment> clazz, String status) {
		SoftReference<Fragment> fragmentRef = fragmentCache.get(clazz.getSimpleName() + status);
		Fragment fragment = null;
		if (fragmentRef != null)
			fragment = fragmentRef.get();
		if (fragment == null) {
			try {
				// newInstance needs a public no-arg constructor. On failure a reference to null is
				// cached, which reads as empty, so the next call tries again.
				fragment = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragmentCache.put(clazz.getSimpleName() + status, new SoftReference<Fragment>(fragment));
		}
		return fragment;
	}

	@Override
	public void loadData() {
		Intent intent = this.getIntent();
		// Any value not matched below, including a missing extra, opens the All tab.
		String tab = intent.getStringExtra("data");
		if ("WAIT_PAY".equals(tab)) {
			// performClick runs onClick, so the intent-chosen tab goes through the same selection
			// and fragment path as a user tap.
			tabWaitPay.performClick();
		} else if ("PAY_DONE".equals(tab)) {
			tabPayDone.performClick();
		} else if ("CLOSE".equals(tab)) {
			tabClose.performClick();
		} else if ("REFUND".equals(tab)) {
			tabRefund.performClick();
		} else if ("USE_DONE".equals(tab)) {
			tabUseDone.performClick();
		} else {
			tabAll.performClick();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.order_fragmentactivity;
	}

	@Override
	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Opens the order screen on the tab named by orderStatus, e.g. "REFUND".
	 */
	public static void start(Context context, String orderStatus) {
		Intent intent = new Intent(context, OrderFragmentActivity.class);
		intent.putExtra("data", orderStatus);
		context.startActivity(intent);
	}
}
