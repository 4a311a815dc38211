/*
 * Looks up a city's weather and gives the parsed WeatherInfo to the view's logMessage. An
 * unsuccessful reply has the server's description toasted instead.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.WeatherInfo;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 查询城市天气，结果（WeatherInfo）交给界面的 logMessage
 */
public class WeatherPresenter extends BasePresenter {

    public void requestWeather(String city) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        get(ApiConstants.WEATHER_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    // logMessage receives the WeatherInfo built from the data's JSON text. No
                    // loading indicator is involved.
                    view.logMessage(new Gson().fromJson(bean.getData(), WeatherInfo.class));
                } else {
                    view.showToast(bean.getDescription());
                }
            }
        });
    }
}
