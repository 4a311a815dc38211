/*
 * Shows the signed-in user's display name and masked phone number. On every resume it reads the
 * cached user from UserManager, draws it at once, and then requests fresh user info through the
 * presenter. When a StringDataBean reply arrives in logMessage, it updates the cache, re-reads the
 * user and redraws. The four field taps are wired but do nothing. initData registers with
 * EventBus, so WeiXin events arrive on the main thread and hide the loading indicator.
 */
package com.dorridex.shopping.activity.ui.set;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.UserBean;
import com.dorridex.shopping.bean.weixin.WeiXin;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息
 */

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{

	private DeleteAddressPresenter userInfoPresenter = null;
	boolean needRefresh = false;
	private UserBean user = null;
	private UserManager userManager = null;

	private ImageView headImg;
	private TextView nameTv,telTv,idCardTv,weixinTv,mailTv;

	@Override
	public int getLayoutId() {
		return R.layout.activity_personinfo;
	}

	@Override
	public void initViews(Context context, View view) {

		userInfoPresenter = new DeleteAddressPresenter();
		addComponent(userInfoPresenter);
		nameTv = findViewById(R.id.name_tv);
		nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		telTv = findViewById(R.id.tel_tv);
		idCardTv = findViewById(R.id.sfz_tv);

		weixinTv = findViewById(R.id.weixin_tv);
		mailTv = findViewById(R.id.mail_tv);

		headImg = findViewById(R.id.head_img);
	}

	@Override
	public void loadData() {

	}

	@Override
	public void bindListeners() {
		telTv.setOnClickListener(this);
		mailTv.setOnClickListener(this);
		weixinTv.setOnClickListener(this);
		idCardTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tel_tv:
				break;
			case R.id.mail_tv:
				break;
			case R.id.weixin_tv:
				break;
			case R.id.sfz_tv:
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so edits made in other screens appear when returning.
		userManager = UserManager.getInstance(context);
		user = userManager.getUser();
		showUserInfo();
		// The cached values show first; the network reply later overwrites them through
		// logMessage.
		loadUserInfo();
	}
	private void showUserInfo(){
		// A null or empty nickname falls back to the masked phone number, so the name field is
		// never left blank while a phone is known.
		String userName = !TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : StringUtils.maskPhone(user.getPhoneNo());
		nameTv.setText(userName);
		telTv.setText(StringUtils.maskPhone(user.getPhoneNo()));
	}

	private void loadUserInfo(){
		HashMap<String,String> map=new HashMap<>();
		userInfoPresenter.request(ApiConstants.USER_INFO_URL,map);
	}
	@Override
	public void logMessage(Object info) {
		// Replies of any other type are ignored.
		if (info instanceof StringDataBean) {
			StringDataBean stringDataBean = (StringDataBean) info;
			userManager.updateUser(stringDataBean.getData());
			user = userManager.getUser();
			showUserInfo();
		}
	}

	@Override
	protected void initData() {
		// Registering is what lets EventBus deliver to the @Subscribe method below.
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handEventBus(WeiXin weiXinPayResult) {
		hideLoading();
		LogUtil.getInstance().log("test", "SettingActivity--" + weiXinPayResult.getCode() + "--" + weiXinPayResult.getCode());
		if (weiXinPayResult.getType() == 1 && weiXinPayResult.getErrCode() != 0) {
			return;
		}
	}
}
