/*
 * Looks up weather for a typed city and loads three sample images. The submit button sends the
 * trimmed city name to WeatherPresenter, and the presenter's result arrives in logMessage as a
 * WeatherInfo that fills four text views. Every click also posts a MessageEvent on the default
 * EventBus. This activity registers itself in initData, so handEventBus logs the event on the main
 * thread. loadData loads two remote images and one bundled image through Glide with shared
 * options.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.activity.presenter.WeatherPresenter;
import com.dorridex.shopping.bean.MessageEvent;
import com.dorridex.shopping.bean.WeatherInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherActivity extends BaseActivity {
    TextView tempOneView;
    TextView tempTwoView;
    TextView weatherView;
    TextView timeView;

    private EditText cityEdit;

    private Button submitButton;

    /**
     * Holds the most recent trimmed input and is overwritten on every click.
     */
    private String cityName;

    private WeatherPresenter weatherPresenter;

    private ImageView image1View = null;
    private ImageView image2View = null;
    private ImageView image3View = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    public void initViews(Context context, View convertView) {
        weatherPresenter = new WeatherPresenter();
        addComponent(weatherPresenter);

        bindViews();
    }

    /**
     * Binds every view and the submit listener. It must run in initViews, because loadData needs
     * the image views.
     */
    private void bindViews() {
        cityEdit = (EditText) findViewById(R.id.et_cityname);
        submitButton = (Button) findViewById(R.id.btn_submit);
        tempOneView = (TextView) findViewById(R.id.tv_temp1);
        tempTwoView = (TextView) findViewById(R.id.tv_temp2);
        weatherView = (TextView) findViewById(R.id.tv_weather);
        timeView = (TextView) findViewById(R.id.tv_time);

        image1View = (ImageView) findViewById(R.id.img);
        image2View = (ImageView) findViewById(R.id.img2);
        image3View = (ImageView) findViewById(R.id.img3);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, so it sends no request.
                cityName = cityEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(cityName)) {
                    weatherPresenter.requestWeather(cityName);
                }

                // The event is posted whether or not a request was sent, and handEventBus receives
                // it because this activity is registered.
                EventBus.getDefault().post(new MessageEvent(2, "test from button"));
            }
        });
    }

    @Override
    public void loadData() {
        // One options object serves all three loads. It shows the placeholder while loading, shows
        // the error image on failure and center-crops the result.
        RequestOptions options = new RequestOptions();
        options
                .placeholder(R.drawable.ic_launcher_background)
                .error(R.mipmap.ic_launcher)
                .centerCrop();
        Glide.with(this)
                .load("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1540449641076&di=532f6fda29bf67634013bf85d4af95a2&imgtype=0&src=http%3A%2F%2Fclub1.autoimg.cn%2Falbum%2Fuserphotos%2F2014%2F11%2F13%2F12%2F400_39218040-3096-bkbt-blk5-n202a3mk5hhm.jpg")
                .apply(options)
                .into(image1View);

        // asBitmap decodes the source as a single still bitmap, so an animated source shows only
        // one frame.
        Glide.with(this)
                .asBitmap()
                .load("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1543230418117&di=7e72112e225c7b1f8037d0600659774e&imgtype=0&src=http%3A%2F%2Fs1.sinaimg.cn%2Fmw690%2F0062ywFUgy6Y2pCcTde70%26690")
                .apply(options)
                .into(image2View);

        // The third image comes from a bundled drawable, so it needs no network.
        Glide.with(this)
                .asBitmap()
                .load(R.drawable.timg)
                .apply(options)
                .into(image3View);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void logMessage(Object tag) {
        // The tag is cast directly, so every tag delivered here must be a WeatherInfo.
        WeatherInfo info = (WeatherInfo) tag;
        tempOneView.setText(info.getTemp1());
        tempTwoView.setText(info.getTemp2());
        weatherView.setText(info.getWeather());
        timeView.setText(info.getPtime());
    }

    //***********************EventBus*************************//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(MessageEvent messageEvent) {
        // Logs the event code and message under the "test" tag.
        LogUtil.getInstance().log("test", "WeatherActivity--" + messageEvent.getCode() + "--" + messageEvent.getMessage());
    }

    @Override
    protected void initData() {
        // Registration is what lets handEventBus receive posts, including the one from this
        // activity's own button.
        EventBus.getDefault().register(this);
    }
}
