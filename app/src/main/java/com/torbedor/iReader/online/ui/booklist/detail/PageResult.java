package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/** A page of supplementary books: how many came, how many remain, the books. */
public class PageResult {
    public int count;
    public int remaining;
    public ArrayList<AbsBeanDetail> items;
}
