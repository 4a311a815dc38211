/*
 * Holds a push message's type, PushType_message (1) by default with PushType_trade (2) as the
 * other defined value, and its MessageBean, which is null until set.
 */
package com.dorridex.shopping.bean;

/**
 * 推送消息实体
 */
public class PushBean extends BaseBean
{
    /**
     * 文本消息类型
     */
    public static final int PushType_message = 1;
    
    /**
     * 订单消息类型
     */
    public static final int PushType_trade = 2;
    
    private int pushType = PushType_message;
    
    private MessageBean messageBean = null;

    public MessageBean getMessageBean()
    {
        return messageBean;
    }

    public void setMessageBean(MessageBean messageBean)
    {
        this.messageBean = messageBean;
    }

    public int getPushType()
    {
        return pushType;
    }

    public void setPushType(int pushType)
    {
        this.pushType = pushType;
    }
}
