/*
 * Holds a code and a message, both set once in the constructor; there are no setters, so neither
 * changes afterward.
 */
package com.dorridex.shopping.bean;

/**
 * EventBus 测试消息
 */
public class MessageEvent {
    private int code;
    private String message;

    public MessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
