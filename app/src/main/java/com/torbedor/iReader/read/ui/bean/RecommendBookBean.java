package com.torbedor.iReader.read.ui.bean;

import java.util.ArrayList;

/** The books recommended on leaving a book: whether the server recommends any, and which. */
public class RecommendBookBean {
    public boolean isRecommend;
    public ArrayList<RecommendBookInfo> recommendList;
}
