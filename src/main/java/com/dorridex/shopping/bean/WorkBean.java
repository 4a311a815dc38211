/*
 * Holds one work item's id, name, resource id, drawable int, URL and selection flag. The
 * three-argument constructor sets only the name, drawable and resource id. The other fields keep
 * their defaults: empty strings, and false for selection.
 */
package com.dorridex.shopping.bean;

public class WorkBean extends BaseBean {

    public WorkBean(String workName, int drawable, String resources_id) {
        this.workName = workName;
        this.resources_id = resources_id;
        this.drawable = drawable;
    }
    public WorkBean() {

    }

    public String getResources_id() {
        return resources_id;
    }

    public void setResources_id(String resources_id) {
        this.resources_id = resources_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    private String workId = "";
    private String workName = "";
    private String resources_id = "";
    /**
     * -1 stays when neither the constructor nor setDrawable supplies a value.
     */
    private int drawable = -1;
    private String url = "";
    private boolean isSelected = false;
}
