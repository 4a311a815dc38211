package com.dorridex.shopping.activity.presenter;

/**
 * 消息：标记已读（request(MESSAGE_READ_URL, 消息编号)），结果交给 view.logMessage
 */
public class MessagePresenter extends DeleteAddressPresenter {
}
