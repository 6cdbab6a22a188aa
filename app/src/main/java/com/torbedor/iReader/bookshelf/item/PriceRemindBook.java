package com.torbedor.iReader.bookshelf.item;

/**
 * A shelf book whose price dropped, as the server lists it; ordered by book id.
 */
public class PriceRemindBook implements Comparable<PriceRemindBook> {
    public int bookId;
    public String bookName;
    public String author;
    public int bookType;
    public String pic;
    public float price;
    public int feeUnit;
    public boolean isAsset;
    public String buyStr;
    public String readStr;
    public String url;
    /** When the book came onto the shelf (ms). */
    public long add2ShelfTime;
    /** How much the price fell since then; -1 when it did not. */
    public float remindPrice;

    @Override
    public int compareTo(PriceRemindBook other) {
        return Integer.compare(bookId, other.bookId);
    }
}
