/*
 * Holds the server endpoints the app calls, each built by appending a path to one base address
 * taken from AppConstants. Constants are grouped by feature: account, home and orders, ordering
 * with cart and payment, the two-hour mall with addresses and errands, discovery, wallet and
 * cards, and miscellaneous services. Callers pass these strings straight to the HTTP client as
 * request URLs, as AccountHelper does with ACCOUNT_LIST.
 */
package com.dorridex.shopping.config.api;

import com.dorridex.shopping.config.AppConstants;

/**
 * 服务端接口地址，都在 AppConstants.baseUrl 之下
 */
public class ApiConstants {

    /**
     * Read once, when this class initializes. Because AppConstants.baseUrl isn't final, none of
     * these strings are compile-time constants, and a change to baseUrl after this class has
     * loaded is not seen here; tests that point the app at their own server must set the
     * shop.baseUrl property before AppConstants loads, or set baseUrl before ApiConstants loads.
     */
    private static final String BASE = AppConstants.baseUrl;

    // 账户、登录、用户信息
    public static final String LOGIN_URL = BASE + "/oauth/token";
    /**
     * Every path starts with a slash, so BASE must not end in one or the URLs would carry a double
     * slash.
     */
    public static final String SMS_CODE_URL = BASE + "/sms/code";
    public static final String USER_INFO_URL = BASE + "/user/info";
    /**
     * This and MALL_URL end in .html, naming pages rather than the action-style paths around them.
     */
    public static final String USER_AGREEMENT_URL = BASE + "/page/agreement.html";
    public static final String MODIFY_PASSWORD_URL = BASE + "/user/password/modify";
    public static final String MODIFY_PHONE_URL = BASE + "/user/phone/modify";
    public static final String MODIFY_NICKNAME_URL = BASE + "/user/nickname/modify";
    public static final String MESSAGE_READ_URL = BASE + "/message/read";
    public static final String SMS_VERIFY_URL = BASE + "/sms/verify";
    public static final String REGISTER_URL = BASE + "/user/register";
    public static final String RESET_PASSWORD_URL = BASE + "/user/password/reset";
    public static final String ACCOUNT_LOGIN_URL = BASE + "/user/login";
    public static final String MODIFY_HEAD_URL = BASE + "/user/head/modify";
    public static final String APP_VERSION_URL = BASE + "/app/version";

    // 首页、订单
    public static final String HOME_ADS = BASE + "/home/ads";
    public static final String HOME_MENU = BASE + "/home/menu";
    public static final String HOME_RECOMMEND = BASE + "/home/recommend";
    public static final String ORDER_LIST = BASE + "/order/list";
    public static final String ORDER_CANCEL = BASE + "/order/cancel";
    public static final String ORDER_CONFIRM = BASE + "/order/confirm";
    public static final String ORDER_REFUND = BASE + "/order/refund";
    public static final String PAY_CODE = BASE + "/user/payCode";
    public static final String MALL_URL = BASE + "/page/mall.html";

    // 点餐、购物车、支付
    public static final String QUERY_MERCHANT_BY_PHONE = BASE + "/merchant/byPhone";
    /**
     * The TC_ paths sit under /tc; their cart has separate plus and minus paths, where the
     * two-hour cart below has a single update path.
     */
    public static final String TC_MERCHANT_LIST = BASE + "/tc/merchant/list";
    public static final String TC_MENU_CLASSES = BASE + "/tc/menu/classes";
    public static final String TC_MENU = BASE + "/tc/menu";
    public static final String TC_CART_LIST = BASE + "/tc/cart/list";
    public static final String TC_CART_ADD = BASE + "/tc/cart/add";
    public static final String TC_CART_PLUS = BASE + "/tc/cart/plus";
    public static final String TC_CART_MINUS = BASE + "/tc/cart/minus";
    public static final String TC_CART_DELETE = BASE + "/tc/cart/delete";
    public static final String TC_COUPONS = BASE + "/tc/coupons";
    public static final String TC_ORDER_SUBMIT = BASE + "/tc/order/submit";
    /**
     * Payment paths sit under /pay and /qrcode, outside the /tc prefix.
     */
    public static final String PAY_WAYS = BASE + "/pay/ways";
    public static final String PAY_ORDER = BASE + "/pay/order";
    public static final String QRCODE_PAY_WAYS = BASE + "/qrcode/payWays";
    public static final String QRCODE_PAY = BASE + "/qrcode/pay";

