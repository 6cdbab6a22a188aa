/*
 * Holds the reserved books the server returned and the tip shown above them; each ReserveBook is a
 * shelf entry sorted by name.
 */
package com.torbedor.iReader.cloud3.vo;

import java.util.List;

/**
 * The user's reserved (pre-ordered) books and the tip the server shows above them.
 */
public class CloudReserveBean {
    public String mTipMessage;
    public List<ReserveBook> mBookList;

    public static class ReserveBook extends CloudItem {
        public String id;
        public String name;
        public String author;
        public String picUrl;
        public String createTime;
        public String isbn;
        public String bookUrl;
        public String buyUrl;
        public String bottom;
        public boolean isShelf;

        @Override
        public String getPinYin() {
            // The sort key is the lowercased name; a null name gives an empty key.
            return name == null ? "" : name.toLowerCase();
        }
    }
}
