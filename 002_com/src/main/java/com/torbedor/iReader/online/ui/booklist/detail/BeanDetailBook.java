/*
 * Row bean for a book in a book-list detail, keeping its ISBN and shelf flags as strings that the
 * helper methods turn into booleans.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class BeanDetailBook extends AbsBeanDetail {
    public String mReferee;
    /**
     * 书籍封面url
     */
    public String mBookCoverUrl;
    /**
     * 书籍介绍
     */
    public String mBookIntruduce;
    /**
     * 点赞数
     */
    public int mLikeNumber;
    /**
     * 是否是ISBN
     */
    public String mIsISBN = "false";
    /**
     * 是否可以加入书架。
     */
    public String mCanAddShelf = "true";
    /**
     * 推荐理由是否需要展开
     */
    public boolean mIsExpanded = false;

    /**
     * Per-row scratch state, a text and a selected flag, kept alongside the parsed data.
     */
    public TempData temp = new TempData();

    public boolean canAddToShelf() {
        // The match is exact and case-sensitive, unlike isISBN; a null value yields false.
        return "true".equals(mCanAddShelf);
    }

    public String getISBNId() {
        // Builds the id by prefixing mBookId from AbsBeanDetail with ISBN:.
        return "ISBN:" + mBookId;
    }

    public boolean isISBN() {
        return "true".equalsIgnoreCase(mIsISBN);
    }

    class TempData {
        public String text;
        public boolean selected;
    }
}
