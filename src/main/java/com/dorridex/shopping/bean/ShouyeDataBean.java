/*
 * Pairs one MenuClassBean with a list of MenuReserveBean entries, both null until set; the list's
 * getter and setter are named in the singular but take and return the whole list.
 */
package com.dorridex.shopping.bean;

import com.dorridex.shopping.bean.menu.MenuReserveBean;

import java.util.ArrayList;

public class ShouyeDataBean extends BaseBean {
    private MenuClassBean menuClassBean = null;
    private ArrayList<MenuReserveBean> menuReserveBeans = null;

    public MenuClassBean getMenuClassBean()
    {
        return menuClassBean;
    }

    public void setMenuClassBean(MenuClassBean menuClassBean)
    {
        this.menuClassBean = menuClassBean;
    }

    public ArrayList<MenuReserveBean> getMenuReserveBean()
    {
        return menuReserveBeans;
    }

    public void setMenuReserveBean(ArrayList<MenuReserveBean> menuReserveBeans)
    {
        this.menuReserveBeans = menuReserveBeans;
    }


}
