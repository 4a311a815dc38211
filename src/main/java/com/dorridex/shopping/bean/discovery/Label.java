/*
 * Carries one discovery category's type id, code and name; each starts as an empty string rather
 * than null, so a Label filled with no data returns empty strings from every getter.
 */
package com.dorridex.shopping.bean.discovery;

import com.dorridex.shopping.bean.BaseBean;

/**
 * 发现的分类标签，空的 Label 表示“全部”
 */
public class Label extends BaseBean {
    private String tipsTypeId = "";
    private String typeCode = "";
    private String typeName = "";

    public String getTipsTypeId() {
        return tipsTypeId;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }
}
