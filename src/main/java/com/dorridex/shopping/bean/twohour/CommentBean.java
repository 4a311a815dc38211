/*
 * Holds one product review: reviewer nickname and avatar, text, rating type, creation time and
 * attached image URLs.
 */
package com.dorridex.shopping.bean.twohour;

import com.dorridex.shopping.bean.BaseBean;

import java.util.ArrayList;

/**
 * 商品评价，evaluateType 为 NICE / KIND / POOR
 */
public class CommentBean extends BaseBean {
    private String nickName = "";
    private String headUrl = "";
    private String content = "";
    private String evaluateType = "";
    /**
     * Kept as a string here, unlike the long times in the discovery beans.
     */
    private String createTime = "";
    /**
     * Starts empty, so a review without images gives an empty list, not null.
     */
    private ArrayList<String> imgs = new ArrayList<>();

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getContent() {
        return content;
    }

    public String getEvaluateType() {
        return evaluateType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }
}
