package com.torbedor.iReader.bookshelf.item;

/**
 * A shelf book's price as the price-drop reminder last saw it (kept as JSON in its cache file).
 */
public class AddShelfBookInfo {
    public int bookId;
    public float price;
    public int feeUnit;
    public boolean isAsset;
    /** When the price was taken (ms). */
    public long time;
    public float curPrice;
    public boolean isCanShowRemindTag;

    public AddShelfBookInfo() {
    }

    public AddShelfBookInfo(int bookId, float price, int feeUnit, boolean isAsset, long time, float curPrice,
                            boolean isCanShowRemindTag) {
        update(bookId, price, feeUnit, isAsset, time, curPrice, isCanShowRemindTag);
    }

    public void update(int bookId, float price, int feeUnit, boolean isAsset, long time, float curPrice,
                       boolean isCanShowRemindTag) {
        this.bookId = bookId;
        this.price = price;
        this.feeUnit = feeUnit;
        this.isAsset = isAsset;
        this.time = time;
        this.curPrice = curPrice;
        this.isCanShowRemindTag = isCanShowRemindTag;
    }
}
