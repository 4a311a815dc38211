/*
 * Shows one message passed in as a serialized MessageBean under the "data" extra: title, date as
 * yyyy-MM-dd, and HTML content. When the message is unread, it sends a mark-read request with the
 * message id through MessagePresenter. Leaving by the back button or system back returns the same
 * bean under "data" with RESULT_OK. Callers build the launch intent with getStartIntent.
 */
package com.dorridex.shopping.activity.ui.set;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.DateFormatUtils;
import com.dorridex.shopping.activity.presenter.MessagePresenter;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.MessageBean;

import java.util.HashMap;

/**
 * 消息详情界面
 */

public class MessageDetailActivity extends BaseActivity {
	private TextView titleTv, timeTv, contentTv;
	private MessagePresenter messagePresenter;
	private boolean dataLoaded = false;

	@Override
	public int getLayoutId() {
		return R.layout.activity_message_detail;
	}

	@Override
	public void initViews(Context context, View view) {
		messagePresenter = new MessagePresenter();
		// The presenter is registered with the base activity before loadData issues its request.
		addComponent(messagePresenter);

		titleTv = findViewById(R.id.title_tv);
		titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		timeTv = findViewById(R.id.time_tv);
		contentTv = findViewById(R.id.content_tv);
	}

	@Override
	public void loadData() {
		// The intent must carry a MessageBean under "data"; without it, bean is null and the next
		// line throws.
		MessageBean bean = (MessageBean) getIntent().getSerializableExtra("data");
		titleTv.setText(bean.getTitle());
		timeTv.setText(""+ DateFormatUtils.format(bean.getCreateTime(), null, "yyyy-MM-dd"));
		contentTv.setText(Html.fromHtml("" + bean.getContent()));
		// Only unread messages trigger the request. The bean is not changed here, so the bean
		// returned on back still reports its original read flag.
		if (!bean.isRead()) {
			String url = ApiConstants.MESSAGE_READ_URL;
			HashMap<String, String> params = new HashMap<>();
			params.put("", bean.getId());
			messagePresenter.request(url, params);
		}
	}

	@Override
	public void logMessage(Object info) {
		super.logMessage(info);
		dataLoaded = true;
	}

	@Override
	public void bindListeners() {

	}

	public static Intent getStartIntent(Context context, MessageBean bean) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		intent.putExtra("data", bean);
		return intent;
	}

	@Override
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Echoes the original extra rather than a changed copy.
		intent.putExtra("data", getIntent().getSerializableExtra("data"));
		setResult(RESULT_OK, intent);
		finish();

	}
}
