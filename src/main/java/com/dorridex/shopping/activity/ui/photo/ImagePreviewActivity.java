/*
 * Shows a list of image URLs as a swipeable full-screen gallery with a circle page indicator,
 * starting at the page given in the intent. The save button checks storage permissions through
 * PermissionHelper. Without them it requests them, and onPermissionGranted clicks the button again
 * so the page on screen gets saved. Saving runs ImageSaveTask on a new thread, and on success a
 * message to a Handler shows a toast. Tapping an image sets RESULT_OK and closes the screen.
 */
package com.dorridex.shopping.activity.ui.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.ScreenUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.function.image.ImageSaveListener;
import com.dorridex.shopping.function.image.ImageSaveTask;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.views.viewpageindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity implements PermissionCallback {

	private PermissionHelper permissionHelper;
	private TextView saveImageView;
	/**
	 * Filled from the intent in initViews. Pager pages and the save button both index into it by
	 * position.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	@Override
	public void initViews(Context mContext, View rootView) {
		permissionHelper = new PermissionHelper(this, this);
		// Expects the "data" extra as start puts it, an ArrayList of URL strings.
		imageUrls.addAll((ArrayList<String>) getIntent().getSerializableExtra("data"));
		int position = getIntent().getIntExtra("position", 0);
		final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(0);
		viewPager.setCurrentItem(position);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// Scales the indicator to 800 x 1280 reference sizes. On a 1080 x 1920 screen the radius
		// is 10 * 1080 / 800 = 13.5 px and the bottom margin is 80 * 1920 / 1280 = 120 px.
		indicator.setRadius(10.0f * ScreenUtils.getScreenWidth() / 800.0f);
		((RelativeLayout.LayoutParams) indicator.getLayoutParams()).bottomMargin = (int) (80 * ScreenUtils.getScreenHeight() / 1280f);
		saveImageView = (TextView) findViewById(R.id.save_img);
		saveImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without access the permission is asked for; onPermissionGranted then saves.
				if (!permissionHelper.hasPermissions()) {
					permissionHelper.requestPermissions();
				} else {
					// The pager's current item picks the URL, so the image on screen is the one
					// saved.
					saveImage(imageUrls.get(viewPager.getCurrentItem()));
				}
			}
		});
	}

	/**
	 * Runs the download and save on a new thread. Success schedules the toast through
	 * saveResultHandler, and failure gives no feedback.
	 */
	private void saveImage(String url) {
		ImageSaveTask task = new ImageSaveTask(getApplicationContext(), url, new ImageSaveListener() {
			@Override
			public void onSaved(Bitmap bmp) {
				LogUtil.getInstance().debug("test", "\u4fdd\u5b58\u6210\u529f");
				Message msg = new Message();
				// handleMessage ignores what, so any message shows the same toast.
				msg.what = 1;
				// saveResultHandler was created with the activity on the main thread, so the
				// message 500 ms later is shown from that thread.
				saveResultHandler.sendMessageDelayed(msg, 500);
			}

			@Override
			public void onFailed() {
			}
		});
		new Thread(task).start();
	}

	/**
	 * Built during field initialisation, so it is bound to the thread that constructs the
	 * activity.
	 */
	Handler saveResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtil.show("\u4fdd\u5b58\u6210\u529f");
		}
	};

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is the
			// match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for each instantiated page, and destroyItem removes it
			// again.
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(context).load(imageUrls.get(position)).into(imageView);
			// Each page fills the pager.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping any page ends the preview with RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}

			});
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public static void start(Context context, ArrayList<String> imageUrls, int position) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtra("data", imageUrls);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_image_preview;
	}

	@Override
	public String[] getPermissions() {
		// Both storage permissions are needed before a save is attempted.
		return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
	}

	@Override
	public void bindListeners() {

	}

	@Override
	public void loadData() {

	}

	@Override
	public void onPermissionGranted() {
		// Replays the save click, which now passes the permission check and saves the current
		// page.
		saveImageView.performClick();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// handleResult returns false for results it does not handle, and those go to the base
		// implementation.
		if (!permissionHelper.handleResult(requestCode, permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void showPermissionRationale() {
		// The dialog text is built from open_save_img_str with the app name filled in.
		permissionHelper.showSettingsDialog(this, getString(R.string.open_save_img_str, getString(R.string.app_name)));

	}

	@Override
	public int getRequestCode() {
		return DEFAULT_REQUEST_CODE;
	}
}
