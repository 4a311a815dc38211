package com.dorridex.shopping.config;

/**
 * 应用常量
 */
public class AppConstants {

    /**
     * 商城服务端地址。由设置（系统属性 shop.baseUrl）决定，默认指向本机；测试把它指向自己启动的服务端。
     */
    public static String baseUrl = System.getProperty("shop.baseUrl", "http://127.0.0.1:8080");

    /**
     * 网页界面使用的 User-Agent
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) ShoppingApp";
}
