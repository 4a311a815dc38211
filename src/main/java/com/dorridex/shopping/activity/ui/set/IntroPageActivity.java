/*
 * Runs a three-page intro pager with a circle indicator. The first two pages are full-bleed
 * images. The last page inflates a layout with a go button. The skip link and the go button both
 * finish with RESULT_OK for the caller of start. The fromWelcome extra decides whether Back exits
 * the whole app or just closes this screen. Indicator and button sizes scale the screen size
 * against an 800×1280 reference.
 */
package com.dorridex.shopping.activity.ui.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.ContextInitializer;
import com.dorridex.shopping.util.ScreenUtils;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.login.LoginActivity1;
import com.dorridex.shopping.views.viewpageindicator.CirclePageIndicator;

public class IntroPageActivity extends BaseActivity {

	/**
	 * Read from the launching intent in initViews; when the extra is absent it stays false.
	 */
	private boolean fromWelcome = false;

	private int[] guideImages = {R.drawable.guide_1,
								 R.drawable.guide_2,
								 R.drawable.guide_3};

	/**
	 * Launched for a result with request code 0. Skip and go return RESULT_OK. A normal Back
	 * leaves the activity's default canceled result.
	 */
	public static void start(Activity activity, boolean fromWelcome) {
		Intent intent = new Intent(activity, IntroPageActivity.class);
		intent.putExtra("fromWelcome", fromWelcome);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_intro_page;
	}

	@Override
	public void initViews(Context context, View view) {
		fromWelcome = getIntent().getBooleanExtra("fromWelcome", false);

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		GuideAdapter adapter = new GuideAdapter();

		viewPager.setAdapter(adapter);
		// Keeps one neighbouring page alive on each side, which is enough for three pages.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(0);
		viewPager.setCurrentItem(0);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// The radius scales with width: on a 1080px-wide screen it is 1080 × 10 / 800 = 13.5px.
		indicator.setRadius(ScreenUtils.getScreenWidth() * 10 / 800f);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// The bottom margin is 160/1280 of the height: on a 1920px-tall screen it is 240px.
		layoutParams.bottomMargin = (int) (ScreenUtils.getScreenHeight() * 160 / 1280f);


		findViewById(R.id.goto_login_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens login without finishing, so the intro stays in the back stack.
				LoginActivity1.launch(context);
			}
		});

		findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void loadData() {

	}

	@Override
	public void bindListeners() {

	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The last page takes its look from item_guide. For that position, guideImages only
			// contributes to the page count, and only the earlier positions display their
			// drawable.
			if (position == guideImages.length - 1) {
				View view = LayoutInflater.from(context)
						.inflate(R.layout.item_guide, container, false);
				TextView goBtn = (TextView) view.findViewById(R.id.btn_go);
				goBtn.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) goBtn.getLayoutParams();
				if(StringUtils.isTablet(context) && ContextInitializer.hasNavigationBar()){
					// Tablets with a navigation bar use (140−25)/1280 = 115/1280 of the height
					// instead of 130/1280; on a 1280px-tall screen that is 115px instead of 130px.
					layoutParams.bottomMargin =  (int) (ScreenUtils.getScreenHeight()*(140-25)/1280f);
				}else{
					layoutParams.bottomMargin =  (int) (ScreenUtils.getScreenHeight()*130/1280f);
				}
				// The text size is in raw pixels and proportional to width: on a 1080px-wide
				// screen it is 1080 × 34 / 800 = 45.9px.
				goBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtils.getScreenWidth()*34/800f);

				goBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});

				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT
						, ViewGroup.LayoutParams.MATCH_PARENT);
				return  view;

			} else {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(guideImages[position]);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT
						, ViewGroup.LayoutParams.MATCH_PARENT);
				return  imageView;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added. isViewFromObject can compare by
			// identity because each page's view is itself the returned key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onBackPressed() {
		// When shown from the welcome flow, Back exits the app instead of returning to the welcome
		// screen.
		if (fromWelcome) {
			StringUtils.exitApp();
		} else {
			super.onBackPressed();
		}
	}
}
