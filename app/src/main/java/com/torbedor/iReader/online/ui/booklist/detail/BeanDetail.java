package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/**
 * A book list's detail: its header (mBeanUpdate), its first books, the supplementary books that
 * others read with it, its review status and its comment count.
 */
public class BeanDetail {
    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public ArrayList<AbsBeanDetail> mDetailBookList;
    public ArrayList<AbsBeanDetail> mReplenishBookList;
    /** "check" while the list is under review */
    public String mStatus;
    public int mCommentNum;

    public static class BeanUpdate {
        public String mId;
        public String mName;
        public String mDescription;
        /** "public" when everyone may see the list */
        public String mIsPublic;
        public String mCanAdd;
        /** supplementary books in all */
        public int mTotalRepNum;
        public int mBookCount;

        public int getTotalBookCount() {
            return mBookCount;
        }
    }
}
