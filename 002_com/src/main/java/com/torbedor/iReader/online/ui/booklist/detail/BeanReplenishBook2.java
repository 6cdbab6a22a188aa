/*
 * Data holder for one row of the supplementary books section, adding cover, source, id, likes,
 * nickname and recommendation comment to AbsBeanDetail. The string defaults are empty, and
 * mBeanComment starts as a new CommentInfo, so those fields read non-null until reassigned;
 * mNickName and mCommentId start null.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.online.ui.booklist.Comment.CommentInfo;

/**
 * 书籍bean，用于补充好书栏目。
 */
public class BeanReplenishBook2 extends AbsBeanDetail {
    /**
     * 封面图片地址
     */
    public String mCoverUrl = "";
    public String mFrom = "";
    public String mId = "";
    /**
     * 点赞数
     */
    public int mLikeNumber;
    /**
     * 用户昵称。
     */
    public String mNickName;
    /**
     * 推荐理由id
     */
    public String mCommentId;
    /**
     * 推荐理由。
     */
    public CommentInfo mBeanComment = new CommentInfo();
}