    // 两小时商城、外卖、地址、跑腿
    public static final String ADD_ADDRESS_URL = BASE + "/address/add";
    public static final String UPDATE_ADDRESS_URL = BASE + "/address/update";
    public static final String DELETE_ADDRESS_URL = BASE + "/address/delete";
    /**
     * Errand creation shares the /errands prefix with the fee, list and detail paths further down.
     */
    public static final String CREATE_ERRANDS_ORDER = BASE + "/errands/create";
    public static final String ADDRESS_LIST_URL = BASE + "/address/list";
    public static final String TWO_HOUR_MERCHANT_LIST = BASE + "/twohour/merchant/list";
    public static final String TWO_HOUR_MERCHANT_INFO = BASE + "/twohour/merchant/info";
    public static final String TWO_HOUR_DELIVERY_FEE = BASE + "/twohour/merchant/fee";
    public static final String TWO_HOUR_MENU = BASE + "/twohour/menu";
    /**
     * Keyed by the goods id, which matches reserveGoodsId in the TWO_HOUR_MENU data, as
     * GoodDetailTH records.
     */
    public static final String TWO_HOUR_GOODS_DETAIL = BASE + "/twohour/goods/detail";
    public static final String TWO_HOUR_CART_LIST = BASE + "/twohour/cart/list";
    public static final String TWO_HOUR_CART_ADD = BASE + "/twohour/cart/add";
    public static final String TWO_HOUR_CART_UPDATE = BASE + "/twohour/cart/update";
    public static final String TWO_HOUR_CART_DELETE = BASE + "/twohour/cart/delete";
    public static final String TWO_HOUR_ORDER_SUBMIT = BASE + "/twohour/order/submit";
    public static final String TWO_HOUR_ORDER_DETAIL = BASE + "/twohour/order/detail";
    public static final String COMMENT_LIST_URL = BASE + "/comment/list";
    public static final String ERRANDS_FEE = BASE + "/errands/fee";
    public static final String ERRANDS_LIST = BASE + "/errands/list";
    public static final String ERRANDS_DETAIL = BASE + "/errands/detail";

    // 发现
    public static final String DISCOVERY_LABEL_LIST = BASE + "/tips/labels";
    public static final String PUBLISH_DISCOVERY = BASE + "/tips/publish";
    /**
     * Unlike the other discovery paths under /tips, this one sits under /user.
     */
    public static final String UPDATE_TIPS_IMG = BASE + "/user/tipsImg";
    public static final String TIPS_LIST = BASE + "/tips/list";
    public static final String TIPS_DELETE = BASE + "/tips/delete";
    public static final String TIPS_EVALUATE_SEND = BASE + "/tips/evaluate/send";
    public static final String TIPS_EVALUATE_LIST = BASE + "/tips/evaluate/list";
    public static final String TIPS_EVALUATE_DELETE = BASE + "/tips/evaluate/delete";

    // 钱包、账单、卡
    public static final String WALLET_ACCOUNTS = BASE + "/wallet/accounts";
    /**
     * Resolves to the same path as WALLET_ACCOUNTS; AccountHelper.loadAccounts requests this one
     * and reads accountCode and accountName from each element of the returned array.
     */
    public static final String ACCOUNT_LIST = BASE + "/wallet/accounts";
    public static final String CARD_INFO = BASE + "/card/info";
    public static final String COUPON_LIST = BASE + "/wallet/coupons";
    public static final String BILL_LIST = BASE + "/wallet/bills";
    public static final String RECHARGE_MONEY_LIST = BASE + "/recharge/types";
    public static final String RECHARGE_WEIXIN = BASE + "/recharge/weixin";
    public static final String CARD_APPLY = BASE + "/card/apply";
    public static final String CARD_BIND_SMS = BASE + "/card/bind/sms";
    public static final String CARD_BIND = BASE + "/card/bind";

    // 其他
    public static final String FILE_UPLOAD_URL = BASE + "/file/upload";
    /**
     * Both of these hang directly off BASE with no feature prefix.
     */
    public static final String WEATHER_URL = BASE + "/weather";
}
