/*
 * Serializable location result passed back as an intent extra; latitude and longitude stay null
 * until a fix is stored.
 */
package com.dorridex.shopping.activity.ui.map;

import java.io.Serializable;

/**
 * 地图选点的结果：城市、地址和坐标
 */
public class LocationInfo implements Serializable {
    public Double latitude;
    public Double longitude;
    public String city = "";
    public String addStr = "";
}
