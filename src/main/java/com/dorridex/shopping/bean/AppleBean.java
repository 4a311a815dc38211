/*
 * Plain bean with three string fields, each starting empty, so the getters return null only if a
 * setter stored null.
 */
package com.dorridex.shopping.bean;

/**
 * 本地数据库测试数据
 */
public class AppleBean extends BaseBean {
    private String id = "";
    private String data_1 = "";
    private String data_2 = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData_1() {
        return data_1;
    }

    public void setData_1(String data_1) {
        this.data_1 = data_1;
    }

    public String getData_2() {
        return data_2;
    }

    public void setData_2(String data_2) {
        this.data_2 = data_2;
    }

    @Override
    public String toString() {
        // Lists all three fields in order; id 1, data_1 "a" and data_2 "b" give AppleBean{id=1,
        // data_1=a, data_2=b}.
        return "AppleBean{id=" + id + ", data_1=" + data_1 + ", data_2=" + data_2 + "}";
    }
}
