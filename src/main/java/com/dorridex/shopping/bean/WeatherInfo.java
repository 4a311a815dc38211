/*
 * Read-only weather record; both temperatures, the weather text and the publish time stay raw
 * strings, empty when absent.
 */
package com.dorridex.shopping.bean;

/**
 * 城市天气：两个温度、天气、发布时间
 */
public class WeatherInfo extends BaseBean {
    private String temp1 = "";
    private String temp2 = "";
    private String weather = "";
    private String ptime = "";

    public String getTemp1() {
        return temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public String getWeather() {
        return weather;
    }

    public String getPtime() {
        return ptime;
    }
}
