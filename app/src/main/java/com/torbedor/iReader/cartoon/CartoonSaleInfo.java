package com.torbedor.iReader.cartoon;

/**
 * What the paywall (CartoonSaleView) offers for a chapter that is not paid: the whole book
 * (type 10) or the chapter, its price and the title shown.
 */
public class CartoonSaleInfo {
    public static final int TYPE_BOOK = 10;
    public static final int TYPE_CHAPTER = 20;

    public int type;
    public double price;
    public String title;
    /** The page that buys it. */
    public String feeUrl;
    public String cartoonId;
    public int paintId;
}
