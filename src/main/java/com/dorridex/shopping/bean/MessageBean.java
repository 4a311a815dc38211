/*
 * Mutable message bean with a getter and a setter for every field. The strings start empty,
 * createTime starts at 0 and read starts false.
 */
package com.dorridex.shopping.bean;

/**
 * 消息（推送消息、消息详情）
 */
public class MessageBean extends BaseBean {
    private String id = ""; // 消息编号
    private String title = ""; // 标题
    private String content = ""; // 内容（HTML）
    private long createTime; // 时间（毫秒）
    private boolean read; // 是否已读

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object's flag; nothing in this class reports the change anywhere else.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
