/*
 * Groups a BusinessBean, a busiType string and a list of MenuReserveBean entries. The list starts
 * empty and busiType as an empty string, while businessBean stays null until set. setList stores
 * the given list itself instead of copying it.
 */
package com.dorridex.shopping.bean;

import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.bean.twohour.BusinessBean;

import java.util.ArrayList;

public class TuijianBean extends BaseBean {
    private BusinessBean businessBean;
    private String busiType = "";
    private ArrayList<MenuReserveBean> list = new ArrayList<>();

    public BusinessBean getBusinessBean() {
        return businessBean;
    }

    public void setBusinessBean(BusinessBean businessBean) {
        this.businessBean = businessBean;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public ArrayList<MenuReserveBean> getList() {
        return list;
    }

    public void setList(ArrayList<MenuReserveBean> list) {
        this.list = list;
    }
}
