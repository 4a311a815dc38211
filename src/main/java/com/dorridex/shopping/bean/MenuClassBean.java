/*
 * Menu category with a code and a name, plus a mutable select flag that a list uses to mark the
 * chosen entry.
 */
package com.dorridex.shopping.bean;

/**
 * 菜单分类，select 为列表中的选中状态
 */
public class MenuClassBean extends BaseBean {

    private String categoryCode = "";
    private String name = "";
    /**
     * select is the only settable field, and it starts false.
     */
    private boolean select = false;

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
