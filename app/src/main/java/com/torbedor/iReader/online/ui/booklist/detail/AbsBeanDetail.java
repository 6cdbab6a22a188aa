package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * A book on a book list's detail page: one of the list's own books or a supplementary one.
 */
public abstract class AbsBeanDetail {
    public String mBookId;
    public String mBookName;
    public String mAuthor;
}
