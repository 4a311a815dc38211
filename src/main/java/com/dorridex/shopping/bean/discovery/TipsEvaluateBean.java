/*
 * Models one comment on a discovery post, tied to the post by tipsId, with its text, author
 * nickname, an optional reply target, an ownership flag and a creation time; all strings default
 * to empty.
 */
package com.dorridex.shopping.bean.discovery;

import com.dorridex.shopping.bean.BaseBean;

/**
 * 发现的一条评论，replyNickName 非空时是对该用户评论的回复
 */
public class TipsEvaluateBean extends BaseBean {
    private String tipsEvaluateId = "";
    private String tipsId = "";
    private String content = "";
    private String nickName = "";
    private String replyNickName = "";
    private String mineFlag = "NO"; // YES 表示自己的评论
    /**
     * Left at 0 when the data gives no time.
     */
    private long createTime;

    public String getTipsEvaluateId() {
        return tipsEvaluateId;
    }

    public String getTipsId() {
        return tipsId;
    }

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public String getMineFlag() {
        return mineFlag;
    }

    public long getCreateTime() {
        return createTime;
    }
}
