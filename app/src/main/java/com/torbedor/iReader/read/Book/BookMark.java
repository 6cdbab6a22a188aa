package com.torbedor.iReader.read.Book;

import java.io.Serializable;

/**
 * A bookmark row (table bookmark): the book's row id, the reading position and a short text.
 */
public class BookMark implements Serializable {
    public long mID = -1;
    public long mBookID;
    public String mPositon;
    public String mSummary;
    public long mDate;
}
