package com.dorridex.shopping.config.api;

import com.dorridex.shopping.config.AppConstants;

/**
 * 服务端接口地址，都在 AppConstants.baseUrl 之下
 */
public class ApiConstants {

    private static final String BASE = AppConstants.baseUrl;

    // 账户、登录、用户信息
    public static final String LOGIN_URL = BASE + "/oauth/token";
    public static final String SMS_CODE_URL = BASE + "/sms/code";
    public static final String USER_INFO_URL = BASE + "/user/info";
    public static final String USER_AGREEMENT_URL = BASE + "/page/agreement.html";
    public static final String MODIFY_PASSWORD_URL = BASE + "/user/password/modify";
    public static final String MODIFY_PHONE_URL = BASE + "/user/phone/modify";
    public static final String MODIFY_NICKNAME_URL = BASE + "/user/nickname/modify";
    public static final String MESSAGE_READ_URL = BASE + "/message/read";
    // -- accounts: more constants below this line

    // 首页、订单
    // -- home: more constants below this line

    // 点餐、购物车、支付
    public static final String QUERY_MERCHANT_BY_PHONE = BASE + "/merchant/byPhone";
    // -- shop: more constants below this line

    // 两小时商城、外卖、地址、跑腿
    public static final String ADD_ADDRESS_URL = BASE + "/address/add";
    public static final String UPDATE_ADDRESS_URL = BASE + "/address/update";
    public static final String DELETE_ADDRESS_URL = BASE + "/address/delete";
    public static final String CREATE_ERRANDS_ORDER = BASE + "/errands/create";
    // -- twohour: more constants below this line

    // 发现
    public static final String DISCOVERY_LABEL_LIST = BASE + "/tips/labels";
    public static final String PUBLISH_DISCOVERY = BASE + "/tips/publish";
    public static final String UPDATE_TIPS_IMG = BASE + "/user/tipsImg";
    // -- discovery: more constants below this line

    // 钱包、账单、卡
    public static final String WALLET_ACCOUNTS = BASE + "/wallet/accounts";
    public static final String ACCOUNT_LIST = BASE + "/wallet/accountTypes";
    public static final String CARD_INFO = BASE + "/card/info";
    // -- wallet: more constants below this line

    // 其他
    // -- misc: more constants below this line
}
