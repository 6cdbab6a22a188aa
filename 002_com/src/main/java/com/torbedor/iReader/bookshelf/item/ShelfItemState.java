/*
 * Plain mutable state of one shelf item: labels, rank, counts, selection and a URL.
 */
package com.torbedor.iReader.bookshelf.item;

public class ShelfItemState {

    public String name;
    public String text;

    public int rank;

    public int total;

    public int count;

    public boolean selected;

    public String url;

}
