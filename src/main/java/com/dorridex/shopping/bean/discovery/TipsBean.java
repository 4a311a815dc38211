/*
 * Models one discovery post: author nickname and avatar, text, category code and name, creation
 * time, an ownership flag, image URLs, a comment total and a short preview list of comments.
 * Strings and both lists start non-null, so a post whose data leaves them out reads as empty text
 * or empty lists.
 */
package com.dorridex.shopping.bean.discovery;

import com.dorridex.shopping.bean.BaseBean;

import java.util.ArrayList;

/**
 * 一条发现（帖子）：作者、内容、图片和前几条评论
 */
public class TipsBean extends BaseBean {
    private String tipsId = "";
    private String content = "";
    private String typeCode = "";
    private String typeName = "";
    private String nickName = "";
    private String headUrl = "";
    private long createTime;
    private String mineFlag = "NO"; // YES 表示自己发的
    /**
     * Can exceed the size of tipsEvaluateDtoList, which carries only the first few comments.
     */
    private int evaluateCount; // 评论总数
    private ArrayList<String> imgUrls = new ArrayList<>();
    private ArrayList<TipsEvaluateBean> tipsEvaluateDtoList = new ArrayList<>();

    public String getTipsId() {
        return tipsId;
    }

    public String getContent() {
        return content;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMineFlag() {
        return mineFlag;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    /**
     * Returns the field itself, so a caller that edits the list changes this post.
     */
    public ArrayList<String> getImgUrls() {
        return imgUrls;
    }

    public ArrayList<TipsEvaluateBean> getTipsEvaluateDtoList() {
        return tipsEvaluateDtoList;
    }
}
